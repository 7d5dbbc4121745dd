/*
 * Renders a titled recommendation section from a JSON object handed to setmData, showing items
 * three to a row with cover images, titles, optional badges and click-through navigation. updateUI
 * reads the title, the type and the content array, regroups the flat content into rows of three
 * with refactorContentData, and fills each slot through initItem. The "recently_played" type skips
 * the supplied content: it draws the song list cached in ComeAPP at once, then requests a fresh
 * list and redraws on success. The type field is state shared by updateUI, initItem and the
 * view-more click handler, so it must be set before any items are built.
 */
package com.zalnovel.come.rs.widget.come;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONEvent;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.MetricUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.DocumentRequest;
import com.zalnovel.come.server.request.PlaylistRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetRecommendation extends LinearLayout{
	private final static String TAG = WidgetRecommendation.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Keys read from the JSON object passed to setmData; _tag is read from each content entry
	 * rather than from the section object.
	 */
	public final static String _recommendation_title = "recommendation_title";
	public final static String _more_link = "more_link";
	public final static String _type = "type";
	public final static String _content_data = "content_data";
	public final static String _tag = "tag";
	
	/**
	 * Values of the _type key. Any other value still builds the rows but leaves titles and images
	 * unset and gives the view-more link no action.
	 */
	public final static String _type_recently_played = "recently_played";
	public final static String _type_album = "album";
	public final static String _type_playlist = "playlist";
	public final static String _type_event = "event";
	
	/**
	 * Badge values; an entry whose tag is neither of these shows no badge.
	 */
	public final static String _tag_new = "new";
	public final static String _tag_hot = "hot";
	private LinearLayout wrapper;
	private TextView recommendation_title;
	private View view_more;
	private LinearLayout content_wrapper;
	/**
	 * Last object given to setmData; content_data holds its content regrouped into rows of three,
	 * not the raw array.
	 */
	private JSONObject mData = null;
	private JSONArray content_data = null;
	/**
	 * Read by initItem and by the view-more listener at click time. It keeps its previous value
	 * when a new object has no _type key.
	 */
	private String type;
	private int height, width;
	
	public WidgetRecommendation(final Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Takes height before width; the values are only stored, and item sizing in initItem works
	 * from the device width.
	 */
	public WidgetRecommendation(Context context, int height, int width) {
		super(context);
		mContext = context;
		this.width = width;
		this.height = height;
		init();
	}

	public WidgetRecommendation(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
    }

    public WidgetRecommendation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    /**
     * Because inflate is called with attachToRoot true, it returns this widget itself, so wrapper
     * is this view and setting its layout params or visibility affects the whole widget.
     */
    private void init() {
    	LinearLayout.LayoutParams lllp_this = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lllp_this);
		
    	LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		wrapper = (LinearLayout)li.inflate(R.layout.widget_recommendation, this, true);
		LinearLayout.LayoutParams lllp_wrapper = new LayoutParams(
		    		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wrapper.setLayoutParams(lllp_wrapper);
		recommendation_title = (TextView)wrapper.findViewById(R.id.recommendation_title); 
		content_wrapper = (LinearLayout)wrapper.findViewById(R.id.content_wrapper);
		view_more = wrapper.findViewById(R.id.view_more_wrapper);
	}

    
	public JSONObject getmData() {
		return mData;
	}

	/**
	 * Stores the object and redraws at once. Any exception from updateUI is logged and swallowed,
	 * so bad JSON can leave the widget partly drawn. Passing null hides the widget.
	 */
	public void setmData(JSONObject mData) {
		this.mData = mData;
		try {
			updateUI();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		}
	}

	/**
	 * Builds one section: sets the title if present, picks the type, then either draws grouped
	 * rows or hands off to the recently-played path, and finally rewires the view-more link.
	 */
	private void updateUI() throws JSONException {
		if (mData == null) {
			wrapper.setVisibility(View.GONE);
		} else {
			if (mData.has(_recommendation_title)) {
				recommendation_title.setText( mData.optString(_recommendation_title, ""));
			}
			if (mData.has(_more_link)) {
				
			}
			
			if(mData.has(_type)) {
				type = mData.optString(_type, "");
			}
			// Cleared first so content from an earlier call is not reused when the new object has
			// no content key.
			content_data = null;
			if(mData.has(_content_data)) {
				content_data = mData.optJSONArray(_content_data);
			}
			// Example: 7 entries become rows of 3, 3 and 1; a missing array stays null and no rows
			// are drawn.
			content_data = refactorContentData(content_data);
			if(!_type_recently_played.equals(type)) { // not recently played
				wrapper.setVisibility(View.VISIBLE);
				// Drops rows from any earlier call so repeated setmData calls replace the content
				// instead of stacking it.
				content_wrapper.removeAllViews();
				if(content_data != null) {
					for(int i=0;i<content_data.length();i++) {
						JSONArray row_arr = content_data.optJSONArray(i);
						if(row_arr != null) {
							LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							// Inflated with attachToRoot false so the row is not added to this
							// widget directly; it is added to content_wrapper below.
							LinearLayout row = (LinearLayout)li.inflate(R.layout.widget_recommendation_row, this, false);
							LinearLayout.LayoutParams lllp_row = new LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							row.setLayoutParams(lllp_row);
							RelativeLayout item1_wrapper = (RelativeLayout)row.findViewById(R.id.item1_wrapper);
							RelativeLayout item2_wrapper = (RelativeLayout)row.findViewById(R.id.item2_wrapper);
							RelativeLayout item3_wrapper = (RelativeLayout)row.findViewById(R.id.item3_wrapper);
							List<RelativeLayout> item_wrappers = new ArrayList<RelativeLayout>();
							item_wrappers.add(item1_wrapper);
							item_wrappers.add(item2_wrapper);
							item_wrappers.add(item3_wrapper);
							
							// Only the first three entries of a row fill slots. Slots without an
							// entry are left untouched, so their visibility is whatever the row
							// layout declares.
							for(int j=0;j<row_arr.length();j++) {
								JSONObject item = row_arr.optJSONObject(j);
								if(j < 3) {
									item_wrappers.get(j).setVisibility(View.VISIBLE);
									initItem(item_wrappers.get(j), item);
								}
							}
							// A spacer goes before every row except the first, so n rows get n-1
							// spacers of app_margin_5 height.
							if(i > 0) {// add separate line
								View sep = new View(mContext);
								LinearLayout.LayoutParams lllp_sep = new LayoutParams(
										LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.app_margin_5));
								sep.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
								sep.setLayoutParams(lllp_sep);
								
								content_wrapper.addView(sep);
							}
							content_wrapper.addView(row);
						}
					}
				}
			} else { // recently played
				getRecentlyPlayedData();
			}
			// Re-set on every update; the listener reads type when clicked, not when it is
			// attached.
			initViewMoreActions();
		}
	}
	
	/**
	 * Maps the current type to a destination screen. Nothing happens when the context is not an
	 * Activity or the type matches none of the four values.
	 */
	private void initViewMoreActions() {
		if(view_more != null) {
			view_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity act = null;
					if(mContext instanceof Activity) {
						act = (Activity)mContext;
					}
					if(act != null) {
						if(_type_recently_played.equals(type)) {
							ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(act, 0L, 2);
						} else if(_type_album.equals(type)) {
							ActivityTransitionManager.getInstance().goToSearchActivity(act, _type_album);
						} else if(_type_playlist.equals(type)) {
							ActivityTransitionManager.getInstance().goToSearchActivity(act, _type_playlist);
						} else if(_type_event.equals(type)) {
							ActivityTransitionManager.getInstance().goToEventListActivity(act);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Splits a flat array into an array of row arrays, each holding up to three entries in order.
	 * The row count is the length divided by three, rounded up: 7/3 = 2.33 gives 3 rows, with
	 * indices 6, 7 and 8 in the last row and only index 6 present. Null input returns null, and an
	 * empty array returns an empty array.
	 */
	private JSONArray refactorContentData(JSONArray con_data) {
		JSONArray new_content_data;
		if(con_data == null) {
			new_content_data = null;
		} else {
			new_content_data = new JSONArray();
			int row_count = (int)Math.ceil( (double)con_data.length()/3);
			for(int i=0;i<row_count;i++) {
				JSONArray row = new JSONArray();
				for(int j=0;j<3;j++) {
					int index = i*3 + j;
					if(index < con_data.length()) {
						JSONObject item = con_data.optJSONObject(index);
						row.put(item);
					}
				}
				new_content_data.put(row);
			}
		}
		
		return new_content_data;
	}
	/**
	 * get recently played music data
	 */
	private void getRecentlyPlayedData() {
		// Draws the cached list first so the section is not blank while the network request is
		// pending.
		final JSONArray recently_played = ComeAPP.getRecentlyPlayedJson();
		initRecentlyPlayedView(recently_played);
		sendListRecentlyPlayedSongsByAlbumRequest();
	}
	
	private void sendListRecentlyPlayedSongsByAlbumRequest() {
        // On a successful result the cache in ComeAPP is replaced and the row is redrawn from the
        // new array. The failure handler only calls super, so the cached view stays on screen.
        PlaylistRequest.getInstance().listUserRecentlyPlayedSongsByAlbum(mContext, 1, 1000, new RSJsonHttpResponseHandler(){
        	@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, response.toString());
                
                JSONApiResult r = JSONApiResult.parse(response);
                if(r != null && r.success()) {
                	final JSONArray arr = r.dataArray();
                	ComeAPP.setRecentlyPlayedJson(arr);
                	initRecentlyPlayedView(arr);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable error, JSONObject response) {
                super.onFailure(statusCode, headers, error, response);

            }
        });
	}
	/**
	 * Draws a single row holding at most the first three songs. A null or empty list hides this
	 * whole widget rather than only the content area.
	 */
	private void initRecentlyPlayedView(final JSONArray recently_played) {
		content_wrapper.removeAllViews();
		if(recently_played == null || recently_played.length() == 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout row = (LinearLayout)li.inflate(R.layout.widget_recommendation_row, this, false);
			LinearLayout.LayoutParams lllp_row = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			row.setLayoutParams(lllp_row);
			RelativeLayout item1_wrapper = (RelativeLayout)row.findViewById(R.id.item1_wrapper);
			RelativeLayout item2_wrapper = (RelativeLayout)row.findViewById(R.id.item2_wrapper);
			RelativeLayout item3_wrapper = (RelativeLayout)row.findViewById(R.id.item3_wrapper);
			List<RelativeLayout> item_wrappers = new ArrayList<RelativeLayout>();
			item_wrappers.add(item1_wrapper);
			item_wrappers.add(item2_wrapper);
			item_wrappers.add(item3_wrapper);
			
			for(int j=0;j<recently_played.length();j++) {
				JSONObject item = recently_played.optJSONObject(j);
				if(j < 3) {
					item_wrappers.get(j).setVisibility(View.VISIBLE);
					initItem(item_wrappers.get(j), item);
				}
			}
			content_wrapper.addView(row); // no separate line for recently played
		}
	}
	
	/**
	 * Fills one slot with title, cover image, click targets and badge. Both the slot and the image
	 * cover open the same destination.
	 */
	private void initItem(final RelativeLayout item_wrapper, final JSONObject item) {
		final TextView title = (TextView)item_wrapper.findViewById(R.id.item_title);
		final ImageView image = (ImageView)item_wrapper.findViewById(R.id.item_image);
		final RelativeLayout image_cover = (RelativeLayout)item_wrapper.findViewById(R.id.item_image_cover);
		final View tag_wrapper = item_wrapper.findViewById(R.id.item_tag_wrapper);
		final TextView tag_label = (TextView)item_wrapper.findViewById(R.id.item_tag_label);
		
		// set size
		int device_width = MetricUtils.getDeviceWidth(mContext);
		float margin = mContext.getResources().getDimension(R.dimen.app_margin_10);
		// Three square images fit across the screen, leaving room for four margins. Example: width
		// 1080 and margin 30 gives (1080 - 120) / 3 = 320 pixels.
		int image_size = ( (int)(device_width - 4*margin) ) / 3;
		RelativeLayout.LayoutParams rllp_image = new RelativeLayout.LayoutParams(image_size, image_size);
		
		image.setLayoutParams(rllp_image);
		image_cover.setLayoutParams(rllp_image);
		// Recently-played entries are song objects themselves; the cover and album link come from
		// the song's album data.
		if(_type_recently_played.equals(type)) {
			final JSONSong song = JSONSong.parse(item);
			title.setText(song.title());
			final JSONAlbum album = song.album_data();
			// When the song has no album data, the slot shows only the title and has no image or
			// click action.
			if(album != null) {
				ImageLoader.getInstance().displayImage(
			    		DocumentRequest.getInstance().downloadAlbumCoverUrl(album.album_cover_pic_id()), 
			            image);
				item_wrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToAlbumActivity((Activity)mContext, album.album_id());
						}
					}
				});
				
				image_cover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToAlbumActivity((Activity)mContext, album.album_id());
						}
					}
				});
			}
			// Recently-played items never show a badge.
			tag_wrapper.setVisibility(View.GONE);
		} else {
			// Entries of the other types wrap the album, playlist or event object under an "item"
			// key, with the optional tag beside it.
			JSONObject item_obj = item.optJSONObject("item");
			
			if(_type_album.equals(type)) {
				final JSONAlbum album = JSONAlbum.parse(item_obj);
				title.setText(album.album_name());
				ImageLoader.getInstance().displayImage(
			    		DocumentRequest.getInstance().downloadAlbumCoverUrl(album.album_cover_pic_id()), 
			            image);
				
				item_wrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToAlbumActivity((Activity)mContext, album.album_id());
						}
					}
				});
				image_cover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToAlbumActivity((Activity)mContext, album.album_id());
						}
					}
				});
			} else if(_type_playlist.equals(type)) {
				final JSONPlaylist playlist = JSONPlaylist.parse(item_obj);
				title.setText(playlist.playlist_displayname());
				ImageLoader.getInstance().displayImage(
			    		DocumentRequest.getInstance().downloadPlaylistCoverUrl(playlist.playlist_cover_pic_id()), 
			            image);
				
				item_wrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToPublicPlaylistActivity((Activity) mContext, playlist.playlist_id());
						}
					}
				});
				image_cover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToPublicPlaylistActivity((Activity) mContext, playlist.playlist_id());
						}
					}
				});
			} else if(_type_event.equals(type)) {
				final JSONEvent event = JSONEvent.parse(item_obj);
				title.setText(event.event_name());
				ImageLoader.getInstance().displayImage(
			    		DocumentRequest.getInstance().downloadEventCoverUrl(event.event_cover_pic_id()), 
			            image);
				
				item_wrapper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToEventActivity((Activity)mContext, event.event_id());
						}
					}
				});
				image_cover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext instanceof Activity) {
							ActivityTransitionManager.getInstance().goToEventActivity((Activity)mContext, event.event_id());
						}
					}
				});
			}
			
			/// init tag for view item
			if(item.has(_tag)) {
				tag_wrapper.setVisibility(View.VISIBLE);
				
				String tag = item.optString(_tag, "");
				if(tag.equals(_tag_new)) {
					tag_label.setText(mContext.getString(R.string.tag_new));
				} else if(tag.equals(_tag_hot)) {
					tag_label.setText(mContext.getString(R.string.tag_hot));
				} else {
					tag_wrapper.setVisibility(View.GONE);
				}
			} else {
				tag_wrapper.setVisibility(View.GONE);
			}
		}
	}
}
