package com.melnovan.chumenla.search;

import android.content.Context;

// Brings a search query to the form the conversation filter compares: trimmed and lower case.
public class SearchConverter {
	private static SearchConverter instance;

	public static synchronized SearchConverter getInstance(Context context) {
		if (instance == null)
			instance = new SearchConverter();
		return instance;
	}

	public CharSequence convert(String text) {
		return text == null ? "" : text.trim().toLowerCase();
	}
}
