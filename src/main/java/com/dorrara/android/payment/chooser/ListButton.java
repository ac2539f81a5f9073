/*
 * Base for chooser rows: subclasses set name and icon, and callback runs on tap.
 */
package com.dorrara.android.payment.chooser;

public abstract class ListButton {
	
	protected String name;
	protected String icon;
	
	public String getName() {
		return name;
	}
	
	public String getIcon() {
		return icon;
	}
	abstract void callback();
	
}
