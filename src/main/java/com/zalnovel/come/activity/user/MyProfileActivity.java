/*
 * Shows the logged-in user's profile and lets them change the picture, display name, gender and
 * age range. onCreate inflates the layout. init then sends the user to login and closes if there
 * is no login or no cached user; otherwise it wires the back button and row listeners and fills
 * the rows from ComeAPP's cached user. Tapping the picture row checks storage read permission,
 * confirms with a dialog and opens an image picker. The chosen image is rotated and uploaded, the
 * returned document id is saved as the user's picture, and then the cache is updated and the rows
 * refreshed. Edit screens that return RESULT_OK make refreshData re-read the cache.
 */
package com.zalnovel.come.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.ComeConstants;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.imageview.CircleImageView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.FileUploadUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.LoadImageBetter;
import com.zalnovel.come.server.RSAsyncHttpResponseHandler;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.UserRequest;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyProfileActivity extends BasicActivity {
	private final String TAG = MyProfileActivity.class.getSimpleName();

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
	 * recognise the storage permission answer.
	 */
	private static final int UPLOAD_IMAGE_PERMISSION_REQUEST = 1;

	private View profile_pic_wrapper, displayname_wrapper, gender_wrapper,
			age_wrapper;

	private TextView displayname_value, email_value, gender_value, age_value;

	private CircleImageView profile_image;

	/**
	 * Set in init and re-read from ComeAPP on every refreshData, so it reflects edits that other
	 * screens saved to the cache.
	 */
	private JSONUser userData;

	// user selected profile pic

	private Bitmap userProfileImageBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the layout cannot be inflated the activity closes at once, so init never looks up
		// views that do not exist.
		try {
			setContentView(R.layout.activity_my_profile);
		} catch (InflateException error) {
			Log.e(TAG, "inflate error", error);
			finish();
			return;
		}

		init();
	}

	private void init() {

		// There are two separate exits to login: one when there is no login state, one when there
		// is a login but no cached user data. Both call finish so the profile is never shown with
		// nothing to fill it.
		if (ComeAPP.checkIsLogin()) {
			// is a guest or login user
		} else {
			ActivityTransitionManager.getInstance()
					.goToLoginActivity(mActivity);
			finish();
			return;
		}

		userData = ComeAPP.getUserData();
		if (userData == null) {
			// go to login
			ActivityTransitionManager.getInstance()
					.goToLoginActivity(mActivity);
			finish();
			return;
		}

		// These run only after both checks pass, because refreshData reads userData and the views
		// looked up here.
		initActionBar();

		initContent();
	}

	private void initContent() {

		profile_pic_wrapper = findViewById(R.id.profile_pic_wrapper);
		displayname_wrapper = findViewById(R.id.displayname_wrapper);
		gender_wrapper = findViewById(R.id.gender_wrapper);
		age_wrapper = findViewById(R.id.age_wrapper);

		age_value = (TextView) findViewById(R.id.age_value);
		gender_value = (TextView) findViewById(R.id.gender_value);
		displayname_value = (TextView) findViewById(R.id.displayname_value);
		email_value = (TextView) findViewById(R.id.email_value);

		profile_image = (CircleImageView) findViewById(R.id.profile_image);

		profile_pic_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// From API 23 storage read access is a runtime permission and must be checked on
				// each tap. Below that it is granted at install, so the else branch goes straight
				// to the confirm dialog.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						// Permission was granted
						ActivityUIUtils.showDialog(
								mActivity,
								mActivity.getResources().getString(
										R.string.tip),
								mActivity
										.getResources()
										.getString(
												R.string.change_user_profile_pic_alert),
								R.string.okay, R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The picker's result comes back to onActivityResult under
										// request code 11006, where profilePicSelected handles it.
										ActivityTransitionManager
												.getInstance()
												.selectImageForResult(
														mActivity,
														11006);

										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

					} else {
						// Permission can be requested now
						if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							ActivityUIUtils
									.showDialogMessage(
											mActivity,
											getResources()
													.getString(
															R.string.profile_image_request_permission_title),
											getResources()
													.getString(
															R.string.profile_image_request_permission));
						}
						requestPermissions(
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
								UPLOAD_IMAGE_PERMISSION_REQUEST);
					}
				} else {
					// Permission is granted
					ActivityUIUtils.showDialog(
							mActivity,
							mActivity.getResources().getString(R.string.tip),
							mActivity
									.getResources()
									.getString(
											R.string.change_user_profile_pic_alert),
							R.string.okay, R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityTransitionManager.getInstance()
											.selectImageForResult(
													mActivity,
													11006);

									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			}
		});

		displayname_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityTransitionManager.getInstance()
						.goToEditDisplaynameActivity(mActivity);
			}
		});

		gender_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityTransitionManager.getInstance().goToEditGenderActivity(
						mActivity);
			}
		});

		age_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityTransitionManager.getInstance().goToEditAgeActivity(
						mActivity);
			}
		});

		refreshData();

		// if guest and email and password not set, show the user complete
		// account alert
		if (ComeAPP.checkIsGuestLogin()
				&& ComeAPP.getUserLoginEmail() == null
				&& ComeAPP.getUserLoginPassword() == null) {
			// Shown only when a guest has neither a login email nor a password stored. Okay opens
			// the complete-account screen and Cancel just closes the dialog, so the dialog appears
			// again each time this activity is created while both stay null.
			ActivityUIUtils.showDialog(
					mActivity,
					mActivity
							.getResources()
							.getString(R.string.complete_account_creation),
					mActivity
							.getResources()
							.getString(R.string.set_your_email_and_password_),
					R.string.okay, R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityTransitionManager.getInstance()
									.goToUserCompleteAccountActivity(
											MyProfileActivity.this);

							dialog.dismiss();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Re-reads the cached user from ComeAPP and writes each field into its row. Runs on creation,
	 * after an edit screen returns RESULT_OK, and after a new picture id is saved. When the cache
	 * is empty it does nothing and the rows keep their previous texts.
	 */
	private void refreshData() {
		userData = ComeAPP.getUserData();
		if (userData != null) {

			// For email, gender and age, both null and the literal text "null" in any letter case
			// count as missing and show "--".
			displayname_value.setText(userData.displayname());

			// email
			if (userData.email() != null
					&& !"null".equalsIgnoreCase(userData.email())) {
				email_value.setText(userData.email());
			} else {
				email_value.setText("--");
			}
			// gender
			if (userData.gender() != null
					&& !"null".equalsIgnoreCase(userData.gender())) {
				gender_value.setText(userData.gender());
			} else {
				gender_value.setText("--");
			}

			// age range
			if (userData.age_range() != null
					&& !"null".equalsIgnoreCase(userData.age_range())) {
				// Stored codes are matched case-insensitively. For example, "GROUP3" shows the
				// age_group3 text, while an unrecognised value such as "group5" falls back to the
				// age_group1 text rather than "--".
				String age_value_text = getResources().getString(
						R.string.age_group1);
				String age_range = userData.age_range();
				if ("group1".equalsIgnoreCase(age_range)) {
					age_value_text = getResources().getString(
							R.string.age_group1);
				} else if ("group2".equalsIgnoreCase(age_range)) {
					age_value_text = getResources().getString(
							R.string.age_group2);
				} else if ("group3".equalsIgnoreCase(age_range)) {
					age_value_text = getResources().getString(
							R.string.age_group3);
				} else if ("group4".equalsIgnoreCase(age_range)) {
					age_value_text = getResources().getString(
							R.string.age_group4);
				} else {
					age_value_text = getResources().getString(
							R.string.age_group1);
				}
				age_value.setText(age_value_text);
			} else {
				age_value.setText("--");
			}

			// profile pic id
			long profile_pic_id = userData.user_profile_pic_id();
			// Zero means no picture id is set, so no image is loaded and profile_image keeps
			// whatever it already shows.
			if (profile_pic_id != 0) {
				// load profile pic
				ImageLoader.getInstance().displayImage(
						DocumentRequest.getInstance().downloadUserProfileUrl(
								profile_pic_id), profile_image);
			}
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
	}

	/**
	 * On a grant the picture-row click runs again, now passes the permission check and shows the
	 * confirm dialog. An empty grantResults array means the request was cancelled and is treated
	 * like a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case UPLOAD_IMAGE_PERMISSION_REQUEST: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "Permission Granted");

				// retry the profile pic selection now that access is granted
				profile_pic_wrapper.performClick();

			} else {
				Log.i(TAG, "Permission Denid");
			}
			return;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11006 is the picker started from the picture row, and a cancelled pick or a null intent
		// does nothing. The other request codes below only refresh the rows from the cache when
		// the started screen returned RESULT_OK.
		if (requestCode == 11006) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// obtain the filename
					profilePicSelected(data);
				}
				return;
			}
		} else if (requestCode == 11007) {
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
		} else if (requestCode == 11008) {
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
		} else if (requestCode == 11009) {
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
		} else if (requestCode == 11011) {
			if (resultCode == Activity.RESULT_OK) {
				refreshData();
			}
		}
	}

	/**
	 * Runs the two-step picture change: build an upload file from the picked image, upload it, and
	 * on success pass the returned document id to sendEditUserProfileDataRequest. The rotated
	 * bitmap is kept in userProfileImageBitmap so it can be shown as soon as the profile update
	 * succeeds.
	 */
	public void profilePicSelected(Intent data) {
		String imagePath = ImageUtils.getGalleryImagePath(data.getData());

		File imageFile = new File(imagePath);
		Bitmap newBitmap = LoadImageBetter
				.decodeOriginalBitmapFromResource(imagePath);

		int orientation = LoadImageBetter.getOrientation(imagePath);
		Bitmap orientatedBitmap = LoadImageBetter.modifyOrientation(newBitmap,
				orientation);
		// modifyOrientation's result is used only when it is non-null; otherwise the bitmap is
		// used as decoded.
		if (orientatedBitmap != null) {
			newBitmap = orientatedBitmap;
		}
		userProfileImageBitmap = newBitmap;

		// The upload file is built from the possibly rotated bitmap and reuses the picked file's
		// name, so the server receives the corrected orientation.
		File memberProfileImageFile = LoadImageBetter.getNewFile(newBitmap,
				imageFile.getName());

		// upload to user member profile
		FileUploadUtils.getInstance().uploadUserProfilePic(
				ComeAPP.getLoginUserID(), memberProfileImageFile,
				new RSAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							String json_string = new String(responseBody,
									"UTF-8");
							if (ComeConstants.debugMessage) {
								Log.d(TAG, json_string + statusCode);
							}

							JSONApiResult r = JSONApiResult
									.parse(json_string);

							if (r != null && r.success()) {
								// optInt gives 0 if document_id is absent or not a number.
								int document_id = r.dataObject().optInt(
										"document_id");
								sendEditUserProfileDataRequest(document_id);
							} else {
								// Error code 20000 is handled as a lost login: the login flag is
								// cleared and the login screen opened. Any other unsuccessful
								// parsed result shows no message.
								if (r != null && r.error_code() == 20000) {
									// not login
									ComeAPP.setIsLogin(false);
									// go to login
									ActivityTransitionManager.getInstance()
											.goToLoginActivity(mActivity);
								}
							}
						} catch (Exception e) {
							// Any exception while decoding the body as UTF-8 or reading the result
							// ends here with the failure toast. This includes a null dataObject on
							// a successful result.
							Log.e(TAG, "process response exception!", e);
							ActivityUIUtils.showToastMessage(mActivity,
									mActivity.getResources().getString(
											R.string.upload_user_profile_image_fail));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						Log.d(TAG, "failure response received");
						ActivityUIUtils.showToastMessage(mActivity,
								mActivity.getResources().getString(
										R.string.upload_user_profile_image_fail));
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * Saves document_id on the server as the user's user_profile_pic_id. On success it shows the
	 * picked bitmap right away and stores the id in the cached user, so later refreshData calls
	 * load that picture by URL. It then refreshes the rows.
	 */
	public void sendEditUserProfileDataRequest(final int document_id) {
		try {
			JSONObject update_obj = new JSONObject();
			update_obj.put("user_profile_pic_id", document_id);

			UserRequest.getInstance().editUserProfileData(
					ComeAPP.getLoginUserID(), update_obj,
					new RSJsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							JSONApiResult r = JSONApiResult.parse(response);

							if (r != null && r.success()) {
								// success
								ActivityUIUtils
										.showToastMessage(
												mActivity,
												mActivity
														.getResources()
														.getString(
																R.string.upload_user_profile_image_success));

								if (profile_image != null
										&& userProfileImageBitmap != null) {
									profile_image
											.setImageBitmap(userProfileImageBitmap);
								}

								// save to local user cache
								JSONUser user_data = ComeAPP.getUserData();
								if (user_data != null) {
									try {
										user_data.put("user_profile_pic_id",
												document_id);
										ComeAPP.setUserData(user_data);
									} catch (Exception e) {
										Log.e(TAG, "", e);
									}
								}

								// refreshData now finds the new id in the cache and starts loading
								// the picture from its download URL into the same view that just
								// received the bitmap.
								refreshData();

							} else {
								if (r != null && r.error_code() == 20000) {
									// not login
									ComeAPP.setIsLogin(false);
									// go to login
									ActivityTransitionManager.getInstance()
											.goToLoginActivity(mActivity);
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
													.getString(
															R.string.upload_user_profile_image_fail));

						}
					});
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

}
