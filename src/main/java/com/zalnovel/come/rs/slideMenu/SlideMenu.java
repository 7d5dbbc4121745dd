/*
 * Base for a drawer menu. setup finds the DrawerLayout and the drawer container in the activity,
 * sets the scrim color, sizes the container, and adds the view that the subclass builds in
 * createContentView. Subclasses also react to drawer open and close.
 */
package com.zalnovel.come.rs.slideMenu;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnovel.come.R;
import com.zalnovel.come.rs.utils.MetricUtils;

public abstract class SlideMenu {

	protected Activity mActivity;
	protected ViewGroup mRootView;
	protected DrawerLayout mDrawerLayout;
	
	/**
	 * mActivity is assigned before createContentView runs, so a subclass can inflate with it.
	 */
	public void setup(Activity activity, int drawer_layout_id, int root_view_id) {
		mActivity = activity;
		mDrawerLayout = (DrawerLayout) mActivity.findViewById(drawer_layout_id);
		mRootView = (ViewGroup) mActivity.findViewById(root_view_id);
		mDrawerLayout.setScrimColor(mActivity.getResources().getColor(R.color.left_slide_menu_scrim_color));

		if (mRootView.getLayoutParams() == null) {
			// The width is four fifths of the device width with integer division: 1080 / 5 * 4 =
			// 864. Dividing first drops the remainder, so 1082 also gives 864.
			DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(MetricUtils.getDeviceWidth(mActivity) / 5 * 4, DrawerLayout.LayoutParams.MATCH_PARENT);
			mRootView.setLayoutParams(lp);
		} else {
			mRootView.getLayoutParams().height = DrawerLayout.LayoutParams.MATCH_PARENT;
			mRootView.getLayoutParams().width = MetricUtils.getDeviceWidth(mActivity) / 5 * 4;
		}

		View viewToAdd = createContentView();
		// The content fills the container either way; when params are missing, new ones are
		// created as RelativeLayout params.
		if (viewToAdd.getLayoutParams() == null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
			viewToAdd.setLayoutParams(lp);
		} else {
			viewToAdd.getLayoutParams().height = DrawerLayout.LayoutParams.MATCH_PARENT;
			viewToAdd.getLayoutParams().width = DrawerLayout.LayoutParams.MATCH_PARENT;
		}

		mRootView.addView(viewToAdd);
	}

	/**
	 * Returns the container found in setup, not the view made by createContentView.
	 */
	public View getContentView() {
		return mRootView;
	}

	protected abstract View createContentView();
	public abstract void onDrawerOpen();
	public abstract void onDrawerClose();
	
}
