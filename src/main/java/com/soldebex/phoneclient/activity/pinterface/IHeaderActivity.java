/*
 * Declares one method through which an implementing activity hands out its CtrlHeader.
 */
package com.soldebex.phoneclient.activity.pinterface;

import com.soldebex.phoneclient.ctrl.CtrlHeader;

public interface IHeaderActivity {
	public CtrlHeader getCtrlHeader();
}
