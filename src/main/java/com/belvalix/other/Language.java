package com.belvalix.other;

import android.app.Activity;

/**
 * The device's language as an index that the promotion server understands.
 */
public class Language {

	/**
	 * The index in this array is the id sent as lan; a language not listed gives 0, the same as
	 * en.
	 */
	private static final String[] languages = { "en", "zh" };
	private static int languageId = 0;

	public static void init(Activity activity) {
		String language = activity.getResources().getConfiguration().locale.getLanguage();
		languageId = 0;
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].equals(language)) {
				languageId = i;
			}
		}
	}

	public static int getLanguageId() {
		return languageId;
	}
}
