/*
 * Shows the user's music hub: counts of favorite, recently played, offline and playlist songs,
 * plus a paged list of the user's common playlists. The layout switches between a logged-in and a
 * logged-out state. onCreateView wires the views, fills the list from the locally stored user and
 * asks the server for special playlists. Each onResume re-applies visibility, fires the count
 * requests and restarts the playlist list through refreshList and sendListCommonPlaylistsRequest,
 * whose first success chains into loadMore. currentPage, limit and isGetting are shared by these
 * calls and by the list view's load-more listener.
 */
package com.zalnovel.come.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.adapter.MyPlaylistsAdapter;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.sqlite.dao.PlaylistDao;
import com.zalnovel.come.sqlite.dao.UserDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMusicFragment extends Fragment {

    private static final String TAG = MyMusicFragment.class.getSimpleName();
    private Activity mActivity = null;
    private TextView my_music_all_songs_count_label = null;
    private TextView my_music_all_playlists_count_label = null;
    private TextView my_music_offline_song_count_label = null;
    private LoadMoreListView my_playlists = null;
    private MyPlaylistsAdapter adapter = null;
    /**
     * Page number sent by the next common-playlist request; refresh puts it back to 1, and later
     * pages are derived from the list view's own page counter.
     */
    private int currentPage = 1;
    /**
     * Page size sent with every common-playlist request; resetRequestParams restores it to 20.
     */
    private int limit = 20;
    /**
     * True while a common-playlist request is in flight. It is set before sending and cleared on
     * both success and failure, so a refresh or load-more started in between is dropped rather
     * than queued.
     */
    private boolean isGetting = false;
    private View my_favorite_wrapper = null;
    private TextView favorite_song_count = null;
    private TextView recently_played_song_count = null;
    private View recently_played_wrapper = null;
    private View my_playlists_function_btn = null;
    private Button login_btn = null;
    private View login_function_btn_wrapper = null;
    private View common_playlist_wrapper = null;
    private View my_music_description_wrapper = null;
    private View offline_songs_wrapper = null;
    private View special_playlist_wrapper = null;


    //database
    private UserDao userDao = null;
    private PlaylistDao playlistDao = null;

    //playlist
    private List<JSONPlaylist> playlists = null;


    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_my_music, container, false);
        // This cached activity is the context used by every DAO, the adapter and the navigation
        // calls below.
        mActivity = getActivity();
        init(rootView);

        return rootView;
    }

    private void init(View view) {
        initContent(view);
    }

    private void initContent(View view) {

        // The DAOs and the list must exist before the adapter, the listeners and the cached-user
        // seeding below use them.
        userDao = new UserDao(mActivity);
        playlistDao = new PlaylistDao(mActivity);
        playlists = new ArrayList<JSONPlaylist>();

        my_favorite_wrapper = view.findViewById(R.id.my_favorite_wrapper);
        recently_played_wrapper = view.findViewById(R.id.recently_played_wrapper);
        favorite_song_count = (TextView) view.findViewById(R.id.favorite_song_count);
        recently_played_song_count = (TextView) view.findViewById(R.id.recently_played_song_count);
        my_music_all_playlists_count_label = (TextView) view.findViewById(R.id.my_music_all_playlists_count_label);
        my_music_all_songs_count_label = (TextView) view.findViewById(R.id.my_music_all_songs_count_label);
        my_music_offline_song_count_label = (TextView) view.findViewById(R.id.my_music_offline_song_count_label);
        my_playlists_function_btn = view.findViewById(R.id.my_playlists_function_btn);
        login_function_btn_wrapper = view.findViewById(R.id.login_function_btn_wrapper);
        common_playlist_wrapper = view.findViewById(R.id.common_playlist_wrapper);
        special_playlist_wrapper = view.findViewById(R.id.special_playlist_wrapper);

        my_music_description_wrapper = view.findViewById(R.id.my_music_description_wrapper);
        login_btn = (Button) view.findViewById(R.id.login_btn);
        offline_songs_wrapper = view.findViewById(R.id.offline_songs_wrapper);


        my_playlists_function_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToMyMusicMenuActivity(mActivity);
            }
        });

        my_playlists = (LoadMoreListView) view.findViewById(R.id.my_playlists);
        adapter = new MyPlaylistsAdapter(mActivity, playlists);
        my_playlists.setAdapter(adapter);

        // Load-more starts disabled; only the refresh branch of sendListCommonPlaylistsRequest
        // turns it on, after the first page has arrived.
        my_playlists.setMoreAvailable(false);

        my_playlists.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Requests the page after the one the view reports: for example, current_page 2
                // sets currentPage to 3 before loadMore sends it.
                currentPage = current_page + 1;
                loadMore();
            }
        });



        my_favorite_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 1 here and the 2 for recently played are the same values
                // sendListSpecialPlaylistsRequest matches against playlist_type when it records
                // the favorite and recently played playlist ids.
                ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(mActivity, 0, 1);
            }
        });

        recently_played_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(mActivity, 0, 2);
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
            }
        });

        offline_songs_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToOfflineSongsListActivity(mActivity);
            }
        });

        // Shows the common playlists stored on the local user record at once, before any reply
        // arrives; with no stored user the list starts empty.
        JSONUser currentUser = userDao.getUser(ComeAPP.getLoginUserID());
        if (currentUser != null) {
            playlists.addAll(currentUser.common_playlists());
            adapter.notifyDataSetChanged();
        }

        // The special-playlist reply only updates local storage; nothing on screen is rebuilt from
        // it.
        sendListSpecialPlaylistsRequest();

        displayOfflineSongsCount();
    }

    private void displayOfflineSongsCount() {
        // Counted afresh on every call, so the call from onResume reflects songs downloaded since
        // the screen was last shown.
        int offline_song_count = FileUtils.getInstance().countDownloadedSongCount();

        if (my_music_offline_song_count_label != null) {
            my_music_offline_song_count_label.setText(String.valueOf(offline_song_count));
        }
    }

    private void loadMore() {
        sendListCommonPlaylistsRequest(true);
    }


    private void refreshList() {
        if (isGetting) return; // one list request at a time
        // Starts over from page 1 with size 20; passing false makes the success handler clear the
        // list before adding the new page.
        resetRequestParams();
        sendListCommonPlaylistsRequest(false);
    }

    private void resetRequestParams() {
        limit = 20;
        currentPage = 1;
    }

    /**
     * Does nothing when logged out; otherwise the reply is stored without touching the views.
     */
    private void sendListSpecialPlaylistsRequest() {
        if (ComeAPP.checkIsLogin()) {

            PlaylistRequest.getInstance().listUserSpecialPlaylists(mActivity, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);

                    List<JSONPlaylist> special_playlists = new ArrayList<JSONPlaylist>();

                    if (r != null && r.success()) {

                        JSONArray data = r.dataArray();
                        if (data != null) {

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                if (item != null) {
                                    JSONPlaylist playlist_obj = JSONPlaylist.parse(item);
                                    special_playlists.add(playlist_obj);

                                    // Every special playlist is saved. Type 1 also records its id
                                    // as the user's favorite playlist and type 2 as the recently
                                    // played one; other types are only saved.
                                    playlistDao.insertOrUpdate(playlist_obj);

                                    if (playlist_obj.playlist_type() == 1) {
                                        userDao.updateFavPlaylistId(ComeAPP.getLoginUserID(), playlist_obj.playlist_id());
                                    } else if (playlist_obj.playlist_type() == 2) {
                                        userDao.updateRecentlyPlaylistId(ComeAPP.getLoginUserID(), playlist_obj.playlist_id());
                                    }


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
    }


    private void countUserPlaylistsWithSongCountRequest() {
        if (ComeAPP.checkIsLogin()) {
            PlaylistRequest.getInstance().countUserPlaylistsWithSongCount(mActivity, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        JSONObject data = r.dataObject();
                        if (data != null) {
                            // optInt yields 0 for a missing or non-numeric key, so the labels show
                            // 0 instead of failing.
                            int playlist_count = data.optInt("playlist_count");
                            int playlist_song_count = data.optInt("playlist_song_count");

                            my_music_all_songs_count_label.setText(String.valueOf(playlist_song_count));
                            my_music_all_playlists_count_label.setText(String.valueOf(playlist_count));
                        }

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                }
            });
        }
    }

    private void sendListCommonPlaylistsRequest(final boolean isMore) {
        // Both checks gate the request. A call while isGetting is true returns with no effect,
        // though a currentPage change already made by the listener stays.
        if (ComeAPP.checkIsLogin() && !isGetting) {
            isGetting = true;

            PlaylistRequest.getInstance().listUserCommonPlaylists(mActivity, currentPage, limit, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Cleared before anything else, so the chained loadMore in the refresh branch
                    // is not blocked by this request's own flag.
                    isGetting = false;
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        JSONObject data = r.dataObject();
                        if (data != null) {
                            JSONArray playlists_arr = data.optJSONArray("playlists");
                            if (playlists_arr != null) {
                                // A refresh replaces the list and a load-more appends to it.
                                // Clearing happens only once the playlists array is present, so a
                                // failed or malformed refresh keeps the old items.
                                if (!isMore) {
                                    playlists.clear();
                                }

                                for (int i = 0; i < playlists_arr.length(); i++) {
                                    JSONObject item = playlists_arr.optJSONObject(i);
                                    if (item != null) {
                                        JSONPlaylist playlist_obj = JSONPlaylist.parse(item);
                                        playlists.add(playlist_obj);
                                    }
                                }


                                // An empty page switches paging off for the view.
                                if (playlists_arr.length() <= 0) {
                                    my_playlists.setMoreAvailable(false);
                                }

                            }
                        }
                    }

                    // Load-more hands control back to the view. A refresh instead resets the view
                    // to page 1, re-enables paging, sets currentPage one past the view's page and
                    // at once asks for that next page.
                    if (isMore) {
                        my_playlists.finishLoading();
                    } else {
                        my_playlists.setCurrentPage(1);
                        my_playlists.setMoreAvailable(true);
                        currentPage = my_playlists.getCurrentPage() + 1;

                        loadMore();
                    }

                    // Writes the held list to the logged-in user's record on every reply that
                    // reaches here; when the reply was not a success, the unchanged list is
                    // written back.
                    userDao.updateCommonPlaylists(ComeAPP.getLoginUserID(), playlists);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                    isGetting = false;
                    // Paging is switched off after a failure; the refresh from the next onResume
                    // turns it back on.
                    my_playlists.setMoreAvailable(false);
                }
            });
        }
    }


    /**
     * Does nothing when logged out. Otherwise it fires four requests whose replies can arrive in
     * any order; each count handler updates only its own labels, and only refreshList touches the
     * playlist list.
     */
    private void sendRequests() {
        if (ComeAPP.checkIsLogin()) {

            PlaylistRequest.getInstance().countUserFavoriteSongs(mActivity, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        JSONObject data = r.dataObject();
                        if (data != null) {
                            // A missing count reads as 0 through optInt.
                            int count = data.optInt("count");
                            favorite_song_count.setText(String.valueOf(count));
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                }
            });

            PlaylistRequest.getInstance().countUserRecentlyPlayedSongs(mActivity, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        JSONObject data = r.dataObject();
                        if (data != null) {
                            int count = data.optInt("count");
                            // Same handling as the favorite count, written to the recently played
                            // label.
                            recently_played_song_count.setText(String.valueOf(count));
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                }
            });

            countUserPlaylistsWithSongCountRequest();

            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility and margins are re-evaluated on every resume, because login can happen in the
        // activity opened from login_btn.
        if (!ComeAPP.checkIsLogin()) {

            if (login_function_btn_wrapper != null) {
                login_function_btn_wrapper.setVisibility(View.VISIBLE);
            }

            if (special_playlist_wrapper != null) {
                special_playlist_wrapper.setVisibility(View.GONE);
            }

            if (common_playlist_wrapper != null) {
                common_playlist_wrapper.setVisibility(View.GONE);
            }

            // Logged out: the description gets 10dp side margins and a 20dp top margin.
            // applyDimension scales dp by display density, so density 2.0 gives 20px sides and
            // 40px top, truncated by the int cast.
            if (my_music_description_wrapper != null && my_music_description_wrapper.getLayoutParams() != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) my_music_description_wrapper.getLayoutParams();
                lp.setMargins( (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()), 0);
                my_music_description_wrapper.setLayoutParams(lp);
            }

        } else {
            if (login_function_btn_wrapper != null) {
                login_function_btn_wrapper.setVisibility(View.GONE);
            }


            if (special_playlist_wrapper != null) {
                special_playlist_wrapper.setVisibility(View.VISIBLE);
            }

            if (common_playlist_wrapper != null) {
                common_playlist_wrapper.setVisibility(View.VISIBLE);
            }

            if (my_music_description_wrapper != null && my_music_description_wrapper.getLayoutParams() != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) my_music_description_wrapper.getLayoutParams();
                // Logged in: the same 10dp sides, but no top margin.
                lp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics()), 0);
                my_music_description_wrapper.setLayoutParams(lp);
            }
        }

        // sendRequests returns without effect when logged out, so the count labels keep whatever
        // they last showed.
        sendRequests();

        // The offline count is shown whether or not the user is logged in.
        displayOfflineSongsCount();

    }

}
