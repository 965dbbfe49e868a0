/*
 * Declares two empty Robolectric shadows. Because they implement no methods, the real TabHost and
 * TabSpec code runs, while RealTabHost still inherits ShadowViewGroup's behaviour.
 */
package com.soldebex.phoneclient;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's default shadows keep tabs in a
 * list and never add their indicators to the TabWidget, which MainTabActivity reads.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
