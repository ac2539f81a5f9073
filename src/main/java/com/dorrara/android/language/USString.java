/*
 * Maps the same English lookup keys used by the Traditional Chinese table to English display text,
 * filled once by the static initializer. Many entries map a key to itself, giving the same text
 * the fallback would. Others replace the key with reworded text, such as "Check unfinish
 * transaction" becoming "Unfinished Transactions". getValue returns the stored text, or the key
 * itself when there is no entry.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class USString {
	
	private static Map<String, String> map = new HashMap<String, String>();
	
	static{
		map.put("Caution", "Caution");
		map.put("Confirm", "Confirm");
		map.put("Cancel", "Cancel");
		map.put("Are you sure to logout?", "Are you sure to logout?");
		map.put("All the data may be earse after logout!","All the data may be earse after logout!");
		map.put("Network Problem! Please try again later!","Network Problem! Please try again later!");
		// From here on some values differ from their keys, so the key cannot simply be shown in
		// place of a lookup.
		map.put("Check unfinish transaction", "Unfinished Transactions");
		map.put("MyCard PrePaid Card", "MyCard");
		map.put("MyCard Billing", "MyCard Billing");
		map.put("MyCard Member", "MyCard Member");
		map.put("Pay via:", "Payment via：");
		map.put("no payment method is supported", "Sorry, no Payment method supported");
		map.put("item not found","Sorry, item was not found");
		map.put("Pay desc:", "  Product Description");
		map.put("Please Wait...", "Please Wait...");
		map.put("Please select:", "Please Select：");
		map.put("select share method", "Please Select your Share Method");
		map.put("UserId:", "Player ID：");
		map.put("Customer Service", "Customer Service");
		map.put("We Chat", "WeChat");
		map.put("Weibo", "Weibo");
		map.put("Exit Game?", "Exit Game？");
		map.put("Gash Taiwan","Gash");
		map.put("Gash Hong Kong","Gash");
		map.put("MOL","MOL southeast asia (การชำระเงิน/ Việt Nam)");
		map.put("Paypal","Paypal (Extra 10% chips)");

	}
	
	public static String getValue(String key){
		// An unknown key returns itself, so callers can pass any string. A null key returns null
		// because it has no entry.
		return map.get(key)!=null? map.get(key):key;
	}
}
