/*
 * Shows the home screen: an action bar whose profile picture opens a left navigation drawer, a
 * search entry, a test button, and a vertical list of widgets built from a home JSON description.
 * onCreate inflates the layout, then sets up the action bar before the content. The widget list is
 * drawn first from the JSON cached in ComeAPP, then a server request fetches a fresh copy. The
 * cache is replaced and the list redrawn only when no cache existed or the "version" numbers
 * differ. Pressing back sends the user to the device home screen.
 */
package com.zalnovel.come.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONThemeWidgetData;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.slideMenu.NavigationMenu;
import com.zalnovel.come.rs.slideMenu.NavigationMenuManager;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.MetricUtils;
import com.zalnovel.come.rs.widget.come.WidgetAutoSwipeBanner;
import com.zalnovel.come.rs.widget.come.WidgetRecommendation;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.HomeRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BasicActivity {

    private static final String TAG = HomeActivity.class.getName();
    private NavigationMenuManager navigationMenuManager = null;
    private ImageView profile_image = null;
    private View search_icon, search_edit;
    private LinearLayout home_custom_wrapper;
    /**
     * Parsed widget descriptions from the last JSON processed; processThemeData refills it and
     * buildHomeFromThemeWidgetData turns it into views.
     */
    private List<JSONThemeWidgetData> themeWidgetDataList = new ArrayList<>();
    /**
     * Width handed to every widget that getViewByWidgetName creates; it stays 0 until onCreate
     * sets it.
     */
    private int device_width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Inflated with a null root, so the view is handed straight to setContentView.
            View inflated_view = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
            setContentView(inflated_view);
            device_width = MetricUtils.getDeviceWidth(mActivity);
            mActivity = this;
            // init runs after setContentView because initActionBar finds some views through the
            // activity rather than through the inflated view.
            init(inflated_view);
        } catch (InflateException iniEx) {
            // If the layout cannot be inflated, the error is logged and the activity closes
            // instead of running with missing views.
            Log.e(TAG, "inflate error", iniEx);
            finish();
        }
    }

    private void init(View view){
        // The action bar goes first: it assigns profile_image and builds the navigation menu
        // before the widget list is drawn.
        initActionBar(view);
        initContent(view);
    }

    private void initContent(View view){
        search_icon = view.findViewById(R.id.search_icon);
        search_edit = view.findViewById(R.id.search_edit);

        home_custom_wrapper = (LinearLayout)view.findViewById(R.id.home_custom_wrapper);

        // One listener is shared by the icon and the edit field, so tapping either opens the
        // search screen.
        View.OnClickListener search_edit_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTransitionManager.getInstance().goToSearchActivity(mActivity);
            }
        };
        search_icon.setOnClickListener(search_edit_click);
        search_edit.setOnClickListener(search_edit_click);
        Button test_event_btn = (Button)view.findViewById(R.id.test_event_btn);
        test_event_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test button always opens the event screen with the fixed id 1.
                ActivityTransitionManager.getInstance().goToEventActivity(mActivity, 1L);
            }
        });
        // 先显示上次保存的记录
        processThemeData(ComeAPP.getHomeJson());

        // 进页面请求一次主题接口数据，请求过程可能需要很久，    若有保存的记录，则尝试比对当前与上次版本，若版本不一致，则重新绘制主页面，若一致则什么也不用做
        sendGetAppHomeJsonRequest();

    }

    /**
     * 进页面请求一次主题接口数据，请求过程可能需要很久，    若有保存的记录，则尝试比对当前与上次版本，若版本不一致，则重新绘制主页面，若一致则什么也不用做
     */
    private void sendGetAppHomeJsonRequest(){
        try{
            HomeRequest.getInstance().getAppHomeJson(mActivity, new RSJsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    JSONApiResult jsonApiResult = JSONApiResult.parse(response);
                    // Only a parsed, successful result is considered; anything else leaves the
                    // cached layout on screen.
                    if(jsonApiResult != null && jsonApiResult.success()){
                        JSONObject updated_data = jsonApiResult.dataObject();
                        JSONObject old_data = ComeAPP.getHomeJson();
                        // With no cached copy, the response is stored and drawn unconditionally,
                        // even if its data object is null, which simply empties the list.
                        if(old_data == null){
                            ComeAPP.setHomeJson(updated_data);
                            processThemeData(updated_data);
                        }else if(updated_data != null){
                            // A missing version counts as 0 on either side. A cache at version 3
                            // and a response at version 4 trigger a store and a redraw, while two
                            // copies without a version never redraw.
                            if(old_data.optInt("version",  0) != updated_data.optInt("version", 0)){
                                ComeAPP.setHomeJson(updated_data);
                                processThemeData(updated_data);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failure does nothing beyond the base handler, so whatever was drawn from
                    // the cache stays visible.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });

        }catch (Exception ignored){

        }
    }

    private void processThemeData(JSONObject jsonObject){
        // Views and parsed data are cleared first, so each call rebuilds the whole list. A null
        // object, or one without widget_list, leaves the area empty with no bottom spacer.
        home_custom_wrapper.removeAllViews();
        themeWidgetDataList.clear();
        if(jsonObject != null){
            JSONArray widget_array = jsonObject.optJSONArray("widget_list");
            if(widget_array != null){
                for(int i = 0; i < widget_array.length(); i++){
                    JSONObject widget_with_json = widget_array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped rather than parsed.
                    if(widget_with_json != null){
                        JSONThemeWidgetData jsonThemeWidgetData = JSONThemeWidgetData.parse(widget_with_json);
                        themeWidgetDataList.add(jsonThemeWidgetData);
                    }
                }
                buildHomeFromThemeWidgetData();
            }
        }
    }

    /**
     * Adds one view per parsed widget in list order, skipping entries that have no name or a name
     * getViewByWidgetName does not map. It then appends a transparent spacer of button_height_70
     * height at the bottom.
     */
    private void buildHomeFromThemeWidgetData(){
        if(themeWidgetDataList != null){
            for(int i = 0; i < themeWidgetDataList.size(); i++){
                JSONThemeWidgetData themeWidgetData = themeWidgetDataList.get(i);
                String widget_name = themeWidgetData.widget_name();
                if(widget_name != null){
                    View show_view = getViewByWidgetName(widget_name, themeWidgetData.widget_params());
                    if(show_view != null){
                        home_custom_wrapper.addView(show_view);
                    }
                }
            }
            View sep = new View(mActivity);
            LinearLayout.LayoutParams lllp_sep = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int)mActivity.getResources().getDimension(R.dimen.button_height_70));
            sep.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
            sep.setLayoutParams(lllp_sep);
            home_custom_wrapper.addView(sep);
        }
    }

    /**
     * Builds a separator_color line app_margin_1 high, with app_margin_10 margins on the left, top
     * and right and none below.
     */
    private View createDivider(){
        View sep = new View(mActivity);
        LinearLayout.LayoutParams lllp_sep = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)mActivity.getResources().getDimension(R.dimen.app_margin_1));
        sep.setBackgroundColor(mActivity.getResources().getColor(R.color.separator_color));
        lllp_sep.setMargins((int)mActivity.getResources().getDimension(R.dimen.app_margin_10),
                (int)mActivity.getResources().getDimension(R.dimen.app_margin_10),
                (int)mActivity.getResources().getDimension(R.dimen.app_margin_10),
                0);
        sep.setLayoutParams(lllp_sep);
        return sep;
    }

    /**
     * Maps a widget name to a new widget sized to device_width and fed its params. "banner" gives
     * an auto-swiping banner, while "event", "album" and "recommendation" all give the same
     * recommendation widget. Any other name returns null, which the caller skips.
     */
    public View getViewByWidgetName(final String widget_name, JSONObject widget_params){
        View v = null;
        switch (widget_name){
            case "banner":{
                WidgetAutoSwipeBanner wasb = new WidgetAutoSwipeBanner(mActivity, 0, device_width);
                wasb.setmData(widget_params);
                v = wasb;
                break;
            }
            case "event":{
                WidgetRecommendation wr = new WidgetRecommendation(mActivity, 0, device_width);
                wr.setmData(widget_params);
                v = wr;
                break;
            }
            case "album":{
                WidgetRecommendation wr = new WidgetRecommendation(mActivity, 0, device_width);
                wr.setmData(widget_params);
                v = wr;
                break;
            }
            case "recommendation":{
                WidgetRecommendation wr = new WidgetRecommendation(mActivity, 0, device_width);
                wr.setmData(widget_params);
                v = wr;
                break;
            }
        }
        return v;
    }

    private void refreshUserData(){
        // A logged-in user with a non-zero picture id gets that picture loaded into profile_image
        // through ImageLoader. If the user data is null or the id is 0, the current image is left
        // unchanged. A logged-out user gets the placeholder.
        if(ComeAPP.checkIsLogin()){
            JSONUser userData = ComeAPP.getUserData();
            if(userData != null){
                long user_profile_pic_id = userData.user_profile_pic_id();
                if(user_profile_pic_id != 0){
                    String image_url = DocumentRequest.getInstance().downloadUserProfileUrl(user_profile_pic_id);
                    ImageLoader.getInstance().displayImage(image_url, profile_image);
                }
            }
        }else{
            profile_image.setImageResource(R.drawable.im_nouser);
        }
    }

    private void initActionBar(View view){
        View.OnClickListener show_left_menu_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check guards the listener, because the manager is only created further
                // down in this method.
                if(navigationMenuManager != null){
                    navigationMenuManager.openLeftDrawer();
                }
            }
        };
        profile_image = (ImageView)view.findViewById(R.id.profile_image);
        // Looked up through the activity rather than the inflated view, which works only because
        // setContentView has already run.
        View left_menu_wrapper = findViewById(R.id.left_menu_wrapper);
        left_menu_wrapper.setOnClickListener(show_left_menu_click);

        TextView common_activity_title_name = (TextView)findViewById(R.id.common_activity_title_name);
        common_activity_title_name.setText(mActivity.getString(R.string.home_title));

        // This needs profile_image, which is assigned above.
        refreshUserData();

        navigationMenuManager = new NavigationMenuManager(this, view, NavigationMenu.MENU_HOME);
        navigationMenuManager.setNavigationMenuManagerCallBack(new NavigationMenuManager.NavigationMenuManagerCallBack() {
            @Override
            public void toRefreshHomePage() {
                // Lets the navigation menu ask for the profile picture to be redrawn.
                refreshUserData();
            }

            @Override
            public void drawerIsOpened(boolean opened) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Starts the launcher instead of calling super, so this activity is not finished; the
        // app's task just moves behind the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
