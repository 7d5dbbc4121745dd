/*
 * Shows the user's playlists as editable rows, each with its name, cover image and song count.
 * getView inflates a row once, keeps its child views in a ViewHolder stored as the view's tag, and
 * rebinds recycled rows by reading that tag back. Tapping the function button or the area around
 * it opens the playlist edit screen through ActivityTransitionManager, passing the playlist id and
 * its current display name.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist List Adapter
 * 编辑我的歌单列表
 */
public class MyPlaylistsEditorAdapter extends BaseAdapter {

	private Activity mActivity;
	/**
	 * Never null after construction, because a null list passed in is replaced with an empty
	 * ArrayList, so getCount can call size directly.
	 */
	private List<JSONPlaylist> mData;

	public MyPlaylistsEditorAdapter(Activity activity, List<JSONPlaylist> mData) {
		super();
		this.mActivity = activity;
		this.mData = mData;
		if (this.mData == null) {
			this.mData = new ArrayList<JSONPlaylist>();
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JSONPlaylist getItem(int position) {
		// Out-of-range positions return null instead of throwing; for example, position 3 in a
		// 3-item list gives null, and getView then skips binding.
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
			v = mActivity.getLayoutInflater().inflate(R.layout.layout_list_my_playlist_editor_item, parent, false);
			holder = new ViewHolder();
			holder.playlist_cover = (ImageView) v.findViewById(R.id.playlist_cover);
			holder.playlist_name = (TextView) v.findViewById(R.id.playlist_name);
			holder.song_count = (TextView) v.findViewById(R.id.playlist_song_count);
			holder.song_count = (TextView) v.findViewById(R.id.playlist_song_count);
			holder.function_btn = (Button) v.findViewById(R.id.function_btn);
			holder.function_btn_wrapper = v.findViewById(R.id.function_btn_wrapper);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final JSONPlaylist item = getItem(position);
		if (item != null) {
			holder.playlist_name.setText(item.playlist_displayname());

			// DocumentRequest builds the cover URL from the playlist's cover picture id, and
			// ImageLoader then loads that URL into the cover view asynchronously.
			String large_image_url = DocumentRequest.getInstance().downloadPlaylistCoverUrl(item.playlist_cover_pic_id());

			ImageLoader.getInstance().displayImage(large_image_url, holder.playlist_cover);

			holder.song_count.setText(String.valueOf(item.song_count()));

			// Listeners are set again on every bind, so a recycled row opens the playlist it now
			// shows rather than the one it was first built for; each listener captures the final
			// item.
			holder.function_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long playlist_id = item.playlist_id();
					String old_displayname = item.playlist_displayname();
					ActivityTransitionManager.getInstance().goToMyMusicEditPlaylistActivity(mActivity, playlist_id, old_displayname);
				}
			});
			// The wrapper gets the same action as the button, so a tap anywhere in the button's
			// surrounding area also opens the editor.
			holder.function_btn_wrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long playlist_id = item.playlist_id();
					String old_displayname = item.playlist_displayname();
					ActivityTransitionManager.getInstance().goToMyMusicEditPlaylistActivity(mActivity, playlist_id, old_displayname);
				}
			});
		}
		return v;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	public class ViewHolder {
		ImageView playlist_cover;
		TextView playlist_name;
		TextView song_count;
		Button function_btn;
		View function_btn_wrapper;
	}

}
