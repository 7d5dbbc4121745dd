/*
 * Lists the user's playlists, showing a cover, a display name and a song count for each. A tap on
 * a row opens that playlist's screen through ActivityTransitionManager. Rows are recycled through
 * a ViewHolder tag, and only the last row shows a spacer view.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistsAdapter  extends BaseAdapter
{

	private List<JSONPlaylist> mData;
	private Activity mActivity;
	

	public MyPlaylistsAdapter( Activity activity, List<JSONPlaylist> data ) {
		super();
		this.mActivity = activity;
		this.mData = data;
		// A null list becomes empty, so getCount can call size directly.
		if( this.mData == null ) this.mData = new ArrayList<JSONPlaylist>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JSONPlaylist getItem( int position ) {
		return ( ( mData != null ) && ( position >= 0 ) && ( position < mData.size() ) ) ? mData.get( position )
				: null;
	}

	@Override
	public long getItemId( int position ) {
		JSONPlaylist item = getItem( position );
		// The playlist id doubles as the row id, and positions out of range give 0.
		return (item!=null) ? item.playlist_id() : 0;
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder = null;
		
		if( convertView == null )
		{
			convertView = mActivity.getLayoutInflater().inflate( R.layout.layout_list_my_playlist_item, parent, false );
			viewHolder = new ViewHolder();
			
			viewHolder.playlist_cover = (ImageView) convertView.findViewById( R.id.playlist_cover );
			viewHolder.empty_wrapper_for_floating_actionbar = convertView.findViewById( R.id.empty_wrapper_for_floating_actionbar );
			viewHolder.playlist_name = (TextView) convertView.findViewById( R.id.playlist_name );
			viewHolder.song_count = (TextView) convertView.findViewById( R.id.playlist_song_count );
			
			// The holder is attached only when the row is first inflated; recycled rows get it
			// back through getTag.
			convertView.setTag( viewHolder );
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final JSONPlaylist item = getItem( position );;
		if( item != null )
		{
			viewHolder.playlist_name.setText( item.playlist_displayname() );
			viewHolder.song_count.setText( String.valueOf( item.song_count() ) );
			
			ImageLoader.getInstance().displayImage( DocumentRequest.getInstance().downloadPlaylistCoverUrl( item.playlist_cover_pic_id() ), viewHolder.playlist_cover);
			
			// Replaced on every bind, so a recycled row opens the playlist now shown in it. The
			// playlist id comes from the captured item, and 0 is passed as the last argument.
			convertView.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick( View v ) {
					ActivityTransitionManager.getInstance().goToCommonPlaylistActivity( mActivity, item.playlist_id(), 0 );
				}
			});
			
		}
		
		// A row count of 3 shows the spacer only at position 2.
		if( position == getCount() - 1 ){
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility( View.VISIBLE );
		}
		else{
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility( View.GONE );
		}


		return convertView;
	}

	public class ViewHolder {
		ImageView playlist_cover;
		View empty_wrapper_for_floating_actionbar;
		TextView playlist_name;
		TextView song_count;
	}

}
