package com.dorrara.android.share;

/**
 * The share channels and the request codes their share activities are started with. The names are
 * the language maps' keys; DorraraBase.handleActivityResult maps a request code back to its name.
 */
public class ShareListString {

	public static final String FACEBOOK = "Facebook";
	public static final String TWITTER = "Twitter";
	public static final String WEIBO = "Weibo";
	public static final String WECHAT = "We Chat";

	/** In the order the share chooser lists them. */
	public static final String[] NAMES = { FACEBOOK, TWITTER, WEIBO, WECHAT };

	/** Request codes of NAMES, index by index (100 and 10001 are the SDK's other codes). */
	public static final int[] REQUEST_CODES = { 2001, 2002, 2003, 2004 };

	/**
	 * The channel name for a share request code, null for any other code.
	 */
	public static String getNameByKey(int requestCode) {
		// The codes must be distinct, or the first match wins.
		for (int i = 0; i < REQUEST_CODES.length; i++) {
			if (REQUEST_CODES[i] == requestCode) {
				return NAMES[i];
			}
		}
		return null;
	}
}
