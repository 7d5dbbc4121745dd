/*
 * Shows the user's playlists in a paged list for editing, fetched through PlaylistRequest 20 at a
 * time. refreshList resets the paging fields and fetches page 1, replacing the list contents.
 * loadMore fetches the page held in currentPage and appends it. The shared playlists list is the
 * adapter's data, so each response changes it and then notifies the adapter. When a child screen
 * started with request code 11004 returns RESULT_OK, this screen marks its own result OK and
 * reloads from page 1.
 */
package com.zalnovel.come.activity.my_music;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.activity.adapter.MyPlaylistsEditorAdapter;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.LoadMoreAbsListView;
import com.zalnovel.come.rs.ui.LoadMoreListView;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.PlaylistRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMusicEditPlaylistPageActivity extends BasicActivity {

	private final String TAG = MyMusicEditPlaylistPageActivity.class
			.getSimpleName();
	
	private LoadMoreListView my_playlists;
	private MyPlaylistsEditorAdapter adapter;
	private List<JSONPlaylist> playlists;

	/**
	 * Page number sent with the next request; it is set before every send.
	 */
	private int currentPage=1;
	private int limit=20;
	private boolean isGetting = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_my_music_edit_playlist_page);
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		init();
	}

	/**
	 * 初始化函数，初始化数据，界面等
	 */
	private void init() {
		initActionbar();
		initContent();
	}

	private void initContent() {
		
		playlists = new ArrayList<JSONPlaylist>();
		
		my_playlists = (LoadMoreListView) findViewById(R.id.my_playlists);
		adapter = new MyPlaylistsEditorAdapter(mActivity, playlists);
		
		my_playlists.setAdapter(adapter);
		my_playlists.setMoreAvailable(false);
		my_playlists.setOnLoadMoreListener(new LoadMoreAbsListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// The list view reports the page it last loaded, and the next request asks for the
				// one after it. For example, page 2 gives currentPage 3.
				currentPage = page+1;
				loadMore();
			}
		});
		
		refreshList();
	}

	private void loadMore() {
		sendListCommonPlaylistsRequest(true);
	}

	private void refreshList() {
		resetRequestParams();
		sendListCommonPlaylistsRequest(false);
	}

	private void resetRequestParams() {
		isGetting = false;
		limit=20;
		currentPage=1;
	}

	private void sendListCommonPlaylistsRequest(final boolean isMore) {
		// Requests are sent only while isGetting is false, and both callbacks set it back to
		// false.
		if(!isGetting)
		{
			PlaylistRequest.getInstance().listUserCommonPlaylists(mActivity, currentPage, limit, new RSJsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					isGetting = false;
					
					Log.d(TAG, response.toString());
					JSONApiResult r = JSONApiResult.parse(response);
					
					if(r!=null && r.success())
					{
						JSONObject data = r.dataObject();
						
						if(data!=null)
						{
							JSONArray playlists_arr = data.optJSONArray("playlists");
							if(playlists_arr != null)
							{
								
								// A first-page load replaces the old items, while a load-more
								// response appends to them.
								if(!isMore)
								{
									playlists.clear();
								}
								
								for(int i=0;i<playlists_arr.length();i++)
								{
									JSONObject item = playlists_arr.optJSONObject(i);
									// Entries that are not JSON objects are skipped, so the list
									// can gain fewer items than the array length.
									if(item!=null)
									{
										JSONPlaylist playlist_obj = JSONPlaylist.parse(item);
										playlists.add(playlist_obj);
									}
								}
								
								// An empty page turns off further load-more requests from the list
								// view.
								if(playlists_arr.length() <= 0)
								{
									my_playlists.setMoreAvailable(false);
								}
							}
						}
					}
					
					if(isMore)
					{
						my_playlists.finishLoading();
					}
					else
					{
						// After a first-page response the list is reset to page 1, currentPage
						// becomes 1 + 1 = 2, and page 2 is requested at once. This happens whether
						// or not the response was successful.
						my_playlists.setCurrentPage(1);
						my_playlists.setMoreAvailable(true);
						currentPage=my_playlists.getCurrentPage()+1;
						loadMore();
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable error, JSONObject response) {
					super.onFailure(statusCode, headers, error, response);
					
					isGetting = false;
					// A failed request turns off further paging until a first-page response sets
					// it back on.
					my_playlists.setMoreAvailable(false);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 11004)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
				
				refreshList();
			}
		}
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionbar() {
		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
		rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The done button always reports RESULT_OK, so the caller treats the playlists as
				// possibly changed.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
