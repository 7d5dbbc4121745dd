/*
 * Shows a paged grid of events split into two tabs, events that have not yet ended and events that
 * have, loaded from the server through EventRequest. Every load goes through
 * sendListEventsRequest: a refresh (start-up, swipe or tab click) resets paging and replaces the
 * list, while the grid's load-more callback appends the next page. Both paths share the isGetting
 * flag, so only one request runs at a time. The selected tab decides which date filter and order
 * are sent. Tapping an item, or the adapter's callback, opens that event's page.
 */
package com.zalnovel.come.activity.event;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.EventListAdapter;
import com.zalnovel.come.activity.listener.EventListCallback;
import com.zalnovel.come.data.JSONEvent;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreGridView;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.ui.TabItem;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.EventRequest;
import com.zalnovel.come.sqlite.ParamFilter;
import com.zalnovel.come.sqlite.SQLComponent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventListActivity extends BasicActivity implements View.OnClickListener, EventListCallback {
    private static final String TAG = EventListActivity.class.getSimpleName();

    private static final int TAB_RECENT_EVENT = 1;
    private static final int TAB_PAST_EVENT = 2;
    private TextView no_result_msg;
    private TabItem tab_recent_event;
    private TabItem tab_past_event;
    private LoadMoreGridView list;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Starts at 0, which matches neither tab and would send no filter, so setActiveTab must run
     * before the first request.
     */
    private int selected_tab_index = 0;
    /**
     * Page number sent to the server; a refresh resets it to 1 and load-more sets it from the
     * grid's page count.
     */
    private int currentPage = 1;
    private int limit = 20;
    /**
     * Keeps sendListEventsRequest calls from overlapping; it is set before sending and cleared in
     * both response callbacks.
     */
    private boolean isGetting = false;
    private List<JSONEvent> eventList;
    /* définition d'un filtre SQL et de l'ordre*/
    private List<SQLComponent> filters = null;
    private List<Map<String, Object>> orders = null;

    private EventListAdapter adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_event_list);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }
        init();
    }

    private void init() {
        initActionbar();
        initContent();
    }

    private void initContent() {
        eventList = new ArrayList<>();
        tab_recent_event = (TabItem) findViewById(R.id.tab_recent_event);
        tab_past_event = (TabItem) findViewById(R.id.tab_past_event);
        list = (LoadMoreGridView) findViewById(R.id.list);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        no_result_msg = (TextView)findViewById(R.id.no_result_msg);


        adapter = new EventListAdapter(mActivity, eventList);
        adapter.setEventListCallback(this);

        // Load-more stays off until the first successful refresh turns it on.
        list.setMoreAvailable(false);
        list.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // The grid reports the page it last loaded, so the page after it is requested;
                // e.g. a reported page 2 requests page 3.
                EventListActivity.this.currentPage = currentPage + 1;
                loadMore();
            }
        });
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONEvent event_data = adapter.getItem(position);
                if (event_data != null) {
                    ActivityTransitionManager.getInstance().goToEventActivity(mActivity, event_data.event_id());
                }
            }
        });

        swipeContainer.setColorScheme(R.color.transparent, R.color.transparent, R.color.transparent, R.color.transparent);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // Must come before refreshList so the first request carries the recent-events filter.
        setActiveTab(TAB_RECENT_EVENT);

        tab_recent_event.setOnClickListener(this);
        tab_past_event.setOnClickListener(this);


        refreshList();
        displayNoNetworkView();
    }


    private void resetRequestParams() {
        // Clearing isGetting here lets a refresh send even while an earlier request has not yet
        // answered.
        isGetting = false;
        limit = 20;
        currentPage = 1;
    }

    private void loadMore() {
        sendListEventsRequest(true);
    }

    private void refreshList() {
        resetRequestParams();
        swipeContainer.setRefreshing(true);
        sendListEventsRequest(false);
    }

    private void sendListEventsRequest(final boolean isMore) {
        // Calls made while a request is pending are dropped, not queued, so a load-more during a
        // refresh does nothing.
        if (!isGetting) {
            isGetting = true;
            filters = new ArrayList<SQLComponent>();
            orders = new ArrayList<Map<String, Object>>();
            // Both tabs compare event_end_date with the current time in milliseconds, so an event
            // ending exactly now counts as recent; the two tabs send different order codes for
            // event_date.
            if (selected_tab_index == TAB_RECENT_EVENT){
                Date date = new Date();
                filters.add(new ParamFilter("event_end_date",">=",Long.valueOf(date.getTime())));

                Map<String, Object> event_date_order = new HashMap<>();
                event_date_order.put("field", "event_date");
                event_date_order.put("order", 0);
                orders.add(event_date_order);
            }else if(selected_tab_index == TAB_PAST_EVENT){
                Date date = new Date();
                filters.add(new ParamFilter("event_end_date","<",Long.valueOf(date.getTime())));

                Map<String, Object> event_date_order = new HashMap<>();
                event_date_order.put("field", "event_date");
                event_date_order.put("order", 1);
                orders.add(event_date_order);
            }



            // The filter and order lists are rebuilt on every call, so they always match the tab
            // selected at send time.
            EventRequest.getInstance().userListEvents(mActivity, currentPage, limit, filters, orders, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    isGetting = false;
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        final JSONArray search_results = r.dataObject().optJSONArray("events");
                        if (search_results != null) {
                            // Old items are dropped only once a refresh returns an events array,
                            // so a failed or malformed refresh keeps what was already shown.
                            if (!isMore)
                                eventList.clear();

                            for (int i = 0; i < search_results.length(); i++) {
                                JSONObject item = search_results.optJSONObject(i);
                                if (item != null) {
                                    JSONEvent searchTag = JSONEvent.parse(item);
                                    eventList.add(searchTag);
                                }
                            }
                            // An empty page stops load-more for this tab until the next refresh
                            // turns it back on.
                            if (search_results.length() <= 0) {
                                list.setMoreAvailable(false);
                            }

                            if (eventList.isEmpty()) {
                                no_result_msg.setVisibility(View.VISIBLE);
                            } else {
                                no_result_msg.setVisibility(View.GONE);
                            }
                        }
                    }

                    // A load-more only ends the grid's loading state, while a refresh restarts
                    // paging below and at once requests the following page, chaining into the
                    // load-more path.
                    if (isMore) {
                        list.finishLoading();
                    } else {
                        swipeContainer.setRefreshing(false);
                        list.setCurrentPage(1);
                        list.setMoreAvailable(true);
                        currentPage = list.getCurrentPage() + 1;
                        loadMore();
                    }
                    notifyAdapter();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
                    super.onFailure(statusCode, headers, error, response);
                    isGetting = false;
                    // Any failure also stops load-more; only a later successful refresh turns it
                    // back on.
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

    /**
     * Records the tab used for filtering and updates the selected state of both tab views; an
     * unknown id changes nothing.
     */
    private void setActiveTab(int tab_id) {
        switch (tab_id) {

            case TAB_RECENT_EVENT:
                selected_tab_index = TAB_RECENT_EVENT;
                tab_recent_event.setSelected(true);
                tab_past_event.setSelected(false);
                break;
            case TAB_PAST_EVENT:
                selected_tab_index = TAB_PAST_EVENT;
                tab_recent_event.setSelected(false);
                tab_past_event.setSelected(true);
                break;
            default:
                break;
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
    }

    @Override
    public void onClick(View v) {
        // Each tab click reloads from page 1, even when that tab is already selected.
        switch (v.getId()){
            case R.id.tab_recent_event:
                setActiveTab(TAB_RECENT_EVENT);
                refreshList();
                break;

            case R.id.tab_past_event:
                setActiveTab(TAB_PAST_EVENT);
                refreshList();
                break;
            default:
        }


    }

    @Override
    public void goToEventPage(long event_id) {
        ActivityTransitionManager.getInstance().goToEventActivity(mActivity, event_id);
    }

}
