/*
 * Runs a keyword search screen with six result types chosen by tab buttons, showing video results
 * in a grid and every other type in a list. Submitting the search field or switching tabs calls
 * refreshList, which resets paging and asks for page 1 through SearchRequest; scrolling to load
 * more sends later pages down the same sendSearchRequest path. Responses are parsed into the
 * shared searchResults list, and notifyAdapter either hands it to the list adapter or copies each
 * tag's song into videoList for the grid. The isGetting flag makes sendSearchRequest skip new
 * calls while one is marked in flight, and currentPage carries the next page number between
 * callbacks. Taps in the list come back through the SearchListCallback methods, which open the
 * matching song, artist, album, playlist or genre screen.
 */
package com.zalnovel.come.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.SearchListAdapter;
import com.zalnovel.come.activity.adapter.VideoPageAdapter;
import com.zalnovel.come.activity.listener.SearchListCallback;
import com.zalnovel.come.data.JSONSearchTag;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreGridView;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.SearchRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BasicActivity implements SearchListCallback {
	
	private static final String TAG = SearchActivity.class.getSimpleName();
	
	private EditText search_edit;
	
	private SwipeRefreshLayout swipeContainer;
	private SwipeRefreshLayout swipeContainer2;  // for video
	private ImageView clear_search_edit;
	private View search_tab_wrapper;
	private TextView no_result_msg;
	
	/**
	 * Page number the next request asks for; it starts at 1 and, before each load-more, is set to
	 * the view's page plus one, so a view on page 1 asks for page 2.
	 */
	private int currentPage = 1;
    /**
     * Results per request; resetRequestParams puts it back to 20 and nothing else in this class
     * changes it.
     */
    private int limit = 20;
    /**
     * True while a request is outstanding; sendSearchRequest does nothing while it is set, and
     * both response callbacks clear it.
     */
    private boolean isGetting = false;
	
	
	/**
	 * Maps each tab button to its search type string; it is used to mark one button selected and
	 * to read the chosen type on click.
	 */
	private Map<Button, String> tab_buttons_type;
	
	private LoadMoreListView list;
	private LoadMoreGridView gridlist; 
	/**
	 * Result tags from every page loaded so far; a refresh response clears it first, a load-more
	 * response appends to it.
	 */
	private List<JSONSearchTag> searchResults;
	/**
	 * Songs copied out of searchResults for the video grid, rebuilt in full by notifyAdapter.
	 */
	private List<JSONSong> videoList;
	private SearchListAdapter adapter;
	private VideoPageAdapter video_adapter;

	/**
	 * Current result type, one of the type_ constants; it defaults to song, may be replaced by the
	 * launching intent, and changes on tab click.
	 */
	private String search_type;
	public static final String type_song		= "song";
	public static final String type_artist		= "artist";
	public static final String type_album		= "album";
	public static final String type_playlist	= "playlist";
	public static final String type_genre		= "genre";
	public static final String type_video		= "video";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout fails to inflate, the error is logged and the activity closes before init
		// touches any view.
		try {
            setContentView(R.layout.activity_search);
        } catch (InflateException e){
        	Log.e(TAG, "inflate error", e);
            finish();
            return;
        }
        
        init();
	}
	
	
	/**
	 * initActionBar must run first, because initContent ends with refreshList, which reads the
	 * text of search_edit set up there.
	 */
	private void init(){
		initActionBar();
		initContent();
	}
	
	
	private void initContent(){
		videoList = new ArrayList<>();
		searchResults = new ArrayList<>();
		search_type = type_song;
		search_tab_wrapper = findViewById(R.id.search_tab_wrapper);
		list = (LoadMoreListView) findViewById(R.id.list);
		gridlist = (LoadMoreGridView) findViewById(R.id.gridlist);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		swipeContainer2 = (SwipeRefreshLayout) findViewById(R.id.swipeContainer2);
		no_result_msg = (TextView) findViewById(R.id.no_result_msg);
		
		list.setMoreAvailable(false); // 若要啟用 load more, 要在更新資料後再設置 setMoreAvailable(true);		
		gridlist.setMoreAvailable(false);
		
		adapter = new SearchListAdapter(mActivity, searchResults);
		adapter.setSearchListCallback(this);
		adapter.setSearch_type(search_type);
		list.setAdapter(adapter);
		
		
		video_adapter = new VideoPageAdapter(mActivity, videoList);
		gridlist.setAdapter(video_adapter);
		
		
		// The view passes its own page count; the field is set one past it so the request fetches
		// the page after the last one shown.
		list.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int currentPage, int totalItemsCount) {
				SearchActivity.this.currentPage = currentPage+1;
				loadMore();
			}
		});
		
		gridlist.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int currentPage, int totalItemsCount) {
				SearchActivity.this.currentPage = currentPage+1;
				loadMore();
			}
		});
		
		gridlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only YouTube videos with a link open a player; other items and null entries are
				// ignored.
				JSONSong song_data = video_adapter.getItem(position);
				if (song_data == null) {
					return;
				}
				if (song_data.mv_is_youtube()) {
					String mv_link = song_data.mv_document_url();
					if (mv_link == null) {
						return;
					}
					ActivityTransitionManager.getInstance().goToPlayYoutube(mActivity, song_data, mv_link);
				}
			}
		});
		
		swipeContainer.setColorScheme(
				R.color.transparent, 
                R.color.transparent, 
                R.color.transparent, 
                R.color.transparent);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
		
		swipeContainer2.setColorScheme(
				R.color.transparent, 
                R.color.transparent, 
                R.color.transparent, 
                R.color.transparent);
		swipeContainer2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
		
		tab_buttons_type = new HashMap<>();
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_song), type_song);
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_artist), type_artist);
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_album), type_album);
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_playlist), type_playlist);
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_genre), type_genre);
		tab_buttons_type.put((Button) findViewById(R.id.search_tab_video), type_video);
		
		View.OnClickListener tab_button_click = new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// A click on the tab already selected does nothing; otherwise only the clicked
				// button ends up selected and its type becomes search_type.
				if (!v.isSelected()) {
					for (Button btn : tab_buttons_type.keySet()) {
						if (btn == v) {
							btn.setSelected(true);
							search_type = tab_buttons_type.get(btn);
						}
						else btn.setSelected(false);
					}
					
					// Video results use the grid container and every other type the list
					// container, so only one of the two is visible at a time.
					if (type_video.equals(search_type)) {
						swipeContainer2.setVisibility(View.VISIBLE);
						swipeContainer.setVisibility(View.GONE);
					}
					else {
						swipeContainer2.setVisibility(View.GONE);
						swipeContainer.setVisibility(View.VISIBLE);
					}
					
					
					refreshList();
					displayNoNetworkView();
				}
			}
		};
		// Read before the buttons are wired so the tab matching an intent-supplied type is the one
		// marked selected.
		initSearchTypeFromIntent();
		for (Button btn : tab_buttons_type.keySet()) {
			btn.setOnClickListener(tab_button_click);
			if (tab_buttons_type.get(btn).equals(search_type))
				btn.setSelected(true);
		}
		//load list
		refreshList();
		displayNoNetworkView();
	}
	
	
	/**
	 * Only the six known type strings replace search_type; any other value leaves the song default
	 * set in initContent.
	 */
	private void initSearchTypeFromIntent() {
		Intent it = getIntent();
		if (it.hasExtra("search_type")) {
			String s_type = it.getStringExtra("search_type");
			switch (s_type) {
				case type_album:
					this.search_type = type_album;
					break;
					
				case type_playlist:
					this.search_type = type_playlist;
					break;
					
				case type_song:
					this.search_type = type_song;
					break;
					
				case type_artist:
					this.search_type = type_artist;
					break;

				case type_genre:
					this.search_type = type_genre;
					break;
					
				case type_video:
					this.search_type = type_video;
			}
		}
	}
	
	
	private void loadMore(){
    	sendSearchRequest(true);
    }
	
	
	/**
	 * Resets paging, shows the spinner of the container for the current type, then asks for page 1
	 * with isMore false so old results are replaced.
	 */
	private void refreshList(){
		resetRequestParams();
		
		if (type_video.equals(search_type)) {
			swipeContainer2.setRefreshing(true);
		}
		else {
			swipeContainer.setRefreshing(true);
		}
		
		sendSearchRequest(false);
	}
	
	
	/**
	 * isMore tells the response handler whether to append to searchResults and finish the
	 * load-more footer, or to replace the results and stop the pull-to-refresh spinner.
	 */
	private void sendSearchRequest(final boolean isMore){
		if (!isGetting) {
			isGetting = true;
           
			// Sends the current type, the search field text, the page and the limit; the callbacks
			// below run later and update the shared lists and paging state.
			SearchRequest.getInstance().doSearch(mActivity, search_type, search_edit.getText().toString(), currentPage, limit, new RSJsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					isGetting = false;
					Log.d(TAG, response.toString());
					JSONApiResult r = JSONApiResult.parse(response);
					
					// The lists change only when the response parses as a success and carries a
					// search_results array; otherwise just the loading indicators are reset below.
					if (r != null && r.success()) {
						JSONArray search_results = r.dataObject().optJSONArray("search_results");
						if (search_results != null) {
							
							if (!isMore) searchResults.clear();
							
							for (int i = 0; i < search_results.length(); i++) {
								JSONObject item = search_results.optJSONObject(i);
								if (item == null) {
									continue;
								}
								
								JSONSearchTag searchTag = JSONSearchTag.parse(item);
								searchResults.add(searchTag);
							}
							// An empty page means no further pages, so load-more is turned off for
							// whichever view the current type uses.
							if (search_results.length() <= 0) {
								if (type_video.equals(search_type)) {
									gridlist.setMoreAvailable(false);
								}
								else {
									list.setMoreAvailable(false);
								}
							}
							
							// The no-result message follows the whole accumulated list, not just
							// this page.
							if (searchResults.isEmpty()) {
								no_result_msg.setVisibility(View.VISIBLE);
							}
							else {
								no_result_msg.setVisibility(View.GONE);
							}
						}
					}
					
					if(isMore){
						if (type_video.equals(search_type)) {
							gridlist.finishLoading();
						}
						else {
							list.finishLoading();
						}
					}
					else{
						// After a refresh the view is reset to page 1 and load-more enabled only
						// if there are results; currentPage becomes 1 + 1 = 2, and loadMore then
						// fetches page 2 at once, so a first search with results asks for two
						// pages.
						if (type_video.equals(search_type)) {
							swipeContainer2.setRefreshing(false);
							
							gridlist.setCurrentPage(1);
							gridlist.setMoreAvailable(!searchResults.isEmpty());
							currentPage = gridlist.getCurrentPage()+1;
						}
						else {
							swipeContainer.setRefreshing(false);
							
							list.setCurrentPage(1);
							list.setMoreAvailable(!searchResults.isEmpty());
							currentPage = list.getCurrentPage()+1;
						}
						if (!searchResults.isEmpty()) loadMore();
					}
					
					// Runs on every success, even when nothing was parsed, so the adapters always
					// reflect searchResults.
					notifyAdapter();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);
					isGetting = false;

					// On failure load-more is turned off for the active view, and either the
					// footer or the spinner is stopped depending on which kind of request failed.
					if (type_video.equals(search_type)) {
						gridlist.setMoreAvailable(false);
						if (isMore) gridlist.finishLoading();
						else swipeContainer2.setRefreshing(false);
					}
				    else {
				    	list.setMoreAvailable(false);
				    	if (isMore) list.finishLoading();
				    	else swipeContainer.setRefreshing(false);
				    }
				}
		        
			});
		}
	}
	
	
	
	private void resetRequestParams(){
		// Clearing isGetting here lets a refresh send even while an earlier request has not
		// answered yet.
		isGetting = false;
		limit = 20;
		currentPage = 1;
	}
	
	
	private void notifyAdapter(){
		// For video, videoList is rebuilt from each non-null tag's song data before the grid is
		// notified.
		if (type_video.equals(search_type)) {
			videoList.clear();
			for (JSONSearchTag searchTag : searchResults) {
				if (searchTag == null) {
					continue;
				}
				videoList.add(searchTag.song_data());
			}
			video_adapter.notifyDataSetChanged();
		}
		else {
			// The list adapter is told the type again since tab clicks change it after the adapter
			// was built.
			adapter.setSearch_type(search_type);
			adapter.notifyDataSetChanged();
		}
	}
	
  	// ================= Action Bar =================================
  	private void initActionBar(){

  		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
  		rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  finish(); 
              }
          });
  		
  		search_edit = (EditText) findViewById(R.id.search_edit);
  		clear_search_edit = (ImageView) findViewById(R.id.clear_search_edit);
  		search_edit.addTextChangedListener(new TextWatcher() {
  			
  			@Override
  			public void afterTextChanged(Editable s) {
  				
  			}

  			@Override
  			public void beforeTextChanged(CharSequence s, int start, int count,
  					int after) {
  				
  			}

  			@Override
  			public void onTextChanged(CharSequence s, int start, int before,
  					int count) {
  				// The clear icon shows only while the field holds text.
  				if (s.length()>0)
  				    clear_search_edit.setVisibility(View.VISIBLE);
				else
					clear_search_edit.setVisibility(View.GONE);
  			}
  			
  		});
  		
  		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
  			
  			@Override
  			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
  				// Accepts the keyboard search action, an action with no key event, or an Enter
  				// key-down; whatever the action, returning true consumes it.
  				if (actionId==EditorInfo.IME_ACTION_SEARCH ||
  				    event == null ||
  				    (event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN)){
  					// An empty field shows a hint toast and sends nothing; otherwise the keyboard
  					// closes, the tab row appears and page 1 is requested.
  					if (search_edit.getText().toString().equals("")) {
  	  					ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.search_keyword_empty_hint));
  	  		  		}else{
  	  		  			hideSoftKeyboard(mActivity);
  	  		  			search_tab_wrapper.setVisibility(View.VISIBLE);
  	  		  			refreshList();
  	  				}
  				}
  				
				return true;
  			}
  		});
  		
  		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the soft keyboard.
				if (!hasFocus) {
					hideSoftKeyboard(mActivity);
				}
			}
		});
  		
  		clear_search_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged above, which hides this icon.
				search_edit.setText("");
			}
		});
  		
	}
  	
  	
  	@Override
  	public void toOpenSearchResultSongMenu(long song_id, long artist_id,long album_id, long song_document_id, JSONSong song_data){   		
  		// Opens the song menu marked as coming from search, passing null for the argument between
  		// the origin and the song data.
  		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(mActivity, song_id, artist_id, album_id, song_document_id,SearchResultSongMenuActivity.from_type_search,null, song_data);
  	} 
  	
  	@Override
  	public void toPlayerPage(long song_id, long song_document_id){
  		// Builds the playlist from every loaded result that has song data, skipping tags without
  		// one.
  		if (searchResults != null) {
  			List<JSONSong> songList = new ArrayList<JSONSong>();
  	  		for (JSONSearchTag tag : searchResults) {
  	  			if (tag.song_data() != null) {
  	  				songList.add(tag.song_data());
  	  			}
  	  		}
  	  		// The collected songs go through sequencePlay with the current keyword, and its
  	  		// returned list becomes the player playlist, positioned by song_id before the player
  	  		// opens.
  	  		songList = SongPlayerManager.getInstance().sequencePlay(search_edit.getText().toString(), songList);
  	  		SongPlayerManager.getInstance().initSongPlayerPlaylist(song_id, songList);
  	  		ActivityTransitionManager.getInstance().goToPlayerActivity(mActivity, song_id, song_document_id);
  		}
  	}
  	
  	@Override
  	public void toArtistPage(long artist_id){
  		ActivityTransitionManager.getInstance().goToArtistActivity(mActivity, artist_id);
  	}
  	
  	@Override
  	public void toAlbumPage(long album_id){
  		ActivityTransitionManager.getInstance().goToAlbumActivity(mActivity, album_id);
  	}
  	
  	@Override
  	public void toPlaylistPage(long playlist_id){
  		ActivityTransitionManager.getInstance().goToPublicPlaylistActivity(mActivity, playlist_id);
  	}
  	
  	@Override
  	public void toGenrePage(long genre_id){
  		ActivityTransitionManager.getInstance().goToGenreActivity(mActivity, genre_id);
  	}
  	
}
