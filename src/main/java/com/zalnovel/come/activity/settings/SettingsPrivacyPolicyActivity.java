/*
 * Displays the privacy policy string resource, rendered as HTML, in a FontTextView, with a back
 * button that finishes the activity. The layout is inflated first, and a failure is logged and
 * ends the activity before init runs, so no view lookup runs without content.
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

public class SettingsPrivacyPolicyActivity extends BasicActivity{
	
	private static final String TAG = SettingsPrivacyPolicyActivity.class.getSimpleName();

	private FontTextView privacy_policy_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_settings_privacy_policy);			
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
	 * The suppression is for the one-argument Html.fromHtml, which parses the resource's HTML
	 * markup into styled text before it is set on privacy_policy_text.
	 */
	@SuppressWarnings("deprecation")
	private void initContent(){
		privacy_policy_text = (FontTextView)findViewById(R.id.privacy_policy_text);
		
		//better use spannable string?
		String privacy_policy = getResources().getString(R.string.privacy_policy_text);
		
		privacy_policy_text.setText(Html.fromHtml(privacy_policy));
	}
	
	/**
	 * The left action bar button simply finishes the activity.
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
