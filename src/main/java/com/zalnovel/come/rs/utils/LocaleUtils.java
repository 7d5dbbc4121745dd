/*
 * Maps saved language codes to Locale values and applies them to a context's resources, with
 * Traditional Chinese as the fallback.
 */
package com.zalnovel.come.rs.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.sp.SPSetting;

import java.util.Locale;

public class LocaleUtils {
	/**
	 * get Locale from country code
	 *
	 * @param countryCode country code
	 * @return locale
	 */
	public static Locale getLocaleFromCountryCode(String countryCode) {
		// Only en and zh-rCN differ from the default; null, empty and unknown codes give
		// Traditional Chinese, the same as zh-rHK.
		if (countryCode != null && !countryCode.isEmpty()) {
			if (countryCode.equals("en"))
				return Locale.ENGLISH;
			else if (countryCode.equals("zh-rCN"))
				return Locale.SIMPLIFIED_CHINESE;
			else if (countryCode.equals("zh-rHK"))
				return Locale.TRADITIONAL_CHINESE;
			else
				return Locale.TRADITIONAL_CHINESE;
		}
		return Locale.TRADITIONAL_CHINESE;
	}

	/**
	 * reload saved locale, defaulting to Traditional Chinese
	 */
	public static void reloadLocale(Context context) {
		String mLocale = SPSetting.getInstance().getLanguage();
		// With no saved language, the default zh-rHK is stored and applied to the application
		// instance, not to the passed context.
		if (mLocale == null) {
			mLocale = "zh-rHK";
			SPSetting.getInstance().saveLocale(mLocale);
			changeLocale(ComeAPP.getInstance(), mLocale);
		}else{
			changeLocale(context, mLocale);
		}
	}

	/**
	 * change locale from context
	 */
	public static void changeLocale(Context context, String countryCode) {
		Locale myLocale = LocaleUtils.getLocaleFromCountryCode(countryCode);
			// Sets the JVM-wide default locale as well as the resources' configuration.
			Locale.setDefault(myLocale);
		Configuration conf = context.getResources().getConfiguration();
		conf.locale = myLocale;
		context.getResources().updateConfiguration(conf, null);
	}
}
