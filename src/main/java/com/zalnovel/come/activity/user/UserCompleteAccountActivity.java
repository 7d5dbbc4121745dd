/*
 * Lets a logged-in user add an email and password to their account. The send button checks that
 * both fields are non-blank and then posts them. On success the cached user's email and the stored
 * login email and password are updated, RESULT_OK is set and the screen closes. On a server error
 * an occupied email gets its own message; otherwise the server's message or a generic failure text
 * is shown.
 */
package com.zalnovel.come.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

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

public class UserCompleteAccountActivity extends BasicActivity {
	private final String TAG = UserCompleteAccountActivity.class.getSimpleName();

	private EditText email_edit, password_edit;

	private JSONUser userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_user_complete_account);
		} catch (InflateException error) {
			Log.e(TAG, "inflate error", error);
			finish();
			return;
		}
		init();
	}

	/**
	 * Without cached user data the login screen is opened and finish is called on this activity.
	 */
	private void init() {
		userData = ComeAPP.getUserData();
		if (userData == null) {
			// go to login
			ActivityTransitionManager.getInstance()
					.goToLoginActivity(mActivity);
			finish();
		}

		initActionBar();

		initContent();
	}

	private void initContent() {
		email_edit = (EditText) findViewById(R.id.email_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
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
				// The blank checks use the trimmed text, but the values sent and stored later are
				// the untrimmed text as typed. Email is checked first, so each tap shows at most
				// one tip.
				if (email_edit.getText().toString().trim().equals("")) {
					ActivityUIUtils
							.showToastMessage(
									mActivity,
									mActivity.getResources().getString(
											R.string.please_input_email_tip));
				} else if (password_edit.getText().toString().trim()
						.equals("")) {
					ActivityUIUtils
							.showToastMessage(
									mActivity,
									mActivity.getResources().getString(
											R.string.please_input_password_tip));
				} else {
					sendUserCreateLoginPassportRequest();
				}
			}
		});
	}

	/**
	 * Builds the request body from the raw field text and sends it. If put throws a JSONException,
	 * it is only logged and no request is made.
	 */
	private void sendUserCreateLoginPassportRequest() {
		try {
			JSONObject data_obj = new JSONObject();
			data_obj.put("email", email_edit.getText().toString());
			data_obj.put("password", password_edit.getText().toString());

			UserRequest.getInstance().userCreateLoginPassportWithData(this,
					data_obj, new RSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							JSONApiResult r = JSONApiResult.parse(response);

							if (r != null && r.success()) {

								ActivityUIUtils
										.showToastMessage(
												mActivity,
												mActivity
														.getResources()
														.getString(
																R.string.set_your_email_and_password_success));

								// save to local user cache
								JSONUser user_data = ComeAPP.getUserData();
								if (user_data != null) {
									try {
										user_data.put("email", email_edit
												.getText().toString());
										ComeAPP.setUserData(user_data);
									} catch (Exception e) {
										Log.e(TAG, "", e);
									}
								}

								// These stored credentials are the values MyProfileActivity checks
								// for null before offering this screen.
								ComeAPP.setUserLoginEmail(email_edit.getText()
										.toString());
								ComeAPP.setUserLoginPassword(password_edit
										.getText().toString());

								// The result is set before finish so that an activity that started
								// this one for a result receives RESULT_OK and can refresh.
								UserCompleteAccountActivity.this
										.setResult(Activity.RESULT_OK);
								UserCompleteAccountActivity.this.finish();
							} else {
								// error
								if (r != null) {
									// The error field decides the message. "email_occupied" has
									// its own text, and any other value shows the server's message
									// if it is non-empty, otherwise request_fail. A missing error
									// field falls through to onFailure with a null throwable,
									// which also shows request_fail.
									String error = r.optString("error", null);
									if (error != null) {
										if ("email_occupied".equals(error)) {

											ActivityUIUtils
													.showToastMessage(
															mActivity,
															UserCompleteAccountActivity.this
																	.getResources()
																	.getString(
																			R.string.email_occupied_msg));
										} else {
											String message = UserCompleteAccountActivity.this
													.getResources().getString(
															R.string.request_fail);
											if (!r.optString("message", "")
													.equals("")) {
												message = r.optString(
														"message", "");
											}
											ActivityUIUtils
													.showToastMessage(
															mActivity, message);
										}
									} else {
										onFailure(statusCode, headers, null,
												response);
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable error,
								JSONObject response) {
							super.onFailure(statusCode, headers, error,
									response);

							ActivityUIUtils
									.showToastMessage(
											mActivity,
											mActivity
													.getResources()
													.getString(R.string.request_fail));
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
