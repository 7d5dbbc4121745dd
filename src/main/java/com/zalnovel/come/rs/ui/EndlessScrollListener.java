package com.zalnovel.come.rs.ui;

import android.widget.AbsListView;

/**
 * Calls onLoadMore(page, total) once when the end of the list comes into view,
 * with page = the last loaded page; finishLoading() marks the next page as loaded.
 * setCurrentPage() is followed by the screen's own request for the next page, so that request counts as loading.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private static final String TAG = "EndlessScrollListener";

	private int visibleThreshold;
	private int currentPage = 1;
	private boolean loading = false;

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage, totalItemCount);
		}
	}

	public void onLoadMore(int page, int totalItemsCount) {
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		loading = true;
	}

	public void resetPage() {
		currentPage = 1;
		loading = false;
	}

	public void finishLoading() {
		currentPage++;
		loading = false;
	}
}
