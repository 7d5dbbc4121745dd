/*
 * Builds the home screen from a JSON description whose widget_list array is turned, entry by
 * entry, into banner or recommendation views stacked in a vertical wrapper. The screen is first
 * drawn from the home JSON stored in ComeAPP. A server request then fetches a fresh copy, which
 * replaces the stored copy and redraws the screen only when its version number differs. Each
 * redraw runs processThemeData, then buildHomeFromThemeWidgetData, then getViewByWidgetName for
 * each entry, and starts by removing every existing child, so redraws never stack widgets.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONThemeWidgetData;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.MetricUtils;
import com.zalnovel.come.rs.widget.come.WidgetAutoSwipeBanner;
import com.zalnovel.come.rs.widget.come.WidgetRecommendation;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.HomeRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private Activity mActivity = null;
    private int device_width = 0;
    private View search_icon;
    private View search_edit;
    private LinearLayout home_custom_wrapper;
    /**
     * Parsed entries of the current widget_list, cleared at the start of every redraw.
     */
    private List<JSONThemeWidgetData> themeWidgetDataList = new ArrayList<JSONThemeWidgetData>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The activity and device width are captured before init because the click handlers and
        // widget constructors use them.
        mActivity = this.getActivity();
        device_width = MetricUtils.getDeviceWidth(mActivity);
        init(rootView);
        return rootView;
    }

    private void init(View view) {
        initContent(view);
    }

    private void initContent(View view) {
        search_icon = view.findViewById(R.id.search_icon);
        search_edit = view.findViewById(R.id.search_edit);
        home_custom_wrapper = (LinearLayout) view.findViewById(R.id.home_custom_wrapper);

        View.OnClickListener searchClick = (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToSearchActivity(mActivity);
            }
        });

        search_icon.setOnClickListener(searchClick);
        search_edit.setOnClickListener(searchClick);

        Button test_event_btn = (Button) view.findViewById(R.id.test_event_btn);
        test_event_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the event page for the fixed event id 1.
                ActivityTransitionManager.getInstance().goToEventActivity(mActivity, 1L);
            }
        });


        // Draws the stored copy at once; if it is null the wrapper stays empty until the server
        // answers.
        processThemeData(ComeAPP.getHomeJson());

        sendGetAppHomeJsonRequest();


    }


    /**
     * If the request fails, the screen stays as drawn from the stored copy.
     */
    private void sendGetAppHomeJsonRequest() {
        try {
            HomeRequest.getInstance().getAppHomeJson(mActivity, new RSJsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if (r != null && r.success()) {
                        final JSONObject data = r.dataObject();
                        final JSONObject old_data = ComeAPP.getHomeJson();
                        // A missing version counts as 0 on either side; e.g. stored version 3 and
                        // server version 3 skip the redraw, while stored 3 and server 4, or no
                        // stored copy at all, store and draw the new data.
                        if (data != null && (old_data == null || old_data.optInt("version", 0) != data.optInt("version", 0))) {
                            ComeAPP.setHomeJson(data);
                            processThemeData(data);
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });

        } catch (Exception ex) {

        }
    }

    private void processThemeData(final JSONObject data) {
        Log.d(TAG, "######wrapper_view_count: " + home_custom_wrapper.getChildCount());
        // Clearing first means a null data object or a missing widget_list leaves the screen
        // blank, without even the bottom spacer.
        home_custom_wrapper.removeAllViews();
        home_custom_wrapper.invalidate();

        themeWidgetDataList.clear();
        if (data != null) {
            JSONArray widgets_list = data.optJSONArray("widget_list");
            if (widgets_list != null) {
                for (int i = 0; i < widgets_list.length(); i++) {
                    // Entries that are not objects are skipped; the rest keep the array's order,
                    // which becomes the order in which their views are added.
                    JSONObject item = widgets_list.optJSONObject(i);
                    if (item != null) {
                        JSONThemeWidgetData twd = JSONThemeWidgetData.parse(item);
                        themeWidgetDataList.add(twd);
                    }
                }

                buildHomeFromThemeWidgetData();
            }
        }
    }

    private void buildHomeFromThemeWidgetData() {
        if (themeWidgetDataList != null) {
            for (int i = 0; i < themeWidgetDataList.size(); i++) {

                final JSONThemeWidgetData themeWidgetData = themeWidgetDataList.get(i);
                final String widget_name = themeWidgetData.widget_name();
                if (widget_name != null) {
                    // Entries without a name, or with a name getViewByWidgetName does not handle,
                    // add no view.
                    View v = getViewByWidgetName(widget_name, themeWidgetData.widget_params());
                    if (v != null) {
                        Log.d(TAG, "######wrapper_view_count: " + home_custom_wrapper.getChildCount());
                        home_custom_wrapper.addView(v);
                    }
                }
            }

            // A transparent spacer of height button_height_70 closes the stack, leaving room below
            // the last widget.
            View sep = new View(mActivity);
            LinearLayout.LayoutParams lllp_sep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mActivity.getResources().getDimension(R.dimen.button_height_70));
            sep.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            sep.setLayoutParams(lllp_sep);
            home_custom_wrapper.addView(sep);
        }

    }

    private View createDivider() {
        View sep = new View(mActivity);
        LinearLayout.LayoutParams lllp_sep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) mActivity.getResources().getDimension(R.dimen.app_margin_1));
        sep.setBackgroundColor(mActivity.getResources().getColor(R.color.separator_color));
        lllp_sep.setMargins((int) mActivity.getResources().getDimension(R.dimen.app_margin_10), (int) mActivity.getResources().getDimension(R.dimen.app_margin_10), (int) mActivity.getResources().getDimension(R.dimen.app_margin_10), 0);
        sep.setLayoutParams(lllp_sep);
        return sep;
    }

    /**
     * banner passes its parameters unchanged to an auto-swipe banner; album, playlist,
     * recommendation and event each build a recommendation widget whose localized title is written
     * into widget_params under recommendation_title before the data is set. Any other name returns
     * null.
     */
    public View getViewByWidgetName(String widget_name, JSONObject widget_params) {
        View v = null;
        switch (widget_name) {
            case "banner":
                WidgetAutoSwipeBanner wasb = new WidgetAutoSwipeBanner(mActivity, 0, device_width);
                wasb.setmData(widget_params);
                v = wasb;
                break;
            case "album":
                WidgetRecommendation album_widget = new WidgetRecommendation(mActivity, 0, device_width);


                // put changes the widget_params object itself, so the title travels with the other
                // parameters into setmData.
                try {
                    widget_params.put("recommendation_title", mActivity.getResources().getString(R.string.home_hot_albums));
                } catch (JSONException e) {
                }
                album_widget.setmData(widget_params);

                v = album_widget;
                break;
            case "playlist":
                WidgetRecommendation playlist_widget = new WidgetRecommendation(mActivity, 0, device_width);


                try {
                    widget_params.put("recommendation_title", mActivity.getResources().getString(R.string.home_recommended_playlist));
                } catch (JSONException e) {
                }
                playlist_widget.setmData(widget_params);

                v = playlist_widget;
                break;
            case "recommendation":
                WidgetRecommendation recommendation_widget = new WidgetRecommendation(mActivity, 0, device_width);


                try {
                    widget_params.put("recommendation_title", mActivity.getResources().getString(R.string.home_recently_played));
                } catch (JSONException e) {
                }
                recommendation_widget.setmData(widget_params);

                v = recommendation_widget;
                break;
            case "event":
                WidgetRecommendation event_widget = new WidgetRecommendation(mActivity, 0, device_width);


                try {
                    widget_params.put("recommendation_title", mActivity.getResources().getString(R.string.home_recent_events));
                } catch (JSONException e) {
                }
                event_widget.setmData(widget_params);

                v = event_widget;
                break;
            default:
                break;
        }

        return v;

    }
}
