/*
 * Builds a recommendation block that shows one large featured item above a horizontal list of the
 * remaining items, all of one type (album, playlist or genre) taken from a JSON object passed to
 * setmData. updateUI splits content_data so that element 0 goes to the featured slot, rendered by
 * initFirstItem, and elements 1 onward go to the inner adapter. Tapping any item first checks
 * login, then clears mappingDataList and fires the request that matches the type. Both the success
 * and failure callbacks end in playSongs, which shuffles the fetched songs and opens the player.
 * The adapter reports measured title heights back through notifyHeight, which resizes
 * content_wrapper and tells radioFragmentListener so the parent can relayout.
 */
package com.zalnovel.come.rs.widget.come;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONGenre;
import com.zalnovel.come.data.JSONModel;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.listview.HorizontalListView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.rs.widget.listener.HorizontalSwipeRecommendationItemAdapterListener;
import com.zalnovel.come.rs.widget.listener.RadioFragmentListener;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.AlbumRequest;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.GenreRequest;
import com.zalnovel.come.server.request.PlaylistRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetComplicatedRecommendation extends LinearLayout implements HorizontalSwipeRecommendationItemAdapterListener{
    private static final String TAG = WidgetComplicatedRecommendation.class.getSimpleName();

    /**
     * These keys are read from the object given to setmData; each one is applied only when
     * present, so a missing key leaves the earlier value in place.
     */
    public static final String _recommendation_title = "recommendation_title";
    public static final String _more_link = "more_link";
    public static final String _type = "type";
    public static final String _content_data = "content_data";

    /**
     * Values of the _type key; the shared type field picks the parser, cover URL, song request and
     * shuffle name for every item in the block.
     */
    public static final String _type_album = "album";
    public static final String _type_playlist = "playlist";
    public static final String _type_genre = "genre";

    /**
     * Optional per-item key; only "hot" and "new" show a label, and any other value or a missing
     * key hides the tag view.
     */
    public static final String _tag = "tag";
    public static final String _tag_hot = "hot";
    public static final String _tag_new = "new";

    private Context mContext = null;
    private JSONObject mData = null;
    private int width, height;
    private TextView recommendation_title;
    private LinearLayout content_wrapper;
    /**
     * Raw array from the last data that contained _content_data; it is kept when later data lacks
     * that key.
     */
    private JSONArray content_data = null;
    /**
     * Side length in pixels of the featured icon and of each square list cover. Only the (context,
     * height, width) constructor sets it; the other constructors leave it at 0.
     */
    private int image_height = 0;
    private ImageView first_item_icon = null;
    private TextView first_item_title = null;
    private View first_item_wrapper = null;
    private View first_item_semi = null;
    /**
     * Element 0 of content_data, shown in the featured slot rather than in the horizontal list.
     */
    private JSONObject first_item = null;
    private HorizontalListView horizontalListView = null;
    /**
     * Elements 1 and onward of content_data, handed to the adapter; notifyHeight reads it to
     * decide list visibility.
     */
    private JSONArray dataList = null;
    private HorizontalSwipeRecommendationItemAdapter adapter = null;
    /**
     * Shared by the outer widget, the adapter and playSongs; it must equal one of the _type_
     * values or no rendering, request or shuffle happens.
     */
    private String type;
    /**
     * Songs from the last request. Each click clears it before sending, so when a request fails
     * playSongs finds it empty and shows the "not exist" toast.
     */
    private List<JSONArtistMappingData> mappingDataList = null;
    private RadioFragmentListener radioFragmentListener = null;
    private LinearLayout wrapper;

    public WidgetComplicatedRecommendation(Context context){
        super(context);
        mContext = context;
        init();
    }
    /**
     * Note the argument order is height then width. Only width is used, to derive image_height.
     */
    public WidgetComplicatedRecommendation(Context context, int height, int width){
        super(context);
        mContext = context;
        this.width = width;
        this.height = height;
        // Splits the width into three columns after removing seven 10dp gaps; the dp value is cast
        // to int before multiplying. Example at density 3: 10dp = 30px, 1080 - 30*7 = 870, 870 / 3
        // = 290px.
        image_height = (this.width - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()) * 7) / 3;
        init();
    }
    public WidgetComplicatedRecommendation(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        init();
    }
    public WidgetComplicatedRecommendation(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public RadioFragmentListener getRadioFragmentListener() {
        return radioFragmentListener;
    }

    public void setRadioFragmentListener(RadioFragmentListener radioFragmentListener) {
        this.radioFragmentListener = radioFragmentListener;
    }

    /**
     * Must run after image_height is set, because the icon heights and the adapter's cover size
     * are fixed here from it.
     */
    private void init(){
        LayoutParams lllp_this = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lllp_this);
        // With attachToRoot true, inflate returns the root, so wrapper is this widget itself;
        // hiding wrapper hides the whole block.
        wrapper = (LinearLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_complicated_recommendation, this, true);
        LinearLayout.LayoutParams lllp_wrapper = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(lllp_wrapper);

        recommendation_title = (TextView) wrapper.findViewById(R.id.recommendation_title);
        content_wrapper = (LinearLayout) wrapper.findViewById(R.id.content_wrapper);
        first_item_icon = (ImageView) wrapper.findViewById(R.id.first_item_icon);
        first_item_title = (TextView) wrapper.findViewById(R.id.first_item_title);
        first_item_wrapper = wrapper.findViewById(R.id.first_item_wrapper);
        first_item_semi = wrapper.findViewById(R.id.first_item_semi);
        horizontalListView = (HorizontalListView) wrapper.findViewById(R.id.list);

        // The icon and its overlay share one params object, so the overlay always matches the icon
        // size (0 tall when image_height is 0).
        RelativeLayout.LayoutParams rllp_first_item_icon = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, image_height);
        first_item_icon.setLayoutParams(rllp_first_item_icon);
        first_item_semi.setLayoutParams(rllp_first_item_icon);

        LinearLayout.LayoutParams lllp_list = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10dp gap between the featured item and the horizontal list; notifyHeight adds the same
        // 10dp when it sizes content_wrapper.
        lllp_list.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()), 0, 0);
        horizontalListView.setLayoutParams(lllp_list);

        LinearLayout.LayoutParams lllp_first_item_wrapper = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        first_item_wrapper.setLayoutParams(lllp_first_item_wrapper);
        LinearLayout.LayoutParams lllp_content_wrapper = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 10dp side margins and 15dp top margin around the content area.
        lllp_content_wrapper.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()), 0);
        content_wrapper.setLayoutParams(lllp_content_wrapper);

        dataList = new JSONArray();
        // Width and height are both image_height, so list covers are squares the same height as
        // the featured icon.
        adapter = new HorizontalSwipeRecommendationItemAdapter(mContext, image_height, image_height);
        // The adapter calls back into notifyHeight each time a title is laid out.
        adapter.setListener(this);
        horizontalListView.setAdapter(adapter);
        horizontalListView.requestLayout();
    }

    public JSONObject getmData() {
        return mData;
    }

    /**
     * Any JSONException or other exception from updateUI is logged and swallowed, so the widget
     * may be left partly updated.
     */
    public void setmData(JSONObject mData) {
        this.mData = mData;
        try {
            updateUI();
        } catch (Exception e){
            Log.e(TAG, "", e);
        }
    }

    /**
     * A null mData hides the whole widget; otherwise it refreshes the title, type and content,
     * then rebuilds the featured item, the list data and the click handler in that order.
     */
    private void updateUI() throws JSONException{
        if(mData == null){
            wrapper.setVisibility(View.GONE);
        } else {
            wrapper.setVisibility(View.VISIBLE);
            // Title is only replaced when the key exists; otherwise the earlier text stays.
            if(mData.has(_recommendation_title)){
                recommendation_title.setText(mData.optString(_recommendation_title, ""));
            }
            if(mData.has(_more_link)){
            }
            if(mData.has(_type)){
                // Set before initFirstItem and adapter.setmData, which both read it to choose how
                // to parse and render items.
                type = mData.optString(_type, "");
            }
            if(mData.has(_content_data)){
                content_data = mData.optJSONArray(_content_data);
            }
            // A fresh array on each call, so items from earlier data never stay in the list.
            dataList = new JSONArray();
            if(content_data != null && content_data.length() > 0){
                // getJSONObject throws if element 0 is not an object; setmData then catches it,
                // and the featured item, list and click handler are not refreshed. Example: 4
                // elements give first_item = element 0 and a 3-item dataList.
                first_item = content_data.getJSONObject(0);
                for(int i = 1; i < content_data.length(); i++){
                    JSONObject item = content_data.optJSONObject(i);
                    dataList.put(item);
                }
            }

            // 初始化第一首歌曲推薦內容
            initFirstItem();

            // dataList is never null here; a content_data of one element leaves the list hidden
            // and only the featured item shown.
            if (dataList == null || dataList.length() == 0) {
                horizontalListView.setVisibility(View.GONE);
            } else {
                horizontalListView.setVisibility(View.VISIBLE);
            }


            // setmData calls notifyDataSetChanged, which makes the list rebuild its views and,
            // through getView, report heights again.
            adapter.setmData(dataList);
            // A new listener is set on every update, so it always reads the current type.
            horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 檢查是否登入
                    if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                        // Not logged in with an Activity context sends the user to login and skips
                        // playback; with any other context the request proceeds.
                        ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                        return;
                    }
                    // getItem returns null for a position past the end, which the next check
                    // skips.
                    JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                    if (item != null) {
                        // Each entry wraps the actual model under "item"; the outer object carries
                        // only the tag.
                        JSONObject item_obj = item.optJSONObject("item");
                        // 根據不同類型去請求歌曲列表
                        if(_type_album.equals(type)){
                            // Cleared here so that when the request fails playSongs sees an empty
                            // list rather than songs from an earlier tap.
                            if(mappingDataList == null)
                                mappingDataList = new ArrayList<>();
                            // 清空之前紀錄的列表
                            mappingDataList.clear();
                            JSONAlbum album = JSONAlbum.parse(item_obj);
                            sendGetAlbumSongs(album.album_id(), album);
                        } else if(_type_playlist.equals(type)){
                            JSONPlaylist playlist = JSONPlaylist.parse(item_obj);
                            if(mappingDataList == null)
                                mappingDataList = new ArrayList<>();
                            // 清空之前紀錄的列表
                            mappingDataList.clear();
                            sendGetPlaylistSongs(playlist.playlist_id(), playlist);
                        } else if(_type_genre.equals(type)){
                            if(mappingDataList == null)
                                mappingDataList = new ArrayList<>();
                            // 清空之前紀錄的列表
                            mappingDataList.clear();
                            JSONGenre genre = JSONGenre.parse(item_obj);
                            sendGetGenreSongs(genre.genre_id(), genre);
                        }
                    }
                }
            });
        }
    }

    /**
     * Renders first_item by type. The wrapper and the icon get identical click handlers, each with
     * the same login check, clear and request as list items. An unknown type leaves the earlier
     * title, icon and handlers in place.
     */
    private void initFirstItem(){
        if(first_item != null){
            JSONObject item_obj = first_item.optJSONObject("item");
            // 根據不同類型設定第一首推薦內容
            if(_type_album.equals(type)){
                // Final so the click handlers below can capture the parsed model and pass it on to
                // playSongs for the shuffle name.
                final JSONAlbum album = JSONAlbum.parse(item_obj);
                first_item_title.setText(album.album_name());
                // The cover URL is built from the model's cover picture id, and ImageLoader loads
                // it into the icon.
                ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album.album_cover_pic_id()), first_item_icon);
                first_item_wrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetAlbumSongs(album.album_id(), album);
                    }
                });
                first_item_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetAlbumSongs(album.album_id(), album);
                    }
                });
            } else if(_type_playlist.equals(type)){
                final JSONPlaylist playlist = JSONPlaylist.parse(item_obj);
                first_item_title.setText(playlist.playlist_displayname());
                ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlist.playlist_cover_pic_id()), first_item_icon);
                first_item_wrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetPlaylistSongs(playlist.playlist_id(), playlist);
                    }
                });
                first_item_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetPlaylistSongs(playlist.playlist_id(), playlist);
                    }
                });
            } else if(_type_genre.equals(type)){
                final JSONGenre genre = JSONGenre.parse(item_obj);
                first_item_title.setText(genre.genre_name());
                ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadGenreCoverUrl(genre.genre_cover_pic_id()), first_item_icon);
                first_item_wrapper.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetGenreSongs(genre.genre_id(), genre);
                    }
                });
                first_item_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 檢查是否登入
                        if(!ComeAPP.checkIsLogin() && mContext instanceof Activity){
                            ActivityTransitionManager.getInstance().goToLoginActivity((Activity) mContext);
                            return;
                        }
                        if(mappingDataList == null)
                            mappingDataList = new ArrayList<>();
                        // 清空之前紀錄的列表
                        mappingDataList.clear();
                        sendGetGenreSongs(genre.genre_id(), genre);
                    }
                });
            }
        }
    }

    /**
     * Calls listAlbumSongs with arguments 1 and 1000. Whichever way the request ends, playSongs
     * runs with the album so the toast or the player always follows a tap.
     */
    private void sendGetAlbumSongs(long album_id, final JSONAlbum album_data) {
        AlbumRequest.getInstance().listAlbumSongs(mContext, album_id, 1, 1000, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(TAG, response.toString());

                // The list is refilled only when the result parses, reports success and has an
                // "album_songs" array; non-object elements are skipped.
                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONArray songs = r.dataObject().optJSONArray("album_songs");
                    if (songs != null) {
                        mappingDataList.clear();
                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject item = songs.optJSONObject(i);
                            if (item != null) {
                                JSONArtistMappingData mappingData = JSONArtistMappingData.parse(item);
                                mappingDataList.add(mappingData);
                            }
                        }
                    }
                }

                // Runs even when the result was unsuccessful; mappingDataList is then empty and
                // playSongs shows the toast.
                playSongs(album_data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

                // The list was cleared before sending, so this path always ends in the "not exist"
                // toast.
                playSongs(album_data);
            }
        });
    }

    /**
     * Same flow as sendGetAlbumSongs but for public playlists, reading the "playlist_songs" array.
     */
    private void sendGetPlaylistSongs(long playlist_id, final JSONPlaylist playlist) {
        PlaylistRequest.getInstance().listPublicPlaylistSongs(mContext, playlist_id, 1, 1000, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    // Songs are only replaced when this array exists; otherwise the list stays as
                    // cleared by the click.
                    JSONArray songs = r.dataObject().optJSONArray("playlist_songs");
                    if (songs != null) {
                        mappingDataList.clear();
                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject item = songs.optJSONObject(i);
                            if (item != null) {
                                JSONArtistMappingData mappingData = JSONArtistMappingData.parse(item);
                                mappingDataList.add(mappingData);
                            }
                        }
                    }
                }

                playSongs(playlist);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

                playSongs(playlist);
            }
        });
    }

    /**
     * Same flow as sendGetAlbumSongs but for genres, reading the "genre_songs" array.
     */
    private void sendGetGenreSongs(long genre_id, final JSONGenre genre) {
        GenreRequest.getInstance().listGenreSongs(mContext, genre_id, 1, 1000, new RSJsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(TAG, response.toString());

                JSONApiResult r = JSONApiResult.parse(response);
                if (r != null && r.success()) {
                    JSONArray songs = r.dataObject().optJSONArray("genre_songs");
                    if (songs != null) {
                        mappingDataList.clear();
                        for (int i = 0; i < songs.length(); i++) {
                            JSONObject item = songs.optJSONObject(i);
                            if (item != null) {
                                JSONArtistMappingData mappingData = JSONArtistMappingData.parse(item);
                                mappingDataList.add(mappingData);
                            }
                        }
                    }
                }

                playSongs(genre);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

                playSongs(genre);
            }
        });
    }

    /**
     * obj must be the model parsed for the current type, since it is cast by type to get the
     * shuffle name. A null or empty song list shows a toast and stops; otherwise the first song of
     * the list becomes the start of the player queue.
     */
    private void playSongs(JSONModel obj) {

        if (mappingDataList == null) {
            ActivityUIUtils.showToastMessage(mContext, mContext.getString(R.string.song_resource_not_exist));
            return;
        }

        // Takes each mapping's song_data in server order before any shuffle.
        List<JSONSong> songList = new ArrayList<>();
        for (JSONArtistMappingData mappingData : mappingDataList) {

            JSONSong song_data = mappingData.song_data();

            songList.add(song_data);
        }

        if (songList == null || songList.size() == 0) {
            ActivityUIUtils.showToastMessage(mContext, mContext.getString(R.string.song_resource_not_exist));
            return;
        }

        // 打亂播放清單
        if(_type_album.equals(type)) {
            // shufflePlay returns the list that is used from here on, named after the album.
            JSONAlbum albumData = (JSONAlbum) obj;
            songList = SongPlayerManager.getInstance().shufflePlay(albumData.album_name(), songList);
        } else if(_type_playlist.equals(type)) {
            JSONPlaylist playlistData = (JSONPlaylist) obj;
            songList = SongPlayerManager.getInstance().shufflePlay(playlistData.playlist_displayname(), songList);
        } else if(_type_genre.equals(type)) {
            JSONGenre genreData = (JSONGenre) obj;
            songList = SongPlayerManager.getInstance().shufflePlay(genreData.genre_name(), songList);
        }

        // Index 0 is safe because the empty case returned above; with an unknown type the list
        // keeps server order and its first song plays.
        JSONSong toPlaySong = songList.get(0);
        // The player queue is set before the player screen opens, so that screen finds the songs
        // ready.
        SongPlayerManager.getInstance().initSongPlayerPlaylist(toPlaySong.song_id(), songList);
        // Without an Activity context the queue is still set but no screen opens.
        if(mContext instanceof Activity)
            ActivityTransitionManager.getInstance().goToPlayerActivity((Activity) mContext, toPlaySong.song_id(), toPlaySong.song_document_id());
    }

    /**
     * Called by the adapter with the tallest item height so far (cover + 5dp + tallest title). It
     * repeats the list visibility rule, then sizes content_wrapper to hold the featured icon, the
     * 10dp gap and the list.
     */
    @Override
    public void notifyHeight(int height) {
        // 判斷是否需要顯示listView
        if (dataList == null || dataList.length() == 0) {
            horizontalListView.setVisibility(View.GONE);
        } else {
            horizontalListView.setVisibility(View.VISIBLE);
        }

        // 根據listView高度重新設置內容的wrapper高度
        Log.d(TAG, "listview height: " + height);
        // Example at density 3 with image_height 290 and a 60px title: the adapter reports 290 +
        // 15 + 60 = 365, so the height is 290 + 30 + 365 = 685px.
        content_wrapper.getLayoutParams().height = image_height + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics()) + height;
        // Both views need a new layout pass to apply the new height set directly on the params.
        horizontalListView.requestLayout();
        wrapper.requestLayout();

        // Lets the enclosing screen remeasure after this block changed height.
        if(radioFragmentListener != null)
            radioFragmentListener.notifyHeight();
    }

    /**
     * Supplies the list items after the featured one. It shares the outer type field to decide
     * parsing, and reports each title's measured height back through the listener.
     */
    private class HorizontalSwipeRecommendationItemAdapter extends BaseAdapter {
        private JSONArray mData = null;
        private Context mContext = null;
        private HorizontalSwipeRecommendationItemAdapterListener listener = null;
        private int width, height;
        /**
         * Tallest title seen so far. It only grows, even when setmData swaps in new data.
         */
        private int titleMaxHeight = 0;

        /**
         * width is used for the square cover and the title width; height is the base of the height
         * reported to the listener.
         */
        public HorizontalSwipeRecommendationItemAdapter(Context context, int width, int height){
            mContext = context;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.length();
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null past the end or when the element is not an object, so callers must
            // check.
            return mData != null && position < mData.length() ? mData.optJSONObject(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; items are found by position through getItem.
            return 0;
        }

        /**
         * New views are inflated with no parent, so every size is set in code. Recycled views
         * reuse their Holder and only get new text, image and tag. Each call adds a one-shot
         * layout listener for the title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.widget_complicated_recommendation_item, null);
                holder = new Holder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.image_wrapper = convertView.findViewById(R.id.item_image_cover);
                holder.tag_wrapper = convertView.findViewById(R.id.item_tag_wrapper);
                holder.tag_label = (TextView) convertView.findViewById(R.id.item_tag_label);
                // The cover container and the image share one square params object of width by
                // width pixels.
                RelativeLayout.LayoutParams image_wrapper_lp = new RelativeLayout.LayoutParams(this.width, this.width);
                holder.image_wrapper.setLayoutParams(image_wrapper_lp);
                holder.image.setLayoutParams(image_wrapper_lp);
                RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(this.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The title sits 5dp below the image; the height reported later adds the same 5dp.
                title_lp.addRule(RelativeLayout.BELOW, R.id.item_image);
                title_lp.setMargins(0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()), 0,0);
                holder.title.setLayoutParams(title_lp);
                // List params are needed because the view was inflated without a parent.
                AbsListView.LayoutParams lvlp_wrapper = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(lvlp_wrapper);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JSONObject item = getItem(position);
            if(item != null){
                JSONObject item_obj = item.optJSONObject("item");
                // 根據不同類型設定推薦內容
                if(_type_album.equals(type)){
                    JSONAlbum album = JSONAlbum.parse(item_obj);
                    holder.title.setText(album.album_name());
                    ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album.album_cover_pic_id()), holder.image);
                } else if(_type_playlist.equals(type)){
                    JSONPlaylist playlist = JSONPlaylist.parse(item_obj);
                    holder.title.setText(playlist.playlist_displayname());
                    ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlist.playlist_cover_pic_id()), holder.image);
                } else if(_type_genre.equals(type)){
                    JSONGenre genre = JSONGenre.parse(item_obj);
                    holder.title.setText(genre.genre_name());
                    ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadGenreCoverUrl(genre.genre_cover_pic_id()), holder.image);
                }

                // Visibility is set on every branch because recycled views may carry a tag state
                // from another item.
                if(item.has(_tag)){
                    holder.tag_wrapper.setVisibility(View.VISIBLE);
                    String tag = item.optString(_tag, "");
                    if (tag.equals(_tag_new)) {
                        holder.tag_label.setText(mContext.getString(R.string.tag_new));
                    } else if (tag.equals(_tag_hot)) {
                        holder.tag_label.setText(mContext.getString(R.string.tag_hot));
                    } else {
                        holder.tag_wrapper.setVisibility(View.GONE);
                    }
                } else {
                    holder.tag_wrapper.setVisibility(View.GONE);
                }
            }
            // 在Holder里面存储一个View的引用能够让我们避免每次都调用view.findViewById()这种寻找view的方法。
            // 直接在getView()方法中对convertView.getTag()进行强制类型转换，提取我们已经放入的对象即可
            final Holder holder1 = holder;
            // Fires after the title's next layout, when its measured height is known.
            holder.title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removed on first call so each getView call reports once.
                    holder1.title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int title_height = holder1.title.getMeasuredHeight();
                    if (title_height > titleMaxHeight)
                        titleMaxHeight = title_height;
                    if (listener != null) {
                        Log.d(TAG, "title height: " + title_height);
                        // Reports the square cover height plus the 5dp margin plus the tallest
                        // title, so every item fits. Example at density 3: 290 + 15 + 60 = 365.
                        listener.notifyHeight(height + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()) + titleMaxHeight);
                    }
                }
            });
            return convertView;
        }

        public HorizontalSwipeRecommendationItemAdapterListener getListener() {
            return listener;
        }

        public void setListener(HorizontalSwipeRecommendationItemAdapterListener listener) {
            this.listener = listener;
        }

        public JSONArray getmData() {
            return mData;
        }

        /**
         * Replaces the data by reference and notifies the list to redraw.
         */
        public void setmData(JSONArray mData) {
            this.mData = mData;
            notifyDataSetChanged();
        }

        /**
         * Caches the child views of one item so recycled views skip the lookups.
         */
        private class Holder{
            ImageView image;
            TextView title;
            View image_wrapper;
            View tag_wrapper;
            TextView tag_label;
        }
    }
}
