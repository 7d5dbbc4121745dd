/*
 * Feeds a list on an artist page with one of three row kinds (songs, albums or music videos),
 * chosen for the whole list by the search_type string. getView and getItemViewType both switch on
 * that string. Each builder inflates its own layout the first time and caches the child views in a
 * shared ViewHolder tag. On every bind it fills the text, images and click listeners from the
 * JSONArtistMappingData item. Clicks go only to the ArtistPageListCallback set from outside, so
 * setSearch_type must be called before the list asks for views.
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
import com.zalnovel.come.activity.listener.ArtistPageListCallback;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.server.request.DocumentRequest;

import java.util.ArrayList;
import java.util.List;

public class ArtistPageListAdapter extends BaseAdapter {
	private List<JSONArtistMappingData> mData = null;
	private Activity mActivity = null;
	private ArtistPageListCallback artistPageListCallback = null;
	
	/**
	 * Read with equals in getItemViewType and getView, so it must be non-null before the adapter
	 * is attached. "song", "album" and "video" each pick a layout; any other value makes
	 * getItemViewType report 0 and getView return null.
	 */
	private String search_type;
	
	public ArtistPageListAdapter(Activity activity, List<JSONArtistMappingData> data) {
		super();
		this.mActivity = activity;
		this.mData = data;
		
		// A null list is swapped for an empty one, so getCount and getItem can size the list
		// without a null check.
		if(this.mData == null)
			this.mData = new ArrayList<JSONArtistMappingData>();
		
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public int getViewTypeCount() {
		// One view type per row kind, matching the three values getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes only from search_type and never from position, so every row in the list
		// shares one type. The ListView recycler passes back only views of the same type, so a
		// convertView always has the layout the matching builder expects.
		int type = 0;

		if(search_type.equals("song")) 
			type = 0;
		else if(search_type.equals("album")) 
			type = 1;
		else if(search_type.equals("video")) 
			type = 2;
		
		return type;
	}
	
	@Override
	public JSONArtistMappingData getItem(int position) {
		// Out-of-range positions give null. Each row builder then skips the data binding but still
		// sets the last-row spacer.
		if(mData==null || position <0 || position >= mData.size())
			return null;
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(search_type.equals("song")) {
			return getSongView(position, convertView, parent);
		}
		else if(search_type.equals("album")) {
			return getAlbumView(position, convertView, parent);
		}
		else if(search_type.equals("video")) {
			return getVideoView(position, convertView, parent);
		}
		
		return null;
	}

	public View getSongView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated once and its children are stored in a ViewHolder tag. A recycled
		// row reads the tag back, so findViewById runs only on inflation.
		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_song_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			
			viewHolder.song_song_name = (TextView) convertView.findViewById(R.id.song_name);
			viewHolder.song_album_name = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.song_function_btn = (TextView) convertView.findViewById(R.id.function_btn);
			viewHolder.song_empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
			viewHolder.song_function_btn_wrapper = convertView.findViewById(R.id.function_btn_wrapper);
			viewHolder.download_icon = convertView.findViewById(R.id.download_song_btn);
			viewHolder.added_icon = convertView.findViewById(R.id.added_icon);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each mapping item can hold song or album data; song rows read only song_data and leave
		// the row unbound when it is null.
		JSONArtistMappingData obj = getItem(position);
		if(obj != null) {
			final JSONSong song_data = obj.song_data();
			
			if(song_data != null) {
				
				viewHolder.song_song_name.setText(song_data.title());
				
				final JSONAlbum album_data = song_data.album_data();
				if(album_data!=null) {
					viewHolder.song_album_name.setText(album_data.album_name());
				}
				else {
					// The text is blanked rather than left alone, so a recycled row does not keep
					// the previous song's album name.
					viewHolder.song_album_name.setText("");
				}
				
				// The listeners are set again on every bind, replacing the ones from the row this
				// view last showed. They capture the final song_data of the current position.
				viewHolder.song_function_btn_wrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(artistPageListCallback != null) {
							artistPageListCallback.toOpenArtistSongMenu(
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
						if(artistPageListCallback != null) {
							artistPageListCallback.toPlayerPage(
									song_data.song_id(), 
									song_data.song_document_id());
						}
					}
				});
				
				boolean is_downloaded, is_fav;
				// A non-null path to a downloaded file means the song is stored locally. The song
				// id is turned into a string to look it up.
				String filepath = FileUtils.getInstance().getDownloadSongFilePath(String.valueOf(song_data.song_id()));
				if(filepath != null) { is_downloaded = true; } else { is_downloaded = false; }
				is_fav = song_data.is_fav();
				
				// Both the selected state and the visibility are written on every bind, because a
				// recycled row may still carry the previous song's icon state.
				viewHolder.download_icon.setSelected(is_downloaded);
				if(is_downloaded) { viewHolder.download_icon.setVisibility(View.VISIBLE); } else { viewHolder.download_icon.setVisibility(View.GONE); }
				
				viewHolder.added_icon.setSelected(is_fav);
				if(is_fav) { viewHolder.added_icon.setVisibility(View.VISIBLE); } else { viewHolder.added_icon.setVisibility(View.GONE); }
				
			}
		}
		
		// The spacer shows only on the last row; with getCount() of 5, only position 4 shows it
		// and positions 0 to 3 hide it.
		if(position == getCount()-1) {
			viewHolder.song_empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.song_empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public View getAlbumView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_album_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			
			viewHolder.album_cover_pic = (ImageView) convertView.findViewById(R.id.album_cover);
			viewHolder.album_album_name = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.album_function_btn = (ImageView) convertView.findViewById(R.id.function_btn);
			viewHolder.album_empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Album rows read album_data from the same mapping item and skip binding when it is
		// absent.
		JSONArtistMappingData obj = getItem(position);
		if(obj != null) {
			final JSONAlbum album_data = obj.album_data();
			
			if(album_data != null) {
				
				viewHolder.album_album_name.setText(album_data.album_name());
				// The cover URL is built from the album's cover picture id, and ImageLoader loads
				// it into the row's ImageView.
				ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadAlbumCoverUrl(album_data.album_cover_pic_id()), viewHolder.album_cover_pic);
				// The function button and the whole row both open the same album page through the
				// callback.
				viewHolder.album_function_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(artistPageListCallback != null) {
							artistPageListCallback.toAlbumPage(album_data.album_id());
						}
					}
				});
				
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(artistPageListCallback != null) {
							artistPageListCallback.toAlbumPage(album_data.album_id());
						}
					}
				});
			}
		}
		
		if(position == getCount()-1) {
			viewHolder.album_empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.album_empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public View getVideoView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView==null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.layout_artist_page_list_video_item, parent, false);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			
			viewHolder.video_thumbnail_pic = (ImageView) convertView.findViewById(R.id.video_thumbnail_pic);
			viewHolder.video_song_name = (TextView) convertView.findViewById(R.id.song_name);
			viewHolder.video_function_btn = (ImageView) convertView.findViewById(R.id.function_btn);
			viewHolder.video_empty_wrapper_for_floating_actionbar = convertView.findViewById(R.id.empty_wrapper_for_floating_actionbar);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONArtistMappingData obj = getItem(position);
		if(obj != null) {
			// Video rows are built from the song's music-video fields, not from a separate video
			// object.
			final JSONSong song_data = obj.song_data();
			
			if(song_data != null) {
				
				viewHolder.video_song_name.setText(song_data.title());
				// The thumbnail and both listeners are cleared first, so a recycled row keeps
				// nothing from its previous song. Only a YouTube video with a non-null link sets
				// them again, which leaves every other video row without click handling.
				ImageLoader.getInstance().displayImage(null, viewHolder.video_thumbnail_pic);
				viewHolder.video_function_btn.setOnClickListener(null);
				convertView.setOnClickListener(null);
				
				if(song_data.mv_is_youtube()) {
					final String mv_link = song_data.mv_document_url();
					if(mv_link!=null) {
						// The thumbnail URL is derived from the YouTube link itself. The same link
						// is then passed to the callback when the button or the row is tapped.
						ImageLoader.getInstance().displayImage(DocumentRequest.getInstance().downloadYoutubeVideoThumbnail(mv_link), viewHolder.video_thumbnail_pic);
						viewHolder.video_function_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(artistPageListCallback != null) {
									artistPageListCallback.toPlayYoutubeVideo(song_data, mv_link);
								}
							}
						});
						
						convertView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(artistPageListCallback != null) {
									artistPageListCallback.toPlayYoutubeVideo(song_data, mv_link);
								}
							}
						});
					}
				}
				else {
					if(song_data.mv_document_id() > 0) { 
						// videos not hosted on YouTube are not handled here
						
					}
				}
				
			}
		}
		
		if(position == getCount()-1) {
			viewHolder.video_empty_wrapper_for_floating_actionbar.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.video_empty_wrapper_for_floating_actionbar.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * One holder type serves all three layouts. Each builder fills only its own group of fields,
	 * and the other groups stay null on that row.
	 */
	public class ViewHolder {
		ImageView album_cover_pic;
		TextView album_album_name;
		ImageView album_function_btn;
		View album_empty_wrapper_for_floating_actionbar;
		
		ImageView video_thumbnail_pic;
		TextView video_song_name;
		ImageView video_function_btn;
		View video_empty_wrapper_for_floating_actionbar;
		
		TextView song_song_name;
		TextView song_album_name;
		TextView song_function_btn;
		View song_empty_wrapper_for_floating_actionbar;
		
		View song_function_btn_wrapper;
		View download_icon;
		View added_icon;
	}

	public ArtistPageListCallback getArtistPageListCallback() {
		return artistPageListCallback;
	}

	/**
	 * The callback may stay null; every click handler checks it and does nothing when it is
	 * missing.
	 */
	public void setArtistPageListCallback(ArtistPageListCallback artistPageListCallback) {
		this.artistPageListCallback = artistPageListCallback;
	}

	public String getSearch_type() {
		return search_type;
	}

	/**
	 * Chooses which of the three row kinds, and which layout, the whole list shows.
	 */
	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}
}
