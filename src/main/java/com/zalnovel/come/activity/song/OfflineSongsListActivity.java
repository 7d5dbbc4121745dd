/*
 * Lists songs stored on the device, then asks the server for fresh song details and merges them
 * into the shown items. refreshList is the one reload path: it runs at start, on pull-to-refresh,
 * after the user clears all downloads, and when a child screen returns result code 12020. Each
 * reload rebuilds the list from FileUtils, redraws it, and requests data for every listed song id.
 * For each song returned, matching items get the JSON, SongDao stores it in SQLite, and a
 * FileDownloadTask writes it back. The adapter calls back through ArtistPageListCallback to open a
 * song menu, an album, the player or a video.
 */
package com.zalnovel.come.activity.song;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.OfflineSongsPageListAdapter;
import com.zalnovel.come.activity.listener.ArtistPageListCallback;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.FileDownloadTask;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.SongRequest;
import com.zalnovel.come.sqlite.dao.SongDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineSongsListActivity extends BasicActivity implements ArtistPageListCallback {

    private static final String TAG = OfflineSongsListActivity.class.getSimpleName();
    // content
    private LoadMoreListView list;
    private TextView no_result_msg;
    private SwipeRefreshLayout swipeContainer;

    // data variable
    private List<JSONArtistMappingData> artistMappingDataList = null;
    /**
     * Built over artistMappingDataList itself, so the list must be changed in place and never
     * replaced by a new instance.
     */
    private OfflineSongsPageListAdapter adapter;
    /**
     * Created in initContent before the first refreshList, because the server response handler
     * writes through it.
     */
    private SongDao songDao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_offline_songs);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }

        init();
    }

    private void init() {
        initActionBar();
        initContent();
    }

    private void initContent() {
        songDao = new SongDao(mActivity);
        artistMappingDataList = new ArrayList<>();

        list = (LoadMoreListView) findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        no_result_msg = (TextView) findViewById(R.id.no_result_msg);

        // Every item comes from local storage in one load, so the load-more footer is turned off.
        list.setMoreAvailable(false);

        adapter = new OfflineSongsPageListAdapter(mActivity, artistMappingDataList);
        adapter.setArtistPageListCallback(this);
        list.setAdapter(adapter);
        // All four refresh colours are transparent, so the pull gesture works without a coloured
        // spinner.
        swipeContainer.setColorScheme(R.color.transparent, R.color.transparent,
                R.color.transparent, R.color.transparent);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        refreshList();
    }

    private void refreshList() {
        // Clear and addAll keep the same list object that the adapter holds; notifyDataSetChanged
        // then redraws from it.
        artistMappingDataList.clear();
        artistMappingDataList.addAll(FileUtils.getInstance().getDownloadedSongWithData());
        adapter.notifyDataSetChanged();
        // The spinner stops as soon as the local list is shown; the server request below runs
        // without a progress indicator.
        swipeContainer.setRefreshing(false);
        checkAndRequestSongData();
    }

    private void checkAndRequestSongData(){
        // Ids are gathered in list order, one per item, so a song id appears as many times as it
        // is listed.
        List<Long> request_song_ids = new ArrayList<>();
        for (JSONArtistMappingData item : artistMappingDataList){
            request_song_ids.add(item.song_id());
        }
        SongRequest.getInstance().listSongData(mActivity, request_song_ids, new RSJsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                // If parsing fails, success is false, or there is no data array, the items keep
                // only their local data; the adapter is still notified at the end.
                JSONApiResult apiResult = JSONApiResult.parse(response);
                if (apiResult != null && apiResult.success()) {
                    JSONArray data = apiResult.dataArray();
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = null;
                            try {
                                obj = data.optJSONObject(i);
                                if (obj != null) {
                                    JSONSong song_data = JSONSong.parse(obj);
                                    if (song_data != null){
                                        // Each item whose song_id matches gets the data. If two
                                        // items share song id 42, both are updated and the DB
                                        // write and file task each run twice.
                                        for (JSONArtistMappingData item : artistMappingDataList){
                                            if (item.song_id() == song_data.song_id()){
                                                // The raw JSON object is stored on the item under
                                                // the key song_data.
                                                item.put("song_data", obj);
                                                // store the song data in local sqlite.
                                                songDao.insertOrUpdate(song_data);
                                                // update downloaded song data
                                                new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG_DATA).execute(song_data.toString(),String.valueOf(item.song_id()));
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one returned object is logged and the loop moves on
                                // to the next object.
                                Log.e(TAG, "", e);
                            }
                        }
                    }
                }
                // Runs on every successful HTTP response, even when nothing matched, so the list
                // always redraws after the request.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                // A failure only goes to the base handler; the list keeps showing its local data.
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    private void initActionBar() {
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right button asks for confirmation first; only the okay button clears the downloads.
        View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
        rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has an empty title; the first listener is for okay and the second for
                // cancel.
                ActivityUIUtils.showDialog(mActivity, "", getString(R.string.clear_all_offline_song_alert_msg), R.string.okay, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearOfflineSongs();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code triggers a reload; any other result from a child screen leaves the
        // list as it is.
        if (resultCode == 12020) {
            refreshList();
        }
    }

    private void clearOfflineSongs() {
        // After the folder is cleared, refreshList reloads from FileUtils, so the list shows
        // whatever remains in the folder.
        FileUtils.getInstance().clearDownloadSongFolderData();
        ActivityUIUtils.showToastMessage(mActivity, R.string.clear_all_offline_song_success);
        refreshList();
    }

    @Override
    public void toOpenArtistSongMenu(long song_id, long artist_id, long album_id, long song_document_id, JSONSong song_data) {
        // The null argument and from_type_offline tell the song menu screen that it was opened
        // from the offline list.
        ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity, song_id, artist_id, album_id, song_document_id, SearchResultSongMenuActivity.from_type_offline, null, song_data);
    }

    @Override
    public void toAlbumPage(long album_id) {
        ActivityTransitionManager.getInstance().goToAlbumActivity(mActivity, album_id);
    }

    /**
     * Left empty, so a song-page request from the adapter does nothing on this screen.
     */
    @Override
    public void toSongPage(long song_id) {

    }

    @Override
    public void toPlayerPage(long song_id, long song_document_id) {
        // Only items that carry song data join the playlist. With three items, one of them without
        // data, the playlist has two songs.
        List<JSONSong> songList = new ArrayList<>();
        for (JSONArtistMappingData item : artistMappingDataList) {
            if (item.song_data() != null) {
                songList.add(item.song_data());
            }
        }

        // The list returned by sequencePlay, not the one built above, is used as the playlist.
        songList = SongPlayerManager.getInstance().sequencePlay("", songList);

        // The playlist is set up before navigating, so the player screen opens with song_id inside
        // it.
        SongPlayerManager.getInstance().initSongPlayerPlaylist(song_id, songList);
        ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, song_id, song_document_id);
    }

    @Override
    public void toPlayYoutubeVideo(JSONSong song_data, String url) {
        ActivityTransitionManager.getInstance().goToPlayYoutube(mActivity, song_data, url);
    }
}
