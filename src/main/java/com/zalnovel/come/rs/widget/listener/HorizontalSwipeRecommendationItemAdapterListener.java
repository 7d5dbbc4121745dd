package com.zalnovel.come.rs.widget.listener;

/**
 * 
 * 가로로 흘러가는 추천 아이템들 및 메뉴들
 *
 */
public interface HorizontalSwipeRecommendationItemAdapterListener {
	
	/**
	 * Unlike RadioFragmentListener.notifyHeight, this passes the height as an argument.
	 */
	void notifyHeight(int height);
	
}
