/*
 * Shows one public playlist chosen by the "playlist_id" intent extra, drawing a cached copy from
 * PlaylistDao first and then replacing it with server data on every resume. Each server response
 * is written back to the DAO and triggers a redraw: playlist data feeds the name and cover, and
 * song entries are rebuilt into rows inside a LinearLayout. Shared state flows from
 * mappingDataList to songList to downloaded_song_count, and the download button, row taps and
 * shuffle all read songList. Row taps play in sequence from the tapped song, shuffle plays a
 * shuffled copy, and downloads report back through downloadSuccess, which redraws the list.
 */
package com.zalnovel.come.activity.playlist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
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
import com.zalnovel.come.rs.utils.FileDownloadTask;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.rs.utils.listener.FileDownloadTaskCallback;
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

/**
 * Acts as the FileDownloadTaskCallback for the tasks it starts, so download results come back to
 * downloadSuccess here.
 */
public class PublicPlaylistActivity extends BasicActivity implements
		FileDownloadTaskCallback {
	private final String TAG = PublicPlaylistActivity.class.getSimpleName();

	/**
	 * Stays 0 when the intent has no "playlist_id" extra, and that 0 is then used for the DAO
	 * lookup and every request.
	 */
	private long playlist_id;
	private ImageView playlist_cover_pic;
	private ImageView playlist_cover_pic_bg;
	private TextView playlist_name;
	private View playlist_data_wrapper;
	private Button fav_playlist_btn;
	private Button download_playlist_btn;
	private LinearLayout playlist_song_list_wrapper;
	private View shuffle_play_wrapper;

	/**
	 * Raw song entries from the DAO or the last successful song-list response; rows are built from
	 * it and songList is derived from it.
	 */
	private List<JSONArtistMappingData> mappingDataList = null;

	private JSONPlaylist playlistData;
	/**
	 * Songs that had song_data in the last redraw; it is the list handed to the player and the one
	 * checked for downloads.
	 */
	private List<JSONSong> songList;
	private PlaylistDao playlistDao = null;

	/**
	 * Set when a playlist download starts so repeated taps do nothing; cleared once the count of
	 * finished songs reaches songList.size().
	 */
	private boolean playlist_song_is_downloading = false;
	/**
	 * Recomputed from files on disk by checkPlaylistSongDownloaded and raised by downloadSuccess
	 * for each finished audio download.
	 */
	private int downloaded_song_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout cannot be inflated the activity closes at once and init is skipped, so no
		// view lookup runs on a missing layout.
		try {
			setContentView(R.layout.activity_public_playlist);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}
		init();
	}

	private void init() {
		playlistDao = new PlaylistDao(mActivity);
		getIntentData();
		// initActionbar must run before initContent, because initContent may call
		// refreshPlaylistData, which writes to playlist_name, and that view is only looked up in
		// initActionbar.
		initActionbar();
		initContent();
	}

	private void getIntentData() {
		Intent it = getIntent();
		if (it.hasExtra("playlist_id")) {
			playlist_id = it.getLongExtra("playlist_id", 0);
		}
	}

	private void initContent() {
		mappingDataList = new ArrayList<JSONArtistMappingData>();
		songList = new ArrayList<JSONSong>();

		playlist_data_wrapper = findViewById(R.id.playlist_data_wrapper);
		shuffle_play_wrapper = findViewById(R.id.shuffle_play_wrapper);
		playlist_song_list_wrapper = (LinearLayout) findViewById(R.id.playlist_song_list_wrapper);
		playlist_cover_pic = (ImageView) findViewById(R.id.playlist_cover_pic);
		playlist_cover_pic_bg = (ImageView) findViewById(R.id.playlist_cover_pic_bg);
		fav_playlist_btn = (Button) findViewById(R.id.fav_playlist_btn);
		download_playlist_btn = (Button) findViewById(R.id.download_playlist_btn);

		shuffle_play_wrapper.setVisibility(View.GONE);

		// The cached copy lets the page show something before the server answers in onResume.
		playlistData = playlistDao.getPlaylist(playlist_id);

		if (playlistData != null) {
			refreshPlaylistData();
			// May replace the empty list made above with the cached entries, which can be null;
			// refreshPlaylistSongList handles null.
			mappingDataList = playlistData.playlist_songs();
			if (mappingDataList != null) {
				refreshPlaylistSongList();
			}
		} else {
			// No cached playlist exists for this id, so the fallback view is shown until a server
			// response arrives.
			displayNoNetworkView();
		}

		fav_playlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendUserFavPublicPlaylistRequest();
			}
		});
		download_playlist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playlist_song_is_downloading)
					return;
				// Selected means every song in songList already has a local file, as set by
				// checkPlaylistSongDownloaded.
				if (download_playlist_btn.isSelected()) {
					ActivityUIUtils.showToastMessage(mActivity,
							mActivity.getString(R.string.song_is_already_downloaded));
				} else {
					ActivityUIUtils.showToastMessage(mActivity,mActivity.getString(R.string.start_downloading));
					playlist_song_is_downloading = true;
					for (JSONSong song_data : songList) {
						String song_url = FileUtils.getInstance()
								.getDownloadSongFilePath(
										String.valueOf(song_data.song_id()));
						// Only songs with no local file are fetched; each gets two tasks, one with
						// the song's own data text and one with the audio URL built from its
						// document id, both keyed by song id.
						if (song_url == null) {
							new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG_DATA,
									PublicPlaylistActivity.this)
									.execute(
											song_data.toString(),
											String.valueOf(song_data.song_id()));
							new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG,
									PublicPlaylistActivity.this)
									.execute(
											DocumentRequest
													.getInstance()
													.downloadSongAudio(
															song_data.song_document_id()),
											String.valueOf(song_data.song_id()));
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so playlist data, songs
		// and fav state are refreshed each time the page comes back.
		sendRequest();
	}

	private void sendUserFavPublicPlaylistRequest() {
		PlaylistRequest.getInstance().userFavPublicPlaylist(mActivity,
				playlist_id, new RSJsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, response.toString());

						JSONApiResult r = JSONApiResult.parse(response);
						// A returned playlist_id of 0 is shown as the fav being removed and any
						// other value as it being added; the button state is then re-read from the
						// server rather than flipped locally.
						if (r != null && r.success()) {
							long result = r.dataObject().optLong("playlist_id",
									0);
							if (result == 0) {
								ActivityUIUtils.showToastMessage(mActivity,
										mActivity.getString(R.string.cancel_fav_playlist_success));
							} else {
								ActivityUIUtils.showToastMessage(mActivity,
										mActivity.getString(R.string.fav_playlist_success));
							}
							sendCheckUserFavPlaylistRequest();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject response) {
						super.onFailure(statusCode, headers, error, response);
					}
				});
	}

	private void sendRequest() {
		sendGetPlaylistDataRequest();
		sendListPlaylistSongsRequest();
		sendCheckUserFavPlaylistRequest();
	}

	private void sendCheckUserFavPlaylistRequest() {
		PlaylistRequest.getInstance().userCheckFavPublicPlaylist(mActivity,
				playlist_id, new RSJsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, response.toString());

						JSONApiResult r = JSONApiResult.parse(response);
						if (r != null && r.success()) {
							boolean isFaved = r.dataObject().optBoolean(
									"is_faved");
							// optBoolean yields false when "is_faved" is absent, so a reply
							// without it shows the playlist as not faved.
							fav_playlist_btn.setSelected(isFaved);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject response) {
						super.onFailure(statusCode, headers, error, response);
					}
				});
	}

	private void sendListPlaylistSongsRequest() {
		PlaylistRequest.getInstance().listPublicPlaylistSongs(mActivity,
				playlist_id, 1, 1000, new RSJsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, response.toString());

						JSONApiResult r = JSONApiResult.parse(response);
						if (r != null && r.success()) {
							JSONArray search_results = r.dataObject()
									.optJSONArray("playlist_songs");

							// The raw array is stored even when it is null, before the in-memory
							// list is touched.
							playlistDao.updatePlaylistSongs(playlist_id,
									search_results);

							// When the reply has no "playlist_songs" array the old entries are
							// kept, and null items in the array are skipped.
							if (search_results != null) {
								mappingDataList.clear();
								for (int i = 0; i < search_results.length(); i++) {
									JSONObject item = search_results
											.optJSONObject(i);
									if (item != null) {
										JSONArtistMappingData searchTag = JSONArtistMappingData
												.parse(item);
										mappingDataList.add(searchTag);
									}
								}
							}
						}
						// Runs even when the reply is not a success, redrawing from whatever
						// entries are already held.
						refreshPlaylistSongList();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject response) {
						super.onFailure(statusCode, headers, error, response);
					}
				});
	}

	private void refreshPlaylistSongList() {
		// Rows are always rebuilt from scratch; with no entries the method stops here, leaving the
		// shuffle wrapper as it was, which starts out hidden.
		playlist_song_list_wrapper.removeAllViews();

		if (mappingDataList == null || mappingDataList.size() == 0) {
			return;
		} else {
			shuffle_play_wrapper.setVisibility(View.VISIBLE);

			int position = 0;

			songList.clear();
			for (JSONArtistMappingData mappingData : mappingDataList) {
				final JSONSong song_data = mappingData.song_data();
				// Entries without song data get no row and are left out of songList, so songList
				// can be shorter than mappingDataList.
				if (song_data == null)
					continue;
				songList.add(song_data);

				View view = mActivity.getLayoutInflater().inflate(
						R.layout.layout_albumt_page_list_song_item, null);
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lllp);

				TextView song_name = (TextView) view
						.findViewById(R.id.song_name);
				TextView artist_name = (TextView) view
						.findViewById(R.id.artist_name);
				View function_btn = view
						.findViewById(R.id.function_btn_wrapper);
				View empty_wrapper_for_floating_actionbar = view
						.findViewById(R.id.empty_wrapper_for_floating_actionbar);

				if (song_data != null) {
					song_name.setText(song_data.title());

					JSONArtist artist_data = song_data.artist_data();
					if (artist_data != null) {
						artist_name.setText(artist_data.artist_name());
					}
					function_btn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ActivityTransitionManager
											.getInstance()
											.goToSearchResultSongMenuActivity(
													mActivity,
													song_data.song_id(),
													song_data.artist_id(),
													song_data.album_id(),
													song_data
															.song_document_id(),
													SearchResultSongMenuActivity.from_type_public_playlist, null, song_data);
								}
							});
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// songList is replaced by the list sequencePlay returns, and that list is
						// given to the player with the tapped song's id as the start.
						songList = SongPlayerManager
								.getInstance()
								.sequencePlay(
										playlistData != null ? playlistData
												.playlist_displayname() : "",
										songList);
						SongPlayerManager
								.getInstance()
								.initSongPlayerPlaylist(song_data.song_id(),
										songList);
						ActivityTransitionManager.getInstance()
								.goToPlayerActivity(mActivity,
										song_data.song_id(),
										song_data.song_document_id());
					}
				});

				playlist_song_list_wrapper.addView(view);

				// Only rows actually built move position forward, so the spacer for the floating
				// action bar goes on the row whose index is the last index of mappingDataList;
				// with four entries that all have song data, rows 0 to 3 are built and row 3 shows
				// it.
				if (position == mappingDataList.size() - 1) {
					empty_wrapper_for_floating_actionbar
							.setVisibility(View.VISIBLE);
				} else {
					empty_wrapper_for_floating_actionbar
							.setVisibility(View.GONE);
				}
				position++;

				// The song counts as downloaded when FileUtils returns a path for its id; the
				// download icon is shown only then.
				boolean is_downloaded = FileUtils.getInstance()
						.getDownloadSongFilePath(
								String.valueOf(song_data.song_id())) != null ? true
						: false;
				boolean is_fav = song_data.is_fav();
				View download_icon = view.findViewById(R.id.download_song_btn);
				download_icon.setSelected(is_downloaded);
				if (is_downloaded) {
					download_icon.setVisibility(View.VISIBLE);
				} else {
					download_icon.setVisibility(View.GONE);
				}

				View added_icon = view.findViewById(R.id.added_icon);
				added_icon.setSelected(is_fav);
				if (is_fav) {
					added_icon.setVisibility(View.VISIBLE);
				} else {
					added_icon.setVisibility(View.GONE);
				}
			}
			shuffle_play_wrapper
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The size check keeps get(0) from failing when every entry lacked
							// song data; the first song of the shuffled list is the one opened.
							if (songList.size() > 0) {
								songList = SongPlayerManager
										.getInstance()
										.shufflePlay(
												playlistData != null ? playlistData
														.playlist_displayname() : "",
												songList);
								JSONSong toPlaySong = songList.get(0);

								SongPlayerManager
										.getInstance()
										.initSongPlayerPlaylist(
												toPlaySong.song_id(), songList);

								ActivityTransitionManager.getInstance()
										.goToPlayerActivity(mActivity,
												toPlaySong.song_id(),
												toPlaySong.song_document_id());
							}
						}
					});
			// Runs after songList is rebuilt, so the download button state matches the songs now
			// listed.
			checkPlaylistSongDownloaded();
		}
	}

	private void sendGetPlaylistDataRequest() {
		PlaylistRequest.getInstance().getPlaylistData(mActivity, playlist_id,
				new RSJsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, response.toString());

						JSONApiResult r = JSONApiResult.parse(response);
						if (r != null && r.success()) {
							JSONObject data = r.dataObject();
							if (data != null) {
								// The parsed playlist replaces the in-memory copy and is saved so
								// the next visit can show it from the DAO.
								playlistData = JSONPlaylist.parse(data);

								playlistDao.insertOrUpdate(playlistData);
							}
						}
						// Called whatever the result, so on a failed reply the page is redrawn
						// from the cached playlist if there is one.
						refreshPlaylistData();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject response) {
						super.onFailure(statusCode, headers, error, response);
					}
				});
	}

	private void refreshPlaylistData() {
		if (playlistData != null) {
			playlist_name.setText(playlistData.playlist_displayname());

			ImageLoader
					.getInstance()
					.displayImage(
							DocumentRequest.getInstance()
									.downloadPlaylistCoverUrl(
											playlistData
													.playlist_cover_pic_id()),
							playlist_cover_pic);

			// The blurred background is only made on API 17 (JELLY_BEAN_MR1) and newer; older
			// devices get only the foreground cover.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				ImageLoader
						.getInstance()
						.loadImage(
								DocumentRequest
										.getInstance()
										.downloadPlaylistCoverUrl(
												playlistData
														.playlist_cover_pic_id()),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String s,
											View view) {

									}

									@Override
									public void onLoadingFailed(String s,
											View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String s,
											View view, Bitmap bitmap) {
										// The same cover URL is looked up in the image loader's
										// disk cache, and that file is passed to the blur together
										// with the loaded bitmap and 15.
										File bmp_file = DiskCacheUtils.findInCache(
												DocumentRequest
														.getInstance()
														.downloadPlaylistCoverUrl(
																playlistData
																		.playlist_cover_pic_id()),
												ImageLoader.getInstance()
														.getDiskCache());
										playlist_cover_pic_bg
												.setImageBitmap(ImageUtils
														.blurRenderScript(
																mActivity,
																bitmap, 15,
																bmp_file));
										// New MATCH_PARENT params make the blurred image fill its
										// RelativeLayout parent once the bitmap is set.
										RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT,
												RelativeLayout.LayoutParams.MATCH_PARENT);
										playlist_cover_pic_bg
												.setLayoutParams(rllp);
									}

									@Override
									public void onLoadingCancelled(String s,
											View view) {

									}
								});
			}
		}
	}

	private void initActionbar() {
		// back button
		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
		leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		playlist_name = (TextView) findViewById(R.id.playlist_name);


		// share button
		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
		rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the playlist id is non-zero among the arguments passed to the share menu.
				ActivityTransitionManager.getInstance()
						.goToShareToMenuActivity(mActivity, 0L, 0L, playlist_id,
								null);
			}
		});
	}

	/**
	 * Counts the songs in songList that have a local file; the button is selected only when all of
	 * them do, so an empty songList also counts as fully downloaded.
	 */
	private void checkPlaylistSongDownloaded() {
		downloaded_song_count = 0;
		for (JSONSong song_data : songList) {
			String song_url = FileUtils.getInstance().getDownloadSongFilePath(
					String.valueOf(song_data.song_id()));
			if (song_url != null) {
				downloaded_song_count++;
			}
		}
		if (downloaded_song_count == songList.size()) {
			download_playlist_btn.setSelected(true);
		} else {
			download_playlist_btn.setSelected(false);
		}
	}

	@Override
	public void downloadSuccess(int type) {
		// Only audio downloads raise the count; song-data downloads just trigger the redraw below.
		if (type == FileDownloadTask.DOWNLOAD_TYPE_SONG) {
			downloaded_song_count++;
		}
		// With 3 songs listed and 2 found on disk at the last redraw, the next audio success makes
		// the count 3, which meets songList.size(), so the success toast shows and taps on the
		// download button work again.
		if (downloaded_song_count >= songList.size()) {
			ActivityUIUtils.showToastMessage(mActivity,
					mActivity.getString(R.string.download_success));
			playlist_song_is_downloading = false;
		}
		// The redraw calls checkPlaylistSongDownloaded, which sets the count again from files on
		// disk and updates the row icons and the download button.
		refreshPlaylistSongList();
	}
}
