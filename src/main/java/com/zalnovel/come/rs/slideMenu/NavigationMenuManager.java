/*
 * Connects a NavigationMenu to an activity's DrawerLayout and turns menu picks into screen
 * changes. The constructor creates the menu, registers this object as both its item listener and
 * the drawer's listener, and highlights the current page's id. A pick closes the drawer; picking
 * the current page only refreshes the highlight, and any other pick starts the matching activity
 * through ActivityTransitionManager. Drawer open and close events are forwarded to the menu and to
 * an optional callback.
 */
package com.zalnovel.come.rs.slideMenu;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;

public class NavigationMenuManager implements NavigationMenu.OnNavigationMenuItemClickListener, DrawerLayout.DrawerListener {

	private NavigationMenu mNavigationMenu = null;
	private DrawerLayout mDrawerLayout = null;
	private Activity mActivity = null;
    /**
     * Optional; when set, it hears about each drawer open and close.
     */
    private NavigationMenuManagerCallBack navigationMenuManagerCallBack=null;

    private View mView;

    /**
     * the menu id of current activity
     */
    private int currentMenuID;

	/**
	 * Everything is built here, so the activity must already contain the drawer_layout and
	 * navigation_drawer views when this runs.
	 */
	public NavigationMenuManager(Activity activity, View view, int menuID) {
		this.mActivity = activity;
		this.mView = view;
		this.currentMenuID = menuID;
		initDrawers();
	}

	/**
	 * setup must come before selectMenu, because selectMenu uses the views the menu inflates in
	 * setup.
	 */
	private void initDrawers() {
		mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);

		mNavigationMenu = new NavigationMenu();
		mNavigationMenu.setup(mActivity, R.id.drawer_layout, R.id.navigation_drawer);

		mNavigationMenu.setOnItemClickListener(this);
		mDrawerLayout.setDrawerListener(this);

        //first select current menu item
		mNavigationMenu.selectMenu(currentMenuID);
	}

	/**
	 * Stores the new id so later picks of it count as repeats, then highlights it.
	 */
	public void changeMenu(int menuId) {
		this.currentMenuID = menuId;
        mNavigationMenu.selectMenu(currentMenuID);
    }

	/**
	 * Calls onDrawerOpen at once so the header is fresh while the drawer slides in; onDrawerOpened
	 * calls it again when DrawerLayout reports the drawer fully open.
	 */
	public void openLeftDrawer() {
		_openDrawer(mNavigationMenu.getContentView());
		mNavigationMenu.onDrawerOpen();
	}

	/**
	 * Closes the left drawer first, then opens v, raises v and the DrawerLayout in z-order, and
	 * asks the layout and its parent to lay out again so the new order takes effect.
	 */
	private void _openDrawer(View v) {
		_closeAllDrawers();
		mDrawerLayout.openDrawer(v);
        v.bringToFront();
        mDrawerLayout.requestLayout();
		mDrawerLayout.bringToFront();

		if (mDrawerLayout.getParent() != null) {
			((View) mDrawerLayout.getParent()).requestLayout();
		}
	}

	/**
	 * Only the left-gravity drawer is checked; onDrawerClose runs only if that drawer was open, so
	 * the call does nothing when it is already closed.
	 */
	public void _closeAllDrawers() {
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				mNavigationMenu.onDrawerClose();
			}
		}
	}

	/**
	 * The drawer always closes first. With currentMenuID MENU_HOME, picking home starts no
	 * activity and only reselects. Any other id starts its activity and is highlighted, while
	 * currentMenuID keeps its old value.
	 */
	@Override
	public void onItemClick(int menuId) {
		_closeAllDrawers();
		// do not click a page twice;
		
		if(currentMenuID == menuId){
            mNavigationMenu.selectMenu(menuId);
			return;
		}
        // Ids without a case here start nothing but are still passed to selectMenu.
        switch (menuId) {
            case NavigationMenu.MENU_HOME:
                ActivityTransitionManager.getInstance().goToHomeActivity(mActivity);
                break;
            case NavigationMenu.MENU_SEARCH:
                ActivityTransitionManager.getInstance().goToSearchActivity(mActivity);
                break;
            case NavigationMenu.MENU_MY_MUSIC:
                ActivityTransitionManager.getInstance().goToMyMusicActivity(mActivity);
                break;
            case NavigationMenu.MENU_SETTINGS:
                ActivityTransitionManager.getInstance().goToSettingsActivity(mActivity);
                break;
            case NavigationMenu.MENU_EDIT_PROFILE:
                ActivityTransitionManager.getInstance().goToMyProfileActivity(mActivity);
                break;

            case NavigationMenu.MENU_EVENT:
                ActivityTransitionManager.getInstance().goToEventListActivity(mActivity);
                break;
        }
		mNavigationMenu.selectMenu(menuId);
	}

    public NavigationMenuManagerCallBack getNavigationMenuManagerCallBack() {
        return navigationMenuManagerCallBack;
    }

    public void setNavigationMenuManagerCallBack(NavigationMenuManagerCallBack navigationMenuManagerCallBack) {
        this.navigationMenuManagerCallBack = navigationMenuManagerCallBack;
    }

    /**
     * Reapplies the stored id's highlight and, through selectMenu, refreshes the header and login
     * row.
     */
    public void refreshCurrentMenuItem(){
        mNavigationMenu.selectMenu(currentMenuID);
    }

	/**
	 * Runs on every slide step, raising the moving drawer above the content and laying out again
	 * so it stays drawn on top.
	 */
	@Override
	public void onDrawerSlide(View view, float slideOffset) {
		view.bringToFront();
        mDrawerLayout.requestLayout();
	}

	@Override
	public void onDrawerOpened(View view) {
		// Limits onDrawerOpen to the drawer container that getContentView returns.
		if (mNavigationMenu != null && mNavigationMenu.getContentView() != null && view.equals(mNavigationMenu.getContentView())) {
			mNavigationMenu.onDrawerOpen();
		}
		view.bringToFront();
        mDrawerLayout.requestLayout();
        //set callback for activity fragment manager or home activity manager
        if (navigationMenuManagerCallBack!=null){
            navigationMenuManagerCallBack.toRefreshHomePage();
            navigationMenuManagerCallBack.drawerIsOpened(true);
        }
	}

	@Override
	public void onDrawerClosed(View view) {
		if (mNavigationMenu != null && mNavigationMenu.getContentView() != null && view.equals(mNavigationMenu.getContentView())) {
			mNavigationMenu.onDrawerClose();
		}
        // The callback gets the same two calls as on open, with false, whichever drawer view
        // closed.
        if (navigationMenuManagerCallBack!=null){
            navigationMenuManagerCallBack.toRefreshHomePage();
            navigationMenuManagerCallBack.drawerIsOpened(false);
        }
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

    /**
     * The callback for left slide menu manager
     * set the callback in order to when drawer is opened refresh the data in home page
     *
     */
    public interface NavigationMenuManagerCallBack{

        /**
         * To refresh the fragment in activity
         */
        public void toRefreshHomePage();

        /**
         * 
         * @param isOpened is the left slide drawer is opened or not
         */
        public void drawerIsOpened(boolean isOpened);

    }
	
}
