/*
 * A menu that slides in from the bottom and offers actions to create, edit or delete playlists.
 * Each action opens its screen through ActivityTransitionManager, and tapping the empty area
 * closes the menu. When one of those screens returns, the menu passes RESULT_OK on to its own
 * caller if the child reported it, and then closes.
 */
package com.zalnovel.come.activity.my_music;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;

public class MyMusicMenuActivity extends BasicActivity {

	private final String TAG = MyMusicMenuActivity.class.getSimpleName();

	private View empty_wrapper;
	private View new_playlist_wrapper;
	private View edit_playlist_wrapper;
	private View delete_playlist_wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The same animation pair is applied on open here and on close in finish, so the menu
		// enters and leaves from the bottom.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
		
		try {
			setContentView(R.layout.activity_my_music_menu);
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
		initContent();
	}

	private void initContent() {
		empty_wrapper = findViewById(R.id.empty_wrapper);
		new_playlist_wrapper = findViewById(R.id.new_playlist_wrapper);
		edit_playlist_wrapper = findViewById(R.id.edit_playlist_wrapper);
		delete_playlist_wrapper = findViewById(R.id.delete_playlist_wrapper);
		
		empty_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new_playlist_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToMyMusicNewPlaylistActivity(mActivity);
			}
		});
		
		edit_playlist_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToMyMusicEditPlaylistPageActivity(mActivity);
			}
		});
		
		delete_playlist_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToMyMusicDeletePlaylistPageActivity(mActivity);
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Runs after super.finish so that it replaces the default exit transition.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 11001, 11002 and 11003 are handled the same way. An OK child result is
		// forwarded, and the menu closes even when the child was cancelled. Other request codes
		// are ignored.
		if(requestCode == 11001)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
			}
			
			finish();
		}
		else if(requestCode == 11002)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
			}
			
			finish();
		}
		else if(requestCode == 11003)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
			}
			
			finish();
		}
	}
}
