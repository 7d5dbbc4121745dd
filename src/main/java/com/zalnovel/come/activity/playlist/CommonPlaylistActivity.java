/*
 * Shows one song list in three modes chosen by the playlist_type extra: a saved playlist looked up
 * by id (0), the login user's favorites (1) or their recently played songs (2). On create it fills
 * the header and rows from the PlaylistDao cache, then each onResume refetches from the server
 * through sendRequest. Each response is written back to the DAO, parsed into mappingDataList and
 * redrawn by refreshPlaylistSongList, which also rebuilds songList for the player. Tapping a row
 * or shuffle hands songList to SongPlayerManager and opens the player. The right action bar button
 * clears favorites or recent history after a confirm dialog.
 */
package com.zalnovel.come.activity.playlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.sqlite.dao.PlaylistDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommonPlaylistActivity extends BasicActivity
{
	private final String TAG = CommonPlaylistActivity.class.getSimpleName();
	
	private ImageView playlist_cover_pic, playlist_cover_pic_bg;

	private TextView playlist_name;

	private LinearLayout playlist_song_list_wrapper;

	/**
	 * Both stay 0 when their extras are absent, so a missing type means the saved-playlist mode.
	 */
	private long playlist_id;
	private int playlist_type;

	/**
	 * Raw entries from the cache or the latest response; refreshPlaylistSongList reads it and the
	 * three list handlers clear and refill it in place.
	 */
	private List<JSONArtistMappingData> mappingDataList = null;

	/**
	 * Header data for mode 0, replaced by each successful metadata response; the row and shuffle
	 * clicks read it only for the player's name, falling back to "" when null.
	 */
	private JSONPlaylist playlistData;
	
	/**
	 * Songs actually shown, in row order; entries without song data are left out, and after a play
	 * click it holds whatever list SongPlayerManager returned.
	 */
	private List<JSONSong> songList;

	private View playlist_data_wrapper, shuffle_play_wrapper;

	private PlaylistDao playlistDao = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A failed inflate ends the activity before init, so no view lookups run against a missing
		// layout.
		try
		{
			setContentView(R.layout.activity_common_playlist);
		}
		catch (InflateException ex)
		{
			Log.e(TAG, "inflate error", ex);
			finish();
			return;
		}
		init();
	}

	private void init()
	{
		// Created first because getIntentData's fallthrough and initContent both depend on it for
		// cached data.
		playlistDao = new PlaylistDao(mActivity);

		getIntentData();
		// Must run before initContent: playlist_name is only looked up at the end of
		// initActionbar, and initContent's header refreshes write to it.
		initActionbar();
		initContent();
	}

	private void getIntentData()
	{
		Intent it = getIntent();
		if (it.hasExtra("playlist_id"))
		{
			playlist_id = it.getLongExtra("playlist_id", 0);
		}
		if (it.hasExtra("playlist_type"))
		{
			playlist_type = it.getIntExtra("playlist_type", 0);
		}
		// Type 0 with id 0 has nothing to load; the dialog only finishes on click, so init still
		// goes on to the action bar and content setup meanwhile.
		if (playlist_type == 0 && playlist_id == 0)
		{
			ActivityUIUtils.showDialogMessage(mActivity, mActivity.getString(R.string.error),
					mActivity.getString(R.string.playlist_invalid_playlist_id), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							finish();
						}
					});

		}
	}

	/**
	 * Shows cached data straight away so the screen is filled before the network responses from
	 * onResume arrive.
	 */
	private void initContent()
	{
		mappingDataList = new ArrayList<JSONArtistMappingData>();
		songList = new ArrayList<JSONSong>();

		playlist_data_wrapper = findViewById(R.id.playlist_data_wrapper);
		shuffle_play_wrapper = findViewById(R.id.shuffle_play_wrapper);

		playlist_song_list_wrapper = (LinearLayout) findViewById(R.id.playlist_song_list_wrapper);

		playlist_cover_pic = (ImageView) findViewById(R.id.playlist_cover_pic);
		playlist_cover_pic_bg = (ImageView) findViewById(R.id.playlist_cover_pic_bg);

		// Hidden until refreshPlaylistSongList finds at least one entry.
		shuffle_play_wrapper.setVisibility(View.GONE);

		// Any type other than 0, 1 or 2 skips every branch and leaves the screen empty.
		if (playlist_type == 0)
		{
			playlistData = playlistDao.getPlaylist(playlist_id);
			if (playlistData != null)
			{
				refreshPlaylistData();

				// The cached playlist carries its own song entries; a null list leaves the rows
				// unbuilt and the shuffle button hidden.
				mappingDataList = playlistData.playlist_songs();
				if (mappingDataList != null)
				{
					refreshPlaylistSongList();
				}
			}
			else
			{
				// No cached copy for this mode; the same fallback is used in all three branches.
				displayNoNetworkView();
			}
		}
		else if (playlist_type == 1)
		{
			playlistData = playlistDao.getFavPlaylist(ComeAPP.getLoginUserID());
			if (playlistData != null)
			{
				refreshFavoriteData();

				mappingDataList = playlistData.playlist_songs();
				if (mappingDataList != null)
				{
					refreshPlaylistSongList();
				}
			}
			else
			{
				displayNoNetworkView();
			}
		}
		else if (playlist_type == 2)
		{
			playlistData = playlistDao.getRecentlyPlaylist(ComeAPP.getLoginUserID());
			if (playlistData != null)
			{
				refreshRecentlyPlayedData();

				mappingDataList = playlistData.playlist_songs();
				if (mappingDataList != null)
				{
					refreshPlaylistSongList();
				}
			}
			else
			{
				displayNoNetworkView();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so returning from the player or the song menu reloads the header
		// and the list.
		sendRequest();
	}

	private void sendRequest()
	{
		// Only mode 0 has server metadata for the header; modes 1 and 2 use fixed titles and cover
		// art.
		if (playlist_type == 0)
		{
			sendGetPlaylistDataRequest();
		}
		else if (playlist_type == 1)
		{
			refreshFavoriteData();
		}
		else if (playlist_type == 2)
		{
			refreshRecentlyPlayedData();
		}

		// Every mode asks for page 1 with up to 1000 entries, so longer lists are cut at 1000.
		if (playlist_type == 0)
		{
			sendListUserPlaylistSongsRequest();
		}
		else if (playlist_type == 1)
		{
			sendListUserFavoriteSongsRequest();
		}
		else if (playlist_type == 2)
		{
			sendListUserRecentlyPlayedSongsRequest();
		}
	}

	private void refreshRecentlyPlayedData()
	{
		// The cover is hidden rather than removed, so the header keeps its layout while only the
		// background image shows.
		playlist_cover_pic.setVisibility(View.INVISIBLE);
		playlist_cover_pic_bg.setImageResource(R.drawable.ic_recently_cover_bg);
		playlist_name.setText(mActivity.getString(R.string.my_music_recently_played));
	}

	private void refreshFavoriteData()
	{
		playlist_cover_pic.setVisibility(View.INVISIBLE);
		playlist_cover_pic_bg.setImageResource(R.drawable.ic_favorite_cover_bg);
		playlist_name.setText(mActivity.getString(R.string.my_music_my_favorite));
	}

	private void sendListUserPlaylistSongsRequest()
	{
		PlaylistRequest.getInstance().listUserPlaylistSongs(mActivity, playlist_id, 1, 1000, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success())
				{
					JSONArray search_results = r.dataObject().optJSONArray("playlist_songs");

					// The raw array goes to the DAO before parsing, even when it is null, so the
					// next initContent reads what the server sent last.
					playlistDao.updatePlaylistSongs(playlist_id, search_results);
					// When the key is missing the old entries are kept; only a present array, even
					// an empty one, replaces them.
					if (search_results != null)
					{
						mappingDataList.clear();
						for (int i = 0; i < search_results.length(); i++)
						{
							JSONObject item = search_results.optJSONObject(i);
							if (item != null)
							{
								JSONArtistMappingData searchTag = JSONArtistMappingData.parse(item);
								mappingDataList.add(searchTag);
							}
						}
					}
				}
				// Called even when the result is not a success, redrawing from whatever
				// mappingDataList already held.
				refreshPlaylistSongList();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				// A failed request leaves the cached rows as they are.
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}

	private void sendListUserFavoriteSongsRequest()
	{
		PlaylistRequest.getInstance().listUserFavoriteSongs(mActivity, 1, 1000, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success())
				{
					JSONArray search_results = r.dataObject().optJSONArray("playlist_songs");

					// Favorites are stored per login user id rather than per playlist id.
					playlistDao.updateFavPlaylistSongs(ComeAPP.getLoginUserID(), search_results);
					if (search_results != null)
					{
						mappingDataList.clear();
						for (int i = 0; i < search_results.length(); i++)
						{
							JSONObject item = search_results.optJSONObject(i);
							if (item != null)
							{
								JSONArtistMappingData searchTag = JSONArtistMappingData.parse(item);
								mappingDataList.add(searchTag);
							}
						}
					}
				}
				refreshPlaylistSongList();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}

	private void sendListUserRecentlyPlayedSongsRequest()
	{
		PlaylistRequest.getInstance().listUserRecentlyPlayedSongs(mActivity, 1, 1000, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success())
				{
					JSONArray search_results = r.dataObject().optJSONArray("playlist_songs");
					// Recent history is also stored under the login user id.
					playlistDao.updateRecentlyPlaylistSongs(ComeAPP.getLoginUserID(), search_results);
					if (search_results != null)
					{
						mappingDataList.clear();
						for (int i = 0; i < search_results.length(); i++)
						{
							JSONObject item = search_results.optJSONObject(i);
							if (item != null)
							{
								JSONArtistMappingData searchTag = JSONArtistMappingData.parse(item);
								mappingDataList.add(searchTag);
							}
						}
					}
				}
				refreshPlaylistSongList();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}

	private void refreshPlaylistSongList()
	{
		// Rows are rebuilt from scratch each time, so repeated refreshes never duplicate views or
		// songList entries.
		playlist_song_list_wrapper.removeAllViews();
		songList.clear();

		// An empty or null list hides shuffle and leaves the old shuffle click listener in place,
		// which does nothing because songList is now empty.
		if (mappingDataList == null || mappingDataList.size() == 0)
		{
			shuffle_play_wrapper.setVisibility(View.GONE);
			return;
		}

		shuffle_play_wrapper.setVisibility(View.VISIBLE);

		// Counts only rows actually added, used to find the last row for the bottom spacer.
		int position = 0;
		for (final JSONArtistMappingData mappingData : mappingDataList)
		{
			final JSONSong song_data = mappingData.song_data();
			// Entries without song data get no row and stay out of songList, so player indexes
			// match the visible rows.
			if (song_data != null)
			{
				songList.add(song_data);
				View view = mActivity.getLayoutInflater().inflate(R.layout.layout_albumt_page_list_song_item, null);
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lllp);

				TextView song_name = (TextView) view.findViewById(R.id.song_name);
				TextView artist_name = (TextView) view.findViewById(R.id.artist_name);
				View function_btn = view.findViewById(R.id.function_btn_wrapper);
				View empty_wrapper_for_floating_actionbar = view.findViewById(R.id.empty_wrapper_for_floating_actionbar);

				if (song_data != null)
				{
					song_name.setText(song_data.title());
					JSONArtist artist_data = song_data.artist_data();
					if (artist_data != null)
					{
						artist_name.setText(artist_data.artist_name());
					}

					function_btn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							JSONObject params = new JSONObject();
							try
							{
								// The playlist id is sent with the menu only for mode 0; the other
								// modes pass null params.
								params.put("playlist_id", playlist_id);
							}
							catch (Exception e)
							{
								Log.e(TAG, e.toString());
							}
							// The from_type tells the song menu which list the song came from, one
							// value per mode.
							if (playlist_type == 0)
							{
								ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity, song_data.song_id(),
										song_data.artist_id(), song_data.album_id(), song_data.song_document_id(), SearchResultSongMenuActivity.from_type_playlist, params, song_data);
							}
							else if (playlist_type == 1)
							{
								ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity, song_data.song_id(),
										song_data.artist_id(), song_data.album_id(), song_data.song_document_id(), SearchResultSongMenuActivity.from_type_my_favorite, null, song_data);
							}
							else if (playlist_type == 2)
							{
								ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity, song_data.song_id(),
										song_data.artist_id(), song_data.album_id(), song_data.song_document_id(), SearchResultSongMenuActivity.from_type_recently_played, null, song_data);
							}
						}
					});
				}
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// init player data
						String name = playlist_type == 1 ? mActivity.getString(R.string.my_music_my_favorite)
								: playlist_type == 2 ? mActivity.getString(R.string.my_music_recently_played)
								: playlistData != null ? playlistData.playlist_displayname() : "";
						// The list SongPlayerManager returns becomes the new songList, so later
						// clicks and shuffle use it.
						songList = SongPlayerManager.getInstance().sequencePlay(name, songList);
						// Playback starts from the clicked song's id within the whole list, not
						// from the list's first song.
						SongPlayerManager.getInstance().initSongPlayerPlaylist(song_data.song_id(), songList);
						ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, song_data.song_id(), song_data.song_document_id());
					}
				});
				playlist_song_list_wrapper.addView(view);
				// The spacer shows only on the row whose count equals the mapping list's last
				// index; with 3 entries that all have song data, rows 0 and 1 hide it and row 2
				// shows it.
				if (position == this.mappingDataList.size() - 1)
				{
					empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
				}
				else
				{
					empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
				}

				position++;
				boolean is_downloaded = false;
				// A song counts as downloaded when FileUtils returns any path for its id as a
				// string.
				if (null != FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id())))
				{
					is_downloaded = true;
				}
				boolean is_fav = song_data.is_fav();

				View download_icon = view.findViewById(R.id.download_song_btn);
				// Selected state and visibility are set together, so a hidden icon is never left
				// selected.
				download_icon.setSelected(is_downloaded);
				if (is_downloaded)
				{
					download_icon.setVisibility(View.VISIBLE);
				}
				else
				{
					download_icon.setVisibility(View.GONE);
				}

				View added_icon = view.findViewById(R.id.added_icon);
				added_icon.setSelected(is_fav);
				if (is_fav)
				{
					added_icon.setVisibility(View.VISIBLE);
				}
				else
				{
					added_icon.setVisibility(View.GONE);
				}
			}
		}

		// Set after the loop so the click uses the songList built in this pass.
		shuffle_play_wrapper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Guards the get(0) below when every entry lacked song data.
				if(songList.size()>0)
				{
					// init player data
					if(playlist_type == 1)
					{
						songList = SongPlayerManager.getInstance().shufflePlay(mActivity.getString(R.string.my_music_my_favorite), songList);
					}
					else if(playlist_type == 2)
					{
						songList = SongPlayerManager.getInstance().shufflePlay(mActivity.getString(R.string.my_music_recently_played), songList);
					}
					else
					{
						songList = SongPlayerManager.getInstance().shufflePlay(playlistData != null ? playlistData.playlist_displayname() : "", songList);
					}
										
					// The shuffled list's first song is played first, so shufflePlay decides the
					// starting track.
					JSONSong toPlaySong = songList.get(0);
					SongPlayerManager.getInstance().initSongPlayerPlaylist(toPlaySong.song_id(), songList);

					ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, toPlaySong.song_id(), toPlaySong.song_document_id());
				}
			}
		});
	}

	/**
	 * Fetches the header data for mode 0 only; sendRequest never calls it for favorites or recent
	 * history.
	 */
	private void sendGetPlaylistDataRequest()
	{
		PlaylistRequest.getInstance().getPlaylistData(mActivity, playlist_id, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success())
				{
					JSONObject data = r.dataObject();
					if (data != null)
					{
						playlistData = JSONPlaylist.parse(data);
						// Stored so the next initContent for this id can show it without a
						// response.
						playlistDao.insertOrUpdate(playlistData);
					}
				}
				// Runs even on an unsuccessful result, redrawing the header from the cached
				// playlistData.
				refreshPlaylistData();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				super.onFailure(statusCode, headers, error, response);
			}
		});
	}

	private void refreshPlaylistData()
	{
		if (playlistData != null)
		{
			playlist_name.setText(playlistData.playlist_displayname());

			// display cover pic
			ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlistData.playlist_cover_pic_id()),
					playlist_cover_pic);
			// The blurred background is made only from API level 17; below that the background
			// keeps whatever the layout gave it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				ImageLoader.getInstance().loadImage(DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlistData.playlist_cover_pic_id()),
						new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String s, View view)
							{

							}

							@Override
							public void onLoadingFailed(String s, View view, FailReason failReason)
							{

							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap)
							{
								// The cached file for the same URL is passed with the bitmap so
								// the blur helper can work from the disk copy; it may be null if
								// the file is not cached.
								File bmp_file = DiskCacheUtils.findInCache(
										DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlistData.playlist_cover_pic_id()),
										ImageLoader.getInstance().getDiskCache());
								// Blur radius 15 is applied to the loaded cover, and the result is
								// stretched to fill the header through the MATCH_PARENT params set
								// next.
								playlist_cover_pic_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, bitmap, 15, bmp_file));
								RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								playlist_cover_pic_bg.setLayoutParams(rllp);
							}

							@Override
							public void onLoadingCancelled(String s, View view)
							{

							}
						});

			}
		}
	}

	/**
	 * Clears the user's whole favorites list on the server; the user confirms first in
	 * initActionbar.
	 */
	private void clearUserFavoritePlaylistSongs()
	{
		PlaylistRequest.getInstance().clearUserFavoritePlaylistSongs(mActivity, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				// An unsuccessful result that still reaches onSuccess shows no toast and does not
				// reload.
				if (r != null && r.success())
				{
					ActivityUIUtils.showToastMessage(mActivity, getString(R.string.clear_my_favorite_success));
					// Reloads the header and list so the cleared state shows without leaving the
					// screen.
					sendRequest();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				super.onFailure(statusCode, headers, error, response);
				ActivityUIUtils.showToastMessage(mActivity, getString(R.string.clear_my_favorite_failed));
			}
		});
	}

	/**
	 * Clears the recently played history on the server after the confirm dialog in initActionbar.
	 */
	private void clearUserRecentlyPlayedSongs()
	{
		PlaylistRequest.getInstance().clearUserRecentlyPlayedSongs(mActivity, new RSJsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				if (r != null && r.success())
				{
					ActivityUIUtils.showToastMessage(mActivity, getString(R.string.clear_recently_played_success));
					// A successful clear reloads like onResume so the list is redrawn empty.
					sendRequest();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response)
			{
				super.onFailure(statusCode, headers, error, response);
				ActivityUIUtils.showToastMessage(mActivity, getString(R.string.clear_recently_played_failed));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// result code sent back when the list needs reloading
		if (resultCode == 12010)
		{
			sendRequest();
		}
	}

	/**
	 * Also looks up playlist_name, which the content setup needs.
	 */
	private void initActionbar()
	{
		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
		leftButtonWrapper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);

		rightButtonWrapper.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only modes 2 and 1 have a clear action; in mode 0 the button does nothing when
				// tapped.
				if (playlist_type == 2)
				{
					ActivityUIUtils.showDialog(mActivity, "", getString(R.string.clear_recently_played_alert_msg), R.string.okay, R.string.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The request is sent before the dialog closes; its result
									// arrives later through the handler.
									clearUserRecentlyPlayedSongs();
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
				}
				else if (playlist_type == 1)
				{
					ActivityUIUtils.showDialog(mActivity, "", getString(R.string.clear_my_favorite_alert_msg), R.string.okay, R.string.cancel,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									clearUserFavoritePlaylistSongs();
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
				}
			}
		});

		// INVISIBLE keeps the button's space in mode 0 so the title stays in the same place in
		// every mode.
		if (playlist_type != 0)
		{
			rightButtonWrapper.setVisibility(View.VISIBLE);
		}
		else
		{
			rightButtonWrapper.setVisibility(View.INVISIBLE);
		}

		playlist_name = (TextView) findViewById(R.id.playlist_name);
	}
}
