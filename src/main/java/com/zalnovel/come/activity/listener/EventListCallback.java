/*
 * Receives a tap on an event list item, passing its event id.
 */
package com.zalnovel.come.activity.listener;

public interface EventListCallback {

	public void goToEventPage(long event_id);

}
