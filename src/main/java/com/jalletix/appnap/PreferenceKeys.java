package com.jalletix.appnap;

/**
 * Key prefixes for per-number preference entries.
 */
public class PreferenceKeys {
	public static String PREFERENCE_PREFIX = "WA_MULTI_PREFERENCE_";
	public static String CURRENT_NUMBER_PREFIX = "WA_MULTI_CURRENT_NUMBER_";
}
