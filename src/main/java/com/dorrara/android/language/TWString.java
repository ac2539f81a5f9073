/*
 * Maps English UI strings, used as lookup keys, to Traditional Chinese display text. The map is
 * filled once by the static initializer and then only read through getValue. A key with no entry
 * comes back unchanged, so callers always get some displayable text. Several keys, such as the
 * exchange-rate lines, have entries here but not in the US table.
 */
package com.dorrara.android.language;

import java.util.HashMap;
import java.util.Map;

public class TWString {
	
	private static Map<String, String> map = new HashMap<String, String>();
	
	static{
		map.put("Caution", "注意");
		map.put("Confirm", "確定");
		map.put("Cancel", "取消");
		map.put("Are you sure to logout?", "你確定要登出嗎？");
		map.put("All the data may be earse after logout!","登出后遊戲資料可能會被刪除，請先綁定帳戶");
		map.put("Network Problem! Please try again later!","網絡連接出錯，請稍後再試");
		map.put("Check unfinish transaction","檢視未完成交易");
		map.put("MyCard PrePaid Card","Mycard點數儲值");
		map.put("MyCard Billing","手機付費");
		map.put("MyCard Member","Mycard會員扣點");
		map.put("Pay via:","請選擇支付方法：");
		map.put("no payment method is supported","沒有可用的支付方法");
		map.put("item not found","沒有這個項目");
		map.put("Please Wait...", "請稍候...");
		map.put("Please select:", "請選擇以下商品：");
		map.put("select share method", "請選擇以下分享渠道！");
		map.put("UserId:", "你的用戶ID：");
		// The rate and game-name keys from here through "biz:" exist only in this table, so the US
		// lookup returns the raw key for them.
		map.put("tank-rate","0.99美金= 50金幣");
		map.put("biz-rate","1.7美金= 50金幣 加送 4金幣");
		map.put("Pay desc:", "  請查看不同渠道的儲值優惠");
		map.put("tank:", "《坦克OnLine》基本兌换率：");
		map.put("biz:", "《商業大亨》基本兌换率：");
		map.put("Customer Service", "客戶服務中心");
		map.put("We Chat", "微信");
		map.put("Weibo", "新浪微博");
		map.put("Exit Game?", "離開遊戲？");
		map.put("Gash Taiwan","Gash");
		map.put("Gash Hong Kong","Gash");
		map.put("MOL","MOL 馬來西亞");
		map.put("Paypal","Paypal (額外 10％ 籌碼)");


	}
	
	public static String getValue(String key){
		// The map is read twice here; an unknown key returns itself, so getValue("Logout") yields
		// "Logout". A null key finds no entry and therefore returns null.
		return map.get(key)!=null? map.get(key):key;
	}
}
