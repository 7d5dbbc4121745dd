package com.zalnovel.come.rs.widget.listener;

/**
 * Implementers read the new height themselves, because the notification carries no value.
 */
public interface RadioFragmentListener {
	
	/**
	 * 높이 변경 통지
	 */
	void notifyHeight();
	
}
