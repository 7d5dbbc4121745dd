/*
 * Lets the user rename one existing playlist. The playlist id and current name arrive as intent
 * extras, and the name is put into an edit box. The right action-bar button sends the new name
 * with the id through PlaylistRequest. A successful API result reports RESULT_OK to the caller and
 * closes the screen; otherwise a failure toast is shown and the screen stays open. onCreate must
 * inflate the layout before init runs, because the action-bar and content steps look up views in
 * it.
 */
package com.zalnovel.come.activity.my_music;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.PlaylistRequest;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyMusicEditPlaylistActivity extends BasicActivity {

	private final String TAG = MyMusicEditPlaylistActivity.class
			.getSimpleName();
	
	private EditText playlist_name_edit;
	private ImageView clear_playlist_name_edit;
	/**
	 * Zero means no playlist id was supplied; getIntentData closes the screen in that case.
	 */
	private long playlist_id=0;
	/**
	 * Stays null when the extra is absent.
	 */
	private String old_displayname;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If inflation fails, the activity closes and returns before init, so no listener is wired
		// to views that were never created.
		try {
			setContentView(R.layout.activity_my_music_edit_playlist);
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
		// Intent data is read first so that initContent can put old_displayname into the edit box.
		getIntentData();
		initActionbar();
		initContent();
	}

	private void getIntentData() {
		Intent it = getIntent();
		if(it.hasExtra("playlist_id"))
		{
			playlist_id = it.getLongExtra("playlist_id", 0);
		}
		
		if(it.hasExtra("old_displayname"))
		{
			old_displayname = it.getStringExtra("old_displayname");
		}
		
		// Without a playlist id there is nothing to rename, so the screen finishes. init still
		// goes on to build the views, because this method returns normally.
		if(playlist_id == 0)
		{
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	private void initContent() {
		playlist_name_edit = (EditText) findViewById(R.id.playlist_name_edit);
		clear_playlist_name_edit = (ImageView) findViewById(R.id.clear_playlist_name_edit);
		
		playlist_name_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s.length()>0)
				{
					clear_playlist_name_edit.setVisibility(View.GONE);
				}
				else
				{
					clear_playlist_name_edit.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		playlist_name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					hideSoftKeyboard(mActivity);
				}
			}
		});
		
		clear_playlist_name_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playlist_name_edit.setText("");
			}
		});
		
		// This runs after the TextWatcher is attached, so the watcher also runs for this initial
		// text.
		playlist_name_edit.setText(old_displayname);
	}

	/**
	 * 初始化ActionBar
	 */
	private void initActionbar() {
		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
		leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View rightButtonWrapper = findViewById(R.id.rightButtonWrapper);
		rightButtonWrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is rejected; a name made only of spaces is sent as
				// it is.
				if(playlist_name_edit.getText().toString().equals(""))
				{
					ActivityUIUtils.showToastMessage(mActivity, mActivity.getResources().getString(R.string.my_music_playlist_name_empty_msg));
				}
				else
				{
					sendUserEditPlaylistRequest();
				}
			}
		});
	}

	private void sendUserEditPlaylistRequest() {
		// Sends the edited text together with playlist_id. The caller learns of the change only
		// through the RESULT_OK set on success.
		PlaylistRequest.getInstance().userEditPlaylist(mActivity, playlist_id, playlist_name_edit.getText().toString(), new RSJsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				Log.d(TAG, response.toString());
				JSONApiResult r = JSONApiResult.parse(response);
				// A null parse result and an unsuccessful one both show the failure toast and
				// leave the screen open for another try.
				if(r!=null && r.success())
				{
					ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.my_music_rename_playlist_success));
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					ActivityUIUtils.showToastMessage(mActivity, mActivity.getString(R.string.my_music_rename_playlist_fail));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, JSONObject response) {
				super.onFailure(statusCode, headers, error, response);
			}
			
			
		});
	}
}
