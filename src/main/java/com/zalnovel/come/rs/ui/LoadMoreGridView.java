/*
 * A GridView that pages data in as the user scrolls, built around an EndlessScrollListener that
 * init installs as its only real scroll listener. Each scroll event goes first to any listener
 * given to setOnScrollListener, then to the paging logic, but only while isMoreAvailable holds.
 * That needs both the flag and a registered OnLoadMoreListener. Page state and finishLoading are
 * delegated to the paging listener, and setMoreAvailable and setOnLoadMoreListener both recompute
 * the footer's visibility.
 */
package com.zalnovel.come.rs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.zalnovel.come.R;

public class LoadMoreGridView extends GridView implements LoadMoreAbsListView{

	private static final String TAG = "LoadMoreListView";

	private RelativeLayout mFooterView;
	private LayoutInflater mInflater;

	private LoadMoreAbsListView.OnLoadMoreListener mOnLoadMoreListener;
	private AbsListView.OnScrollListener mOnScrollListener;
	private EndlessScrollListener esl;

	/**
	 * Defaults to true, yet isMoreAvailable() stays false until an OnLoadMoreListener is set.
	 */
	private boolean isMoreAvailable = true;
	
	public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle, int footerViewResource) {
		super(context, attrs, defStyle);
		init(context, footerViewResource);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, R.layout.listview_load_more_footer);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.layout.listview_load_more_footer);
	}

	public LoadMoreGridView(Context context, int footerViewResource) {
		super(context);
		init(context, footerViewResource);
	}

	@Override
	public boolean isMoreAvailable() {
		return isMoreAvailable && mOnLoadMoreListener != null;
	}

	@Override
	public void setMoreAvailable(boolean isMoreAvailable) {
		this.isMoreAvailable = isMoreAvailable;
		// Uses the combined check rather than the raw flag, so the footer stays hidden while no
		// load listener exists.
		setMoreVisible(isMoreAvailable());
	}
	
	protected void setMoreVisible(boolean visible) {
		mFooterView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public LoadMoreGridView(Context context) {
        this(context, R.layout.listview_load_more_footer);
    }
	
	private void init(Context context, int footerViewResource) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated against this view so the layout params resolve, but with attachToRoot false,
		// and hidden until more data is reported available.
		mFooterView = (RelativeLayout) mInflater.inflate(footerViewResource, this, false);
		mFooterView.setVisibility(View.GONE);
		
		esl = new EndlessScrollListener(1) {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				
				// paging is only triggered while more data can be loaded
				if(LoadMoreGridView.this.isMoreAvailable()) {
					super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onLoadMore(page, totalItemsCount);
				}else{
					// Without a load listener, the base handler runs instead.
					super.onLoadMore(page, totalItemsCount);
				}
			}

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the visible children are redrawn with invalidateViews
                // before the outer listener learns of the state change.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    view.invalidateViews();
                }
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
            }
        };
        
        // Calls super because this class's own setOnScrollListener only stores the outer listener
        // and would not install the paging listener.
        super.setOnScrollListener(esl);
	}
	
	@Override
	public int getCurrentPage() {
		return esl.getCurrentPage();
	}
	
	@Override
	public void setCurrentPage(int currentPage) {
		esl.setCurrentPage(currentPage);
	}
	
	@Override
	public void resetPage() {
		esl.resetPage();
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored, not installed: the paging listener stays attached and forwards each event to
		// this one.
		mOnScrollListener = l;
	}
	
	

	@Override
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    	// Setting or clearing the listener changes isMoreAvailable(), so the footer visibility is
    	// refreshed here.
    	setMoreVisible(isMoreAvailable());
    }
	
	@Override
	public void finishLoading() {
		// Tells the paging listener that the load started by onLoadMore has completed.
		esl.finishLoading();
	}
}
