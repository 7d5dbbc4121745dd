/*
 * Lets the user switch between Male and Female and saves the choice to the server. init loads the
 * cached user and wires the action bar before initContent sets the initial selection. The two
 * radio buttons are kept exclusive by their own click handlers. Saving maps the checked button to
 * a gender string. A successful response stores that string in the cached user and closes the
 * screen with RESULT_OK.
 */
package com.zalnovel.come.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditUserGenderActivity extends BasicActivity {

	private RadioButton male_radio;
	private RadioButton female_radio;
	private RadioGroup gender_group;
	private JSONUser userData;

	private final String TAG = EditUserGenderActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_edit_user_gender);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		init();
	}

	private void init() {
		// If no user is cached, the login screen opens. init keeps going, so initContent falls
		// back to its Male default.
		userData = ComeAPP.getUserData();
		if (userData == null) {
			ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
			finish();
		}

		initActionBar();
		initContent();
	}

	private void initContent() {
		male_radio = (RadioButton) findViewById(R.id.male_radio);
		female_radio = (RadioButton) findViewById(R.id.female_radio);
		
		// Male is the default. Only the exact, case-sensitive stored value "Female" selects
		// female, so null, "female" or anything else shows Male.
		male_radio.setChecked(true);
		female_radio.setChecked(false);
		
		//set default login user data
		if( userData != null ){
			if( "Female".equals(userData.gender())){
				male_radio.setChecked(false);
				female_radio.setChecked(true);
			}else{
				male_radio.setChecked(true);
				female_radio.setChecked(false);
			}
		}
		
		// Each handler sets both states explicitly, so exactly one button stays checked.
		male_radio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male_radio.setChecked(true);
				female_radio.setChecked(false);
			}
		});
		female_radio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				male_radio.setChecked(false);
				female_radio.setChecked(true);
			}
		});
	}

	private void initActionBar() {

		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
		leftButtonWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
		rightButtonWrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No check runs before saving: initContent and the click handlers always leave one
				// button checked.
				sendUserEditProfileDataRequest();
			}
		});

	}

	private void sendUserEditProfileDataRequest() {
		try {
			String gender;
			
			// Female is sent only when its button is checked, otherwise Male; these are the same
			// strings initContent compares against.
			if( female_radio.isChecked() )
				gender = "Female";
			else
				gender = "Male";
			
			JSONObject update_obj = new JSONObject();
			update_obj.put("gender", gender);
			// An effectively final copy lets the anonymous handler store the sent value in the
			// cached user.
			final String gender_final = gender;
			
			UserRequest.getInstance().editUserProfileData(ComeAPP.getLoginUserID(), update_obj, new RSJsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONApiResult r = JSONApiResult.parse(response);
					// Only a parsed, successful result updates the cache and closes with
					// RESULT_OK. An exception while updating is logged, and closing still happens.
					if( r != null && r.success() ){
						ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.edit_user_gender_success));
						
						JSONUser user_data = ComeAPP.getUserData();
						if( user_data != null){
							try {
								user_data.put("gender", gender_final);
								ComeAPP.setUserData(user_data);
							} catch (Exception e) {
								Log.e(TAG, "", e);
							}
						}
						
						setResult(RESULT_OK);
						finish();
					}else if( r != null && r.error_code() == 20000 ){
						ComeAPP.setIsLogin(false);
						ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	

}
