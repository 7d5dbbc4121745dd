/*
 * Displays the app description string resource, rendered as HTML, in a FontTextView, and wires a
 * back button that finishes the activity. As in the sibling settings screens, a layout inflation
 * failure is logged and ends the activity before any view is looked up.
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

public class SettingsAppDescriptionActivity extends BasicActivity{
	
	private static final String TAG = SettingsAppDescriptionActivity.class.getSimpleName();

	private FontTextView app_description_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_settings_app_description);			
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
	 * The suppression covers the one-argument Html.fromHtml, which turns the resource's HTML tags
	 * into styled spans before setText receives them.
	 */
	@SuppressWarnings("deprecation")
	private void initContent(){
		app_description_text = (FontTextView)findViewById(R.id.app_description_text);

		//better use spannable string?
		String description = getResources().getString(R.string.app_description_text);
		
		app_description_text.setText(Html.fromHtml(description));
	}
	
	/**
	 * The left action bar button only finishes this activity.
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
