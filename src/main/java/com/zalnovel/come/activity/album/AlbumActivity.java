/*
 * Shows one album's header, song rows and actions, drawing first from the local database and then
 * refreshing from the server. The album id from the launching intent keys every database lookup
 * and request: the stored album fills the screen at create time, and each resume sends three
 * independent requests for album data, the song list and the favourite state. Each successful
 * response updates only its own part of the screen. Song rows are rebuilt from mappingDataList
 * into songList, which the play, shuffle and download-all actions then use. Download-all starts
 * two tasks per song not yet on disk, and audio completions are counted through downloadSuccess to
 * decide when the batch is over.
 */
package com.zalnovel.come.activity.album;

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
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONArtistMappingData;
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
import com.zalnovel.come.server.request.AlbumRequest;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.sqlite.dao.AlbumDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FileDownloadTaskCallback so that every download task started from the album download
 * button reports back through downloadSuccess.
 */
public class AlbumActivity extends BasicActivity implements FileDownloadTaskCallback {

    private final String TAG = AlbumActivity.class.getSimpleName();

    /**
     * Stays 0 when the intent has no "album_id" extra, and is passed unchanged to the DAO and to
     * every request.
     */
    private long album_id;

    /**
     * Song mappings for the album, each carrying optional song data. At create time it is replaced
     * by the stored album's list; the song list response clears it and refills it in place.
     */
    private List<JSONArtistMappingData> mappingDataList = null;
    /**
     * Only the songs that actually got a row, in row order. It is rebuilt on each list redraw and
     * replaced by the reordered list that SongPlayerManager returns when playback starts.
     */
    private List<JSONSong> songList;

    private AlbumDao albumDao = null;

    private JSONAlbum albumData;
    private View artist_wrapper;
    private TextView artist_name;
    private TextView album_name;

    private View album_data_wrapper;
    private View shuffle_play_wrapper;
    private LinearLayout album_song_list_wrapper;
    /**
     * Keeps the download button from starting a second batch. It is set when a batch begins and
     * cleared in downloadSuccess once the count reaches the list size.
     */
    private boolean album_song_is_downloading = false;

    private ImageView album_cover_pic;
    private ImageView album_cover_pic_bg;
    private Button fav_album_btn;
    private Button download_album_btn;

