/*
 * Small view helpers shared through one lazily created instance: showing a view's enabled state by
 * dimming or hiding it, loading a typeface from assets, and choosing a background drawable from
 * the theme name stored in SPSetting.
 */
package com.zalnovel.come.rs.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import com.google.android.exoplayer2.util.Util;
import com.zalnovel.come.R;
import com.zalnovel.come.sp.SPSetting;

public class UIUtils
{

	private static final String TAG = UIUtils.class.getSimpleName();

	private static UIUtils instance = null;

	private static void init()
	{
		instance = new UIUtils();
	}

	public static UIUtils getInstance()
	{
		if (instance == null)
			init();
		return instance;
	}

	public void setButtonEnabled(boolean enabled, View view)
	{
		view.setEnabled(enabled);
		// From Honeycomb on, a disabled view stays visible at 0.3 alpha. On older versions it is
		// made invisible instead, which still keeps its layout space.
		if (Util.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setViewAlphaV11(view, enabled ? 1.0f : 0.3f);
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Kept in its own TargetApi method so setAlpha, which needs API 11, is only reached behind the
	 * version check above.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setViewAlphaV11(View view, float alpha)
	{
		view.setAlpha(alpha);
	}

	/**
	 * 根据文件名从assets获取字体
	 */
	public Typeface getCustomFontTypeFace(Context context, String customFontName)
	{
		// customFontName is used directly as the asset path.
		return Typeface.createFromAsset(context.getAssets(), customFontName);
	}

	public void setViewBackgroundByTheme(View v)
	{
        String theme = SPSetting.getInstance().getTheme();
		// theme2 and any unrecognised or missing theme both get the blue background.
		if ("theme1".equals(theme))
		{
			v.setBackgroundResource(R.drawable.theme_bg);
		}
		else if ("theme2".equals(theme))
		{
			v.setBackgroundResource(R.drawable.theme_bg_blue);
		}
		else if ("theme3".equals(theme))
		{
			v.setBackgroundResource(R.drawable.theme3_bg);
		}
		else if ("theme4".equals(theme))
		{
			v.setBackgroundResource(R.drawable.theme4_bg);
		}
		else
		{
			v.setBackgroundResource(R.drawable.theme_bg_blue);
		}
	}
}
