/*
 * Shows an information collection statement whose content comes only from its layout. initContent
 * does nothing, and the back button finishing the activity is the only behaviour wired. An
 * inflation failure is logged and the activity finishes.
 */
package com.zalnovel.come.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;

public class SettingsInfoCollectionStatementActivity extends BasicActivity{

	private static final String TAG = SettingsInfoCollectionStatementActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.activity_settings_info_collection_statement);			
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
		
	}
	
	/**
	 * The back button finishes the activity and returns to the screen that opened it.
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
