/*
 * Shows a list of events, one row per JSONEvent. Each row has a cover image sized from the screen
 * width, a month/day date, a name and an optional location. Rows are recycled through a ViewHolder
 * tag. Tapping the cover overlay passes the event id to an EventListCallback set from outside, and
 * the last row reveals a spacer view.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.listener.EventListCallback;
import com.zalnovel.come.data.JSONEvent;
import com.zalnovel.come.rs.utils.CommonUtils;
import com.zalnovel.come.rs.utils.MetricUtils;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.Calendar;
import java.util.List;

public class EventListAdapter  extends BaseAdapter
	{
	
	
	private List<JSONEvent> data = null;
	private Activity mActivity = null;
	/**
	 * The cover height in pixels, computed once so that every row's image has the same 16:6
	 * proportion to the screen width.
	 */
	private int image_height = 0;
	private EventListCallback eventListCallback = null;
	

	public EventListAdapter( Activity activity, List<JSONEvent> data ) {
		super();
		this.mActivity = activity;
		this.data = data;
		// For example, a device width of 1080 px gives 1080 * 6 / 16 = 405 px, using integer
		// division.
		image_height = MetricUtils.getDeviceWidth(this.mActivity) * 6 / 16;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, because this adapter keeps the list it is given without
		// replacing null.
		return ( data == null ) ? 0
				: data.size();
	}

	@Override
	public JSONEvent getItem( int position ) {
		// Returns null at or past the end of the list; getView then skips binding for that row.
		return ( ( data != null ) && ( position < data.size() ) ) ? data.get( position )
				: null;
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder = null;
		
		if( convertView == null ) {
			convertView = mActivity.getLayoutInflater().inflate( R.layout.layout_event_list_item, parent, false );
			viewHolder = new ViewHolder();
			convertView.setTag( viewHolder );
			
			viewHolder.event_cover_pic = (ImageView) convertView.findViewById( R.id.event_cover_pic );
			viewHolder.event_date_month = (TextView) convertView.findViewById( R.id.event_date_month );
			viewHolder.event_date_day = (TextView) convertView.findViewById( R.id.event_date_day );
			viewHolder.event_name = (TextView) convertView.findViewById( R.id.event_name );
			viewHolder.event_location = (TextView) convertView.findViewById( R.id.event_location );
			viewHolder.empty_wrapper_for_floating_actionbar = convertView.findViewById( R.id.empty_wrapper_for_floating_actionbar );
			
			viewHolder.event_cover_pic_semi = convertView.findViewById( R.id.event_cover_pic_semi );
			
			// A single LayoutParams object is used for both the cover and its overlay, so the two
			// always match in size. Its 10dp side margins become pixels through the display
			// density: at density 3, each margin is 30 px. This runs only on inflation, because
			// recycled rows keep their params.
			RelativeLayout.LayoutParams rllp_image = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, image_height );
			rllp_image.setMargins( 
					(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics() ), 
					0, 
					(int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 10, mActivity.getResources().getDisplayMetrics() ), 
					0 );
			viewHolder.event_cover_pic.setLayoutParams( rllp_image );
			viewHolder.event_cover_pic_semi.setLayoutParams( rllp_image );
			
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		final JSONEvent event_data = getItem( position );
		if( event_data != null ){
			
			viewHolder.event_name.setText( event_data.event_name() );
			
			// When the location is not a valid string the view is hidden, so the row collapses
			// instead of showing a blank line.
			if( CommonUtils.getInstance().stringIsValid( event_data.event_location() ) ){
				viewHolder.event_location.setVisibility( View.VISIBLE );
				viewHolder.event_location.setText( event_data.event_location() );
			}
			else{
				viewHolder.event_location.setVisibility( View.GONE );
			}
			
			ImageLoader.getInstance().displayImage( DocumentRequest.getInstance().downloadEventCoverUrl( event_data.event_cover_pic_id() ), viewHolder.event_cover_pic );
			
			long event_date = event_data.event_date();
			// The event's time value is turned into a Calendar. The month and day are then read
			// from it and formatted separately for the two date labels.
			Calendar calendar = CommonUtils.getInstance().getCalendarByTimeLong( event_date );
			viewHolder.event_date_month.setText( CommonUtils.getInstance().showMonth( mActivity, CommonUtils.getInstance().getTimeMonth( calendar ) ) );
			viewHolder.event_date_day.setText( CommonUtils.getInstance().showDay( mActivity, CommonUtils.getInstance().getTimeDay( calendar ) ) );
			
			// Only the overlay view on the cover reacts to taps, not the whole row. The listener
			// is replaced on each bind with the current event's id.
			viewHolder.event_cover_pic_semi.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick( View v ) {
					if( eventListCallback != null ){
						eventListCallback.goToEventPage( event_data.event_id() );
					}
				}
			});
			
		}
		
		// Only the final position shows the spacer; every other row hides it, because a recycled
		// view may have had it visible.
		if( position == getCount() - 1 ){
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility( View.VISIBLE );
		}
		else{
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility( View.GONE );
		}
		
		
		return convertView;
	}

	public EventListCallback getEventListCallback() {
		return eventListCallback;
	}

	public void setEventListCallback(EventListCallback eventListCallback) {
		this.eventListCallback = eventListCallback;
	}
	

	private class ViewHolder {
		ImageView event_cover_pic;
		TextView event_date_month;
		TextView event_date_day;
		TextView event_name;
		TextView event_location;
		View event_cover_pic_semi;
		View empty_wrapper_for_floating_actionbar;
	}
	
	
}
