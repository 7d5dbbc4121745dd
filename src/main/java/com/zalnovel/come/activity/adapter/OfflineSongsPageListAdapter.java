/*
 * Shows the songs of a page as rows with the song title, the album name, and markers for
 * downloaded and favourite songs. getView reuses rows through a ViewHolder kept in the view tag
 * and fills each row from the JSONSong held by the entry. Taps go to an optional
 * ArtistPageListCallback set through setArtistPageListCallback: the function button wrapper asks
 * it to open the song menu, and the whole row asks it to open the player. While no callback is
 * set, taps do nothing.
 */
package com.zalnovel.come.activity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.listener.ArtistPageListCallback;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.FileUtils;

import java.util.List;

/**
 * List adapter showing the songs of a page, with download and favourite markers
 */
public class OfflineSongsPageListAdapter extends BaseAdapter {

	public class ViewHolder {
		TextView song_song_name;
		TextView song_album_name;
		TextView song_function_btn;
		View song_empty_wrapper_for_floating_actionbar;
		View song_function_btn_wrapper;
		View download_icon;
		View added_icon;
	}

	private Activity mActivity = null;
	/**
	 * May be null, in which case getCount reports 0 and getItem returns null, so an unset list
	 * shows an empty page.
	 */
	private List<JSONArtistMappingData> mData = null;
	private ArtistPageListCallback artistPageListCallback = null;

	public OfflineSongsPageListAdapter(Activity activity, List<JSONArtistMappingData> data) {
		mActivity = activity;
		mData = data;
	}

	@Override
	public int getCount() {
		return null == mData ? 0 : mData.size();
	}

	@Override
	public int getViewTypeCount() {
		// There is a single row layout, so every position reports type 0 and any recycled row can
		// be rebound to any song.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public JSONArtistMappingData getItem(int position) {
		if (mData != null && position >= 0 && position < mData.size()) {
			return mData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_song_item, parent, false);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.song_song_name = (TextView) view.findViewById(R.id.song_name);
			holder.song_album_name = (TextView) view.findViewById(R.id.album_name);
			holder.song_function_btn = (TextView) view.findViewById(R.id.function_btn);
			holder.song_empty_wrapper_for_floating_actionbar = view.findViewById(R.id.empty_wrapper_for_floating_actionbar);
			holder.song_function_btn_wrapper = view.findViewById(R.id.function_btn_wrapper);
			holder.download_icon = view.findViewById(R.id.download_song_btn);
			holder.added_icon = view.findViewById(R.id.added_icon);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		JSONArtistMappingData obj = getItem(position);

		// Entries with no song data, or positions outside the list, leave the row's text and
		// listeners as they were; only the spacer below is updated.
		if (obj != null) {
			final JSONSong song_data = obj.song_data();
			if (song_data != null) {
				holder.song_song_name.setText(song_data.title());
				JSONAlbum album_data = song_data.album_data();
				if (album_data != null) {
					holder.song_album_name.setText(album_data.album_name());
				} else {
					// The album name is cleared rather than left alone, so a recycled row does not
					// keep the album name of the song it showed before.
					holder.song_album_name.setText("");
				}

				holder.song_function_btn_wrapper.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback field is read at click time, so a callback set after rows
						// are bound still receives taps.
						if (artistPageListCallback != null) {
							artistPageListCallback.toOpenArtistSongMenu(song_data.song_id(), song_data.artist_id(), song_data.album_id(), song_data.song_document_id(), song_data);
						}
					}
				});

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (artistPageListCallback != null) {
							artistPageListCallback.toPlayerPage(song_data.song_id(), song_data.song_document_id());
						}
					}
				});

				// A song counts as downloaded when FileUtils returns a local path for its id; a
				// null path hides the download marker.
				String song_url = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
				boolean is_downloaded = (song_url != null);
				boolean is_fav = song_data.is_fav();

				// Both the selected state and the visibility follow the flag, so a recycled row
				// always shows the marker state of its current song.
				holder.download_icon.setSelected(is_downloaded);
				if (is_downloaded) {
					holder.download_icon.setVisibility(View.VISIBLE);
				} else {
					holder.download_icon.setVisibility(View.GONE);
				}
				// The favourite marker follows the song's own is_fav flag in the same way.
				holder.added_icon.setSelected(is_fav);
				if (is_fav) {
					holder.added_icon.setVisibility(View.VISIBLE);
				} else {
					holder.added_icon.setVisibility(View.GONE);
				}
			}
		}

		// Extra space under the last row so the floating action bar doesn't cover it
		if (position == getCount() - 1) {
			// With 5 songs only position 4 shows the spacer, and the else branch hides it again on
			// a recycled row that was once last.
			holder.song_empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		} else {
			holder.song_empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}
		return view;
	}

	public ArtistPageListCallback getArtistPageListCallback() {
		return artistPageListCallback;
	}

	/**
	 * The callback can be replaced or set to null at any time; rows already bound use whichever
	 * callback is current when tapped.
	 */
	public void setArtistPageListCallback(ArtistPageListCallback artistPageListCallback) {
		this.artistPageListCallback = artistPageListCallback;
	}

}
