/*
 * Displays the terms and conditions string resource, rendered as HTML, in a FontTextView, with a
 * back button that finishes the activity. The layout is inflated first, and an inflation failure
 * is logged and ends the activity before init runs, so views are looked up only after the content
 * view exists.
 */
package com.zalnovel.come.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.ui.view.FontTextView;

public class SettingsTermsAndConditionsActivity extends BasicActivity{
	
	private static final String TAG = SettingsTermsAndConditionsActivity.class.getSimpleName();

	private FontTextView terms_and_conditions_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_settings_terms_and_conditions);			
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
	/**
	 * The suppression is for the one-argument Html.fromHtml, which converts the resource's HTML
	 * tags into styled spans that terms_and_conditions_text then displays.
	 */
	@SuppressWarnings("deprecation")
	private void initContent(){
		terms_and_conditions_text = (FontTextView)findViewById(R.id.terms_and_conditions_text);
		
		//better use spannable string?
		String terms_and_conditions = getResources().getString(R.string.terms_and_conditions_text);
		
		terms_and_conditions_text.setText(Html.fromHtml(terms_and_conditions));
	}
	
	/**
	 * The left action bar button finishes this activity and returns to the screen that opened it.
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
