/*
 * Drives the full-screen song player: it starts the foreground playback service, binds the player
 * view to that service's player, and shows one song's cover, title, artist, lyrics and action
 * buttons. The song comes from the launch intent, or from SongPlayerManager's current song when
 * the service opens the screen. Any copy already stored in SongDao is shown at once, then replaced
 * by the server's answer, which is also written back to the database. refreshSongData is the
 * shared redraw step for the cached copy, the server reply and songs pushed by the service. Later
 * the service calls back with play/pause state to pause or resume the cover rotation, and download
 * tasks call back to update the download button or open a lyrics PDF.
 */
package com.zalnovel.come.activity.song;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.adapter.PlayerPlaylistAdapter;
import com.zalnovel.come.activity.listener.PlayerActivityCallback;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.PausableRotateAnimation;
import com.zalnovel.come.rs.ui.player.CustomSongPlayerView;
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
import com.zalnovel.come.server.request.SongRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.sqlite.dao.SongDao;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The playback service reports the player, its own instance, song changes and play/pause state
 * through PlayerActivityCallback. FileDownloadTask instances started here report completion
 * through FileDownloadTaskCallback.
 */
public class PlayerActivity extends BasicActivity implements PlayerActivityCallback, FileDownloadTaskCallback {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    // Full screen player start
    private long song_id;
    /**
     * Read only in getIntentData; the menu and download paths take the document id from songData
     * instead.
     */
    private long song_document_id;
    /**
     * Stays null until getIntentData sets it. When the intent carries no extension it falls back
     * to "mp3".
     */
    private String song_extension = null;

    private ImageView song_page_bg;
    private ImageView album_cover_pic;
    private View album_cover_pic_inner;
    private View add_song_wrapper;
    private View download_song_wrapper;
    private View shuffle_play_wrapper;
    private ImageView shuffle_play_btn;
    private ImageView download_song_btn;
    private ImageView add_song_btn;
    private TextView song_lyrics;
    private TextView full_song_lyrics;
    private View full_song_lyrics_wrapper;
    private View player_top_mv_wrapper;
    private View player_top_lyrics_wrapper;

    private View player_playlist_wrapper;
    private View player_playlist_empty;
    private View function_bar_wrapper;
    private TextView player_playlist_name;
    private TextView player_playlist_song_count;
    private ListView player_playlist_list;
    private PlayerPlaylistAdapter playerPlaylistAdapter;

    private JSONSong songData;

    private View function_btn_wrapper;
    private TextView artist_name;
    private TextView song_name;
    private ImageView leftButton;
    private ImageView rightButton;
    private View rightButtonWrapper;
    private View actionbar_wrapper;

    private View song_circle_player_wrapper;

    private int previous_playbackState;

    private CustomSongPlayerView simpleExoPlayerView;


    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
    public static final String ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";

    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";

    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    public static final String EXTENSION_EXTRA = "extension";

    /**
     * True when FileUtils finds a local file for song_id. It drives the download button's selected
     * state, and the download click handler reads that state to refuse a second download.
     */
    private boolean is_song_downloaded;
    /**
     * The last song for which the cover rotation was restarted and the recently-played request was
     * sent. The field starts at 0, so a song_id of 0 (no id in the intent) never triggers either
     * step.
     */
    private long recently_played_song_id;

    private SongDao songDao = null;
    /**
     * Set only by downloadSuccess for lyrics downloads, from whether the lyrics file path
     * resolves.
     */
    private boolean is_song_lyrics_downloaded;

    /**
     * The rotation that is actually started on the album cover, once per new song.
     * playerStatusRefresh pauses and resumes it, so the cover keeps its angle across play/pause.
     */
    PausableRotateAnimation rotateAnimation = null;

    ObjectAnimator rotateObjectAnimator = null;
    // Full screen player end


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before anything reads it; refreshSongData and downloadSuccess recompute it from
        // the file system.
        is_song_downloaded = false;

        // Runs before the layout is inflated, so the service callback is registered before
        // simpleExoPlayerView exists. This is why playerInited and playerForegroundServiceInstance
        // check that view for null.
        startSongPlayerService();

        try {
            // If inflation fails, the activity logs the error and finishes, and the return skips
            // the findViewById calls that would fail on a missing layout.
            setContentView(R.layout.activity_player);
        } catch (InflateException e) {
            //Handle exception
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }

