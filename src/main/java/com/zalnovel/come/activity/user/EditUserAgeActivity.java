/*
 * Lets a logged-in user pick one of four age ranges and saves the choice to the server. onCreate
 * inflates the layout and calls init. init reads the cached user from ComeAPP, wires the action
 * bar, then builds the selector and preselects the stored range. The save button checks that a
 * range is chosen before sendUserEditProfileDataRequest posts it. On success the same value is
 * written into the cached user, RESULT_OK is set and the screen closes.
 */
package com.zalnovel.come.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditUserAgeActivity extends BasicActivity {

	/**
	 * The four buttons are not grouped by the layout code here, so exclusivity is kept by
	 * age_click_listener through age_groups.
	 */
	private RadioButton radio_age_group1;
	private RadioButton radio_age_group2;
	private RadioButton radio_age_group3;
	private RadioButton radio_age_group4;
	private JSONUser userData;
	
	private final String TAG = EditUserAgeActivity.class.getSimpleName();

	/**
	 * Filled once by initContent in the order group1 to group4. The click listener and both
	 * save-side loops scan this list, so a button left out of it would never be unchecked or
	 * saved.
	 */
	private List<RadioButton>age_groups = new ArrayList<RadioButton>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_edit_user_age);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		init();
	}
	
	private void init() {
		userData = ComeAPP.getUserData();
		if( userData == null ){
			// finish() does not return from init, so initActionBar and initContent still run after
			// the redirect; initContent therefore checks userData for null again.
			ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
			finish();
		}
		
		initActionBar();
		initContent();
	}
	
	private void  initContent() {
		OnClickListener age_click_listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons are compared by view id: the clicked one is checked and every other
				// button in age_groups is unchecked.
				int btn_id = v.getId();
				
				for (final RadioButton btn : age_groups) {
					if( btn.getId() != btn_id ) btn.setChecked(false);
					else btn.setChecked(true);
				}
			}
		};
		
		
		radio_age_group1 = (RadioButton) findViewById(R.id.radio_age_group1);
		radio_age_group2 = (RadioButton) findViewById(R.id.radio_age_group2);
		radio_age_group3 = (RadioButton) findViewById(R.id.radio_age_group3);
		radio_age_group4 = (RadioButton) findViewById(R.id.radio_age_group4);
		
		age_groups.add(radio_age_group1);
		age_groups.add(radio_age_group2);
		age_groups.add(radio_age_group3);
		age_groups.add(radio_age_group4);
		
		radio_age_group1.setOnClickListener(age_click_listener);
		radio_age_group2.setOnClickListener(age_click_listener);
		radio_age_group3.setOnClickListener(age_click_listener);
		radio_age_group4.setOnClickListener(age_click_listener);
		
		//set default login user data
		if( userData != null ){
			// Matching ignores case, and any other value, including null, falls through to group1;
			// for example "GROUP3" selects the third button. performClick runs age_click_listener,
			// so the other three end up unchecked.
			if( "group1".equalsIgnoreCase(userData.age_range())){
				radio_age_group1.performClick();
			}else if( "group2".equalsIgnoreCase(userData.age_range())){
				radio_age_group2.performClick();
			}else if( "group3".equalsIgnoreCase(userData.age_range())){
				radio_age_group3.performClick();
			}else if( "group4".equalsIgnoreCase(userData.age_range())){
				radio_age_group4.performClick();
			}else
				radio_age_group1.performClick();
			
		}
		
		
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
				boolean age_selected = false;
				
				// Save is refused with a toast unless at least one button in age_groups is
				// checked.
				for (final RadioButton radio_age : age_groups) {
					if( radio_age.isChecked() ) age_selected = true;
				}
				
				if( age_selected == false  ){
					ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.activity_my_profile_edit_age_empty_msg)); 
				}
				else sendUserEditProfileDataRequest();
			}
		});

		
	}

	private void sendUserEditProfileDataRequest() {
		try {
			JSONObject update_obj = new JSONObject();
			// Starts as group1 and is overwritten by each checked button in list order, so the
			// last checked one wins. With group2 checked, the body becomes {"age_range":"group2"}.
			String age_range = "group1";
			for (final RadioButton radio_age : age_groups) {
				if( radio_age.isChecked() == false ) continue;
				
				if( radio_age.getId() == radio_age_group1.getId() ){
					age_range = "group1";
					update_obj.put("age_range", "group1");
				}else if( radio_age.getId() == radio_age_group2.getId() ){
					age_range = "group2";
					update_obj.put("age_range", "group2");
				}else if( radio_age.getId() == radio_age_group3.getId() ){
					age_range = "group3";
					update_obj.put("age_range", "group3");
				}else if( radio_age.getId() == radio_age_group4.getId() ){
					age_range = "group4";
					update_obj.put("age_range", "group4");
				}else{
					age_range = "group1";
					update_obj.put("age_range", "group1");
				}
			}
			// An effectively final copy lets the anonymous handler write the same value into the
			// cached user.
			final String age_range_final = age_range;
			
			UserRequest.getInstance().editUserProfileData(ComeAPP.getLoginUserID(), update_obj, new RSJsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONApiResult r = JSONApiResult.parse(response);
					// Only a parsed, successful result updates the cached JSONUser and closes with
					// RESULT_OK. An exception while updating the cache is only logged, and the
					// screen still closes.
					if( r != null && r.success() ){
						ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.edit_user_age_success));
						
						JSONUser user_data = ComeAPP.getUserData();
						if( user_data != null){
							try {
								user_data.put("age_range", age_range_final);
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
