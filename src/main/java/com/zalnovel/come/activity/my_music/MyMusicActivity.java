/*
 * Shows the signed-in user's My Music screen: favorite and recently played counts, playlist and
 * song totals, and a paged list of the user's own playlists. onCreate builds the action bar and
 * content, shows the playlists cached in UserDao at once, and fetches the special playlists a
 * single time. Every onResume then reloads the counts and the playlist list through sendRequests.
 * The list, its adapter and the paging fields are shared by the load-more listener and the request
 * callbacks, and each list refresh writes the list back to UserDao so the next start shows it
 * before the network answers.
 */
package com.zalnovel.come.activity.my_music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.MyPlaylistsAdapter;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.slideMenu.NavigationMenu;
import com.zalnovel.come.rs.slideMenu.NavigationMenuManager;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.sqlite.dao.PlaylistDao;
import com.zalnovel.come.sqlite.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMusicActivity extends BasicActivity {

	private static final String TAG = MyMusicActivity.class.getName();
	private ImageView profile_image;
	/**
	 * Stays null until initActionBar creates it, which is why the drawer click handler checks it
	 * before use.
	 */
	private NavigationMenuManager navigationMenuManager = null;
	private View my_playlists_function_btn;
	private LoadMoreListView my_playlists;
	private MyPlaylistsAdapter adapter;
	private TextView favorite_song_count;
	private TextView recently_played_song_count;
	private View my_favorite_wrapper;
	private View recently_played_wrapper;
	private TextView my_music_all_playlists_count_label;
	private TextView my_music_all_songs_count_label;

	// list controller
	private int currentPage = 1;
	private int limit = 20;
	/**
	 * True while a playlist list request is in flight; set only in sendListCommonPlaylistsRequest
	 * and cleared in both of its callbacks, so any refresh or load-more arriving meanwhile is
	 * dropped.
	 */
	private boolean isGetting = false;

	private UserDao userDao = null;
	private PlaylistDao playlistDao = null;

	// data
	private List<JSONPlaylist> playlists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			// Inflating by hand lets an InflateException be caught, logged and answered with
			// finish() instead of a crash; mActivity is set before init because the DAOs, adapter
			// and requests are all built with it.
			View view = LayoutInflater.from(this).inflate(R.layout.activity_my_music, null);
			setContentView(view);
			mActivity = this;
			init(view);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
		}
	}

	private void init(View view) {
		initActionBar(view);
		initContent(view);
	}

	private void initContent(final View view) {
		userDao = new UserDao(mActivity);
		playlistDao = new PlaylistDao(mActivity);
		playlists = new ArrayList<JSONPlaylist>();

		my_favorite_wrapper = view.findViewById(R.id.my_favorite_wrapper);
		recently_played_wrapper = view.findViewById(R.id.recently_played_wrapper);
		favorite_song_count = (TextView) view.findViewById(R.id.favorite_song_count);
		recently_played_song_count = (TextView) view.findViewById(R.id.recently_played_song_count);
		my_music_all_playlists_count_label = (TextView) view.findViewById(R.id.my_music_all_playlists_count_label);
		my_music_all_songs_count_label = (TextView) view.findViewById(R.id.my_music_all_songs_count_label);
		my_playlists_function_btn = view.findViewById(R.id.my_playlists_function_btn);
		my_playlists_function_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToMyMusicMenuActivity(mActivity);
			}
		});

		my_playlists = (LoadMoreListView) view.findViewById(R.id.my_playlists);
		adapter = new MyPlaylistsAdapter(mActivity, playlists);
		my_playlists.setAdapter(adapter);
		// Load-more stays off until a first page has arrived; the refresh callback turns it on.
		my_playlists.setMoreAvailable(false);
		my_playlists.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Requests the page after the one the list view reports, e.g. a reported page 2
				// leads to a request for page 3.
				currentPage = page + 1;
				loadMore();
			}
		});
		my_favorite_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favorites and recently played open the same common playlist screen with 0L, told
				// apart only by the last argument, 1 here and 2 below.
				ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(mActivity, 0L, 1);
			}
		});
		recently_played_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(mActivity, 0L, 2);
			}
		});
		// Shows the playlists cached for the logged-in user before any network reply, so the list
		// is not empty while the first request runs; with no cached user it starts empty.
		JSONUser currentUser = userDao.getUser(ComeAPP.getLoginUserID());
		if (currentUser != null) {
			playlists.addAll(currentUser.common_playlists());
			adapter.notifyDataSetChanged();
		}
		// Special playlists are fetched only here, once per creation, while counts and the common
		// list are reloaded on every onResume.
		sendListSpecialPlaylistsRequest();

	}

	private void loadMore() {
		sendListCommonPlaylistsRequest(true);
	}

	private void refreshList() {
		if (isGetting) return; // one list request at a time
		resetRequestParams();
		sendListCommonPlaylistsRequest(false);
	}

	private void resetRequestParams() {
		limit = 20;
		currentPage = 1;
	}

	/**
	 * Fetches the user's special playlists, stores each through PlaylistDao and records the
	 * favorites and recently played playlist ids on the user row; no view changes, and a failed or
	 * unsuccessful reply changes nothing.
	 */
	private void sendListSpecialPlaylistsRequest() {
		PlaylistRequest.getInstance().listUserSpecialPlaylists(mActivity, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);

				JSONPlaylist playlist_obj;
				List<JSONPlaylist> special_playlists = new ArrayList<JSONPlaylist>();

				if (r != null && r.success()) {
					JSONArray data = r.dataArray();
					if (data != null) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.optJSONObject(i);
							if (item != null) {
								playlist_obj = JSONPlaylist.parse(item);
								special_playlists.add(playlist_obj);

								playlistDao.insertOrUpdate(playlist_obj);

								// type 1: favorites, type 2: recently played
								if (playlist_obj.playlist_type() == 1) {
									userDao.updateFavPlaylistId(ComeAPP.getLoginUserID(), playlist_obj.playlist_id());
								} else if (playlist_obj.playlist_type() == 2) {
									userDao.updateRecentlyPlaylistId(ComeAPP.getLoginUserID(), playlist_obj.playlist_id());
								}
							}
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);

			}
		});
	}

	/**
	 * Fills both total labels from one reply; a missing key shows as 0 because optInt defaults to
	 * 0.
	 */
	private void countUserPlaylistsWithSongCountRequest() {
		PlaylistRequest.getInstance().countUserPlaylistsWithSongCount(mActivity, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success()) {
					JSONObject data = r.dataObject();
					if (data != null) {
						int playlist_count = data.optInt("playlist_count");
						int playlist_song_count = data.optInt("playlist_song_count");

						my_music_all_songs_count_label.setText(String.valueOf(playlist_song_count));
						my_music_all_playlists_count_label.setText(String.valueOf(playlist_count));
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);

			}
		});
	}

	/**
	 * Loads one page of the user's common playlists into the shared list. With isMore false it
	 * replaces the list with page 1 and then at once chains a load of the next page; with isMore
	 * true it appends the page and ends the list view's loading state.
	 */
	private void sendListCommonPlaylistsRequest(final boolean isMore) {
		if (!isGetting) {
			isGetting = true;
			PlaylistRequest.getInstance().listUserCommonPlaylists(mActivity, currentPage, limit, new RSJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Cleared first so the chained loadMore below is not blocked by this request's
					// own flag.
					isGetting = false;
					Log.d(TAG, response.toString());
					JSONApiResult r = JSONApiResult.parse(response);
					if (r != null && r.success()) {
						JSONObject data = r.dataObject();
						if (data != null) {
							JSONArray playlists_arr = data.optJSONArray("playlists");
							if (playlists_arr != null) {
								// Only a fresh load clears the list, and only once a playlists
								// array has arrived, so a bad reply keeps the old items on screen.
								if (!isMore) {
									playlists.clear();
								}

								JSONPlaylist playlist_obj;
								for (int i = 0; i < playlists_arr.length(); i++) {
									JSONObject item = playlists_arr.optJSONObject(i);
									if (item != null) {
										playlist_obj = JSONPlaylist.parse(item);
										playlists.add(playlist_obj);
									}
								}

								// Only an empty page ends paging; a partly filled page, say 7 of
								// 20, leaves load-more on.
								if (playlists_arr.length() <= 0) {
									my_playlists.setMoreAvailable(false);
								}

							}

						}

					}

					// Runs even when the reply was unsuccessful or had no playlists array.
					if (isMore) {
						my_playlists.finishLoading();
					} else {
						// The view is reset to page 1 and paging re-enabled, then loadMore asks at
						// once for the page after the view's current one, page 2 when it reports
						// 1.
						my_playlists.setCurrentPage(1);
						my_playlists.setMoreAvailable(true);
						currentPage = my_playlists.getCurrentPage() + 1;
						loadMore();
					}
					// Persists the list as it now stands, which onCreate shows on the next start;
					// after a bad reply this is the unchanged previous list.
					userDao.updateCommonPlaylists(ComeAPP.getLoginUserID(), playlists);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);
					isGetting = false;
					// A failed request stops load-more until the next successful refresh turns it
					// back on.
					my_playlists.setMoreAvailable(false);
				}
			});
		}
	}

	/**
	 * The two song counts, the playlist totals and the playlist list are all requested here
	 * without waiting on each other, each callback updating only its own views.
	 */
	private void sendRequests() {

		PlaylistRequest.getInstance().countUserFavoriteSongs(mActivity, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success()) {
					JSONObject data = r.dataObject();
					if (data != null) {
						int count = data.optInt("count");
						favorite_song_count.setText(String.valueOf(count));
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);

			}
		});

		PlaylistRequest.getInstance().countUserRecentlyPlayedSongs(mActivity, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success()) {
					JSONObject data = r.dataObject();
					if (data != null) {
						int count = data.optInt("count");
						recently_played_song_count.setText(String.valueOf(count));
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);

			}
		});

		countUserPlaylistsWithSongCountRequest();
		// Skipped by refreshList while a list request started by onActivityResult is still
		// running.
		refreshList();

	}

	/**
	 * Shows the profile picture only for a logged-in user with a non-zero picture id; a logged-in
	 * user without one keeps the current image, and a logged-out user gets the default image.
	 */
	private void refreshUserData() {
		if (ComeAPP.checkIsLogin()) {
			JSONUser user = ComeAPP.getUserData();
			if (user != null) {

				long profile_pic_id = user.user_profile_pic_id();
				if (profile_pic_id != 0) {
					ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadUserProfileUrl(profile_pic_id), profile_image);
				}
			}
		} else {
			profile_image.setImageResource(R.drawable.im_nouser);
		}
	}

	private void initActionBar(final View view) {
		// 跳轉選單
		View.OnClickListener openLeftDrawer = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (navigationMenuManager != null) {
					// 將內容層移到最前面
					view.bringToFront();
					navigationMenuManager.openLeftDrawer();
				}
			}
		};

		// Looked up before refreshUserData below, which draws into it.
		profile_image = (ImageView) view.findViewById(R.id.profile_image);// 會員大頭照
		// 頁面跳轉
		View left_menu_wrapper = findViewById(R.id.left_menu_wrapper);
		// 將大頭照與會員名稱加入跳轉點擊監聽事件
		left_menu_wrapper.setOnClickListener(openLeftDrawer);
		// 標頭
		TextView common_activity_title_name = (TextView) findViewById(R.id.common_activity_title_name);
		common_activity_title_name.setText(mActivity.getString(R.string.my_music_title));
		refreshUserData();

		// 滑動選單的初始設置
		navigationMenuManager = new NavigationMenuManager(this, view, NavigationMenu.MENU_MY_MUSIC);
		// Only toRefreshHomePage reacts, redrawing the profile picture.
		navigationMenuManager.setNavigationMenuManagerCallBack(new NavigationMenuManager.NavigationMenuManagerCallBack() {
			@Override
			public void toRefreshHomePage() {
				refreshUserData();
			}

			@Override
			public void drawerIsOpened(boolean isOpened) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume, including the first after onCreate, reloads counts and the playlist list.
		sendRequests();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 11000: returning from the delete playlists page
		if (requestCode == 11000 && resultCode == Activity.RESULT_OK) {
			// Android delivers this before onResume, so this reload starts first and the
			// refreshList from sendRequests is then dropped by the isGetting guard.
			refreshList();
		}
	}

}
