/*
 * Shows a logging-out screen and asks the server to log the user out. On success it clears local
 * login state and stops the player service. onCreate turns off the transition animation, sets the
 * loading text and posts the request 200 ms later. Any failure or non-success result shows a
 * request-failed toast and closes the screen, leaving local state untouched.
 */
package com.zalnovel.come.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.service.PlayerForegroundService;

import org.apache.http.Header;
import org.json.JSONObject;

public class LogoutActivity extends BasicActivity {

	private static final String TAG = LogoutActivity.class.getSimpleName();
	private TextView loading_text = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero for both animations makes this screen appear without a transition.
		overridePendingTransition(0, 0);

		try {
			setContentView(R.layout.activity_logout);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		loading_text = (TextView) findViewById(R.id.loading_text);
		loading_text.setText(getResources().getString(R.string.logging_out));

		// new Handler() attaches to the looper of the thread running onCreate, so the request
		// starts on the main thread 200 ms after the layout is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UserRequest.getInstance().userLogout(LogoutActivity.this,
						ComeAPP.getLoginUserID(),
						new RSJsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);

								JSONApiResult r = JSONApiResult.parse(response);
								if (r != null && r.success()) {
									// Order on success: close this screen and start the main
									// activity as a new task, clear stored login data with
									// ComeAPP.userLogout, then send ACTION_STOP_FOREGROUND to
									// PlayerForegroundService as an explicit intent.
									ActivityTransitionManager.getInstance()
											.killSelfActivity(
													LogoutActivity.this);
									ActivityTransitionManager.getInstance()
											.goToMainActivityNewTask(
													LogoutActivity.this);
									ComeAPP.userLogout();
									Intent it = new Intent(
											PlayerForegroundService.ACTION_STOP_FOREGROUND);
									it.setClass(ComeAPP.getContext(),
											PlayerForegroundService.class);
									startService(it);
								} else {
									// A non-success result and a transport failure both show the
									// same toast and finish without clearing login data.
									ActivityUIUtils.showToastMessage(LogoutActivity.this, getString(R.string.request_fail));
									finish();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable error,
									JSONObject response) {
								super.onFailure(statusCode, headers, error,
										response);
								ActivityUIUtils.showToastMessage(LogoutActivity.this, getString(R.string.request_fail));
								finish();
							}
						});
			}
		}, 200);
	}

}
