/*
 * Edits the user's display name and saves it to the server. init loads the cached user, wires the
 * back and save buttons, then initContent sets up the text field, its clear icon and the prefilled
 * name. Save sends the field's text through sendUserEditProfileDataRequest. A successful response
 * copies the text into the cached user, sets RESULT_OK and closes the screen.
 */
package com.zalnovel.come.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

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

public class EditUserDisplaynameActivity extends BasicActivity {

	private EditText displayname_edit;
	private ImageView clear_displayname_edit;
	
	/**
	 * Read in init from ComeAPP; may be null, in which case the field starts empty.
	 */
	private JSONUser userData;
	private final String TAG = EditUserDisplaynameActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_edit_user_displayname);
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
			// finish() does not end init, so both setup methods still run; initContent guards its
			// use of userData for this case.
			ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
			finish();
		}
		
		initActionBar();
		initContent();
	}
	
	private void  initContent() {
		displayname_edit = (EditText) findViewById(R.id.displayname_edit);
		clear_displayname_edit = (ImageView) findViewById(R.id.clear_displayname_edit);
		
		displayname_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The clear icon shows only while the field has text. The listener is added before
				// setText, so a prefilled non-empty name also shows the icon.
				if (s.length() > 0) {
					clear_displayname_edit.setVisibility(View.VISIBLE);
                }else{
                	clear_displayname_edit.setVisibility(View.GONE);
                }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		displayname_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field hides the soft keyboard.
				if (!hasFocus)  hideSoftKeyboard(mActivity);
				
			}
		});
		
		clear_displayname_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the field triggers onTextChanged, which hides this icon again.
				displayname_edit.setText("");		
			}
		});
		
		if( userData != null )
			displayname_edit.setText(userData.displayname());
		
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
				// Only an exactly empty string is rejected; a name made of spaces passes and is
				// sent as is.
				if( displayname_edit.getText().toString().equals("") )
					ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.activity_my_profile_edit_displayname_empty_msg)); 
				else sendUserEditProfileDataRequest();
			}
		});

		
	}

	private void sendUserEditProfileDataRequest() {
		try {
			JSONObject update_obj = new JSONObject();
			// The body carries only the displayname key, for example {"displayname":"Reader"}.
			update_obj.put("displayname", displayname_edit.getText().toString());
			
			UserRequest.getInstance().editUserProfileData(ComeAPP.getLoginUserID(), update_obj, new RSJsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					JSONApiResult r = JSONApiResult.parse(response);
					if( r != null && r.success() ){
						ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.edit_user_displayname_success));
						
						JSONUser user_data = ComeAPP.getUserData();
						if( user_data != null){
							try {
								// The field is read again when the response arrives rather than
								// reusing the string that was sent.
								user_data.put("displayname", displayname_edit.getText().toString());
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
