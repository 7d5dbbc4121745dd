/*
 * Shows the songs of the player's playlist as rows with each song's title and its artist's name.
 * Rows are reused through a ViewHolder held in the view tag. setmData swaps the list and calls
 * notifyDataSetChanged so the attached list view rebuilds its rows.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Player Playlist List Adapter
 */
public class PlayerPlaylistAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Replaced with an empty ArrayList when the constructor receives null, so getCount can call
	 * size directly.
	 */
	private List<JSONSong> mData;

	public PlayerPlaylistAdapter(Activity activity, List<JSONSong> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		if (this.mData == null) {
			this.mData = new ArrayList<JSONSong>();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JSONSong getItem(int position) {
		// Positions outside the list return null, and getView then leaves the row's text
		// unchanged.
		if (mData != null && position >= 0 && position < mData.size()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = mActivity.getLayoutInflater().inflate(R.layout.layout_list_playler_playlist_item, parent, false);
			holder = new ViewHolder();
			holder.song_name = (TextView) v.findViewById(R.id.song_name);
			holder.artist_name = (TextView) v.findViewById(R.id.artist_name);
			holder.song_last_time = (TextView) v.findViewById(R.id.song_last_time);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final JSONSong item = getItem(position);
		if (null != item) {
			holder.song_name.setText(item.title());

			JSONArtist artist = item.artist_data();
			if (artist != null) {
				holder.artist_name.setText(artist.artist_name());
			} else {
				// The artist name is cleared when the song has no artist data, so a recycled row
				// does not show the previous song's artist.
				holder.artist_name.setText("");
			}
		}
		return v;
	}

	public class ViewHolder {
		TextView song_name;
		TextView artist_name;
		TextView song_last_time;
	}

	public List<JSONSong> getmData() {
		return mData;
	}

	/**
	 * Stores the given list as is, with no copy, then calls notifyDataSetChanged so the list view
	 * queries getCount and getView again.
	 */
	public void setmData(List<JSONSong> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

}
