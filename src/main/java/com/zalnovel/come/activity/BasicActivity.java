/*
 * Base activity for the app's screens. It applies the stored theme, hides the action bar, locks
 * the screen to portrait and sends users who are not logged in to the login screen. In onCreate it
 * creates a Handler and Runnable and inflates the floating play bar. onResume then calls
 * initFloatingActionBar, which attaches the bar and sets floating_actionbar_added. Only after that
 * flag is set does the once-a-second runnable push player state from PlayerForegroundService and
 * SongPlayerManager into the bar. The class also shows a no-network overlay, hides the soft
 * keyboard and can restart the current screen with extra intent values.
 */
package com.zalnovel.come.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.my_music.MyMusicActivity;
import com.zalnovel.come.activity.my_music.MyMusicMenuActivity;
import com.zalnovel.come.activity.playlist.AddSongToPlaylistMenuActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.activity.song.ShareToMenuActivity;
import com.zalnovel.come.activity.user.ForgottenPasswordActivity;
import com.zalnovel.come.activity.user.LoginSignupActivity;
import com.zalnovel.come.activity.user.LogoutActivity;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.imageview.CircleImageView;
import com.zalnovel.come.rs.ui.CircleProgressBar;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.CommonUtils;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.rs.utils.UIUtils;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.sp.SPSetting;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Behaviour differs by subclass through instanceof checks. Menu-style screens skip the theme and
 * the floating bar, and a few entry screens skip the login check.
 */
public class BasicActivity extends FragmentActivity{
    private static final String TAG = "BasicActivity";

    /**
     * Set to this in onCreate so anonymous listeners and callbacks can reach the activity as a
     * Context.
     */
    protected Activity mActivity = null;
    /**
     * The window's content FrameLayout. It is assigned only when the login check passes, and it is
     * the default host for the floating bar and the no-network view.
     */
    protected FrameLayout root_layout = null;

    protected RelativeLayout floating_actionbar_wrapper = null;
    /**
     * Looked up only for HomeActivity and MyMusicActivity. If their layout has a view with this
     * id, the bar goes inside it instead of root_layout.
     */
    protected FrameLayout floating_actionbar_wrapper_alternative = null;

    /**
     * Gates both the one-time attach in initFloatingActionBar and the refresh work in the
     * runnable. The refresh code uses views that stay null until the bar is attached.
     */
    protected boolean floating_actionbar_added = false;
    protected Handler floating_actionbar_handler = null;
    protected Runnable floating_actionbar_runnable = null;