        simpleExoPlayerView = (CustomSongPlayerView)findViewById(R.id.player_view);
        // The service's static player may still be replaced later when the service calls
        // playerInited.
        simpleExoPlayerView.setPlayer(PlayerForegroundService.player);
        simpleExoPlayerView.requestFocus();
        // The DAO must exist before init, because initContent reads the cached song through it.
        songDao = new SongDao(mActivity);

        init();

    }

    /**
     * Builds an explicit intent for the foreground-start action. If the service is already
     * running, startService delivers this intent to it again rather than creating a second
     * instance.
     */
    private void startSongPlayerService() {
        // check or start service
        Intent it = new Intent(PlayerForegroundService.ACTION_START_FOREGROUND);
        it.setClass(ComeAPP.getContext(), PlayerForegroundService.class);
        PlayerForegroundService.setPlayerActivityCallback(PlayerActivity.this); // callback for playerinit,

        PlayerActivity.this.startService(it);
    }

    /**
     * The order matters: getIntentData sets song_id, which initContent needs for the database
     * lookup and requests, and initActionbar assigns actionbar_wrapper, which initContent uses
     * when it hides the playlist.
     */
    private void init() {

        getIntentData();

        initActionbar();

        initContent();

    }

    /**
     * Looks up every view and configures both rotations and the play-type and playlist controls.
     * It then shows any cached song data and fires the network requests.
     */
    private void initContent() {
        previous_playbackState = 1;
        song_page_bg = (ImageView) findViewById(R.id.song_page_bg);
        album_cover_pic = (ImageView) findViewById(R.id.album_cover_pic);
        album_cover_pic_inner = findViewById(R.id.album_cover_pic_inner);
        add_song_wrapper = findViewById(R.id.add_song_wrapper);
        function_btn_wrapper = findViewById(R.id.function_btn_wrapper);
        download_song_wrapper = findViewById(R.id.download_song_wrapper);
        shuffle_play_wrapper = findViewById(R.id.shuffle_play_wrapper);
        shuffle_play_btn = (ImageView) findViewById(R.id.shuffle_play_btn);
        download_song_btn = (ImageView) findViewById(R.id.download_song_btn);
        add_song_btn = (ImageView) findViewById(R.id.add_song_btn);
        song_lyrics = (TextView) findViewById(R.id.song_lyrics);
        full_song_lyrics = (TextView) findViewById(R.id.full_song_lyrics);
        full_song_lyrics_wrapper = findViewById(R.id.full_lyrics_wrapper);

        player_playlist_wrapper = findViewById(R.id.player_playlist_wrapper);
        player_playlist_empty = findViewById(R.id.player_playlist_empty);
        function_bar_wrapper = findViewById(R.id.function_bar_wrapper);
        player_playlist_name = (TextView) findViewById(R.id.player_playlist_name);
        player_playlist_song_count = (TextView) findViewById(R.id.player_playlist_song_count);
        player_playlist_list = (ListView) findViewById(R.id.player_playlist_list);

        // Starts empty; initPlayerPlaylistView loads SongPlayerManager's current list each time
        // the playlist panel is shown.
        playerPlaylistAdapter = new PlayerPlaylistAdapter(mActivity, new ArrayList<JSONSong>());
        player_playlist_list.setAdapter(playerPlaylistAdapter);

        player_top_mv_wrapper = findViewById(R.id.player_top_mv_btn_wrapper);
        player_top_lyrics_wrapper = findViewById(R.id.player_top_lyrics_btn_wrapper);

        song_circle_player_wrapper = findViewById(R.id.song_circle_player_wrapper);

        // INVISIBLE rather than GONE, so the lyrics panel keeps its place in the layout while
        // hidden.
        full_song_lyrics_wrapper.setVisibility(View.INVISIBLE);

        // rotation animation
        rotateObjectAnimator = ObjectAnimator.ofFloat(album_cover_pic, "rotation", 0f, 360f);
        rotateObjectAnimator.setDuration(30000);
        rotateObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);


        //rotate animation
        rotateAnimation = new PausableRotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000 * 60); // 60 seconds per round
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);

        // Each tap asks SongPlayerManager to advance its play type, then redraws the icon from the
        // manager's stored type so the icon always matches it.
        shuffle_play_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // shuffle / repeat /repeat-once
                SongPlayerManager.getInstance().initNextPlayerPlayType();
                initPlayerPlayTypeIcon();
            }
        });
        initPlayerPlayTypeIcon();

        player_playlist_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPlayerPlaylist(false);
            }
        });

        // The playlist panel starts hidden, and tapping its empty-area view hides it again.
        displayPlayerPlaylist(false);


        // Returns null when this song was never stored locally.
        songData = songDao.getSong(song_id);

        // The no-network view is shown only when there is neither cached data nor a downloaded
        // file; the request below is still sent in both cases.
        if (songData == null) {
            if (FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_id)) == null) {
                displayNoNetworkView();
            }
        }
        // Does nothing while songData is null; the server reply then fills the screen.
        refreshSongData();
        sendRequest();
    }

    // 1: shuffle play
    // 2: repeat all
    // 3: repeat one
    private void initPlayerPlayTypeIcon() {
        // A type outside the three known constants leaves the icon unchanged.
        int type = SongPlayerManager.getInstance().getPlayerPlayType();
        if (type == SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE) {
            shuffle_play_btn.setBackgroundResource(R.drawable.ic_shuffle_play_white);
        } else if (type == SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE) {
            shuffle_play_btn.setBackgroundResource(R.drawable.ic_repeat_white);
        } else if (type == SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP) {
            shuffle_play_btn.setBackgroundResource(R.drawable.ic_repeat_one_white);
        }

    }

    /**
     * Showing the playlist hides the action bar, player view and function bar. Hiding it uses GONE
     * so the panel takes no space, and restores the other three.
     */
    private void displayPlayerPlaylist(boolean display) {
        if (display) {
            player_playlist_wrapper.setVisibility(View.VISIBLE);
            actionbar_wrapper.setVisibility(View.INVISIBLE);
            simpleExoPlayerView.setVisibility(View.INVISIBLE);
            function_bar_wrapper.setVisibility(View.INVISIBLE);

            initPlayerPlaylistView();
        } else {
            player_playlist_wrapper.setVisibility(View.GONE);
            actionbar_wrapper.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
            function_bar_wrapper.setVisibility(View.VISIBLE);
        }
    }

    private void initPlayerPlaylistView() {
        // Name, count and songs are read fresh from SongPlayerManager on every show, so the panel
        // reflects any queue changes.
        player_playlist_name.setText(SongPlayerManager.getInstance().getPlayerPlaylistName());
        player_playlist_song_count.setText(String.valueOf(SongPlayerManager.getInstance().getPlayerPlaylistSongCount()));
        playerPlaylistAdapter.setmData(SongPlayerManager.getInstance().getSongPlayerPlaylist());
    }

    /**
     * Two independent requests; their replies can arrive in either order and each touches
     * different views.
     */
    private void sendRequest() {
        //////////////////   send request here /////////////////
        sendGetSongDataRequest();
        sendListUserPlaylistBySongId();
    }


    private void initActionbar() {
        actionbar_wrapper = findViewById(R.id.actionbar_wrapper);

        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the screen only when the player view is shown and the full lyrics
                // are not. In every other case it closes the lyrics overlay instead.
                if (simpleExoPlayerView.getVisibility() == View.VISIBLE && full_song_lyrics_wrapper.getVisibility() != View.VISIBLE) {
                    finish();
                } else {
                    displayFullLyricsWrapper(false);
                }
            }
        });

        leftButton = (ImageView) findViewById(R.id.leftButton);

        rightButton = (ImageView) findViewById(R.id.rightButton);
        rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
        rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity on the my-music tab rather than finishing this screen.
                ActivityTransitionManager.getInstance().goToMainActivity(mActivity, MainActivity.TAB_MY_MUSIC_INDEX);
            }
        });

        // Starts with the plain back icon over a transparent bar.
        displayLyricsLeftIcon(false);

        artist_name = (TextView) findViewById(R.id.artist_name);
        song_name = (TextView) findViewById(R.id.song_name);
    }

    /**
     * Showing the lyrics hides the player view and both top buttons. Hiding them restores the
     * player view and re-shows the MV and lyrics buttons by the same rules as refreshSongData,
     * which reads songData's MV and lyrics fields.
     */
    private void displayFullLyricsWrapper(boolean to_display) {
        if (to_display) {
            full_song_lyrics_wrapper.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.INVISIBLE);

            player_top_mv_wrapper.setVisibility(View.GONE);
            player_top_lyrics_wrapper.setVisibility(View.GONE);
        } else {
            full_song_lyrics_wrapper.setVisibility(View.INVISIBLE);
            simpleExoPlayerView.setVisibility(View.VISIBLE);

            if (songData.mv_is_youtube() && songData.mv_document_url() != null) {
                player_top_mv_wrapper.setVisibility(View.VISIBLE);
            } else {
                player_top_mv_wrapper.setVisibility(View.GONE);
            }

            if (songData.lyrics_document_id() > 0) {
                player_top_lyrics_wrapper.setVisibility(View.VISIBLE);
            } else {
                player_top_lyrics_wrapper.setVisibility(View.GONE);
            }
        }
        displayLyricsLeftIcon(to_display);

    }

    /**
     * The expanded lyrics state gets a semi-transparent bar and a down arrow. The normal state
     * gets a transparent bar and the back icon.
     */
    private void displayLyricsLeftIcon(boolean to_display) {
        if (to_display) {
            actionbar_wrapper.setBackgroundColor(mActivity.getResources().getColor(R.color.semi_transparent));
            leftButton.setImageResource(R.drawable.ic_down_white);
        } else {
            actionbar_wrapper.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            leftButton.setImageResource(R.drawable.ic_back);
        }
    }

    private void getIntentData() {
        Intent it = getIntent();

        // When the service's main action starts this screen, the song comes from
        // SongPlayerManager. If nothing is playing, song_id stays 0 and song_extension stays null,
        // because the fallback in the else branch does not run here.
        if (PlayerForegroundService.ACTION_MAIN.equals(it.getAction())) {
            // start from foregroundService

            JSONSong currentPlayingSong = SongPlayerManager.getInstance().getCurrentPlayingSong();
            if (currentPlayingSong != null) {
                song_id = currentPlayingSong.song_id();
                song_document_id = currentPlayingSong.song_document_id();

                // The extension is fixed to "mp3" for songs coming from the service.
                song_extension = "mp3";
            }

        } else {
            // A missing extra leaves the field at its default of 0; the value 0 passed to
            // getLongExtra applies only if the key exists with no long value.
            if (it.hasExtra("song_id")) {
                song_id = it.getLongExtra("song_id", 0);
            }

            if (it.hasExtra("song_document_id")) {
                song_document_id = it.getLongExtra("song_document_id", 0);
            }

            if (it.hasExtra("extension")) {
                song_extension = it.getStringExtra("extension");
            }

            if (song_extension == null) {
                song_extension = "mp3";
            }
        }
    }


    /*
    Calls when old instance get started
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Only stores the new intent; its extras are not read again here. The shown song changes
        // only when the service calls refreshSong.
        setIntent(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }


    /**
     * The add button shows as selected when the server's data array (the user's playlists holding
     * this song) is non-empty. A null result, a failed result, a missing array or a network
     * failure leaves the button as it was.
     */
    private void sendListUserPlaylistBySongId() {
        PlaylistRequest.getInstance().listUserPlaylistBySongId(mActivity, song_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null) {
                    if (r.success()) {
                        JSONArray data = r.dataArray();

                        if (data != null) {
                            if (data.length() > 0) {
                                add_song_btn.setSelected(true);
                            } else {
                                add_song_btn.setSelected(false);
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
     * On a successful parse, songData is replaced and saved to the database, so the next visit can
     * show it offline.
     */
    private void sendGetSongDataRequest() {
        SongRequest.getInstance().getSongData(mActivity, song_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null) {
                    if (r.success()) {
                        JSONObject data = r.dataObject();

                        if (data != null) {
                            songData = JSONSong.parse(data);

                            // update song data in db
                            songDao.insertOrUpdate(songData);

                        }
                    }
                }

                // Runs even when parsing failed, so the cached songData, if any, is redrawn; a
                // network failure skips the redraw entirely.
                refreshSongData();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

            }
        });
    }


    /**
     * Safe to call repeatedly: each call re-sets texts, rebuilds every click listener and
     * recomputes button states from the current songData and local files.
     */
    private void refreshSongData() {
        if (songData != null) {
            song_name.setText(songData.title());

            // The literal text "null" is treated as no lyrics, the same as a Java null.
            if (songData.lyrics_json() != null && !songData.lyrics_json().equals("null")) {
                full_song_lyrics.setText(songData.lyrics_json());
            } else {
                full_song_lyrics.setText("");
            }


            final JSONAlbum albumData = songData.album_data();

            //refresh album cover
            if (albumData != null) {
                ImageLoader.getInstance().displayImage(
                        DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()),
                        album_cover_pic);

                // The blurred background is only built on API 17 and above; below that,
                // song_page_bg keeps its layout image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    ImageLoader.getInstance().displayImage(
                        DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()),
                            song_page_bg, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    Log.d(TAG, "onLoadingStarted...");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,  FailReason failReason) {
                                    Log.d(TAG, "onLoadingFailed...");
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Log.d(TAG, "onLoadingComplete...");

                                    // Finds the disk-cache file for the same URL and passes it to
                                    // the blur helper together with the decoded bitmap.
                                    File bmp_file = DiskCacheUtils.findInCache(DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()), ImageLoader.getInstance().getDiskCache());

                                    //build result with blured algorithm
                                    song_page_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, loadedImage, 15, bmp_file));

                                    // stretch to fill the parent
                                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    song_page_bg.setLayoutParams(rllp);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    Log.d(TAG, "onLoadingCancelled...");
                                }
                            });
                }
            }


            final JSONArtist artistData = songData.artist_data();
            if (artistData != null) {
                artist_name.setText(artistData.artist_name());
            }



            // Both this button and the inner cover open the same song menu. The listeners read
            // songData when tapped, so they always use the latest song data.
            function_btn_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity,
                            song_id,
                            songData.artist_id(),
                            songData.album_id(),
                            songData.song_document_id(),
                            SearchResultSongMenuActivity.from_type_song,
                            null,
                            songData);
                }
            });

            album_cover_pic_inner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity,
                            song_id,
                            songData.artist_id(),
                            songData.album_id(),
                            songData.song_document_id(),
                            SearchResultSongMenuActivity.from_type_song,
                            null,
                            songData);
                }
            });

            song_lyrics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFullLyricsWrapper(true);
                }
            });

            full_song_lyrics_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFullLyricsWrapper(false);
                }
            });

            full_song_lyrics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayFullLyricsWrapper(false);
                }
            });

            // The MV button appears only for YouTube videos with a non-null URL, and it passes
            // that URL to the YouTube player screen.
            if (songData.mv_is_youtube() && songData.mv_document_url() != null) {
                player_top_mv_wrapper.setVisibility(View.VISIBLE);
                player_top_mv_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityTransitionManager.getInstance().goToPlayYoutube(mActivity, songData, songData.mv_document_url());
                    }
                });
            } else {
                player_top_mv_wrapper.setVisibility(View.GONE);
            }


            // A lyrics document id above 0 means lyrics exist; tapping the button opens them
            // through triggerLyricsDownload.
            if (songData.lyrics_document_id() > 0) {
                player_top_lyrics_wrapper.setVisibility(View.VISIBLE);
                player_top_lyrics_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerLyricsDownload();
                    }
                });
            } else {
                player_top_lyrics_wrapper.setVisibility(View.GONE);
            }


            download_song_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // A song document id of 0 means there is no audio to fetch. A selected
                    // download button means a local file already exists.
                    if (songData.song_document_id() == 0)
                    {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_resource_not_exist));
                    } else if (download_song_btn.isSelected()) {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_is_already_downloaded));
                    }
                    else  {

                        // Starts two separate tasks keyed by song id: one saves the song JSON and
                        // one fetches the audio. Each completion calls downloadSuccess, so the
                        // success toast can show twice.
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_is_downloading), true);

                        // save song json
                        new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG_DATA, PlayerActivity.this).execute(
                                songData.toString(),
                                String.valueOf(songData.song_id()));

                        // get mp3 audio
                        new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG, PlayerActivity.this).execute(
                                DocumentRequest.getInstance().downloadSongAudio(songData.song_document_id()),
                                String.valueOf(songData.song_id()));

                    }

                }
            });

            add_song_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTransitionManager.getInstance().goToAddSongToPlaylistMenuActivity(mActivity, song_id);

                }
            });

            // check if song is downloaded
            String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_id));
            if (song_url != null){
                is_song_downloaded = true;
            } else  {
                is_song_downloaded = false;
            }

            download_song_btn.setSelected(is_song_downloaded);

            // once per song: the cached data and the server's answer both come here
            if (recently_played_song_id != song_id) {
                recently_played_song_id = song_id;
                // A hardware layer keeps the long rotation cheap to redraw. clearAnimation before
                // startAnimation restarts the turn from 0 degrees for the new song.
                album_cover_pic.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                album_cover_pic.clearAnimation();
                album_cover_pic.startAnimation(rotateAnimation);

                // Sent once per song, because recently_played_song_id guards this block.
                sendAddSongToRecentlyPlayedRequest();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result with request code 13010 triggers a re-query of whether the song
        // is in any of the user's playlists.
        if(requestCode == 13010)
        {
            if(resultCode == RESULT_OK)
            {
                sendListUserPlaylistBySongId();
            }
        }

    }


    /**
     * The reply is passed only to the base handler; the screen does not react to success or
     * failure.
     */
    private void sendAddSongToRecentlyPlayedRequest(){
        SongRequest.getInstance().userAddSongToRecentlyPlayed(mActivity, song_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

            }
        });
    }


    /**
     * Opens the lyrics URL with ACTION_VIEW, so another app handles the download and
     * FileDownloadTask is not involved. replace acts on the string literal before it is appended;
     * for example, a lyrics id of 42 yields BASE_URL + "api/downloadSongLyrics?document_id=42".
     */
    public void triggerLyricsDownload()
    {
        //download

        String url = WebPath.BASE_URL + "api/downloadSongLyrics?document_id=param1"
                .replace("param1", String.valueOf(songData.lyrics_document_id()));

        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PlayerActivity.this.startActivity(it);
    }


    /**
     * Swaps in the player the service created, which may differ from the static one bound in
     * onCreate.
     */
    @Override
    public void playerInited(SimpleExoPlayer player) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setPlayer(player);
        }
    }

    /**
     * Lets the player view's function buttons call into the running service.
     */
    @Override
    public void playerForegroundServiceInstance(PlayerForegroundService instance) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setFunctionBtnCallBack(instance);
        }
    }

    /**
     * Called when the service moves to another song. Changing song_id makes refreshSongData
     * restart the rotation and report recently played, and sendRequest refetches data and playlist
     * membership. song_document_id is not updated here.
     */
    @Override
    public void refreshSong(JSONSong song) {
        songData = song;
        song_id = song.song_id();

        refreshSongData();
        sendRequest();
    }

    @Override
    public void playerStatusRefresh(boolean is_playing) {

        // Pausing and resuming keep the cover's current angle instead of restarting the turn.
        if(is_playing)  // if playing, continue rotate
        {
            if(rotateAnimation != null) {
                rotateAnimation.resume();
            }
        } else {    // if pause, stop rotate
            if(rotateAnimation != null) {
                rotateAnimation.pause();
            }
        }

    }

    // change status of download button, not reload song
    @Override
    public void downloadSuccess(int type) {
        // Shown for every task type, including the song-JSON save.
        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.download_success));

        // Audio download: recheck the file on disk and update the download button to match.
        if (type == FileDownloadTask.DOWNLOAD_TYPE_SONG) {
            String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_id));
            if (song_url != null) {
                is_song_downloaded = true;
            } else {
                is_song_downloaded = false;
            }

            download_song_btn.setSelected(is_song_downloaded);
        } else if(type == FileDownloadTask.DOWNLOAD_TYPE_LYRICS)
        {
            // Lyrics download: when the file exists, it is opened as a PDF.
            String lyrics_url = FileUtils.getInstance().getDownloadSongLyricsFilePath(String.valueOf(song_id));
            if (lyrics_url != null) {
                is_song_lyrics_downloaded = true;
            } else {
                is_song_lyrics_downloaded = false;
            }

            if (is_song_lyrics_downloaded) {
                ActivityTransitionManager.getInstance().openPdfFile(mActivity, new File(FileUtils.getInstance().getDownloadSongLyricsFilePath(String.valueOf(song_id))));
            }
        }
    }
}
