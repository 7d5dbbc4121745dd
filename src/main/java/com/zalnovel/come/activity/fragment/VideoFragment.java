/*
 * Shows a grid of music videos fetched page by page from the server, with pull-to-refresh and
 * tap-to-play for videos hosted on YouTube. Every resume starts a refresh: the page counter is
 * reset and page 1 is requested. The answer replaces the shared videoList, and page 2 is requested
 * straight away. Further pages come from the grid's load-more callback and are appended to the
 * same list. One request runs at a time, guarded by the isGetting flag that both response
 * callbacks clear.
 */
package com.zalnovel.come.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.adapter.VideoPageAdapter;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreGridView;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.SongRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoFragment extends Fragment {

    private static final String TAG = VideoFragment.class.getSimpleName();

    private LoadMoreGridView list;
    private SwipeRefreshLayout swipeContainer;

    private Activity mActivity = null;
    /**
     * Page number sent with the next request; it is reset to 1 on refresh and set from the grid's
     * page count before each load-more.
     */
    private int currentPage = 1;

    private int limit = 20;
    /**
     * Set just before a request is sent and cleared in both callbacks and in resetRequestParams,
     * so a second load-more fired while one is pending is dropped.
     */
    private boolean isGetting = false;
    private VideoPageAdapter adapter = null;

    private List<JSONSong> videoList;
    private TextView no_result_msg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);

        // Captured before init because the adapter, the click handler and every request use it as
        // their context.
        mActivity = getActivity();
        init(rootView);

        return rootView;
    }

    private void init(final View view) {
        initContent(view);
    }

    private void initContent(final View view) {
        videoList = new ArrayList<>();

        list = (LoadMoreGridView) view.findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        no_result_msg = (TextView) view.findViewById(R.id.no_result_msg);

        // Paging stays off until the first refresh succeeds; the refresh branch of the success
        // callback turns it back on.
        list.setMoreAvailable(false);

        adapter = new VideoPageAdapter(mActivity, videoList);

        list.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The grid passes the page it has reached, and the next one is requested: page 2
                // reached means page 3 is fetched.
                currentPage = page + 1;
                loadMore();
            }
        });

        list.setAdapter(adapter);

        swipeContainer.setColorScheme(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONSong song_data = adapter.getItem(position);
                // Only YouTube-hosted entries with a link open the player; taps on other items do
                // nothing.
                if (song_data != null && song_data.mv_is_youtube()) {
                    String mv_link = song_data.mv_document_url();
                    if (mv_link != null) {
                        ActivityTransitionManager.getInstance().goToPlayYoutube(mActivity, song_data, mv_link);
                    }
                }
            }
        });
    }

    /**
     * Because isGetting is cleared here, a refresh is sent even if an earlier request has not yet
     * answered.
     */
    private void resetRequestParams() {
        isGetting = false;
        limit = 20;
        currentPage = 1;
    }

    private void loadMore() {
        sendListVideosRequest(true);
    }

    private void refreshList() {
        resetRequestParams();
        swipeContainer.setRefreshing(true);
        sendListVideosRequest(false);
    }

    /**
     * Sends currentPage and limit; isMore chooses between appending a page (load-more) and
     * replacing the list (refresh) and decides which progress indicator is stopped afterwards.
     */
    private void sendListVideosRequest(final boolean isMore) {
        if (!isGetting) {
            isGetting = true;
            SongRequest.getInstance().listVideos(mActivity, currentPage, limit, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    isGetting = false;

                    Log.d(TAG, response.toString());

                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        JSONArray search_results = r.dataObject().optJSONArray("videos");
                        if (search_results != null) {

                            // A refresh clears the old items only once a valid array has arrived,
                            // so a failed refresh keeps what was shown.
                            if (!isMore) {
                                videoList.clear();
                            }

                            for (int i = 0; i < search_results.length(); i++) {
                                JSONObject item = search_results.optJSONObject(i);
                                if (item == null) {
                                    continue;
                                }

                                JSONSong song_data = JSONSong.parse(item);
                                videoList.add(song_data);
                            }

                            // An empty page means the server has no more items, so further
                            // load-more calls are switched off.
                            if (search_results.length() <= 0) {
                                list.setMoreAvailable(false);
                            }

                            if (videoList.isEmpty()) {
                                no_result_msg.setVisibility(View.VISIBLE);
                            } else {
                                no_result_msg.setVisibility(View.GONE);
                            }
                        }
                    }

                    // After a refresh the grid's page counter is set back to 1 and paging
                    // re-enabled, then the next page is requested at once; isGetting was already
                    // cleared above, so this chained request is not blocked, and
                    // setMoreAvailable(true) here overrides the empty-page check for the refresh
                    // case.
                    if (isMore) {
                        list.finishLoading();
                    } else {
                        swipeContainer.setRefreshing(false);
                        list.setCurrentPage(1);
                        list.setMoreAvailable(true);
                        currentPage = list.getCurrentPage() + 1;
                        loadMore();
                    }

                    // Runs even when the result was unsuccessful, so the grid always redraws from
                    // videoList.
                    notifyAdapter();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                    isGetting = false;
                    // Any failure, refresh or load-more, stops further paging until the next
                    // refresh re-enables it.
                    list.setMoreAvailable(false);
                    if (isMore) {
                        list.finishLoading();
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the list from the first page.
        refreshList();
    }
}
