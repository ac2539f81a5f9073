/*
 * Holds a channel's or product's internal name, shown name and icon; an empty or "null" icon
 * string becomes null.
 */
package com.dorrara.android.payment.chooser;

public class ItemInfo {
	public String name;
	public String nameDisplay;
	public String icon;
	public ItemInfo(String name, String nameDisplay, String icon) {
		super();
		this.name = name;
		this.nameDisplay = nameDisplay;
		this.icon = icon;
		if (icon!= null && (icon.equals("null") || icon.equals(""))) {
			this.icon = null;
		}
	}
	
}
