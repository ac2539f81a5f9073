package com.dorrara.android.language;

/**
 * The SDK's texts in the current locale: the Chinese texts (TWString) for zh_TW, zh_HK and zh_CN,
 * the English ones (USString) otherwise.
 */
public class MText {

	/**
	 * English texts are used until setLocaleStr is called, and also when it is given null.
	 */
	private static String localeStr = "en_US";

	public static void setLocaleStr(String locale) {
		localeStr = locale;
	}

	public static String getText(String key) {
		if (isChinese()) {
			// zh_CN gets these texts too.
			return TWString.getValue(key);
		}
		return USString.getValue(key);
	}

	/**
	 * Locale.toString() may add a script, e.g. "zh_TW_#Hant", so only the start is compared.
	 */
	private static boolean isChinese() {
		return localeStr != null
				&& (localeStr.startsWith("zh_TW") || localeStr.startsWith("zh_HK")
						|| localeStr.startsWith("zh_CN"));
	}
}
