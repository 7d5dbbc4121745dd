/*
 * Builds the radio page as a vertical stack of recommendation widgets described by a JSON
 * widget_list. onCreateView first renders the copy cached in ComeAPP, then requests a fresh copy
 * and re-renders only when its version differs from the cached one or either copy is missing.
 * processThemeData empties the container, parses each entry, and hands off to
 * buildRadioPageFromThemeWidgetData, which maps entries to views by name and appends a spacer.
 * Widgets call notifyHeight through RadioFragmentListener to make the container lay out again.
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
import android.widget.LinearLayout;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONThemeWidgetData;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.MetricUtils;
import com.zalnovel.come.rs.widget.come.WidgetComplicatedRecommendation;
import com.zalnovel.come.rs.widget.listener.RadioFragmentListener;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.RadioRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RadioFragment extends Fragment implements RadioFragmentListener {

    private static final String TAG = RadioFragment.class.getSimpleName();
    private Activity mActivity = null;
    /**
     * Read once in onCreateView and passed to every widget constructor.
     */
    private int device_width = 0;

    private LinearLayout radio_custom_wrapper = null;
    /**
     * Entries of the last parsed widget_list, including any that produced no view; cleared on
     * every render.
     */
    private List<JSONThemeWidgetData> themeWidgetDataList = new ArrayList<JSONThemeWidgetData>();



    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_radio, container, false);
        mActivity = getActivity();
        device_width = MetricUtils.getDeviceWidth(mActivity);

        init(rootView);
        return rootView;
    }

    private void init(View view) {
        initContent(view);
    }

    private void initContent(View view) {
        radio_custom_wrapper = (LinearLayout) view.findViewById(R.id.radio_custom_wrapper);
        themeWidgetDataList.clear();
        // Renders the cached JSON so the page has content while the request is pending; a null
        // cache simply leaves the wrapper empty.
        processThemeData(ComeAPP.getRadioPageJson());

        sendGetAppRadioPageJsonRequest();
    }

    private void sendGetAppRadioPageJsonRequest() {
        try{
            RadioRequest.getInstance().getAppRadioPageJson(mActivity, new RSJsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult r = JSONApiResult.parse(response);
                    if(r != null && r.success()){
                        JSONObject data = r.dataObject();

                        JSONObject old_data = ComeAPP.getRadioPageJson();

                        // Example: cached version 3 and reply version 3 leave the page alone;
                        // reply version 4 is cached and re-rendered. A missing version reads as 0.
                        // A null reply data is also stored and empties the page.
                        if (old_data == null || data == null || old_data.optInt("version", 0) != data.optInt("version", 0)) {
                            ComeAPP.setRadioPageJson(data);
                            processThemeData(data);
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }catch (Exception e){}
    }

    private void processThemeData(JSONObject data) {

        Log.d(TAG, "######wrapper_view_count: " + radio_custom_wrapper.getChildCount());
        // Removing all children first keeps the second render (cache, then network) from stacking
        // duplicate widgets.
        radio_custom_wrapper.removeAllViews();
        radio_custom_wrapper.invalidate();
        themeWidgetDataList.clear();

        if (data != null) {
            JSONArray widgets_list = data.optJSONArray("widget_list");

            if (widgets_list != null) {
                for (int i = 0; i < widgets_list.length(); i++) {
                    JSONObject item = widgets_list.optJSONObject(i);

                    if (item != null) {
                        JSONThemeWidgetData twd = JSONThemeWidgetData.parse(item);
                        themeWidgetDataList.add(twd);
                    }
                }

                // Runs only when widget_list exists, so with no list there is neither widget nor
                // spacer.
                buildRadioPageFromThemeWidgetData();
            }
        }
    }

    private void buildRadioPageFromThemeWidgetData() {
        if (themeWidgetDataList != null) {
            for (int i = 0; i < themeWidgetDataList.size(); i++) {
                JSONThemeWidgetData themeWidgetData = themeWidgetDataList.get(i);

                //check if have a widget missing
                String widget_name = themeWidgetData.widget_name();

                // Entries with no name are skipped, as are names that map to no view.
                if (widget_name != null) {
                    View v = getViewByWidgetName(widget_name, themeWidgetData.widget_params());

                    if (v != null) {
                        Log.d(TAG, "######wrapper_view_count: " + radio_custom_wrapper.getChildCount());
                        radio_custom_wrapper.addView(v);
                    }
                }
            }

            //add extra transparent space at the end of the wrapper_layout
            View sep = new View(mActivity);
            // getDimension returns the button_height_70 dimension already converted to pixels,
            // used as the spacer's height.
            LinearLayout.LayoutParams lllp_sep = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mActivity.getResources().getDimension(R.dimen.button_height_70));
            sep.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            sep.setLayoutParams(lllp_sep);
            radio_custom_wrapper.addView(sep);

            radio_custom_wrapper.invalidate();
        }
    }

    public View getViewByWidgetName(String widget_name, JSONObject widget_params) {
        View v = null;

        // The three recognised names build the same widget type with the same arguments and differ
        // only in the params passed to setmData. Any other name returns null, which the caller
        // skips. Callers must pass a non-null name, since a switch on a null String throws.
        switch (widget_name) {
            case "album":
                WidgetComplicatedRecommendation album_widget = new WidgetComplicatedRecommendation(mActivity, 0, device_width);
                album_widget.setRadioFragmentListener(this);
                album_widget.setmData(widget_params);
                v = album_widget;
                break;
            case "genre":
                WidgetComplicatedRecommendation genre_widget = new WidgetComplicatedRecommendation(mActivity, 0, device_width);
                genre_widget.setRadioFragmentListener(this);
                genre_widget.setmData(widget_params);
                v = genre_widget;
                break;
            case "playlist":
                WidgetComplicatedRecommendation playlist_widget = new WidgetComplicatedRecommendation(mActivity, 0, device_width);
                playlist_widget.setRadioFragmentListener(this);
                playlist_widget.setmData(widget_params);
                v = playlist_widget;
                break;

            default:
                break;
        }

        return v;
    }


    @Override
    public void notifyHeight() {
        // Called when a widget's content changes its size after it was added; requestLayout makes
        // the wrapper measure its children again.
        radio_custom_wrapper.requestLayout();
    }

}
