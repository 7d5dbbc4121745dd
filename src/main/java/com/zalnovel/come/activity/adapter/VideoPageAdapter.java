package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a song list, shown as MV thumbnails with titles.
 */
public class VideoPageAdapter extends BaseAdapter {
	private List<JSONSong> mData = null;
	private Activity mActivity = null;

	public VideoPageAdapter(Activity activity, List<JSONSong> data) {
		super();
		this.mActivity = activity;
		this.mData = data;

		// A null list becomes an empty one, so getCount never dereferences null.
		if(this.mData == null)
			this.mData = new ArrayList<JSONSong>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public JSONSong getItem(int position) {
		if(mData==null || position <0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_video_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.video_thumbnail_pic = (ImageView) convertView.findViewById(R.id.video_thumbnail_pic);
			viewHolder.video_song_name = (TextView) convertView.findViewById(R.id.song_name);
			viewHolder.video_empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONSong song_data = getItem(position);
		if(song_data != null) {
			viewHolder.video_song_name.setText(song_data.title());

			// A thumbnail exists only for YouTube MVs that have a URL. Otherwise null is still
			// passed to the loader, so the row does not keep a picture loaded for an earlier song.
			String thumbnail_url = null;
			if(song_data.mv_is_youtube() && song_data.mv_document_url() != null) {
				thumbnail_url = DocumentRequest.getInstance().downloadYoutubeVideoThumbnail(song_data.mv_document_url());
			}
			ImageLoader.getInstance().displayImage(thumbnail_url, viewHolder.video_thumbnail_pic);
		}

		// Only the last row shows the empty_wrapper_for_floating_actionbar spacer. Other rows hide
		// it explicitly because views are recycled.
		if(position == getCount()-1) {
			viewHolder.video_empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.video_empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView video_thumbnail_pic;
		TextView video_song_name;
		View video_empty_wrapper_for_floating_actionbar;
	}
}
