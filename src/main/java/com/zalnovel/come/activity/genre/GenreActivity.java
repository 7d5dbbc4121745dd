/*
 * Shows one music genre: its name, cover picture with a blurred copy as background, and a list of
 * its songs that can be played in order or shuffled. The genre id comes from the launching Intent,
 * and every resume sends two independent requests, one for the genre record and one for its songs.
 * Each response handler stores parsed data in a field and then rebuilds its part of the screen, so
 * the name/cover and the song rows are filled in whichever order the answers arrive. Song rows are
 * built by hand into a LinearLayout, and each row click hands the collected songList to
 * SongPlayerManager before opening the player.
 */
package com.zalnovel.come.activity.genre;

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
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONGenre;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.GenreRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GenreActivity extends BasicActivity {
    private final String TAG = GenreActivity.class.getSimpleName();
    /**
     * Stays 0 when the Intent carries no "genre_id" extra, and that 0 is then sent with both
     * requests.
     */
    private long genre_id;

    private TextView genre_name;

    private View shuffle_play_wrapper;
    private View genre_data_wrapper;
    private LinearLayout genre_song_list_wrapper;

    private ImageView genre_cover_pic;
    private ImageView genre_cover_pic_bg;
    private JSONGenre genreData;

    /**
     * Raw song entries from the last successful songs response; rows are rebuilt from this list.
     */
    private List<JSONArtistMappingData> mappingDataList = null;
    /**
     * Songs behind the built rows, in row order; it is the playlist handed to the player and is
     * replaced by the player manager's returned list on each play.
     */
    private List<JSONSong> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout fails to inflate the activity closes and returns, so init never looks up
        // views that do not exist.
        try {
            setContentView(R.layout.activity_genre);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }

        init();
    }

    /**
     * initActionbar must run before any response arrives because it assigns genre_name, which
     * refreshGenreData writes to.
     */
    private void init() {
        getIntentData();
        initActionbar();
        initContent();
    }

    private void getIntentData() {
        Intent it = getIntent();
        if (it.hasExtra("genre_id")) {
            genre_id = it.getLongExtra("genre_id", 0L);
        }
    }

    private void initContent() {
        mappingDataList = new ArrayList<>();
        songList = new ArrayList<>();

        genre_data_wrapper = findViewById(R.id.genre_data_wrapper);

        shuffle_play_wrapper = findViewById(R.id.shuffle_play_wrapper);
        genre_song_list_wrapper = (LinearLayout) findViewById(R.id.genre_song_list_wrapper);

        genre_cover_pic = (ImageView) findViewById(R.id.genre_cover_pic);
        genre_cover_pic_bg = (ImageView) findViewById(R.id.genre_cover_pic_bg);

        // Hidden until at least one song entry exists; refreshGenreSongList makes it visible.
        shuffle_play_wrapper.setVisibility(View.GONE);

        displayNoNetworkView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests go out on every resume, so returning to the screen reloads the genre and
        // rebuilds all rows.
        sendRequest();
    }

    private void sendRequest() {
        sendGetGenreDataRequest();
        sendListGenreSongsRequest();
    }

    private void sendListGenreSongsRequest() {
        // Page 1 with a limit of 1000 fetches the genre's songs in one call; there is no further
        // paging here.
        GenreRequest.getInstance().listGenreSongs(mActivity, genre_id, 1, 1000, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONArray search_results = r.dataObject().optJSONArray("genre_songs");
                    if (search_results != null) {
                        // Cleared only when a "genre_songs" array arrives; an unsuccessful result
                        // keeps the previous entries, which refreshGenreSongList then rebuilds
                        // unchanged.
                        mappingDataList.clear();
                        for (int i = 0; i < search_results.length(); i++) {
                            JSONObject item = search_results.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }

                            JSONArtistMappingData searchTag = JSONArtistMappingData.parse(item);
                            mappingDataList.add(searchTag);
                        }
                    }
                }

                // Called after every successful HTTP response, whether or not the API result
                // reported success.
                refreshGenreSongList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                // On failure nothing is rebuilt, so rows from an earlier load stay on screen.
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    /**
     * Discards all existing rows and rebuilds one row per entry that has song data, wiring each
     * row's play and menu clicks and its downloaded and favourite markers.
     */
    private void refreshGenreSongList() {
        genre_song_list_wrapper.removeAllViews();
        songList = new ArrayList<>();

        // With no entries the method returns before touching the shuffle button, so its visibility
        // stays as it was.
        if (mappingDataList == null || mappingDataList.size() == 0) {
            return;
        }

        shuffle_play_wrapper.setVisibility(View.VISIBLE);

        // Counts only rows actually built, since entries without song data are skipped.
        int position = 0;
        for (JSONArtistMappingData mappingData : mappingDataList) {
            final JSONSong song_data = mappingData.song_data();
            if (song_data == null) {
                continue;
            }
            songList.add(song_data);

            // Inflated without a parent, so the row's layout params are set explicitly to fill the
            // width.
            View view = mActivity.getLayoutInflater().inflate(R.layout.layout_albumt_page_list_song_item, null);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lllp);

            TextView song_name = (TextView) view.findViewById(R.id.song_name);
            TextView artist_name = (TextView) view.findViewById(R.id.artist_name);
            View function_btn = view.findViewById(R.id.function_btn_wrapper);
            View empty_wrapper_for_floating_actionbar = view.findViewById(R.id.empty_wrapper_for_floating_actionbar);


            if (song_data != null) {
                song_name.setText(song_data.title());

                JSONArtist artist_data = song_data.artist_data();
                if (artist_data != null) {
                    artist_name.setText(artist_data.artist_name());
                }

                // The menu button opens the song menu marked as coming from a genre page, passing
                // the song's ids and data.
                function_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity,
                                song_data.song_id(), song_data.artist_id(), song_data.album_id(), song_data.song_document_id(),
                                SearchResultSongMenuActivity.from_type_genre, null, song_data);
                    }
                });
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playing in order: the manager's returned list replaces songList, then the
                    // playlist is started at the tapped song's id, so a tap on the third row
                    // starts from that song.
                    songList = SongPlayerManager.getInstance().sequencePlay(genreData != null ? genreData.genre_name() : "", songList);
                    SongPlayerManager.getInstance().initSongPlayerPlaylist(song_data.song_id(), songList);
                    ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, song_data.song_id(),
                            song_data.song_document_id());
                }
            });

            genre_song_list_wrapper.addView(view);

            // The spacer shows on the row whose count equals the last index of mappingDataList;
            // with three entries all holding songs, the third row (position 2) gets it.
            if (position == mappingDataList.size() - 1) {
                empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
            } else {
                empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
            }
            position++;

            // A song counts as downloaded when FileUtils returns a file path for its id given as a
            // string.
            boolean is_downloaded = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id())) != null;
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

        // Set once per rebuild, so it always uses the songList of the latest rebuild; the size
        // check makes a tap with no songs do nothing.
        shuffle_play_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songList.size() > 0) {
                    songList = SongPlayerManager.getInstance().shufflePlay(genreData != null ? genreData.genre_name() : "", songList);
                    // The manager's shuffled list is played from its first element.
                    JSONSong toPlaySong = songList.get(0);

                    SongPlayerManager.getInstance().initSongPlayerPlaylist(toPlaySong.song_id(), songList);
                    ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, toPlaySong.song_id(),
                            toPlaySong.song_document_id());
                }
            }
        });
    }

    private void sendGetGenreDataRequest() {
        // Loads the genre record (name and cover picture id) into genreData.
        GenreRequest.getInstance().getGenreData(mActivity, genre_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONObject data = r.dataObject();
                    if (data != null) {
                        genreData = JSONGenre.parse(data);
                    }
                }

                // Called even when the result was unsuccessful; refreshGenreData does nothing
                // while genreData is still null.
                refreshGenreData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    /**
     * Sets the title and shows the cover, then on newer devices loads the same cover again as a
     * bitmap to draw a blurred copy behind it.
     */
    private void refreshGenreData() {
        if (genreData != null) {
            genre_name.setText(genreData.genre_name());

            ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadGenreCoverUrl(genreData.genre_cover_pic_id()), genre_cover_pic);
            // RenderScript blur for the background needs API 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // A second load of the same URL through a listener is needed because the blur
                // works on the decoded bitmap rather than on the ImageView.
                ImageLoader.getInstance().loadImage(DocumentRequest.getInstance().downloadGenreCoverUrl(genreData.genre_cover_pic_id()), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The cached file for the cover URL is looked up in the loader's disk
                        // cache and passed with the bitmap to the blur, at radius 15.
                        File bmp_file = DiskCacheUtils.findInCache(DocumentRequest.getInstance().downloadGenreCoverUrl(genreData.genre_cover_pic_id()), ImageLoader.getInstance().getDiskCache());
                        genre_cover_pic_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, bitmap, 15, bmp_file));

                        // The blurred background is stretched to fill its RelativeLayout parent
                        // once the image is in place.
                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        genre_cover_pic_bg.setLayoutParams(rllp);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    private void initActionbar() {
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        genre_name = (TextView) findViewById(R.id.genre_name);

        View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
        // INVISIBLE rather than GONE, so the unused right button keeps its space in the action
        // bar.
        rightButtonWrapper.setVisibility(View.INVISIBLE);
    }

}