    //compoment need to update in floating actionbar
    private View play_button_wrapper = null;
    private ImageView floating_actionbar_album_cover_pic = null;
    private ImageView floating_actionbar_album_cover_bg = null;
    private TextView floating_actionbar_song_name = null;
    private TextView floating_actionbar_artist_name = null;
    private CircleProgressBar floating_actionbar_progressbar = null;
    /**
     * Progress is scaled to parts per thousand of the duration. For example, 30000 ms played of
     * 120000 ms gives 250.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private View floating_actionbar_play_wrapper = null;
    private View floating_actionbar_song_data_wrapper = null;
    private View floating_actionbar_pause_btn_wrapper = null;

    /**
     * Song seen on the previous tick. Its song_id is compared with the current one so the cover
     * images are reloaded only when the song changes.
     */
    private JSONSong previousSongData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Menu-style screens keep the theme declared for them. All other screens use the stored
        // theme, and any unknown or missing value falls back to AppThemeDefault.
        if (!(this instanceof AddSongToPlaylistMenuActivity) &&
                !(this instanceof MyMusicMenuActivity) &&
                !(this instanceof SearchResultSongMenuActivity) &&
                !(this instanceof ShareToMenuActivity)) {
            String theme = SPSetting.getInstance().getTheme();
            if ("theme1".equals(theme)) {
                setTheme(R.style.AppThemeCustomBG);
            } else if ("theme2".equals(theme)) {
                setTheme(R.style.AppThemeDefault);
            } else if ("theme3".equals(theme)) {
                setTheme(R.style.AppThemeCustomBG3);
            } else if ("theme4".equals(theme)) {
                setTheme(R.style.AppThemeCustomBG4);
            } else {
                setTheme(R.style.AppThemeDefault);
            }
        }
        // setTheme is called before super.onCreate and before any content is added, so the chosen
        // style applies to this screen's views.
        ComeAPP.refreshFont();
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);

        // requestFeature has to run before any content is set. The action bar is requested here
        // and then hidden right away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity = this;
        ComeAPP.setCurrentActivity(this);

        // On a redirect to login, the handler and root_layout are never created. onDestroy's null
        // check exists for this branch, and code that uses root_layout must not run here.
        if (!needNoLoginChecking() && !ComeAPP.checkIsLogin()) {
            ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
            finish();
        } else {
            floating_actionbar_added = false;
            floating_actionbar_handler = new Handler();
            floating_actionbar_runnable = new Runnable() {
                @Override
                public void run() {
                    floatingActionBarRunnableImp();

                }
            };
            // Starts the refresh loop. Early ticks usually run before onResume attaches the bar,
            // so they only reschedule themselves.
            floating_actionbar_handler.post(floating_actionbar_runnable);
            root_layout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            // Inflated without a parent. It is attached later by initFloatingActionBar, with
            // layout params set there.
            floating_actionbar_wrapper = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.layout_floating_play_bar, null, false);
        }
    }

    /**
     * Refresh the floating actionbar data after a specified time
     */
    private void floatingActionBarRunnableImp() {

        // Until the bar is attached this block is skipped. The repost at the end still runs, so
        // the loop keeps going.
        if (floating_actionbar_added) {
            boolean player_is_playing = PlayerForegroundService.getPlayerIsPlaying();
            JSONSong currentSongData = SongPlayerManager.getInstance().getCurrentPlayingSong();

            // While playing, the play button is hidden and the song panel slides to x=0. Otherwise
            // the panel slides left by its own width so the play button shows. The panel's
            // visibility is not changed on that path; it is only moved.
            if (player_is_playing) {
                play_button_wrapper.setVisibility(View.INVISIBLE);
                floating_actionbar_song_data_wrapper.setVisibility(View.VISIBLE);
                floating_actionbar_song_data_wrapper.animate().translationX(0).setDuration(500);
            } else {
                play_button_wrapper.setVisibility(View.VISIBLE);
                floating_actionbar_song_data_wrapper.animate().translationX(-floating_actionbar_song_data_wrapper.getWidth()).setDuration(500);
            }

            initFloatingActionbarAlbumPic(currentSongData, player_is_playing);
            updateProgress();

            previousSongData = currentSongData;
        }

        // Reschedules every 1000 ms. The loop stops only when onDestroy removes the callback.
        floating_actionbar_handler.postDelayed(floating_actionbar_runnable, 1000);
    }

    /**
     * initialize album pic in the floating action bar
     * @param currentSongData - to get album cover pic id and song name and artist name
     * @param player_is_playing - to check whether album cover pic need to rotate or not
     */
    private void initFloatingActionbarAlbumPic(JSONSong currentSongData, boolean player_is_playing) {
        // With no current song or no album data, nothing is updated and the bar keeps its last
        // cover, title and artist.
        if (currentSongData != null) {
            JSONAlbum album_data = currentSongData.album_data();

            if (album_data != null) {
                final long album_cover_pic_id = album_data.album_cover_pic_id();

                // On the first tick that has a song, previousSongData is still null, so the cover
                // loads unconditionally. After that it reloads only when song_id differs: two
                // ticks in a row with the same id load nothing new.
                if (previousSongData != null) {
                    if (currentSongData.song_id() != previousSongData.song_id()) {
                        ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), floating_actionbar_album_cover_pic);

                        // The blurred background is produced only on API 17 (JELLY_BEAN_MR1) and
                        // newer. On older devices the background view is left as the layout
                        // defines it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            ImageLoader.getInstance().loadImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Looks up the disk-cache file for the same cover URL and
                                    // passes it, the loaded bitmap and radius 15 to
                                    // blurRenderScript. The blurred result then fills the
                                    // background view's parent.
                                    File bmp_file = DiskCacheUtils.findInCache(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), ImageLoader.getInstance().getDiskCache());
                                    floating_actionbar_album_cover_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, bitmap, 15, bmp_file));
                                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    floating_actionbar_album_cover_bg.setLayoutParams(rllp);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                        }
                    }

                } else {
                    ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), floating_actionbar_album_cover_pic);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        ImageLoader.getInstance().loadImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // Same blur step as in the song-changed branch, used for the first
                                // song shown.
                                File bmp_file = DiskCacheUtils.findInCache(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_cover_pic_id), ImageLoader.getInstance().getDiskCache());
                                floating_actionbar_album_cover_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, bitmap, 15, bmp_file));
                                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                floating_actionbar_album_cover_bg.setLayoutParams(rllp);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }
                }

                // Rotation starts only when no animation is attached, so ticks every second do not
                // restart it. It is cleared as soon as playback stops.
                if (player_is_playing) {
                    Animation prev_ani = floating_actionbar_album_cover_pic.getAnimation();
                    if (prev_ani == null) {
                        floating_actionbar_album_cover_pic.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_indefinitely_10));
                    }
                } else {
                    floating_actionbar_album_cover_pic.clearAnimation();
                }

                floating_actionbar_song_name.setText(currentSongData.title());

                // When a song has no artist data, the artist text from the previous song stays on
                // screen.
                JSONArtist artistData = currentSongData.artist_data();
                if (artistData != null) {
                    floating_actionbar_artist_name.setText(artistData.artist_name());
                }
            }
        }
    }

    /**
     * initialize the floating actionbar
     * Called from onResume
     */
    protected void initFloatingActionBar() {
        // Guards against adding the wrapper twice across repeated onResume calls. addView throws
        // if the child already has a parent.
        if (!floating_actionbar_added) {
            FrameLayout target_framelayout = root_layout;

            if ((this instanceof HomeActivity) || (this instanceof MyMusicActivity)) {
                floating_actionbar_wrapper_alternative = (FrameLayout) findViewById(R.id.floating_actionbar_wrapper_alternative);

                if (floating_actionbar_wrapper_alternative != null) {
                    target_framelayout = floating_actionbar_wrapper_alternative;
                }
            }
            // Full width, pinned to the bottom of the host with a bottom margin.
            FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fllp.gravity = Gravity.BOTTOM;
            fllp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.app_margin_m_12));

            floating_actionbar_wrapper.setLayoutParams(fllp);
            target_framelayout.addView(floating_actionbar_wrapper);
            play_button_wrapper = floating_actionbar_wrapper.findViewById(R.id.play_btn_wrapper);
            floating_actionbar_album_cover_pic = (CircleImageView) floating_actionbar_wrapper.findViewById(R.id.album_cover_pic);
            floating_actionbar_progressbar = (CircleProgressBar) floating_actionbar_wrapper.findViewById(R.id.circle_progress_bar);
            // The max must match PROGRESS_BAR_MAX because progressBarValue returns values on that
            // scale.
            floating_actionbar_progressbar.setMax(PROGRESS_BAR_MAX);
            floating_actionbar_progressbar.setColor(getResources().getColor(R.color.come_orange));
            floating_actionbar_progressbar.setLowestBackgroundPaintColor(getResources().getColor(R.color.semi_transparent_white));
            floating_actionbar_progressbar.setBackgroundPaintColor(getResources().getColor(R.color.semi_transparent_white));
            floating_actionbar_progressbar.setStrokeWidth(getResources().getDimension(R.dimen.app_margin_5));
            floating_actionbar_play_wrapper = floating_actionbar_wrapper.findViewById(R.id.play_wrapper);
            floating_actionbar_play_wrapper.setOnClickListener(floating_actionbar_play_wrapper_click);


            floating_actionbar_album_cover_bg = (ImageView) floating_actionbar_wrapper.findViewById(R.id.album_cover_pic_bg);
            floating_actionbar_song_name = (TextView) floating_actionbar_wrapper.findViewById(R.id.song_name);
            floating_actionbar_artist_name = (TextView) floating_actionbar_wrapper.findViewById(R.id.artist_name);

            floating_actionbar_song_data_wrapper = floating_actionbar_wrapper.findViewById(R.id.song_data_wrapper);
            floating_actionbar_pause_btn_wrapper = floating_actionbar_wrapper.findViewById(R.id.pause_btn_wrapper);
            floating_actionbar_pause_btn_wrapper.setOnClickListener(floating_actionbar_pause_wrapper_click);
            floating_actionbar_song_data_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPlayerPageFromFloatingActionbar();
                }
            });

            // Set last, so the runnable only ever sees fully looked-up views.
            floating_actionbar_added = true;
        }
    }

    /**
     * Tapping play while playing opens the player page. Otherwise, after an offline check, it
     * starts the foreground service or toggles the existing player.
     */
    private View.OnClickListener floating_actionbar_play_wrapper_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PlayerForegroundService.getPlayerIsPlaying()) {
                toPlayerPageFromFloatingActionbar();
            } else {
                // When offline, playback is blocked only if there is a current song with no
                // downloaded file. With no current song the tap goes on to the service logic.
                if (!CommonUtils.getInstance().isNetworkOnline()) {
                    // network not available: only downloaded songs can be played
                    JSONSong currentPlayingSong = SongPlayerManager.getInstance().getCurrentPlayingSong();
                    if (currentPlayingSong != null) {
                        if (FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(currentPlayingSong.song_id())) == null) {
                            ActivityUIUtils.showToastMessage(ComeAPP.getContext(), ComeAPP.getContext().getString(R.string.song_is_not_downloaded));
                            return;
                        }
                    }
                }
                // With no player instance, the service is started only if a current song exists.
                // If a player exists but the song is not initialised, the service is started. Only
                // then is the state toggled.
                if (PlayerForegroundService.player == null) {
                    JSONSong currentSongData = SongPlayerManager.getInstance().getCurrentPlayingSong();

                    if (currentSongData != null) {
                        Intent it = new Intent(PlayerForegroundService.ACTION_START_FOREGROUND);
                        it.setClass(ComeAPP.getContext(), PlayerForegroundService.class);
                        startService(it);
                    }
                } else {
                    if (PlayerForegroundService.isSongIsInited()) {
                        PlayerForegroundService.toChangePlayerState();
                    } else {
                        Intent it = new Intent(PlayerForegroundService.ACTION_START_FOREGROUND);
                        it.setClass(ComeAPP.getContext(), PlayerForegroundService.class);
                        startService(it);
                    }
                }
            }
        }
    };

    /**
     * Acts only while playing, so tapping pause when already paused does nothing.
     */
    private View.OnClickListener floating_actionbar_pause_wrapper_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PlayerForegroundService.getPlayerIsPlaying()) {
                PlayerForegroundService.toChangePlayerState();
            }
        }
    };

    /**
     * Does nothing when there is no current song. Otherwise it opens the player with the song id
     * and its document id.
     */
    private void toPlayerPageFromFloatingActionbar() {
        JSONSong currentSongData = SongPlayerManager.getInstance().getCurrentPlayingSong();
        if (currentSongData != null) {
            ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, currentSongData.song_id(), currentSongData.song_document_id());
        }
    }

    /**
     * Update the progress of playing song
     */
    private void updateProgress() {
        ExoPlayer player = PlayerForegroundService.getCurrentPlayer();
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();

        // Main progress uses the playback position and secondary progress uses the buffered
        // position, both scaled by progressBarValue. With no player, both are 0.
        int progress_value = progressBarValue(position);
        floating_actionbar_progressbar.setProgressWithAnimation(progress_value);

        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();

        floating_actionbar_progressbar.setSecondaryProgress(progressBarValue(bufferedPosition));
    }

    /**
     * Reads the service's player field for the duration. It returns 0 when there is no player, the
     * duration is C.TIME_UNSET, or the duration is 0, which avoids dividing by zero. Otherwise it
     * multiplies before dividing in long arithmetic: 45000 ms of 180000 ms gives 45000*1000/180000
     * = 250.
     */
    private int progressBarValue(long position) {
        long duration = PlayerForegroundService.player == null ? C.TIME_UNSET : PlayerForegroundService.player.getDuration();
        return duration == C.TIME_UNSET || duration == 0 ? 0
                : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }

    /**
     * if one of the following page, return true. mainly for login/ signup page
     */
    public boolean needNoLoginChecking() {

        // These screens skip the login redirect in both onCreate and onResume.
        return ((this instanceof LoginSignupActivity) ||
                (this instanceof LogoutActivity) ||
                (this instanceof ForgottenPasswordActivity) ||
                (this instanceof MainActivity));
    }

    /**
     * The close animation applies to every finish, including login redirects.
     * refreshCurrentActivity then overrides it with no animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is null when onCreate redirected to login. Removing the callback stops the
        // once-a-second loop from holding this activity after it is destroyed.
        if (floating_actionbar_handler != null) {
            floating_actionbar_handler.removeCallbacks(floating_actionbar_runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // validateVariables runs before the floating bar and login checks.
        ComeAPP.getInstance().validateVariables();

        // Player, login/signup and menu-style screens get no floating bar. Every other subclass
        // attaches it on its first resume.
        if ((!(this instanceof PlayerActivity)) &&
                (!(this instanceof LoginSignupActivity)) &&
                (!(this instanceof AddSongToPlaylistMenuActivity)) &&
                (!(this instanceof MyMusicMenuActivity)) &&
                (!(this instanceof SearchResultSongMenuActivity)) &&
                (!(this instanceof ShareToMenuActivity))) {
            initFloatingActionBar();
        }

        // The login check is repeated on every resume, so a screen returned to after logging out
        // is redirected.
        if (!needNoLoginChecking()) {
            if (!ComeAPP.checkIsLogin()) {
                ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
                finish();
            }
        }
    }

    /**
     * Hides the keyboard only when some view has focus, since the focused view supplies the window
     * token.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Restart the current activity, passing the given extras
     */
    public void refreshCurrentActivity(Map<String, String> params) {
        // Finishes and restarts the same intent. The second argument of
        // overridePendingTransition(0, 0) replaces the close animation set by finish().
        finish();
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        // Params are put after is_refresh, so a params entry with key "is_refresh" overwrites it.
        // A null map adds only is_refresh.
        intent.putExtra("is_refresh", "true");
        if (params != null) {
            Iterator<String> itParams = params.keySet().iterator();
            while (itParams.hasNext()) {
                String key = itParams.next();
                intent.putExtra(key, params.get(key));
            }
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    // ==================================  check network is available start  ==================================
    private View no_network_view = null;

    /**
     * Inflated once and reused. It is added below the action bar height only when it has no
     * parent, and it is removed once the network is back. It needs root_layout, which is set only
     * when the login check passed.
     */
    protected void displayNoNetworkView() {
        if (!CommonUtils.getInstance().isNetworkOnline()) {
            if (no_network_view == null) {
                no_network_view = mActivity.getLayoutInflater().inflate(R.layout.layout_no_network_available, null, false);
                UIUtils.getInstance().setViewBackgroundByTheme(no_network_view);
            }
            if (no_network_view.getParent() == null) {
                FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fllp.setMargins(0, (int) getResources().getDimension(R.dimen.actionbar_height), 0, 0);
                no_network_view.setLayoutParams(fllp);
                root_layout.addView(no_network_view);
            }
        } else {
            if (no_network_view != null && no_network_view.getParent() != null) {
                root_layout.removeView(no_network_view);
            }
        }
    }

    /**
     * Remove the no-network view if it is shown
     */
    protected void removeNoNetworkView() {
        // Safe to call repeatedly: it removes the view only when it was inflated and is currently
        // attached.
        if (no_network_view != null && no_network_view.getParent() != null) {
            root_layout.removeView(no_network_view);
        }
    }
    // ================================== check network is available end ==================================

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 12030 is handled, and only by logging. The first grant result decides
        // which message is logged, and other codes do nothing.
        switch (requestCode) {

            case 12030:
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "permission granted");

                } else {
                    Log.d(TAG, "permission denied");
                }
                return;
        }
    }
}