    /**
     * Number of listed songs that have a local audio file. checkAlbumSongDownloaded resets and
     * recounts it, and each audio-type download success adds one.
     */
    private int downloaded_song_count = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated the activity closes at once, so init never runs against
        // views that do not exist.
        try {
            setContentView(R.layout.activity_album);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }
        init();
    }

    /**
     * The order matters: initActionbar assigns album_name, which refreshAlbumData inside
     * initContent writes to, so the action bar must be set up first.
     */
    private void init() {
        getIntentData();
        initActionbar();
        initContent();
    }

    private void getIntentData() {
        Intent it = getIntent();
        if (it.hasExtra("album_id")) {
            // Falls back to 0L if the extra exists but holds no long.
            album_id = it.getLongExtra("album_id", 0L);
        }
    }

    /**
     * Binds views and wires the favourite and download buttons, then draws whatever the database
     * holds for this album. Server data arrives afterwards through onResume.
     */
    private void initContent() {
        albumDao = new AlbumDao(mActivity);
        mappingDataList = new ArrayList<JSONArtistMappingData>();
        songList = new ArrayList<JSONSong>();
        artist_wrapper = findViewById(R.id.artist_wrapper);
        album_data_wrapper = findViewById(R.id.album_data_wrapper);
        shuffle_play_wrapper = findViewById(R.id.shuffle_play_wrapper);
        album_song_list_wrapper = (LinearLayout) findViewById(R.id.album_song_list_wrapper);
        artist_name = (TextView) findViewById(R.id.artist_name);
        album_cover_pic = (ImageView) findViewById(R.id.album_cover_pic);
        album_cover_pic_bg = (ImageView) findViewById(R.id.album_cover_pic_bg);
        fav_album_btn = (Button) findViewById(R.id.fav_album_btn);
        download_album_btn = (Button) findViewById(R.id.download_album_btn);
        // Shuffle stays hidden until refreshAlbumSongList finds at least one mapping.
        shuffle_play_wrapper.setVisibility(View.GONE);
        fav_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserFavAlbumRequest();
            }
        });
        download_album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!album_song_is_downloading) {
                    // A selected button means checkAlbumSongDownloaded found a local file for
                    // every listed song, so there is nothing left to fetch.
                    if (download_album_btn.isSelected()) {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.song_is_already_downloaded));
                    } else {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.start_downloading));
                        album_song_is_downloading = true;
                        for (JSONSong song_data : songList) {
                            // 先下載歌詞
                            String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
                            // Songs whose audio path already resolves are skipped, so a partly
                            // downloaded album only fetches the rest. Each remaining song gets two
                            // tasks keyed by its id string: its JSON text as song data, and its
                            // audio from the document URL. Only the audio type raises the count in
                            // downloadSuccess.
                            if (song_url == null) {
                                // 下載類型：4 = 歌曲資料，1 = 歌曲音訊
                                new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG_DATA, AlbumActivity.this).execute(song_data.toString(), String.valueOf(song_data.song_id()));
                                new FileDownloadTask(mActivity, FileDownloadTask.DOWNLOAD_TYPE_SONG, AlbumActivity.this).execute(DocumentRequest.getInstance().downloadSongAudio(song_data.song_document_id()), String.valueOf(song_data.song_id()));
                            }
                        }
                    }
                }
            }
        });
        // 資料庫
        albumData = albumDao.getAlbum(album_id);
        // Does nothing when the DAO returned no stored album.
        refreshAlbumData();
        if (albumData != null) {
            mappingDataList = albumData.album_songs();
        } else {
            // With no stored copy the no-network view is shown; the list redraw below then finds
            // an empty mapping list and only clears the row container.
            displayNoNetworkView();
        }
        refreshAlbumSongList();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so database content is
        // shown first and then overwritten by server responses. Returning from the player or the
        // share menu syncs again.
        super.onResume();
        // 網路同步
        sendRequest();
    }

    // 加入最愛
    private void sendUserFavAlbumRequest() {
        // The same request both adds and removes the favourite. The reply's album_id says which
        // happened: 0 means it was removed. The button state is then re-read from the server with
        // the check request instead of being flipped locally.
        AlbumRequest.getInstance().userFavAlbum(mActivity, album_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    // optLong returns 0 when the field is absent, so a reply without album_id is
                    // reported as a removal.
                    long result = r.dataObject().optLong("album_id", 0L);
                    if (result == 0L) {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.cancel_fav_album_success));
                    } else {
                        ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.fav_album_success));
                    }
                    sendCheckUserFavAlbumRequest();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    /**
     * The three requests run asynchronously and can answer in any order; none depends on another's
     * result.
     */
    private void sendRequest() {
        // 網路同步
        sendGetAlbumDataRequest();
        sendListAlbumSongsRequest();
        sendCheckUserFavAlbumRequest();
    }

    // 檢查是否已加入最愛
    private void sendCheckUserFavAlbumRequest() {
        AlbumRequest.getInstance().userCheckFavAlbum(mActivity, album_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    // optBoolean gives false when the field is missing, so the button then shows
                    // as not favourited.
                    boolean isFaved = r.dataObject().optBoolean("is_faved");
                    fav_album_btn.setSelected(isFaved);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    private void sendListAlbumSongsRequest() {
        // Asks for page 1 with a page size of 1000, so the album's songs come back in one call.
        AlbumRequest.getInstance().listAlbumSongs(mActivity, album_id, 1, 1000, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                // Whatever the result, including a failed parse or an unsuccessful result, the
                // list is redrawn afterwards from the current mappingDataList.
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null) {
                    if (r.success()) {
                        // 解析data欄位的內容
                        JSONArray search_results = r.dataObject().optJSONArray("album_songs");
                        // update to database
                        albumDao.updateAlbumSongs(album_id, search_results);
                        if (search_results != null) {
                            if (mappingDataList == null) {
                                mappingDataList = new ArrayList<JSONArtistMappingData>();
                            }
                            // Cleared in place so each response replaces the list instead of
                            // appending to it on every resume.
                            mappingDataList.clear();
                            for (int i = 0; i < search_results.length(); i++) {
                                JSONObject item = search_results.optJSONObject(i);
                                // Array entries that are not JSON objects are skipped.
                                if (item != null) {
                                    JSONArtistMappingData searchTag = JSONArtistMappingData.parse(item);
                                    mappingDataList.add(searchTag);
                                }
                            }
                        }
                    }
                }
                // 更新專輯歌曲列表
                refreshAlbumSongList();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    /**
     * Rebuilds every row from scratch. songList is cleared only when there are mappings, so with
     * an empty mapping list the previous songList is kept. The method ends by recounting downloads
     * so the album button matches the new rows.
     */
    private void refreshAlbumSongList() {
        album_song_list_wrapper.removeAllViews();
        if (mappingDataList != null && mappingDataList.size() != 0) {
            shuffle_play_wrapper.setVisibility(View.VISIBLE);
            int position = 0;
            songList.clear();
            for (JSONArtistMappingData mappingData : mappingDataList) {
                final JSONSong song_data = mappingData.song_data();
                // Mappings without song data get no row and no songList entry, and do not advance
                // position.
                if (song_data == null) {
                    continue;
                }
                songList.add(song_data);
                // Inflated without a parent, so explicit LayoutParams are set next to make the row
                // fill the width.
                View view = mActivity.getLayoutInflater().inflate(R.layout.layout_albumt_page_list_song_item, null);
                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lllp);
                TextView song_name = (TextView) view.findViewById(R.id.song_name);
                TextView artist_name = (TextView) view.findViewById(R.id.artist_name);
                RelativeLayout function_btn = (RelativeLayout) view.findViewById(R.id.function_btn_wrapper);
                View empty_wrapper_for_floating_actionbar = view.findViewById(R.id.empty_wrapper_for_floating_actionbar);
                if (song_data != null) {
                    song_name.setText(song_data.title());
                    final JSONArtist artist_data = song_data.artist_data();
                    if (artist_data != null) {
                        artist_name.setText(artist_data.artist_name());
                    }
                    // Opens the per-song menu, passing the song's ids, the album origin type and
                    // the song object itself.
                    function_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 開啟歌曲選單
                            ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(
                                    mActivity,
                                    song_data.song_id() ,
                                    song_data.artist_id() ,
                                    song_data.album_id() ,
                                    song_data.song_document_id() ,
                                    SearchResultSongMenuActivity.from_type_album,
                                    null ,
                                    song_data
                            );
                        }
                    });
                }
                // song item點擊觸發動作
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 開始播放歌曲，依專輯順序播放
                        songList = SongPlayerManager.getInstance().sequencePlay(albumData != null ? albumData.album_name() : "" , songList);
                        // The playlist starts at the tapped song's id within the list that
                        // sequencePlay just returned, which also replaced songList. The album name
                        // is an empty string when no album data is loaded.
                        SongPlayerManager.getInstance().initSongPlayerPlaylist(song_data.song_id() , songList);
                        ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, song_data.song_id(), song_data.song_document_id());
                    }
                });
                // Only the row whose position equals the last mapping index shows the spacer for
                // the floating action bar. For example, with 5 mappings the row at position 4
                // shows it and positions 0 to 3 hide it.
                album_song_list_wrapper.addView(view);
                // 如果是最後一首歌的話
                if(position == mappingDataList.size() - 1){
                    empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
                }else{
                    empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
                }
                position++;
                // 是否已下載過
                boolean is_downloaded = false;
                // A non-null path from FileUtils counts as downloaded; the download button and
                // checkAlbumSongDownloaded use the same test.
                String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
                if (song_url != null) {
                    is_downloaded = true;
                }
                // 是否已加入最愛
                boolean is_fav = song_data.is_fav();
                // The download icon is selected and visible only for downloaded songs and hidden
                // for the rest.
                View download_icon = view.findViewById(R.id.download_song_btn);
                download_icon.setSelected(is_downloaded);
                if (is_downloaded) {
                    download_icon.setVisibility(View.VISIBLE);
                } else {
                    download_icon.setVisibility(View.GONE);
                }
                View added_icon = view.findViewById(R.id.added_icon);
                // The favourite flag comes from the song data in the mapping, not from the
                // album-level favourite check.
                added_icon.setSelected(is_fav);
                if (is_fav) {
                    added_icon.setVisibility(View.VISIBLE);
                } else {
                    added_icon.setVisibility(View.GONE);
                }
            }
            // 隨機播放事件
            shuffle_play_wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 開始播放歌曲，隨機順序播放
                    if (songList.size() > 0) {
                        // Shuffle starts with the first song of the reordered list returned by
                        // shufflePlay, which also becomes songList. The size check above keeps
                        // get(0) from running on an empty list.
                        songList = SongPlayerManager.getInstance().shufflePlay( albumData != null ? albumData.album_name() : "" , songList);
                        JSONSong toPlaySong = songList.get(0);
                        SongPlayerManager.getInstance().initSongPlayerPlaylist(toPlaySong.song_id() , songList);
                        ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity , toPlaySong.song_id() , toPlaySong.song_document_id());
                    }
                }
            });
            // Runs after every redraw so downloaded_song_count and the album button reflect the
            // files now on disk.
            checkAlbumSongDownloaded();
        }
    }

    /**
     * On success the album is parsed, saved to the database and redrawn. refreshAlbumData runs
     * even when the result is unusable, so the previous albumData stays on screen.
     */
    private void sendGetAlbumDataRequest() {
        AlbumRequest.getInstance().getAlbumData(mActivity, album_id, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null) {
                    if (r.success()) {
                        // 解析data欄位的內容
                        JSONObject data = r.dataObject();
                        if (data != null) {
                            albumData = JSONAlbum.parse(data);
                            // update to database
                            albumDao.insertOrUpdate(albumData);
                        }
                    }
                }
                refreshAlbumData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);
            }
        });
    }

    private void refreshAlbumData() {
        if (albumData != null) {
            album_name.setText(albumData.album_name());
            // 專輯封面
            ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()) , album_cover_pic);
            // background blur
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The blurred background is only attempted on JELLY_BEAN_MR1 and later; older
                // devices keep the background the layout defines. The cover is loaded a second
                // time here to get the bitmap.
                ImageLoader.getInstance().loadImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The disk-cache file for the same cover URL is passed along with the
                        // bitmap to blurRenderScript with radius 15. The background is then
                        // stretched to fill its parent.
                        File bmp_file = DiskCacheUtils.findInCache(DocumentRequest.getInstance().downloadAlbumCoverUrl(albumData.album_cover_pic_id()), ImageLoader.getInstance().getDiskCache());
                        album_cover_pic_bg.setImageBitmap(ImageUtils.blurRenderScript(mActivity, bitmap, 15, bmp_file));
                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        album_cover_pic_bg.setLayoutParams(rllp);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
            // The artist name and the tap to open the artist page are set only when the album
            // carries artist data; otherwise the header keeps its current text and click
            // behaviour.
            final JSONArtist artist_data = albumData.artist_data();
            if (artist_data != null) {
                artist_name.setText(artist_data.artist_name());
                artist_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityTransitionManager.getInstance().goToArtistActivity(mActivity, artist_data.artist_id());
                    }
                });
            }
        }
    }

    /**
     * Back closes the screen. album_name is bound here, and share opens the share menu with the
     * album id.
     */
    private void initActionbar() {
        // 回上一頁
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        album_name = (TextView) findViewById(R.id.album_name);

        // 分享
        View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
        rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album id goes in the second id slot, with 0L in the other two id slots and
                // null in the last argument.
                ActivityTransitionManager.getInstance().goToShareToMenuActivity(mActivity, 0L, album_id, 0L, null);
            }
        });

    }

    // 檢查歌曲是否都已下載
    private void checkAlbumSongDownloaded() {
        // 下載結果
        downloaded_song_count = 0;
        // Counts listed songs whose audio path resolves. For example, 10 songs with 7 files give a
        // count of 7 and an unselected button.
        for (JSONSong song_data : songList) {
            String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
            if (song_url != null) {
                downloaded_song_count++;
            }
        }
        // With an empty songList both sides are 0, so the button is marked selected.
        if (downloaded_song_count == songList.size()) {
            download_album_btn.setSelected(true);
        } else {
            download_album_btn.setSelected(false);
        }
    }

    @Override
    public void downloadSuccess(int type) {
        if (type == FileDownloadTask.DOWNLOAD_TYPE_SONG) {
            downloaded_song_count++;
        }
        // 下載成功
        if (downloaded_song_count >= songList.size()) {
            ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.download_success));
            album_song_is_downloading = false;
        }
        refreshAlbumSongList();
    }
}
