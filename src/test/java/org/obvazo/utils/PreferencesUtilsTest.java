/*
 * Checks PreferencesUtils. Before anything is stored, a string key reads as null and a boolean key
 * as false. Values written through the setters are still there after initPreferences runs a second
 * time on the same application.
 */
package org.obvazo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {
	@Test
	public void valuesRoundTripAndMissingKeysGiveNullAndFalse() {
		PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication());
		assertNull(PreferencesUtils.getStringValue("profile"));
		assertFalse(PreferencesUtils.getBooleanValue("pwd_switch"));
		PreferencesUtils.setStringValue("profile", "{\"uid\":\"7\"}");
		PreferencesUtils.setBooleanValue("pwd_switch", true);
		// A second init does not wipe the values stored after the first one.
		PreferencesUtils.initPreferences(RuntimeEnvironment.getApplication());
		assertEquals("{\"uid\":\"7\"}", PreferencesUtils.getStringValue("profile"));
		assertTrue(PreferencesUtils.getBooleanValue("pwd_switch"));
	}
}
