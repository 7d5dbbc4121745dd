/*
 * Shows four theme choices, marks the saved one with a check icon, and on a tap saves the tapped
 * theme in SPSetting and opens the main activity in a new task. onCreate inflates the layout and
 * then calls init, which wires the back button first and then the content. If inflation fails the
 * screen finishes and returns, so no view lookups run against a missing layout. Any stored value
 * other than the four known names shows the second option as checked.
 */
package com.zalnovel.come.activity.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.sp.SPSetting;

public class SettingsThemeActivity extends BasicActivity {

    /**
     * Singleton settings store taken when the activity is constructed; here it is only read, to
     * pick which check icon to show.
     */
    SPSetting spSetting = SPSetting.getInstance();
    private static final String TAG = SettingsThemeActivity.class.getSimpleName();
    // content
    private View theme1_wrapper;
    private View theme2_wrapper;
    private View theme3_wrapper;
    private View theme4_wrapper;

    private ImageView theme1_check;
    private ImageView theme2_check;
    private ImageView theme3_check;
    private ImageView theme4_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On an InflateException the activity finishes and returns early; init would otherwise
            // call findViewById on views that were never created.
            setContentView(R.layout.activity_settings_theme);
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
        theme1_wrapper = findViewById(R.id.theme1_wrapper);
        theme2_wrapper = findViewById(R.id.theme2_wrapper);
        theme3_wrapper = findViewById(R.id.theme3_wrapper);
        theme4_wrapper = findViewById(R.id.theme4_wrapper);

        theme1_check = (ImageView)findViewById(R.id.theme1_check);
        theme2_check = (ImageView)findViewById(R.id.theme2_check);
        theme3_check = (ImageView)findViewById(R.id.theme3_check);
        theme4_check = (ImageView)findViewById(R.id.theme4_check);

        // Exactly one of the four check icons is made VISIBLE and the other three GONE, chosen by
        // comparing this string with each theme name.
        String theme =  spSetting.getTheme();
        if("theme1".equals(theme)){
            theme1_check.setVisibility(View.VISIBLE);
            theme2_check.setVisibility(View.GONE);
            theme3_check.setVisibility(View.GONE);
            theme4_check.setVisibility(View.GONE);
        }else if("theme2".equals(theme)){
            theme1_check.setVisibility(View.GONE);
            theme2_check.setVisibility(View.VISIBLE);
            theme3_check.setVisibility(View.GONE);
            theme4_check.setVisibility(View.GONE);
        }else if("theme3".equals(theme)){
            theme1_check.setVisibility(View.GONE);
            theme2_check.setVisibility(View.GONE);
            theme3_check.setVisibility(View.VISIBLE);
            theme4_check.setVisibility(View.GONE);
        }else if("theme4".equals(theme)){
            theme1_check.setVisibility(View.GONE);
            theme2_check.setVisibility(View.GONE);
            theme3_check.setVisibility(View.GONE);
            theme4_check.setVisibility(View.VISIBLE);
        }else{
            theme1_check.setVisibility(View.GONE);
            theme2_check.setVisibility(View.VISIBLE);
            theme3_check.setVisibility(View.GONE);
            theme4_check.setVisibility(View.GONE);
        }

        // One listener serves all four wrappers and tells them apart by view id, so adding a fifth
        // option needs a new case here as well as a new registration below.
        View.OnClickListener theme_click_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four wrappers are registered with this listener, so one of the cases
                // always sets a name before it is saved.
                String theme = null;
                switch (v.getId()) {
                    case R.id.theme1_wrapper:
                        theme = "theme1";
                        break;
                    case R.id.theme2_wrapper:
                        theme = "theme2";
                        break;
                    case R.id.theme3_wrapper:
                        theme = "theme3";
                        break;
                    case R.id.theme4_wrapper:
                        theme = "theme4";
                        break;
                }
                // The choice is saved before leaving, so the main activity started next reads the
                // new value.
                SPSetting.getInstance().setTheme(theme);
                ActivityTransitionManager.getInstance().goToMainActivityNewTask(mActivity);
            }
        };
        theme1_wrapper.setOnClickListener(theme_click_listener);
        theme2_wrapper.setOnClickListener(theme_click_listener);
        theme3_wrapper.setOnClickListener(theme_click_listener);
        theme4_wrapper.setOnClickListener(theme_click_listener);

    }

    private void initActionBar() {
        // The action bar's left button only closes this screen and saves nothing.
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
