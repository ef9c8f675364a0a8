package com.zallelin.nologin.utils;

import java.util.Locale;

public class LanguageUtils {
	// 1 zh, 2 en, 3 de, 4 fr, 5 es, 6 it, 7 ja, 8 ko, 9 ru; 0 any other language
	private static final String[] CODES = {"zh", "en", "de", "fr", "es", "it", "ja", "ko", "ru"};

	public int getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(lang)) {
				return i + 1;
			}
		}
		return 0;
	}
}
