/*
 * Hosts the app's main screen: a four-page pager (my music, home, radio, video) with a bottom tab
 * bar, a title bar, a drawer menu and a profile picture. onCreate builds the views in a fixed
 * order, because the tab switching triggered at the end of initContent needs the title, tab views
 * and menu manager that initActionBar sets up. It also handles a deep link of the form /song/<id>
 * by playing that song, taken from the local database or fetched from the server. Any tab change
 * or resume without a login opens a non-cancelable welcome dialog, then a privacy dialog, which
 * ends in a guest login request that fills the shared login state in ComeAPP.
 */
package com.zalnovel.come.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.adapter.MainPagerAdapter;
import com.zalnovel.come.activity.fragment.HomeFragment;
import com.zalnovel.come.activity.fragment.MyMusicFragment;
import com.zalnovel.come.activity.fragment.RadioFragment;
import com.zalnovel.come.activity.fragment.VideoFragment;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.slideMenu.NavigationMenu;
import com.zalnovel.come.rs.slideMenu.NavigationMenuManager;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.SongRequest;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.service.RemoteControlReceiver;
import com.zalnovel.come.sp.SPSetting;
import com.zalnovel.come.sqlite.dao.SongDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BasicActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Pager pages in position order (0 my music, 1 home, 2 radio, 3 video); filled in initContent
	 * and read by getFragmentByIndex.
	 */
	private List<Fragment> fragments = null;
	private NavigationMenuManager navigationMenuManager = null;
	private PagerAdapter mPagerAdapter = null;
	private ImageView tab_home;
	private ImageView tab_my_music;
	private ImageView tab_radio;
	private ImageView tab_video;
	private View tab_home_wrapper;
	private View tab_my_music_wrapper;
	private View tab_radio_wrapper;
	private View tab_video_wrapper;
	private ImageView profile_image = null;
	private ViewPager pager = null;

	private TextView common_activity_title_name = null;
	private View progressbar_wrapper = null;
	private Dialog welcomeDialog = null;
	private Dialog privacyDialog = null;

	/**
	 * Tab ids used by changeCurrentItem, setTabActive and the "tab_index" intent extra; they are
	 * not pager positions, e.g. TAB_MY_MUSIC_INDEX 2 maps to page 0 and TAB_HOME_INDEX 1 maps to
	 * page 1.
	 */
	public final static int TAB_MY_MUSIC_INDEX = 2;
	public final static int TAB_HOME_INDEX = 1;
	public final static int TAB_RADIO_INDEX = 3;
	public final static int TAB_VIDEO_INDEX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated by hand so the same root view can be passed to each init method below.
			View view = inflater.inflate(R.layout.activity_main, null);

			setContentView(view);
			registerRemoteControlReceiver();
			// setContentView must run first, since initActionBar looks some views up through the
			// activity's own findViewById; the progress bar must exist before any guest login
			// response hides it.
			initProgressBar(view);
			initActionBar(view);
			// initContent goes after initActionBar because it ends in initTabFromIntent, whose
			// setTabActive and changeCurrentItem calls use navigationMenuManager, the title view
			// and the tab views.
			initContent(view);

		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			// Without a layout the rest of onCreate would fail on missing views, so the activity
			// closes instead.
			finish();
			return;
		}
		processPath();

		checkWriteExtPermission();
	}

	private void initProgressBar(View view) {

		progressbar_wrapper = view.findViewById(R.id.progressbar_wrapper);
		progressbar_wrapper.setVisibility(View.GONE);

	}

	/**
	 * Asks for external storage write access only when it is not yet granted; the answer comes
	 * back with request code 12030.
	 */
	private void checkWriteExtPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "permission:WRITE_EXTERNAL_STORAGE: NOT granted!");
			// When the platform says a rationale should be shown, the request is made only after
			// the user taps the explanation dialog.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				ActivityUIUtils.showDialogMessage(this, getString(R.string.grant_permission), getString(R.string.grant_permission_to_write_external_storage), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(MainActivity.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								12030);
					}
				});

			} else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						12030);
			}
		}
	}

	/**
	 * Reads a deep link from the launch intent: the first path segment must be "song" and the
	 * second a numeric id, e.g. a path /song/42 leads to processToSongPage(42). Links with fewer
	 * than two segments or another first segment are ignored.
	 */
	private void processPath() {
		Intent it = getIntent();
		Uri uri = it.getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			String host = uri.getHost();
			List<String> params = uri.getPathSegments();
			if (params != null && params.size() >= 2) {
				String type = params.get(0);
				String id = params.get(1);
				if ("song".equals(type)) {
					try {
						// A non-numeric id makes parseLong throw; the exception is logged and
						// nothing is opened.
						processToSongPage(Long.parseLong(id));
					} catch (Exception e) {
						Log.e(TAG, "processToSongPage", e);
					}
				}
			}
		}
	}

	/**
	 * Plays one song on its own: a one-item list goes through sequencePlay under the "Shared"
	 * label, the returned list becomes the player's playlist starting at this song, and then the
	 * player screen opens. A null song does nothing.
	 */
	private void playSingleSong(JSONSong song_data) {
		if (song_data != null) {
			List<JSONSong> songList = new ArrayList<JSONSong>();
			songList.add(song_data);
			songList = SongPlayerManager.getInstance().sequencePlay("Shared",
					songList);
			SongPlayerManager.getInstance().initSongPlayerPlaylist(
					song_data.song_id(), songList);
			ActivityTransitionManager.getInstance().goToPlayerActivity(
					mActivity, song_data.song_id(),
					song_data.song_document_id());
		}
	}

	/**
	 * Looks the song up in the local database first and only asks the server when it is not stored
	 * there.
	 */
	private void processToSongPage(long song_id) {
		final SongDao songDao = new SongDao(mActivity);
		JSONSong song_data = songDao.getSong(song_id);
		if (song_data != null) {
			playSingleSong(song_data);
		} else {
			// checking for online content
			Log.d(TAG, "song_id:" + song_id + " song_data not in local db");

			SongRequest.getInstance().getSongData(mActivity, song_id,
					new RSJsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							Log.d(TAG, response.toString());
							JSONApiResult r = JSONApiResult.parse(response);
							if (r != null) {
								if (r.success()) {
									JSONObject data = r.dataObject();
									if (data != null) {
										JSONSong song_data = JSONSong
												.parse(data);
										// Stores the fetched song so the next link to the same id
										// is served from the local database.
										songDao.insertOrUpdate(song_data);
										// Nothing plays when the result fails to parse, reports no
										// success or has no data object.
										playSingleSong(song_data);
									}

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							// A network failure only goes to the base handler; no message is shown
							// here.
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		}
	}

	private void registerRemoteControlReceiver() {
		// make sure your application to make signal remote control only your
		// app works
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName mReceiverComponent = new ComponentName(this,
				RemoteControlReceiver.class);
		// Routes hardware media button events to RemoteControlReceiver.
		mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
	}

	private void initContent(View view) {
		fragments = new ArrayList<Fragment>();
		// The add order fixes the pager positions that changeCurrentItem and onPageSelected map to
		// tab ids; changing it requires changing both switches.
		fragments.add(Fragment.instantiate(this, MyMusicFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, HomeFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, RadioFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, VideoFragment.class.getName()));

		mPagerAdapter = new MainPagerAdapter(super.getSupportFragmentManager(),
				fragments);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(mPagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, "onPageScrolled pos:" + position);
			}

			@Override
			public void onPageSelected(int position) {
				// Maps a swiped page position back to its tab id so the title, menu and bottom
				// highlight follow swipes; positions other than 0 to 3 change nothing.
				switch (position) {
					case 0: {
						setTabActive(MainActivity.TAB_MY_MUSIC_INDEX);
						break;
					}
					case 1: {
						setTabActive(MainActivity.TAB_HOME_INDEX);
						break;
					}
					case 2: {
						setTabActive(MainActivity.TAB_RADIO_INDEX);
						break;
					}
					case 3: {
						setTabActive(MainActivity.TAB_VIDEO_INDEX);
						break;
					}

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "onPageScrollStateChanged pos:" + state);
			}
		});
		// Runs last because it needs the pager and its adapter set above.
		initTabFromIntent();


	}

	/**
	 * The dialog is built once and reused. It cannot be cancelled by touch or back, so the user
	 * must either enter a nickname or go to login. Button listeners are set again on every call,
	 * replacing the earlier ones.
	 */
	private void showWelcomeDialog() {
		if (welcomeDialog == null) {
			welcomeDialog = new Dialog(this);
			Window mywindow = welcomeDialog.getWindow();
			if (mywindow != null) {
				mywindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mywindow.setBackgroundDrawableResource(android.R.color.transparent);
			}
			welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			welcomeDialog.setCanceledOnTouchOutside(false);
			welcomeDialog.setCancelable(false);
			welcomeDialog.setContentView(R.layout.layout_welcome_dialog);
		}

		final EditText displayname_input = (EditText) welcomeDialog.findViewById(R.id.displayname_input);
		Button nextBtn = (Button) welcomeDialog.findViewById(R.id.next);
		Button toLoginBtn = (Button) welcomeDialog.findViewById(R.id.to_login);

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The name is trimmed before the check, so input of only spaces counts as empty; "
				// Ann " goes on as "Ann".
				if ("".equals(displayname_input.getText().toString().trim())) {
					ActivityUIUtils.showToastMessage(MainActivity.this, getString(R.string.please_input_nickname_tip));

				} else {
					welcomeDialog.dismiss();
					showPrivacyPolicyDialog(displayname_input.getText().toString().trim());
				}
			}
		});
		toLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				welcomeDialog.dismiss();
				// Clears the nickname so the field is empty if the dialog appears again after
				// returning from login.
				displayname_input.setText("");
				ActivityTransitionManager.getInstance().goToLoginActivity(MainActivity.this);
			}
		});

		// Both onResume and every tab change can call this, so an already visible dialog is not
		// shown twice.
		if (!welcomeDialog.isShowing()) {
			welcomeDialog.show();
		}
	}

	/**
	 * Built once and reused; the agree listener is set again on each call so that it sends the
	 * nickname passed in this time, not the one captured when the dialog was first built.
	 */
	private void showPrivacyPolicyDialog(final String displayname) {
		if (privacyDialog == null) {
			privacyDialog = new Dialog(this);
			Window mywindow = privacyDialog.getWindow();
			if (mywindow != null) {
				mywindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}

			privacyDialog.setCanceledOnTouchOutside(false);
			privacyDialog.setCancelable(false);
			privacyDialog.setContentView(R.layout.layout_privacy_policy);
			privacyDialog.setTitle(getResources().getString(R.string.activity_settings_about_us_privacy_policy));
		}

		TextView privacy_policy_text = (TextView) privacyDialog.findViewById(R.id.privacy_policy_text);
		Button agree_btn = (Button) privacyDialog.findViewById(R.id.agree_privacy_policy);

		// The policy string resource holds HTML markup, which fromHtml turns into styled text.
		privacy_policy_text.setText(Html.fromHtml(getResources().getString(R.string.privacy_policy_text)));

		agree_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				privacyDialog.dismiss();
				sendGuestLoginRequest(displayname);
			}
		});

		if (!privacyDialog.isShowing()) {
			privacyDialog.show();
		}
	}

	/**
	 * Logs in as a guest under the given nickname and, when the server reports success, records
	 * the session in ComeAPP.
	 */
	private void sendGuestLoginRequest(final String displayname) {

		UserRequest.getInstance().userGuestLogin(mActivity, displayname, new RSJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// Runs on every parsed response, successful or not, so the progress bar never
				// stays visible after a reply.
				progressbar_wrapper.setVisibility(View.GONE);

				if (welcomeDialog != null) {

					EditText displayname_input = (EditText) welcomeDialog.findViewById(R.id.displayname_input);

					displayname_input.setText("");
				}

				// Remembered credentials are cleared before the result is checked, so even a
				// refused guest login drops them.
				SPSetting.getInstance().resetRememberedUsername();
				SPSetting.getInstance().resetRememberedPassword();

				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null) {
					if (r.success()) {
						JSONObject data = r.dataObject();
						// optLong gives 0 when the response has no "user_id".
						long userID = data.optLong("user_id");
						JSONObject userData = data
								.optJSONObject("user_data");
						if (userData != null) {
							JSONUser user = JSONUser.parse(userData);
							ComeAPP.setUserData(user);
						}
						// Marks a guest session: no email or password is kept, and the last active
						// time starts at the current time in milliseconds.
						ComeAPP.setIsLogin(true);
						ComeAPP.setIsGuestLogin(true);
						ComeAPP.setUserLoginEmail(null);
						ComeAPP.setUserLoginPassword(null);
						ComeAPP.setLoginUserID(userID);
						ComeAPP.setLastActiveTime(new Date().getTime());
					} else {
						// A failed result with an "error" key shows the server's "message" when it
						// is present and not empty, otherwise the generic login failure text.
						String error = r.optString("error", null);
						if (error != null) {
							String message = getResources().getString(R.string.login_fail);
							if (!r.optString("message", "").equals(""))
								message = r.optString("message", "");
							ActivityUIUtils.showToastMessage(
									mActivity,
									message);
						} else {
							// A failed result without an "error" key is handled as a network
							// failure with no throwable, which shows the generic fetch failure
							// toast.
							onFailure(statusCode, headers, null, response);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressbar_wrapper.setVisibility(View.GONE);
				ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.fetch_fail_message));

			}
		});
	}

	/**
	 * The "tab_index" extra holds a tab id such as TAB_RADIO_INDEX, not a pager position. With the
	 * extra, the highlight is also set directly instead of being left to onPageSelected.
	 */
	private void initTabFromIntent() {
		Intent it = getIntent();
		if (it.hasExtra("tab_index")) {
			int tab_index = it.getIntExtra("tab_index", TAB_HOME_INDEX);
			changeCurrentItem(tab_index);
			setTabActive(tab_index);
		} else {
			// default page is home
			changeCurrentItem(TAB_HOME_INDEX);
		}
	}

	/**
	 * Switches the pager to the page for a tab id; the title and highlight then follow through
	 * onPageSelected. An unknown id leaves the page as it is, but the steps after the switch still
	 * run.
	 */
	public void changeCurrentItem(int index) {

		switch (index) {
			case TAB_HOME_INDEX: {
				pager.setCurrentItem(1);

				break;
			}
			case TAB_MY_MUSIC_INDEX: {

				pager.setCurrentItem(0);
				Fragment f = getFragmentByIndex(0);
				if (f != null) {
					// The my music page is told to resume by hand each time its tab is chosen.
					if (f instanceof MyMusicFragment)
						f.onResume();
				}
				break;
			}
			case TAB_RADIO_INDEX: {

				pager.setCurrentItem(2);
				break;
			}
			case TAB_VIDEO_INDEX: {

				pager.setCurrentItem(3);
				break;
			}
			default: {
				break;
			}
		}

		// The video tab shows the no-network view; any other tab id removes it.
		if (index == TAB_VIDEO_INDEX) {
			displayNoNetworkView();
		} else {
			removeNoNetworkView();
		}

		// Each tab change by a user who is not logged in brings back the welcome dialog.
		if (!ComeAPP.checkIsLogin()) {
			showWelcomeDialog();
		}
	}

	/**
	 * Sets the title and drawer menu for a tab and marks exactly that tab's icon and wrapper as
	 * selected while clearing the other three; an unknown id changes nothing.
	 */
	private void setTabActive(int index) {
		switch (index) {
			case TAB_HOME_INDEX: {
				common_activity_title_name.setText(mActivity.getString(R.string.home_title));
				navigationMenuManager.changeMenu(NavigationMenu.MENU_HOME);
				// bottom navi highlight
				tab_home.setSelected(true);
				tab_my_music.setSelected(false);
				tab_radio.setSelected(false);
				tab_video.setSelected(false);

				tab_home_wrapper.setSelected(true);
				tab_my_music_wrapper.setSelected(false);
				tab_radio_wrapper.setSelected(false);
				tab_video_wrapper.setSelected(false);
				break;
			}
			case TAB_MY_MUSIC_INDEX: {
				common_activity_title_name.setText(mActivity.getString(R.string.my_music_title));
				navigationMenuManager
						.changeMenu(NavigationMenu.MENU_MY_MUSIC);
				// bottom navi highlight
				tab_home.setSelected(false);
				tab_my_music.setSelected(true);
				tab_radio.setSelected(false);
				tab_video.setSelected(false);

				tab_home_wrapper.setSelected(false);
				tab_my_music_wrapper.setSelected(true);
				tab_radio_wrapper.setSelected(false);
				tab_video_wrapper.setSelected(false);
				break;
			}
			case TAB_RADIO_INDEX: {
				common_activity_title_name.setText(mActivity.getString(R.string.radio_title));
				// bottom navi highlight
				navigationMenuManager.changeMenu(NavigationMenu.MENU_RADIO);
				tab_home.setSelected(false);
				tab_my_music.setSelected(false);
				tab_radio.setSelected(true);
				tab_video.setSelected(false);

				tab_home_wrapper.setSelected(false);
				tab_my_music_wrapper.setSelected(false);
				tab_radio_wrapper.setSelected(true);
				tab_video_wrapper.setSelected(false);
				break;
			}
			case TAB_VIDEO_INDEX: {
				common_activity_title_name.setText(mActivity.getString(R.string.mv_title));

				// bottom navi highlight

				navigationMenuManager.changeMenu(NavigationMenu.MENU_VIDEO);
				tab_home.setSelected(false);
				tab_my_music.setSelected(false);
				tab_radio.setSelected(false);
				tab_video.setSelected(true);

				tab_home_wrapper.setSelected(false);
				tab_my_music_wrapper.setSelected(false);
				tab_radio_wrapper.setSelected(false);
				tab_video_wrapper.setSelected(true);
				break;
			}
			default: {
				break;
			}
		}

	}

	private void initActionBar(View view) {
		// navigationMenuManager is only created further down this method, so the click handler
		// checks it for null.
		final View.OnClickListener openLeftDrawer = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (navigationMenuManager != null) {
					navigationMenuManager.openLeftDrawer();
				}

			}
		};

		tab_home = (ImageView) view.findViewById(R.id.tab_home);
		tab_my_music = (ImageView) view.findViewById(R.id.tab_my_music);
		tab_radio = (ImageView) view.findViewById(R.id.tab_radio);
		tab_video = (ImageView) view.findViewById(R.id.tab_video);
		tab_home_wrapper = view.findViewById(R.id.tab_home_wrapper);
		tab_my_music_wrapper = view.findViewById(R.id.tab_my_music_wrapper);
		tab_radio_wrapper = view.findViewById(R.id.tab_radio_wrapper);
		tab_video_wrapper = view.findViewById(R.id.tab_video_wrapper);

		profile_image = (ImageView) findViewById(R.id.profile_image);
		View left_menu_wrapper = findViewById(R.id.left_menu_wrapper);
		left_menu_wrapper.setOnClickListener(openLeftDrawer);
		common_activity_title_name = (TextView) findViewById(R.id.common_activity_title_name);

		// Runs before the menu manager exists; it needs only profile_image, which is looked up
		// just above.
		refreshUserData();

		navigationMenuManager = new NavigationMenuManager(this, view,
				NavigationMenu.MENU_HOME);
		navigationMenuManager.setNavigationMenuManagerCallBack(new NavigationMenuManager.NavigationMenuManagerCallBack() {
			@Override
			public void toRefreshHomePage() {
				// Called by the drawer menu so the profile picture is reloaded after the user data
				// changes.
				refreshUserData();
			}

			@Override
			public void drawerIsOpened(boolean isOpened) {

			}
		});

		// Must come after the menu manager is built, since setTabActive calls changeMenu on it.
		setTabActive(TAB_HOME_INDEX);

		tab_home_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrentItem(TAB_HOME_INDEX);
			}
		});

		tab_my_music_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrentItem(TAB_MY_MUSIC_INDEX);
			}
		});
		tab_radio_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrentItem(TAB_RADIO_INDEX);
			}
		});
		tab_video_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrentItem(TAB_VIDEO_INDEX);
			}
		});
	}


	/**
	 * With no login, the placeholder icon is shown. With a login, the picture is loaded only for a
	 * non-zero profile picture id; a null user or an id of 0 leaves the current image unchanged.
	 */
	private void refreshUserData() {

		// default user icon
		if (!ComeAPP.checkIsLogin()) {
			profile_image.setImageResource(R.drawable.im_nouser);
		} else {
			JSONUser user = ComeAPP.getUserData();
			if (user != null) {
				long profile_pic_id = user.user_profile_pic_id();
				if (profile_pic_id != 0) {
					ImageLoader.getInstance().displayImage(
							DocumentRequest.getInstance()
									.downloadUserProfileUrl(profile_pic_id),
							profile_image);
				}
			}

		}
	}



	@Override
	protected void onResume() {
		super.onResume();

		// Brings back the welcome dialog whenever the screen returns without a login, for example
		// after leaving the login screen.
		if (!ComeAPP.checkIsLogin()) {
			showWelcomeDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the player service to leave the foreground state once this screen is destroyed.
		Intent it = new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND);
		it.setClass(ComeAPP.getContext(), PlayerForegroundService.class);
		startService(it);
	}

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // pager and its state are kept.
        moveTaskToBack(true);
    }

	private Fragment getFragmentByIndex(int pos) {
		// Returns null for a position outside the list, or before initContent has filled it.
		if (fragments == null || (pos >= fragments.size()) || pos < 0)
			return null;
		else {
			return fragments.get(pos);
		}
	}
}
