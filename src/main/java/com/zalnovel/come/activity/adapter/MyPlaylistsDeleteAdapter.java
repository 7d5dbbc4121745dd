/*
 * Shows the user's playlists in a delete mode, one row per JSONPlaylist with a cover, a name, a
 * song count and a delete control. Both the function button and a wrapper view around it send the
 * playlist id to a MyPlaylistsDeleteCallback set from outside. Rows are recycled through a
 * ViewHolder tag. Unlike the other playlist list, these rows have no row click and no last-row
 * spacer.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.activity.listener.MyPlaylistsDeleteCallback;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

public class MyPlaylistsDeleteAdapter  extends BaseAdapter
{

	private List<JSONPlaylist> mData;
	private Activity mActivity;
	/**
	 * Stays null until setMyPlaylistsDeleteCallback is called; until then, taps on the delete
	 * controls do nothing.
	 */
	private MyPlaylistsDeleteCallback myPlaylistsDeleteCallback = null;

	public MyPlaylistsDeleteAdapter( Activity activity, List<JSONPlaylist> data ) {
		super();
		this.mActivity = activity;
		this.mData = data;
		// A null list is replaced with an empty one, so getCount never has to check for null.
		if( this.mData == null ) this.mData = new ArrayList<JSONPlaylist>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}
	
	@Override
	public JSONPlaylist getItem( int position ) {
		// Negative positions and positions past the end both give null, and getView then leaves
		// the row unbound.
		return ( ( mData != null ) && ( position >= 0 ) && ( position < mData.size() ) ) ? mData.get( position )
				: null;
	}

	@Override
	public long getItemId( int position ) {
		// Row ids are not used here, so every row reports 0 rather than a playlist id.
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder viewHolder = null;
		if( convertView == null )
		{
			convertView = mActivity.getLayoutInflater().inflate( R.layout.layout_list_my_playlist_delete_item, parent, false );
			viewHolder = new ViewHolder();
			
			viewHolder.playlist_cover = (ImageView) convertView.findViewById( R.id.playlist_cover );
			viewHolder.playlist_name = (TextView) convertView.findViewById( R.id.playlist_name );
			viewHolder.song_count = (TextView) convertView.findViewById( R.id.playlist_song_count );
			viewHolder.song_count = (TextView) convertView.findViewById( R.id.playlist_song_count );
			
			// Two separate views take delete taps: the button itself and the wrapper view around
			// it.
			viewHolder.function_btn = (Button) convertView.findViewById( R.id.function_btn );
			viewHolder.function_btn_wrapper2 = convertView.findViewById( R.id.function_btn_wrapper2 );
			
			convertView.setTag( viewHolder );
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final JSONPlaylist item = getItem( position );
		if( item != null )
		{
			viewHolder.playlist_name.setText( item.playlist_displayname() );
			viewHolder.song_count.setText( String.valueOf( item.song_count() ) );
			
			ImageLoader.getInstance().displayImage( DocumentRequest.getInstance().downloadPlaylistCoverUrl( item.playlist_cover_pic_id() ), viewHolder.playlist_cover);
			
			// Both handlers send the same playlist id, so a tap on either view has the same
			// effect. They are rebound on each call, so a recycled row deletes the playlist it now
			// shows.
			viewHolder.function_btn.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick( View v ) {
					if( myPlaylistsDeleteCallback != null ){
						myPlaylistsDeleteCallback.toDeletePlaylist( item.playlist_id() );
					}
					
				}
				
			});
			
			viewHolder.function_btn_wrapper2.setOnClickListener( new OnClickListener(){
				@Override
				public void onClick( View v ) {
					if( myPlaylistsDeleteCallback != null ){
						myPlaylistsDeleteCallback.toDeletePlaylist( item.playlist_id() );
					}
					
				}
				
			});
			
		}  
		
		// Returned without setting any spacer, because this layout's holder has no spacer view.
		return convertView;
	}
	
	/**
	 * Caches the row's child views, filled only when the row is first inflated.
	 */
	public class ViewHolder 
	{
		ImageView playlist_cover;
		TextView playlist_name;
		TextView song_count;
		Button function_btn;
		View function_btn_wrapper2;
	}

	public MyPlaylistsDeleteCallback getMyPlaylistsDeleteCallback() {
		return myPlaylistsDeleteCallback;
	}

	/**
	 * Can be set or replaced at any time; the click handlers read the field when a tap happens,
	 * not when the row is bound.
	 */
	public void setMyPlaylistsDeleteCallback(MyPlaylistsDeleteCallback myPlaylistsDeleteCallback) {
		this.myPlaylistsDeleteCallback = myPlaylistsDeleteCallback;
	}

}
