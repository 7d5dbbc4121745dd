/*
 * List adapter for search results that draws every row in one of two ways, chosen by the
 * search_type string: songs get a title, an artist-album subtitle and download and favourite
 * markers, while artists, albums, playlists and genres get a cover image and a name. Rows are
 * recycled through a ViewHolder kept in the view's tag, so each bind rewrites the fields and
 * listeners it uses. Taps go to the SearchListCallback set by the owner, and do nothing while none
 * is set. The type starts as "song" and is changed with setSearch_type.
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
import com.zalnovel.come.activity.listener.SearchListCallback;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONGenre;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONSearchTag;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	private List<JSONSearchTag> mData = null;
	private Activity mActivity = null;
	private SearchListCallback searchListCallback = null;

	/**
	 * Expected values are song, artist, album, playlist and genre; the value selects both the
	 * layout and which JSONSearchTag field is read.
	 */
	private String search_type = "song";

	public SearchListAdapter(Activity activity, List<JSONSearchTag> data) {
		super();
		this.mActivity = activity;
		this.mData = data;

		// A null list is replaced by an empty one so getCount can call size() without a null
		// check.
		if(this.mData == null)
			this.mData = new ArrayList<JSONSearchTag>();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per search kind, matching the five values mapped in getItemViewType.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on search_type, not on the row, so all rows share one type at a
		// time and the ListView only offers convert views built for that layout; a value outside
		// the five keeps type 0.
		int type = 0;

		if(search_type.equals("song"))
			type = 0;
		else if(search_type.equals("artist"))
			type = 1;
		else if(search_type.equals("album"))
			type = 2;
		else if(search_type.equals("playlist"))
			type = 3;
		else if(search_type.equals("genre"))
			type = 4;

		return type;
	}

	@Override
	public JSONSearchTag getItem(int position) {
		// Out-of-range positions return null instead of throwing; both row builders check for a
		// null item.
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
		// Only "song" gets the song layout; every other value goes to the cover layout.
		if(search_type.equals("song")) {
			return getSongView(position, convertView, parent);
		}
		else {
			return getCoverView(position, convertView, parent);
		}
	}

	public View getSongView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when the list has none to recycle; the holder caches the lookups
		// so later binds skip findViewById.
		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_song_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.song_song_name = (TextView) convertView.findViewById(R.id.song_name);
			viewHolder.song_album_name = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
			viewHolder.song_function_btn_wrapper = convertView.findViewById(R.id.function_btn_wrapper);
			viewHolder.download_icon = convertView.findViewById(R.id.download_song_btn);
			viewHolder.added_icon = convertView.findViewById(R.id.added_icon);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONSearchTag obj = getItem(position);
		final JSONSong song_data = (obj != null) ? obj.song_data() : null;
		if(song_data != null) {

			viewHolder.song_song_name.setText(song_data.title());

			// With artist "A" and album "B" the subtitle is "A - B"; with only one name it is that
			// name alone, and with neither it stays empty.
			String sub_title = "";
			JSONArtist artist_data = song_data.artist_data();
			JSONAlbum album_data = song_data.album_data();
			if(artist_data != null && artist_data.artist_name() != null) {
				sub_title = artist_data.artist_name();
			}
			if(album_data != null && album_data.album_name() != null) {
				sub_title = sub_title.length() > 0 ? sub_title + " - " + album_data.album_name() : album_data.album_name();
			}
			viewHolder.song_album_name.setText(sub_title);

			// Listeners are set on every bind, since a recycled row would otherwise still act on
			// the song it showed before.
			viewHolder.song_function_btn_wrapper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(searchListCallback != null) {
						searchListCallback.toOpenSearchResultSongMenu(
								song_data.song_id(),
								song_data.artist_id(),
								song_data.album_id(),
								song_data.song_document_id(),
								song_data
								);
					}
				}
			});

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(searchListCallback != null) {
						searchListCallback.toPlayerPage(
								song_data.song_id(),
								song_data.song_document_id());
					}
				}
			});

			boolean is_downloaded, is_fav;
			String filepath = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
			// A non-null path from FileUtils counts as downloaded.
			if(filepath != null) { is_downloaded = true; } else { is_downloaded = false; }
			is_fav = song_data.is_fav();

			// Both selected state and visibility are set, so the icon is hidden on rows without
			// the mark and shown with its selected look otherwise.
			viewHolder.download_icon.setSelected(is_downloaded);
			if(is_downloaded) { viewHolder.download_icon.setVisibility(View.VISIBLE); } else { viewHolder.download_icon.setVisibility(View.GONE); }

			viewHolder.added_icon.setSelected(is_fav);
			if(is_fav) { viewHolder.added_icon.setVisibility(View.VISIBLE); } else { viewHolder.added_icon.setVisibility(View.GONE); }
		}

		// Runs even when the item has no song, so a recycled row that once was last hides its
		// spacer again.
		showEmptyWrapper(viewHolder, position);

		return convertView;
	}

	/**
	 * artist, album, playlist and genre rows: cover + name
	 */
	public View getCoverView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_album_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);

			viewHolder.cover_pic = (ImageView) convertView.findViewById(R.id.album_cover);
			viewHolder.cover_name = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.cover_function_btn = (ImageView) convertView.findViewById(R.id.function_btn);
			viewHolder.empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONSearchTag obj = getItem(position);
		// These stay null when the item, or its data for the current type, is missing; they are
		// still applied below, so a recycled row does not keep the previous row's name or click
		// target.
		String name = null;
		String cover_url = null;
		OnClickListener listener = null;

		if(obj != null) {
			if(search_type.equals("artist")) {
				final JSONArtist artist_data = obj.artist_data();
				if(artist_data != null) {
					name = artist_data.artist_name();
					// Each kind turns the picture id on its own data object into an address
					// through DocumentRequest; artists use a profile picture, the others a cover.
					cover_url = DocumentRequest.getInstance().downloadArtistProfileUrl(artist_data.artist_profile_pic_id());
					listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(searchListCallback != null) {
								searchListCallback.toArtistPage(artist_data.artist_id());
							}
						}
					};
				}
			}
			else if(search_type.equals("album")) {
				final JSONAlbum album_data = obj.album_data();
				if(album_data != null) {
					name = album_data.album_name();
					cover_url = DocumentRequest.getInstance().downloadAlbumCoverUrl(album_data.album_cover_pic_id());
					listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(searchListCallback != null) {
								searchListCallback.toAlbumPage(album_data.album_id());
							}
						}
					};
				}
			}
			else if(search_type.equals("playlist")) {
				final JSONPlaylist playlist_data = obj.playlist_data();
				if(playlist_data != null) {
					name = playlist_data.playlist_displayname();
					cover_url = DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlist_data.playlist_cover_pic_id());
					listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(searchListCallback != null) {
								searchListCallback.toPlaylistPage(playlist_data.playlist_id());
							}
						}
					};
				}
			}
			else if(search_type.equals("genre")) {
				final JSONGenre genre_data = obj.genre_data();
				if(genre_data != null) {
					name = genre_data.genre_name();
					cover_url = DocumentRequest.getInstance().downloadGenreCoverUrl(genre_data.genre_cover_pic_id());
					listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(searchListCallback != null) {
								searchListCallback.toGenrePage(genre_data.genre_id());
							}
						}
					};
				}
			}
		}

		viewHolder.cover_name.setText(name);
		ImageLoader.getInstance().displayImage(cover_url, viewHolder.cover_pic);
		// The function button and the whole row share one listener, so both open the same page.
		viewHolder.cover_function_btn.setOnClickListener(listener);
		convertView.setOnClickListener(listener);

		showEmptyWrapper(viewHolder, position);

		return convertView;
	}

	private void showEmptyWrapper(ViewHolder viewHolder, int position) {
		// Only the last row shows the spacer: with 10 results, position 9 shows it and 0 to 8 hide
		// it. Both branches are needed because rows are recycled.
		if(position == getCount()-1) {
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}
	}

	/**
	 * One holder for both layouts: song rows fill the song_ fields and the two icons, cover rows
	 * fill the cover_ fields, and both fill the spacer.
	 */
	public class ViewHolder {
		ImageView cover_pic;
		TextView cover_name;
		ImageView cover_function_btn;

		TextView song_song_name;
		TextView song_album_name;
		View song_function_btn_wrapper;
		View download_icon;
		View added_icon;

		View empty_wrapper_for_floating_actionbar;
	}

	/**
	 * May be null; every click handler checks before calling it.
	 */
	public void setSearchListCallback(SearchListCallback searchListCallback) {
		this.searchListCallback = searchListCallback;
	}

	/**
	 * Affects only rows drawn after the call.
	 */
	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}
}
