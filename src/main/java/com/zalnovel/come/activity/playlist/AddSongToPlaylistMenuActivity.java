/*
 * Shows a menu that slides up from the bottom and lists the user's playlists so that one song can
 * be added to one of them. The song id comes from the launching intent. A server request returns
 * the playlists, each with a flag saying whether the song is already in it, and the response fills
 * the playlists list and rebuilds the rows. Tapping a row sends an add request, and on success the
 * menu shows a toast, sets RESULT_OK and closes. A result with request code 11001 and RESULT_OK
 * reloads the list.
 */
package com.zalnovel.come.activity.playlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.server.request.SongRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddSongToPlaylistMenuActivity extends BasicActivity {

	private final String TAG = AddSongToPlaylistMenuActivity.class.getSimpleName();
	private View empty_wrapper, new_playlist_wrapper ;
	private LinearLayout user_playlists_wrapper;
	private List<JSONPlaylist> playlists;
	
	/**
	 * Stays 0 when the intent has no "song_id" extra, and that 0 is then sent to both server
	 * requests.
	 */
	private long song_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same animation pair is applied again in finish, so the menu slides in and out the
		// same way.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
		try {
			setContentView(R.layout.activity_add_song_to_playlist_menu);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}
		init();
	}
	
	private void init() {
		getIntentData();
		initContent();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("song_id")) {
			song_id = intent.getLongExtra("song_id", 0);
		}
	}
	
	private void initContent() {
		empty_wrapper = findViewById(R.id.empty_wrapper);
		new_playlist_wrapper = findViewById(R.id.new_playlist_wrapper);
		user_playlists_wrapper = (LinearLayout) findViewById(R.id.user_playlists_wrapper);
		
		// Tapping the empty area closes the menu without setting a result.
		empty_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new_playlist_wrapper.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToMyMusicNewPlaylistActivity(mActivity);
			}
		});
		refreshList();
	}
	
	private void refreshList() {
		// Created on first use. Clearing it before each load keeps rows from being duplicated when
		// the list is reloaded after a playlist is created.
		if (playlists == null) {
			playlists = new ArrayList<JSONPlaylist>();
		}
		playlists.clear();
		
		sendListUserAllPlaylistsExceptRecentlyPlayed();
	}
	
	private void sendListUserAllPlaylistsExceptRecentlyPlayed() {
		// The request is asynchronous. Rows are built only in onSuccess, so the wrapper stays
		// empty until the server answers.
		PlaylistRequest.getInstance().checkAndListUserAllPlaylistsBySongId(mActivity, song_id, new RSJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult apiResult = JSONApiResult.parse(response);
				if (apiResult != null && apiResult.success()) {
					JSONObject data = apiResult.dataObject();
					if (data != null) {
						JSONArray playlists_arr = data.optJSONArray("playlists");
						if (playlists_arr != null) {
							for (int i = 0; i < playlists_arr.length(); i++) {
								JSONObject item = playlists_arr.optJSONObject(i);
								if (item != null) {
									JSONPlaylist playlist_obj = JSONPlaylist.parse(item);
									playlists.add(playlist_obj);
								}
							}
						}
					}
				}
				// Runs even when the result fails to parse or has no playlists, which clears any
				// old rows.
				initUserPlaylistsView();
			}

			// A failed request leaves the rows as they were, because only the base handler runs.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}
	
	private void initUserPlaylistsView() {
		// Old views are removed before the empty check, so an empty result clears the list instead
		// of leaving stale rows.
		user_playlists_wrapper.removeAllViews();
		if (playlists == null || playlists.size() == 0) {
			return;
		}
		for (int i = 0; i < playlists.size(); i++) {
			final JSONPlaylist playlist_item = playlists.get(i);
			// The row is inflated with no parent, so its full width and fixed height must be set
			// explicitly below.
			View playlist_item_view = mActivity.getLayoutInflater().inflate(R.layout.layout_song_add_to_playlist_item, null);
		    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) mActivity.getResources().getDimension(R.dimen.listview_item_height_60));
		    playlist_item_view.setLayoutParams(layoutParams);
		    
		    ImageView playlist_cover = (ImageView) playlist_item_view.findViewById(R.id.playlist_cover);
		    ImageView already_in_playlist_icon = (ImageView) playlist_item_view.findViewById(R.id.already_in_playlist_icon);
		    TextView playlist_name = (TextView) playlist_item_view.findViewById(R.id.playlist_name);
		    TextView playlist_song_count = (TextView) playlist_item_view.findViewById(R.id.playlist_song_count);
		    
		    // Type 0 loads the cover from the server using its picture id. Type 1 uses the
		    // favourite drawable. Any other type keeps the layout's default image.
		    if (playlist_item.playlist_type() == 0) {
		    	ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlist_item.playlist_cover_pic_id()), playlist_cover);
			} else if(playlist_item.playlist_type() == 1) {
				playlist_cover.setImageResource(R.drawable.ic_favorite_cover);
			}
		    
		    playlist_name.setText(playlist_item.playlist_displayname());
		    playlist_song_count.setText(String.valueOf(playlist_item.song_count()));
		    
		    // The marker only shows that the song is already in the playlist. The row stays
		    // clickable either way.
		    if (playlist_item.song_is_in_playlist()) {
		    	already_in_playlist_icon.setVisibility(View.VISIBLE);
			} else {
				already_in_playlist_icon.setVisibility(View.GONE);
			}
		    
		    user_playlists_wrapper.addView(playlist_item_view);
		    
		    playlist_item_view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the song_id field together with the playlist captured for this row.
					sendAddSongToPlaylistRequest(song_id, playlist_item.playlist_id());
				}
			});
		}	
	}
	
	/**
	 * The song_id parameter shadows the field. Callers pass the field's value.
	 */
	private void sendAddSongToPlaylistRequest(long song_id, long playlist_id) {
		SongRequest.getInstance().userAddSongToPlaylist(mActivity, song_id, playlist_id, new RSJsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult apiResult = JSONApiResult.parse(response);
				// An unsuccessful result leaves the menu open with no message.
				if (apiResult != null && apiResult.success()) {
					ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.favorite_song_success));
					// RESULT_OK lets the caller know a song was added.
					setResult(Activity.RESULT_OK);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Every way of closing, whether the empty tap, a successful add or the back key, ends with
		// this exit animation.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the playlists so the new one appears with its membership flag.
		if (requestCode == 11001 && resultCode == Activity.RESULT_OK) {
			refreshList();
		}
	}
}
