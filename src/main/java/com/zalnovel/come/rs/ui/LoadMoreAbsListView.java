package com.zalnovel.come.rs.ui;

/**
 * Paging contract shared by the list and grid views. The page passed to onLoadMore comes from the
 * page tracked here.
 */
public interface LoadMoreAbsListView {
	public interface OnLoadMoreListener {
        /**
         * Called when the list reaches the last item (the last item is visible to the user)
         * A call to {@link LoadMoreAbsListView#finishLoading()} is expected to indicate that loading has completed.
         */
        void onLoadMore(int page, int totalItemsCount);
    }
	
	void setCurrentPage(int currentPage);

    int getCurrentPage();

    void resetPage();

    boolean isMoreAvailable();

    void setMoreAvailable(boolean moreAvailable);
    
    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

    void finishLoading();
}
