/*
 * Builds the content of a left-side navigation drawer from a layout, hooks each menu row up to
 * click handling, and keeps a map from menu ids to row views so one row at a time can be shown as
 * activated. A profile header shows the logged-in user from ComeAPP, or a placeholder image and
 * empty text when no one is logged in. A login row is shown only while logged out. Row clicks
 * become menu ids sent to one registered listener, and login clicks open the login screen
 * directly. selectMenu and onDrawerOpen use views found during setup, so setup must run first.
 */
package com.zalnovel.come.rs.slideMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.rs.imageview.CircleImageView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.UIUtils;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.HashMap;

public class NavigationMenu extends SlideMenu implements View.OnClickListener {
    private static final String TAG = "NavigationMenu";

    private View homepage_wrapper;
    private View search_wrapper;
    private View my_music_wrapper;
    private View login_function_btn_wrapper;
    private View settings_wrapper;
    private View event_wrapper;
    private Button login_btn;

    private CircleImageView profile_image;
    private TextView profile_name;
    private TextView profile_role;
    private ImageView profile_role_icon;


    /**
     * Ids handed to the item listener; those stored in menuItems also pick which row selectMenu
     * highlights. MENU_EDIT_PROFILE comes from the profile image and has no row in menuItems, so
     * selecting it clears every highlight.
     */
    public static final int MENU_HOME = 11;
    public static final int MENU_SEARCH = 12;
    public static final int MENU_MY_MUSIC = 13;
    public static final int MENU_SETTINGS = 14;
    public static final int MENU_EDIT_PROFILE = 15;
    public static final int MENU_RADIO = 16;
    public static final int MENU_VIDEO = 17;
    public static final int MENU_EVENT = 18;


    /**
     * Filled once in initItems; selectMenu walks all of its values to clear the activated state
     * before setting one.
     */
    private HashMap<Integer, View> menuItems = new HashMap<Integer, View>();

    public interface OnNavigationMenuItemClickListener {
        public void onItemClick(int menuId);
    }

    /**
     * A single listener, null until setOnItemClickListener is called; clicks are dropped while it
     * is null.
     */
    private OnNavigationMenuItemClickListener mNavListener = null;

    /**
     * Called from SlideMenu.setup after mActivity is set, so the inflater has a context. initItems
     * must run before initLoginBtn because it finds the wrapper that initLoginBtn toggles.
     */
    @Override
    protected View createContentView() {
        // Inflated without a parent, so the root gets no layout params from the layout file; setup
        // then gives it match-parent params before adding it.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.layout_left_slide_menu, null);
        UIUtils.getInstance().setViewBackgroundByTheme(v);
        initItems(v);
        initLoginBtn();
        return v;
    }

    /**
     * Rerun on every selectMenu and drawer open, so the row follows login changes made elsewhere
     * in the app.
     */
    private void initLoginBtn() {
        if (ComeAPP.checkIsLogin()) {
            login_function_btn_wrapper.setVisibility(View.GONE);
        } else {
            login_function_btn_wrapper.setVisibility(View.VISIBLE);
        }
    }

    private void initItems(View v) {
        homepage_wrapper = v.findViewById(R.id.homepage_wrapper);
        homepage_wrapper.setOnClickListener(this);
        search_wrapper = v.findViewById(R.id.search_wrapper);
        search_wrapper.setOnClickListener(this);
        my_music_wrapper = v.findViewById(R.id.my_music_wrapper);
        my_music_wrapper.setOnClickListener(this);
        settings_wrapper = v.findViewById(R.id.settings_wrapper);
        settings_wrapper.setOnClickListener(this);
        login_function_btn_wrapper = v.findViewById(R.id.login_function_btn_wrapper);
        login_function_btn_wrapper.setOnClickListener(this);
        event_wrapper = v.findViewById(R.id.event_wrapper);
        event_wrapper.setOnClickListener(this);


        login_btn = (Button) v.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        profile_image = (CircleImageView) v.findViewById(R.id.profile_image);
        profile_name = (TextView) v.findViewById(R.id.profile_name);
        profile_role = (TextView) v.findViewById(R.id.user_role);
        profile_role_icon = (ImageView) v.findViewById(R.id.user_role_icon);


        menuItems.put(MENU_SETTINGS, settings_wrapper);
        menuItems.put(MENU_SEARCH, search_wrapper);
        menuItems.put(MENU_MY_MUSIC, my_music_wrapper);
        menuItems.put(MENU_HOME, homepage_wrapper);
        menuItems.put(MENU_EVENT, event_wrapper);
        // The profile image gets its own listener, so it sends MENU_EDIT_PROFILE without going
        // through the id switch in onClick.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _itemClick(MENU_EDIT_PROFILE);
            }
        });
    }

    /**
     * Clears every mapped row, then activates the row for menuId if one exists. For example,
     * selectMenu(MENU_HOME) leaves only homepage_wrapper activated, while an id with no row leaves
     * none. It also refreshes the profile header and login row.
     */
    public void selectMenu(int menuId) {
        for (View view : menuItems.values()) {
            view.setActivated(false);
        }
        if (menuItems.get(menuId) != null)
            menuItems.get(menuId).setActivated(true);
        refreshUserData();
        initLoginBtn();
    }

    private void refreshUserData() {
        if (ComeAPP.checkIsLogin()) {
            JSONUser user = ComeAPP.getUserData();
            if (user != null) {
                long profile_pic_id = user.user_profile_pic_id();
                // A picture id of 0 loads nothing, so the image view keeps whatever it showed
                // before.
                if (profile_pic_id != 0) {
                    ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().

                            downloadUserProfileUrl(profile_pic_id), profile_image);
                }
                String displayname = user.displayname();
                // A null name, or one equal to the text "null" in any case, is skipped, leaving
                // the previous text in place.
                if (displayname != null && !displayname.equalsIgnoreCase("null")) {
                    profile_name.setText(displayname);
                }

                profile_role.setText("Free User");

            }
        } else {
            profile_image.setImageResource(R.drawable.im_nouser);
            profile_name.setText("");
            profile_role.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // profile_image is not handled here; ids not listed do nothing.
        switch (v.getId()) {

            case R.id.search_wrapper:
                _itemClick(MENU_SEARCH);
                break;
            // Both login views open the login screen directly rather than going through the item
            // listener, so NavigationMenuManager never sees these clicks.
            case R.id.login_function_btn_wrapper:
                ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
                break;
            case R.id.login_btn:
                ActivityTransitionManager.getInstance().goToLoginActivity(mActivity);
                break;
            case R.id.homepage_wrapper:
                _itemClick(MENU_HOME);
                break;
            case R.id.event_wrapper:
                _itemClick(MENU_EVENT);
                break;
            case R.id.my_music_wrapper:
                _itemClick(MENU_MY_MUSIC);
                break;
            case R.id.settings_wrapper:
                _itemClick(MENU_SETTINGS);
                break;
        }
    }

    private void _itemClick(int id) {
        if (mNavListener != null) {
            mNavListener.onItemClick(id);
        }
    }

    /**
     * Refreshes the header and login row so login changes since the last open show up.
     */
    @Override
    public void onDrawerOpen() {
        refreshUserData();
        initLoginBtn();
    }

    @Override
    public void onDrawerClose() {
    }

    public void setOnItemClickListener(OnNavigationMenuItemClickListener listener) {
        mNavListener = listener;
    }
}
