/*
 * Shows an artist's profile image, a blurred backdrop, the name and a paged list under song, album
 * and video tabs, loading first from the local ArtistDao cache and then from the server. onCreate
 * reads artist_id, wires the action bar and views, and fills the header from the cached artist.
 * onResume then requests fresh artist data and refreshes the list for the selected tab. The tab,
 * page counter and in-flight flag are shared fields: a list request is skipped while another is
 * pending, answers for a tab no longer selected are dropped, and each page-1 answer chains
 * straight into a request for page 2. Results go back to the DAO and the adapter, and list rows
 * call back through ArtistPageListCallback to open menus, albums, the player or videos.
 */
package com.zalnovel.come.activity.artist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.ArtistPageListAdapter;
import com.zalnovel.come.activity.listener.ArtistPageListCallback;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.imageview.CircleImageView;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.ImageUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.ArtistRequest;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.sqlite.dao.ArtistDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

// artist profile

public class ArtistActivity extends BasicActivity implements
        ArtistPageListCallback {
    private final String TAG = ArtistActivity.class.getSimpleName();
    private CircleImageView profile_image;
    private ImageView profile_image_bg;
    private TextView artist_name;
    private JSONArtist artistData = null;

    /**
     * Maps each tab button to the type string it selects; both the tab click handler and the
     * initial selection iterate it.
     */
    private Map<Button, String> tab_buttons_type;
    /**
     * The selected tab type. Every list request and response handler branches on it, and answers
     * for any other type are ignored.
     */
    private String search_type;
    private ArtistPageListAdapter adapter;
    private LoadMoreListView list;
    /**
     * Page number sent with the next list request. The load-more listener sets it to the list's
     * page plus one.
     */
    private int currentPage = 1;
    /**
     * Page size sent with each list request; resetRequestParams puts it back to 20.
     */
    private int limit = 20;
    /**
     * True while a list request is pending. A send is skipped while it is set, and an answer for
     * the current tab clears it.
     */
    private boolean isGetting = false;
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<JSONArtistMappingData> artistMappingDataList = null;
    private long artist_id;
    /**
     * Tab type values, also passed to the adapter by notifyAdapter.
     */
    public final static String type_song = "song";
    public final static String type_album = "album";
    public final static String type_video = "video";
    private ArtistDao artistDao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_artist);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }
        init();
    }

    /**
     * getIntentData runs first so artist_id is set before initContent reads the cache for it.
     */
    private void init() {
        artistDao = new ArtistDao(mActivity);
        getIntentData();
        initActionbar();
        initContent();
    }

    private void getIntentData() {
        Intent it = getIntent();

        // Without the extra, artist_id keeps its default of 0 and is still used for the DAO lookup
        // and every request.
        if (it.hasExtra("artist_id")) {
            artist_id = it.getLongExtra("artist_id", 0);
        }
    }

    private void initContent() {
        artistMappingDataList = new ArrayList<>();
        search_type = type_song;
        profile_image_bg = (ImageView) findViewById(R.id.profile_image_bg);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        list = (LoadMoreListView) findViewById(R.id.list);
        // Load-more stays off until the first page-1 answer switches it on.
        list.setMoreAvailable(false);
        adapter = new ArtistPageListAdapter(mActivity, artistMappingDataList);
        adapter.setSearch_type(search_type);
        adapter.setArtistPageListCallback(this);
        list.setAdapter(adapter);
        list.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // With the list on page 1, for example, the next request asks for page 2.
                currentPage = page + 1;
                loadMore();
            }
        });
        tab_buttons_type = new HashMap<>();
        tab_buttons_type.put((Button) findViewById(R.id.artist_tab_song), type_song);
        tab_buttons_type.put((Button) findViewById(R.id.artist_tab_album), type_album);
        tab_buttons_type.put((Button) findViewById(R.id.artist_tab_video), type_video);
        View.OnClickListener tab_button_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already selected does nothing. Otherwise only the
                // clicked button ends up selected, the type switches, and the list is rebuilt for
                // it.
                if (!v.isSelected()) {
                    for (Button btn : tab_buttons_type.keySet()) {
                        if (btn == v) {
                            btn.setSelected(true);
                            search_type = tab_buttons_type.get(btn);
                        } else {
                            btn.setSelected(false);
                        }
                    }
                    refreshList();
                }
            }
        };
        // Only the song button starts selected, matching the search_type set above.
        for (Button btn : tab_buttons_type.keySet()) {
            btn.setOnClickListener(tab_button_click);
            if (tab_buttons_type.get(btn).equals(type_song)) {
                btn.setSelected(true);
            }
        }
        // Cached artist from the local database. On a miss the no-network view is shown, and
        // refreshArtistData does nothing until the server answers.
        artistData = artistDao.getArtist(artist_id);
        if (artistData == null) {
            displayNoNetworkView();
        }
        refreshArtistData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so each return to the screen
        // refetches the artist data and page 1 of the current tab.
        sendRequest();
    }

    private void loadMore() {
        sendListArtistDataRequest(true);
    }

    private void refreshList() {
        // Clearing isGetting lets the page-1 request below go out even while a request for the
        // previous tab is pending; that older answer is later dropped by its tab check.
        resetRequestParams();
        // The list is filled at once from the artist's embedded songs, albums or videos, so the
        // tab shows content before the network answers. An unknown type falls back to songs.
        if (artistData != null) {
            artistMappingDataList.clear();
            if (type_song.equals(search_type)) {
                artistMappingDataList.addAll(artistData.artist_songs());
            } else if (type_album.equals(search_type)) {
                artistMappingDataList.addAll(artistData.artist_albums());
            } else if (type_video.equals(search_type)) {
                artistMappingDataList.addAll(artistData.artist_videos());
            } else {// default. song.
                artistMappingDataList.addAll(artistData.artist_songs());
            }
            notifyAdapter();
        }
        sendListArtistDataRequest(false);
    }

    private void resetRequestParams() {
        isGetting = false;
        limit = 20;
        currentPage = 1;
    }

    /**
     * Dispatches to the request for the selected tab. isMore says whether the answer appends a
     * further page or replaces the list with page 1.
     */
    private void sendListArtistDataRequest(final boolean isMore) {
        if (type_song.equals(search_type)) {
            sendListArtistSongsRequest(isMore);
        } else if (type_album.equals(search_type)) {
            sendListArtistAlbumsRequest(isMore);
        } else if (type_video.equals(search_type)) {
            sendListArtistVideosRequest(isMore);
        } else {// default. song.
            sendListArtistSongsRequest(isMore);
        }
    }

    private void sendListArtistSongsRequest(final boolean isMore) {
        // While another list request is pending this call does nothing, so a load-more arriving
        // then is dropped, not queued.
        if (!isGetting) {
            isGetting = true;
            ArtistRequest.getInstance().listArtistSongs(mActivity, artist_id,
                    currentPage, limit, new RSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // an answer for a tab that is no longer shown
                            if (!type_song.equals(search_type)) {
                                return;
                            }
                            // isGetting is cleared only after the tab check. A stale answer leaves
                            // it set until refreshList resets it.
                            isGetting = false;
                            Log.d(TAG, response.toString());
                            JSONApiResult r = JSONApiResult.parse(response);
                            if (r != null && r.success()) {
                                // The page's items come from the "artist_songs" array in the data
                                // object. A missing array leaves the list as it was.
                                JSONArray search_results = r.dataObject()
                                        .optJSONArray("artist_songs");
                                if (search_results != null) {
                                    // A page-1 answer replaces the list, including the items
                                    // copied from artistData in refreshList, while a later page
                                    // appends to it.
                                    if (!isMore) {
                                        artistMappingDataList.clear();
                                    }
                                    for (int i = 0; i < search_results.length(); i++) {
                                        JSONObject item = search_results
                                                .optJSONObject(i);
                                        if (item != null) {
                                            JSONArtistMappingData searchTag = JSONArtistMappingData
                                                    .parse(item);
                                            artistMappingDataList.add(searchTag);
                                        }
                                    }
                                    // An empty page turns load-more off.
                                    if (search_results.length() <= 0) {
                                        list.setMoreAvailable(false);
                                    }
                                }
                                // For a page-1 answer, the list page is reset to 1 and load-more
                                // is switched back on. currentPage then becomes 2 and loadMore
                                // fetches it at once, which works because isGetting was cleared
                                // above. The list's load-more listener requests each page after
                                // that until an empty page or a failure switches it off.
                                if (isMore) {
                                    list.finishLoading();
                                } else {
                                    list.setCurrentPage(1);
                                    list.setMoreAvailable(true);
                                    currentPage = list.getCurrentPage() + 1;
                                    loadMore();
                                }
                            } else {
                                // An unsuccessful or unparsable result keeps load-more on, while a
                                // transport failure in onFailure turns it off.
                                list.setMoreAvailable(true);
                            }
                            // The whole accumulated list, not only this page, is stored for the
                            // artist. This also runs when the result was unsuccessful.
                            artistDao.updateArtistSongs(artist_id, artistMappingDataList);
                            notifyAdapter();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, JSONObject response) {
                            super.onFailure(statusCode, headers, error, response);
                            if (!type_song.equals(search_type)) {
                                return;
                            }
                            isGetting = false;
                            list.setMoreAvailable(false);
                        }
                    });
        }
    }

    /**
     * Same flow as the song request, for the album tab: items come from "artist_albums" and are
     * stored with updateArtistAlbums.
     */
    private void sendListArtistAlbumsRequest(final boolean isMore) {
        if (!isGetting) {
            isGetting = true;
            ArtistRequest.getInstance().listArtistAlbums(mActivity, artist_id,
                    currentPage, limit, new RSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // an answer for a tab that is no longer shown
                            if (!type_album.equals(search_type)) {
                                return;
                            }
                            isGetting = false;
                            Log.d(TAG, response.toString());
                            JSONApiResult r = JSONApiResult.parse(response);
                            if (r != null && r.success()) {
                                JSONArray search_results = r.dataObject()
                                        .optJSONArray("artist_albums");
                                if (search_results != null) {
                                    if (!isMore) {
                                        artistMappingDataList.clear();
                                    }
                                    for (int i = 0; i < search_results.length(); i++) {
                                        JSONObject item = search_results
                                                .optJSONObject(i);
                                        if (item != null) {
                                            JSONArtistMappingData searchTag = JSONArtistMappingData
                                                    .parse(item);
                                            artistMappingDataList.add(searchTag);
                                        }
                                    }
                                    if (search_results.length() <= 0) {
                                        list.setMoreAvailable(false);
                                    }
                                }
                                if (isMore) {
                                    list.finishLoading();
                                } else {
                                    list.setCurrentPage(1);
                                    list.setMoreAvailable(true);
                                    currentPage = list.getCurrentPage() + 1;
                                    loadMore();
                                }
                            } else {
                                list.setMoreAvailable(true);
                            }
                            artistDao.updateArtistAlbums(artist_id, artistMappingDataList);
                            notifyAdapter();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, JSONObject response) {
                            super.onFailure(statusCode, headers, error, response);
                            if (!type_album.equals(search_type)) {
                                return;
                            }
                            isGetting = false;
                            list.setMoreAvailable(false);
                        }
                    });
        }
    }

    /**
     * Same flow for the video tab: items are read from the response's "artist_songs" array and
     * stored with updateArtistVideos.
     */
    private void sendListArtistVideosRequest(final boolean isMore) {
        if (!isGetting) {
            isGetting = true;
            ArtistRequest.getInstance().listArtistVideos(mActivity, artist_id,
                    currentPage, limit, new RSJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // an answer for a tab that is no longer shown
                            if (!type_video.equals(search_type)) {
                                return;
                            }
                            isGetting = false;
                            Log.d(TAG, response.toString());
                            JSONApiResult r = JSONApiResult.parse(response);
                            if (r != null && r.success()) {
                                JSONArray search_results = r.dataObject()
                                        .optJSONArray("artist_songs");
                                if (search_results != null) {
                                    if (!isMore) {
                                        artistMappingDataList.clear();
                                    }
                                    for (int i = 0; i < search_results.length(); i++) {
                                        JSONObject item = search_results
                                                .optJSONObject(i);
                                        if (item != null) {
                                            JSONArtistMappingData searchTag = JSONArtistMappingData
                                                    .parse(item);
                                            artistMappingDataList.add(searchTag);
                                        }
                                    }
                                    if (search_results.length() <= 0) {
                                        list.setMoreAvailable(false);
                                    }
                                }
                                if (isMore) {
                                    list.finishLoading();
                                } else {
                                    list.setCurrentPage(1);
                                    list.setMoreAvailable(true);
                                    currentPage = list.getCurrentPage() + 1;
                                    loadMore();
                                }
                            } else {
                                list.setMoreAvailable(true);
                            }
                            artistDao.updateArtistVideos(artist_id, artistMappingDataList);
                            notifyAdapter();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable error, JSONObject response) {
                            super.onFailure(statusCode, headers, error, response);
                            if (!type_video.equals(search_type)) {
                                return;
                            }
                            isGetting = false;
                            list.setMoreAvailable(false);
                        }
                    });
        }
    }

    /**
     * The adapter's type is set together with the data, so rows are drawn for the tab whose items
     * the list now holds.
     */
    private void notifyAdapter() {
        adapter.setSearch_type(search_type);
        adapter.notifyDataSetChanged();
    }

    private void sendRequest() {
        sendGetArtistDataRequest();
        refreshList();
    }

    /**
     * isGetting does not gate this request, so it runs alongside the list request from
     * refreshList. A successful result replaces artistData and is saved to the DAO.
     * refreshArtistData runs after any HTTP success and redraws from whatever artistData now
     * holds, while a failure leaves the cached data on screen.
     */
    private void sendGetArtistDataRequest() {
        ArtistRequest.getInstance().getArtistData(mActivity, artist_id,
                new RSJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d(TAG, response.toString());
                        JSONApiResult r = JSONApiResult.parse(response);
                        if (r != null && r.success()) {
                            JSONObject data = r.dataObject();
                            if (data != null) {
                                artistData = JSONArtist.parse(data);
                                artistDao.insertOrUpdate(artistData);
                            }
                        }
                        refreshArtistData();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject response) {
                        super.onFailure(statusCode, headers, error, response);
                    }
                });
    }

    /**
     * Does nothing while artistData is null.
     */
    private void refreshArtistData() {
        if (artistData != null) {
            // The same profile URL feeds the round image and, on API 17 and newer, a second load
            // whose bitmap is blurred into the backdrop. On older versions the backdrop is left
            // unset.
            ImageLoader.getInstance().displayImage(
                    DocumentRequest.getInstance().downloadArtistProfileUrl(
                            artistData.artist_profile_pic_id()), profile_image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ImageLoader.getInstance().loadImage(
                        DocumentRequest.getInstance().downloadArtistProfileUrl(
                                artistData.artist_profile_pic_id()),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view,
                                                        FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view,
                                                          Bitmap bitmap) {
                                // cached file of the artist profile image
                                File bmp_file = DiskCacheUtils
                                        .findInCache(
                                                DocumentRequest
                                                        .getInstance()
                                                        .downloadArtistProfileUrl(
                                                                ArtistActivity.this.artistData
                                                                        .artist_profile_pic_id()),
                                                ImageLoader.getInstance()
                                                        .getDiskCache());
                                // The loaded bitmap is blurred and shown behind the round profile
                                // image. The cached file found above is handed to the blur helper
                                // along with it.
                                profile_image_bg
                                        .setImageBitmap(ImageUtils
                                                .blurRenderScript(
                                                        mActivity,
                                                        bitmap,
                                                        15,
                                                        bmp_file)); // radius
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
            }
            artist_name.setText(artistData.artist_name());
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
        View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
        rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the about page once artist data exists, from the cache or the server;
                // until then it shows a toast.
                if (artistData != null) {
                    ActivityTransitionManager.getInstance()
                            .goToArtistAboutActivity(mActivity, artistData);
                } else {
                    ActivityUIUtils
                            .showToastMessage(
                                    mActivity,
                                    getString(R.string.artist_data_not_exist));
                }
            }
        });

        // Bound here, during init, because refreshArtistData is first called from initContent,
        // which runs after this and writes the name into this view.
        artist_name = (TextView) findViewById(R.id.artist_name);
    }

    @Override
    public void toOpenArtistSongMenu(long song_id, long artist_id,
                                     long album_id, long song_document_id, JSONSong song_data) {
        // Opens the song menu with the artist page as its origin, passing the row's ids and song
        // data through.
        ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity,
                song_id, artist_id, album_id, song_document_id, SearchResultSongMenuActivity.from_type_artist, null, song_data);
    }

    @Override
    public void toAlbumPage(long album_id) {
        ActivityTransitionManager.getInstance().goToAlbumActivity(mActivity, album_id);
    }

    @Override
    public void toSongPage(long song_id) {

    }

    @Override
    public void toPlayerPage(long song_id, long song_document_id) {
        // The playlist is built from the rows of the current tab, skipping rows that carry no song
        // data.
        List<JSONSong> songList = new ArrayList<JSONSong>();
        for (JSONArtistMappingData item : artistMappingDataList) {
            if (item.song_data() != null) {
                songList.add(item.song_data());
            }
        }
        // sequencePlay gets the artist name, or an empty string when no artist data is loaded. The
        // list it returns is what initSongPlayerPlaylist starts playing from song_id.
        songList = SongPlayerManager.getInstance().sequencePlay(
                artistData != null ? artistData.artist_name() : "", songList);
        SongPlayerManager.getInstance().initSongPlayerPlaylist(song_id, songList);

        ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity,
                song_id, song_document_id);
    }

    @Override
    public void toPlayYoutubeVideo(JSONSong song_data, String url) {
        // The row's song data and URL are passed to the video screen unchanged.
        ActivityTransitionManager.getInstance().goToPlayYoutube(mActivity, song_data, url);
    }
}
