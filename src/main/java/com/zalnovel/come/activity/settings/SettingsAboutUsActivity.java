/*
 * Shows an about screen whose three rows open the terms and conditions, privacy policy and app
 * description screens through ActivityTransitionManager, and whose label shows the installed
 * package's version name. onCreate inflates the layout and calls init only when inflation
 * succeeds. init wires the back button first and then the content. If inflation fails, the error
 * is logged and the activity finishes, so no view lookup runs against a layout that was never set.
 */
package com.zalnovel.come.activity.settings;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.ui.view.FontTextView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;

public class SettingsAboutUsActivity extends BasicActivity{
	
	private static final String TAG = SettingsAboutUsActivity.class.getName();
	private View terms_and_conditions_wrapper;
	private View pp_wrapper;
	private View app_description_wrapper;
	private FontTextView app_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An InflateException ends the activity here, and the early return keeps init from calling
		// findViewById with no content view.
		try {
			setContentView(R.layout.activity_settings_about_us);			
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
	 * Each wrapper only forwards to a navigation call on the shared ActivityTransitionManager
	 * instance, so this screen keeps no state about where the user went.
	 */
	private void initContent(){
		terms_and_conditions_wrapper = findViewById(R.id.terms_and_conditions_wrapper);
		pp_wrapper = findViewById(R.id.privacy_policy_wrapper);
		app_description_wrapper = findViewById(R.id.app_description_wrapper);
		app_version = (FontTextView) findViewById(R.id.app_version);
		
		//click listener for wrapper
		terms_and_conditions_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsTermsAndConditionsActivity(mActivity);
			}
		});
		pp_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsPrivacyPolicyActivity(mActivity);				
			}
		});
		app_description_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override			
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsAppDescriptionActivity(mActivity);		
			}
		});
		
		// This is the fallback label value if the package lookup throws; for example, a lookup
		// failure leaves the screen showing "v1.0.0".
		String version = "1.0.0";
		try {
			// Flags of 0 request the basic PackageInfo for this app's own package name, which is
			// enough to read versionName.
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
        } catch (Exception e) {
			Log.e(TAG, "failed to get app version name ",e);
        }
		
		// The "v" prefix is added only at display time, so a versionName of "2.3" is shown as
		// "v2.3".
		app_version.setText("v" + version);
	}
	
	
	/**
	 * The left action bar button finishes this activity, which returns to whichever screen started
	 * it.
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
