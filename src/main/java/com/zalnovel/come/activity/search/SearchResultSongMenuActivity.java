/*
 * Shows a per-song action menu that lets the user download the song, add it to a playlist, open
 * its artist or album, remove it, share it, or change the music volume and mute. onCreate reads
 * the intent extras first, because from_type, the ids and the parsed JSON decide which rows
 * initContent shows and what each click does. Most actions start another screen or request and
 * then finish the menu. The removal paths also set result code 12010 (server removal) or 12020
 * (offline file deleted) for the caller. The volume seek bar and mute checkbox drive
 * AudioManager's STREAM_MUSIC, and a settings ContentObserver pushes outside changes back into
 * them; it is registered in initVolumeManager and unregistered in onDestroy.
 */
package com.zalnovel.come.activity.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.FileDownloadTask;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.listener.FileDownloadTaskCallback;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.server.request.SongRequest;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultSongMenuActivity extends BasicActivity implements FileDownloadTaskCallback{
    /**
     * Log tag used by every Log call in this activity.
     */
    private final String TAG = SearchResultSongMenuActivity.class.getSimpleName();

    /**
     * Row containers whose visibility is set per from_type in initContent; download_song_btn is
     * the icon whose selected state marks a downloaded song.
     */
    private View empty_wrapper, download_song_wrapper, add_song_wrapper, view_artist_wrapper, view_album_wrapper, download_song_btn, volume_wrapper, remove_song_wrapper, share_song_wrapper;

    /**
     * Selected when the server reports at least one user playlist containing this song.
     */
    private ImageView added_icon;
    private CheckBox mute_check;

    /**
     * Filled from intent extras and left at 0 when an extra is absent; song_document_id 0 means
     * there is no downloadable audio, and the download click checks for that.
     */
    private long song_id;
    private long artist_id, album_id;
    private long song_document_id;

    /**
     * Callers pass one of these as the "from_type" extra; it selects the visible rows and which
     * removal request runs. Any other value gets the same rows as from_type_search.
     */
    public static final int from_type_search = 0;
    public static final int from_type_artist = 1;
    public static final int from_type_album = 2;
    public static final int from_type_playlist = 3;
    public static final int from_type_song = 4;
    public static final int from_type_recently_played = 5;
    public static final int from_type_my_favorite = 6;
    public static final int from_type_public_playlist = 7;
    public static final int from_type_genre = 8;
    public static final int from_type_offline = 9;

    /**
     * Stays at from_type_search when the caller sends no "from_type" extra.
     */
    private int from_type = from_type_search;

    /**
     * True when FileUtils returns a local path for this song id; copied into download_song_btn's
     * selected state.
     */
    private boolean is_song_downloaded;
    /**
     * Parsed from the "params" extra and read only for "playlist_id" when removing from a
     * playlist; stays null if the extra is missing or not valid JSON.
     */
    private JSONObject params = null;
    /**
     * Parsed from the "song_data" extra; passed to the share screen and saved by the metadata
     * download task. Stays null on a missing extra or a parse failure.
     */
    private JSONSong song_data = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same animation pair that finish() applies, so opening and closing look alike.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

        // If the layout cannot be inflated, the activity ends before init runs, so no views are
        // looked up and no listeners are attached.
        try {
            setContentView(R.layout.activity_search_result_song_menu);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();

            return;
        }

        // init reads the intent before touching views, because initContent branches on from_type.
        init();
    }

    /**
     * Null until initVolumeManager runs. The mute listener checks for null because that listener
     * is attached before this field is set.
     */
    private AudioManager audioManager = null;

    private void init() {
        getIntentData();
        initContent();
    }

    /**
     * Each extra is read only when present, so absent ones leave the field defaults above. JSON
     * parse errors are logged and swallowed, leaving params or song_data null.
     */
    private void getIntentData() {
        Intent it = getIntent();

        if(it.hasExtra("song_id")) {
            song_id = it.getLongExtra("song_id", 0);
        }

        if(it.hasExtra("artist_id")) {
            artist_id = it.getLongExtra("artist_id", 0);
        }

        if(it.hasExtra("album_id")) {
            album_id = it.getLongExtra("album_id", 0);
        }

        if(it.hasExtra("from_type")) {
            from_type = it.getIntExtra("from_type", 0);
        }

        if(it.hasExtra("song_document_id")) {
            song_document_id = it.getLongExtra("song_document_id", 0);
        }

        if(it.hasExtra("params")) {
            String params_str = it.getStringExtra("params");

            try {
                params = new JSONObject(params_str);
            } catch(Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        if(it.hasExtra("song_data")) {
            String song_data_str = it.getStringExtra("song_data");

            try {
                JSONObject song_data_obj = new JSONObject(song_data_str);
                song_data = JSONSong.parse(song_data_obj);
            } catch(Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Binds the views, attaches the click handlers, applies the from_type visibility table, and
     * then runs the download, volume and playlist setup in that order.
     */
    private void initContent() {
        empty_wrapper = findViewById(R.id.empty_wrapper);
        download_song_wrapper = findViewById(R.id.download_song_wrapper);
        add_song_wrapper = findViewById(R.id.add_song_wrapper);
        view_artist_wrapper = findViewById(R.id.view_artist_wrapper);
        view_album_wrapper = findViewById(R.id.view_album_wrapper);
        download_song_btn = findViewById(R.id.download_song_btn);
        volume_wrapper = findViewById(R.id.volume_wrapper);
        remove_song_wrapper = findViewById(R.id.remove_song_wrapper);
        share_song_wrapper = findViewById(R.id.share_song_wrapper);

        added_icon = (ImageView)findViewById(R.id.added_icon);
        mute_check = (CheckBox)findViewById(R.id.mute_check);

        // Tapping the empty area outside the rows closes the menu without doing anything else.
        empty_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Like the artist, album and share handlers below, this starts the next screen and then
        // finishes the menu so it does not stay on the back stack.
        add_song_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToAddSongToPlaylistMenuActivity(mActivity, song_id);

                finish();
            }
        });

        view_artist_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToArtistActivity(mActivity, artist_id);

                finish();
            }
        });

        view_album_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToAlbumActivity(mActivity, album_id);

                finish();
            }
        });

        // Removal depends on the source. For server lists the user confirms and the request is
        // sent; for offline songs the user confirms and the local audio file is deleted at once.
        // Cancel only dismisses the dialog.
        remove_song_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(from_type != from_type_offline) {
                    ActivityUIUtils.showDialog(mActivity,
                            "",
                            getString(R.string.remove_song_from_playlist_alert_msg),
                            R.string.okay,
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The menu stays open here; sendRemoveSongFromPlaylistRequest
                                    // finishes it only when the server reports success.
                                    sendRemoveSongFromPlaylistRequest(song_id);

                                    dialog.dismiss();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ActivityUIUtils.showDialog(mActivity,
                            "",
                            getString(R.string.remove_offline_song_alert_msg),
                            R.string.okay,
                            R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletes by song id as a string, the same key that
                                    // initDownloadIcon uses to look up the downloaded path.
                                    FileUtils.getInstance().deleteDownloadedSongAudio(String.valueOf(song_id));
                                    ActivityUIUtils.showToastMessage(mActivity, R.string.remove_offline_song_success);

                                    // 12020 tells the caller that an offline file was removed, as
                                    // distinct from 12010 used for server-side removals.
                                    setResult(12020);
                                    finish();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        share_song_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0L as the third id argument, with song_data possibly null if the extra
                // was missing or unparsable.
                ActivityTransitionManager.getInstance().goToShareToMenuActivity(mActivity, song_id, album_id, 0L, song_data);

                finish();
            }
        });

        // Visibility table per source. Artist hides "view artist" and album hides "view album",
        // since the user is already there. Song hides download and add but shows the volume row.
        // Playlist, recently played, my favorite and offline show remove. Offline also hides
        // download, because the file is already local.
        if(from_type == from_type_search) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_artist) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.GONE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_album) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.GONE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_playlist) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.VISIBLE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_song) {
            download_song_wrapper.setVisibility(View.GONE);
            add_song_wrapper.setVisibility(View.GONE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.VISIBLE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_recently_played) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.VISIBLE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_my_favorite) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.VISIBLE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_public_playlist) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_genre) {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else if(from_type == from_type_offline) {
            download_song_wrapper.setVisibility(View.GONE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.VISIBLE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        } else {
            download_song_wrapper.setVisibility(View.VISIBLE);
            add_song_wrapper.setVisibility(View.VISIBLE);
            view_artist_wrapper.setVisibility(View.VISIBLE);
            view_album_wrapper.setVisibility(View.VISIBLE);
            volume_wrapper.setVisibility(View.GONE);
            remove_song_wrapper.setVisibility(View.GONE);
            share_song_wrapper.setVisibility(View.VISIBLE);
        }

        // Mute applies to STREAM_MUSIC only. API 23 and newer use adjustStreamVolume with
        // ADJUST_MUTE or ADJUST_UNMUTE and flags 0, so no system volume UI appears; older versions
        // use setStreamMute.
        mute_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(audioManager != null) {
                    if(isChecked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                        } else {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                        }

                        // Re-reads the stream volume after the mute change so the seek bar matches
                        // what AudioManager now reports.
                        volume_seek_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                        } else {
                            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        }

                        volume_seek_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                }
            }
        });

        // initVolumeManager must run after the mute listener is attached; its setChecked call can
        // fire that listener, and by then audioManager is already assigned.
        initDownloadIcon();
        initVolumeManager();
        sendRequest();
    }

    /**
     * Picks the server call from from_type. Playlist removal needs params with a nonzero
     * playlist_id; otherwise nothing is sent and nothing is shown. Sources other than the three
     * handled here send no request. For each call, success both in HTTP and in JSONApiResult shows
     * a toast, sets result 12010 and finishes; a failed HTTP call only shows a failure toast and
     * leaves the menu open.
     */
    private void sendRemoveSongFromPlaylistRequest(long song_id) {
        if(from_type == from_type_playlist) {
            if (params != null) {
                long playlist_id = params.optLong("playlist_id", 0);

                if (playlist_id != 0) {
                    SongRequest.getInstance().userRemoveSongFromPlaylist(mActivity, song_id, playlist_id, new RSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            Log.d(TAG, response.toString());

                            JSONApiResult r = JSONApiResult.parse(response);
                            // A response that parses to null or reports no success shows nothing,
                            // and the menu stays open.
                            if (r != null && r.success()) {
                                ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_success));

                                setResult(12010);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                            super.onFailure(statusCode, headers, error, response);

                            ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_failed));
                        }
                    });
                }
            }
        } else if(from_type == from_type_my_favorite) {
            // Favorite and recently-played removals identify the entry by song id alone, so params
            // is not needed.
            SongRequest.getInstance().userRemoveSongFromFavorite(mActivity, song_id, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d(TAG, response.toString());

                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_success));

                        setResult(12010);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);

                    ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_failed));
                }
            });
        } else if(from_type == from_type_recently_played) {
            SongRequest.getInstance().userRemoveSongFromRecentlyPlayed(mActivity, song_id, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.d(TAG, response.toString());

                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_success));

                        setResult(12010);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);

                    ActivityUIUtils.showToastMessage(mActivity, getResources().getString(R.string.remove_song_from_playlist_failed));
                }
            });
        }

    }

    /**
     * Assigned in initVolumeManager. The mute listener and the observer both write to it, and
     * neither runs before then.
     */
    private SeekBar volume_seek_bar = null;
    private SettingsContentObserver mContentObserver;

    /**
     * Sizes the seek bar to the music stream's range, so progress equals the stream index. For
     * example, a max of 15 with a current volume of 7 gives the bar 15 steps with the thumb at 7.
     */
    private void initVolumeManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        volume_seek_bar = (SeekBar)findViewById(R.id.volume_seek_bar);
        volume_seek_bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume_seek_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volume_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to AudioManager. Programmatic setProgress calls from the
                // observer or the mute listener arrive with fromUser false, so they do not write
                // the volume back.
                if(fromUser) {
                    // Flags 0 sets the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The Handler is bound to the thread running onCreate, so onChange is delivered there and
        // can touch the views. The observer watches all of Settings.System, including descendant
        // URIs.
        mContentObserver = new SettingsContentObserver(mActivity, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, mContentObserver);

        // isStreamMute exists only from API 23. On older versions the checkbox keeps its layout
        // default until the user toggles it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mute_check.setChecked(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Marks the song as downloaded when FileUtils has a local path for it. On click, a
     * song_document_id of 0 shows "not exist" and an already selected button shows "already
     * downloaded". Otherwise the handler starts a metadata task (only if song_data is set) and an
     * audio task, then finishes at once without waiting for either.
     */
    private void initDownloadIcon() {
        String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_id));
        if (song_url != null) {
            is_song_downloaded = true;
        } else {
            is_song_downloaded = false;
        }

        download_song_btn.setSelected(is_song_downloaded);

        download_song_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(song_document_id == 0) {
                    ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_resource_not_exist));
                } else {
                    if (download_song_btn.isSelected()) {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_is_already_downloaded));
                    } else {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_is_downloading), true);

                        if (song_data != null) {
                            new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG_DATA).execute(song_data.toString(), String.valueOf(song_id));
                        }

                        // Completion is reported to the parent activity when that parent
                        // implements FileDownloadTaskCallback; otherwise it goes to this
                        // activity's downloadSuccess.
                        if(getParent() instanceof FileDownloadTaskCallback) {
                            // Both download branches pass the audio URL from DocumentRequest for
                            // song_document_id, and the song id as the second argument.
                            new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG, (FileDownloadTaskCallback)getParent()).execute(DocumentRequest.getInstance().downloadSongAudio(song_document_id), String.valueOf(song_id));
                        } else {
                            new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG, SearchResultSongMenuActivity.this).execute(DocumentRequest.getInstance().downloadSongAudio(song_document_id), String.valueOf(song_id));
                        }

                        finish();
                    }
                }
            }
        });
    }

    /**
     * Currently the only startup request is the playlist-membership lookup.
     */
    private void sendRequest() {
        sendListUserPlaylistBySongId();
    }

    /**
     * Asks which user playlists already contain song_id. A non-empty data array selects added_icon
     * and an empty one clears it. A null array, an unsuccessful result or an HTTP failure leaves
     * the icon as inflated.
     */
    private void sendListUserPlaylistBySongId() {
        PlaylistRequest.getInstance().listUserPlaylistBySongId(mActivity, song_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONArray data = r.dataArray();
                    if (data != null) {
                        if(data.length() > 0) {
                            added_icon.setSelected(true);
                        } else {
                            added_icon.setSelected(false);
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
     * Every exit path, including the click handlers and the removal callbacks, goes through here,
     * so the closing animation is always applied.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registration made in initVolumeManager so the observer stops receiving
        // settings changes after this activity is destroyed.
        getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    /**
     * Only delegates; this menu starts no activity for a result of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the audio download task when no parent callback exists. Only the
     * DOWNLOAD_TYPE_SONG type shows the success toast; any other type is ignored.
     */
    @Override
    public void downloadSuccess(int type) {
        if(type == FileDownloadTask.DOWNLOAD_TYPE_SONG) {
            ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.download_success));
        }
    }

    /**
     * Inner, non-static class, so it reads the activity's audioManager, volume_seek_bar and
     * mute_check directly. It mirrors the current music stream state into those views whenever
     * Settings.System reports a change.
     */
    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // For example, if the volume goes from 7 to 8 outside this screen and a settings
            // change is reported, the bar is set to 8; because fromUser is false, the seek
            // listener does not call setStreamVolume again.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            volume_seek_bar.setProgress(currentVolume);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setChecked fires the mute listener only when the checked state actually changes.
                // That listener then re-applies the same mute state and refreshes the bar.
                mute_check.setChecked(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
