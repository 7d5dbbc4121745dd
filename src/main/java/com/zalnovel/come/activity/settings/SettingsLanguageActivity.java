/*
 * Lets the user choose English, simplified Chinese or traditional Chinese. The saved choice is
 * marked with a check icon. Tapping any of the three rows saves the matching locale code, applies
 * it and relaunches the main activity as a new task. One shared click listener tells the rows
 * apart by view id, so the codes written here must match the ones read back by initContent and by
 * SettingsActivity.
 */
package com.zalnovel.come.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.LocaleUtils;
import com.zalnovel.come.sp.SPSetting;

public class SettingsLanguageActivity extends BasicActivity{
	
	private static final String TAG = SettingsLanguageActivity.class.getSimpleName();
	private View language_en_wrapper;
	private View language_tc_wrapper;
	private View language_sc_wrapper;
	private ImageView language_en_check;
	private ImageView language_tc_check;
	private ImageView language_sc_check;
	SPSetting spSetting = SPSetting.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_settings_language);			
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}
		
		init();
	}
	
	private void init(){
		initActionBar();
		initContent();
	}
	
	private void initContent(){
		language_en_wrapper = findViewById(R.id.language_en_wrapper);
		language_tc_wrapper = findViewById(R.id.language_tc_wrapper);
		language_sc_wrapper= findViewById(R.id.language_sc_wrapper);
		language_en_check= (ImageView) findViewById(R.id.language_en_check);
		language_tc_check= (ImageView) findViewById(R.id.language_tc_check);
		language_sc_check= (ImageView) findViewById(R.id.language_sc_check);
		// Exactly one check icon is made visible. "zh-rHK" and any unrecognised or null stored
		// code both show the traditional Chinese check, the same fallback SettingsActivity uses
		// for its label.
		String language = spSetting.getLanguage();
		if("en".equals(language)){
			language_en_check.setVisibility(View.VISIBLE);
			language_tc_check.setVisibility(View.GONE);
			language_sc_check.setVisibility(View.GONE);
		}else if("zh-rCN".equals(language)){
			language_en_check.setVisibility(View.GONE);
			language_tc_check.setVisibility(View.GONE);
			language_sc_check.setVisibility(View.VISIBLE);
		}else if("zh-rHK".equals(language)){
			language_en_check.setVisibility(View.GONE);
			language_tc_check.setVisibility(View.VISIBLE);
			language_sc_check.setVisibility(View.GONE);
		}else{
			language_en_check.setVisibility(View.GONE);
			language_tc_check.setVisibility(View.VISIBLE);
			language_sc_check.setVisibility(View.GONE);
		}
		View.OnClickListener language_click_listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mLocale = null;
				// The view id is mapped to a locale code. For example, a tap on
				// language_sc_wrapper gives "zh-rCN", and language_en_wrapper gives "en".
				switch (v.getId()) {
					case R.id.language_tc_wrapper:
						mLocale="zh-rHK";
						break;
					case R.id.language_sc_wrapper:
						mLocale="zh-rCN";
						break;
					case R.id.language_en_wrapper:
						mLocale="en";
						break;
					default:
						break;
				}
				// The code is saved before the locale change and the relaunch, so the preference
				// already holds the new value when the main activity starts again.
				SPSetting.getInstance().saveLocale(mLocale);
				LocaleUtils.changeLocale(mActivity, mLocale);
				ActivityTransitionManager.getInstance().goToMainActivityNewTask(mActivity);
			}
		};
		
		// All three rows share one listener instance; only the id switch above separates them.
		language_en_wrapper.setOnClickListener(language_click_listener);
		language_tc_wrapper.setOnClickListener(language_click_listener);
		language_sc_wrapper.setOnClickListener(language_click_listener);
	}
	
	/**
	 * The left action bar button finishes this screen without changing the language.
	 */
	private void initActionBar() {
		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);

		leftButtonWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
