/*
 * Collects an email address and asks the server to send a password reset mail to it. The send
 * button runs a minimal input check. sendSendEmailRequest then posts the address with a platform
 * marker and shows a confirmation toast only when the server reports success. The back button
 * closes the screen, and nothing here reads the logged-in user.
 */
package com.zalnovel.come.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgottenPasswordActivity extends BasicActivity {

	private static final String TAG = ForgottenPasswordActivity.class
			.getSimpleName();

	private EditText forgotten_password_email_input;
	private Button send_email_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_forgotten_password);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		init();
	}

	private void init() {
		initActionbar();
		initContent();
	}

	private void initContent() {
		send_email_btn = (Button) findViewById(R.id.send_email_btn);
		forgotten_password_email_input = (EditText) findViewById(R.id.forgotten_password_email_input);

		send_email_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address must be non-empty and contain "@". For example, "reader" is rejected
				// with the hint text shown as a toast, while "a@b" passes; no other format check
				// is made.
				if (forgotten_password_email_input.getText().toString()
						.equals("")
						|| !forgotten_password_email_input.getText().toString()
								.contains("@")) {
					ActivityUIUtils.showToastMessage(mActivity, mActivity
							.getString(R.string.activity_forgotten_password_email_input_hint));
					return;
				}

				sendSendEmailRequest();
			}
		});
	}

	private void sendSendEmailRequest() {

		// The body is {"reset_email": input, "platform": "app"}. A JSONException is only logged,
		// and the request is still sent with whatever keys were set.
		JSONObject params = new JSONObject();
		try {
			params.put("reset_email", forgotten_password_email_input.getText()
					.toString());
			params.put("platform", "app");

		} catch (JSONException e) {
			Log.d(TAG, "", e);
		}

		UserRequest.getInstance().sendResetEmail(mActivity, params,
				new RSJsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Log.d(TAG, response.toString());
						JSONApiResult r = JSONApiResult.parse(response);
						// After success the screen stays open with the address still in the field;
						// a non-success result shows no toast from this handler.
						if (r != null && r.success()) {
							ActivityUIUtils.showToastMessage(mActivity,
									getResources()
											.getString(
													R.string.activity_forgotten_password_email_sent_message));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject response) {
						super.onFailure(statusCode, headers, error, response);

					}
				});

	}

	private void initActionbar() {

		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
		leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
