/*
 * Builds the main settings screen. It shows the saved language and theme as labels and sends row
 * taps to the language, theme, about, logout and email targets through ActivityTransitionManager.
 * It also offers a cache clear behind a confirmation dialog and binds a seek bar to the music
 * stream volume. The seek bar listener and the inner settings observer share audioManager and
 * volume_seek_bar: dragging the bar writes the stream volume, and any system settings change reads
 * the volume back into the bar. The observer is registered at the end of initContent and
 * unregistered in onDestroy, which ties it to this activity's lifetime.
 */
package com.zalnovel.come.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.FileUtils;
import com.zalnovel.come.sp.SPSetting;

public class SettingsActivity extends BasicActivity{

	private static final String TAG = SettingsActivity.class.getSimpleName();

	private View language_wrapper;
	private View theme_wrapper;
	private View contact_us_wrapper;
	private View about_us_wrapper;
	private View clear_cache_wrapper;

	private TextView language_value;
	private SeekBar volume_seek_bar;
	private Button logout_btn;
	private AudioManager audioManager = null;
	private SettingsContentObserver mContentObserver;
	private TextView theme_value;
	/**
	 * This is the preference store that initContent reads once for the current language and theme
	 * codes.
	 */
	SPSetting spSetting = SPSetting.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_settings);			
		} catch (InflateException e) {
			Log.e(TAG, "inflate error", e);
			finish();
			return;
		}

		init();
	}

	private void init(){
		initActionBar();
		initContent();
	}
	
	private void initContent() {
		language_wrapper = findViewById(R.id.language_wrapper);
		contact_us_wrapper = findViewById(R.id.contact_us_wrapper);
		about_us_wrapper = findViewById(R.id.about_us_wrapper);
		theme_wrapper = findViewById(R.id.theme_wrapper);
		clear_cache_wrapper = findViewById(R.id.clear_cache_wrapper);
		language_value = (TextView) findViewById(R.id.language_value);
		theme_value = (TextView) findViewById(R.id.theme_value);
		volume_seek_bar = (SeekBar) findViewById(R.id.volume_seek_bar);
		logout_btn = (Button) findViewById(R.id.logout_btn);
		// Language codes are mapped to display names. Any value other than "en", "zh-rCN" or
		// "zh-rHK", including null, gets the traditional Chinese label, the same one as "zh-rHK".
		String language = spSetting.getLanguage();
		if("en".equals(language)){
			language_value.setText(this.mActivity.getString(R.string.activity_settings_language_english));
		}else if("zh-rCN".equals(language)){
			language_value.setText(this.mActivity.getString(R.string.activity_settings_language_simplified_chinese));
		}else if("zh-rHK".equals(language)){
			language_value.setText(this.mActivity.getString(R.string.activity_settings_language_traditional_chinese));
		}else{
			language_value.setText(this.mActivity.getString(R.string.activity_settings_language_traditional_chinese));
		}
		// Theme codes "theme1" to "theme4" each map to their own label. An unknown or null code
		// displays the theme2 label.
		String theme = spSetting.getTheme();
		if("theme1".equals(theme)){
			theme_value.setText(this.mActivity.getString(R.string.activity_settings_theme1));
		}else if("theme2".equals(theme)){
			theme_value.setText(this.mActivity.getString(R.string.activity_settings_theme2));
		}else if("theme3".equals(theme)){
			theme_value.setText(this.mActivity.getString(R.string.activity_settings_theme3));
		}else if("theme4".equals(theme)){
			theme_value.setText(this.mActivity.getString(R.string.activity_settings_theme4));
		}else{
			theme_value.setText(this.mActivity.getString(R.string.activity_settings_theme2));
		}

		//click listener for logout button
		logout_btn.setOnClickListener(new View.OnClickListener() {			
			@SuppressWarnings("deprecation")
			@Override			
			public void onClick(View v) {	
				// This activity finishes before the logout screen is requested, so it is removed
				// rather than left under the logout flow.
				finish();
				ActivityTransitionManager.getInstance().goToLogoutActivity(mActivity);				
			}
		});
		//click listener for wrapper
		language_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsLanguageActivity(mActivity);
			}
		});
		
		theme_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsThemeActivity(mActivity);
			}
		});
		about_us_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override			
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().goToSettingsAboutUsActivity(mActivity);		
			}
		});
		
		clear_cache_wrapper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cache data is cleared only from the dialog's positive button. The negative
				// button just dismisses the dialog and leaves downloaded files untouched.
				ActivityUIUtils.showDialog(mActivity, "", getString(R.string.clear_cache_data_msg), R.string.okay, R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clearCacheData is called first and the dialog is dismissed after it
                        // returns.
                        clearCacheData();
                        dialog.dismiss();
                    }
                },new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });	
			}
		});
		
		contact_us_wrapper.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTransitionManager.getInstance().openEmailClient(mActivity,"","contact@mail.example");
			}
		});

		// The bar's range is the device's maximum music stream volume, so one progress step is one
		// volume step. For example, with a maximum of 15 the bar runs from 0 to 15 and starts at
		// the current level.
		audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		volume_seek_bar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume_seek_bar.setProgress(audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume_seek_bar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			// fromUser is not checked, so setProgress calls from the observer also pass through
			// here and write back the value just read. Flags of 0 change the volume without
			// showing the system volume panel or playing a sound.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);

			}
		});

		// notifyForDescendants is true, so changes to any URI under Settings.System trigger
		// onChange. Registering on the application context's resolver means the registration is
		// not removed with the activity unless onDestroy unregisters it.
		mContentObserver = new SettingsContentObserver(mActivity,new Handler());
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				mContentObserver);
	}

	
	/**
	 * Shows a start toast, empties the download folder through FileUtils, then shows a success
	 * toast. The success toast appears whenever clearDownloadFolderData returns without throwing.
	 */
	private void clearCacheData(){
		ActivityUIUtils.showToastMessage(this.mActivity, getString(R.string.clear_cache_data_start));
		FileUtils.getInstance().clearDownloadFolderData();
		ActivityUIUtils.showToastMessage(this.mActivity, getString(R.string.clear_cache_data_success));
	}

	
	/**
	 * Resyncs the seek bar to the music volume on settings changes. It reads the outer activity's
	 * audioManager and volume_seek_bar, so it must be registered only after both are assigned, as
	 * initContent does. The Context argument is not kept.
	 */
	public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The changed setting is ignored and the music volume is always re-read, so an
            // unrelated settings update just sets the same progress again.
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume_seek_bar.setProgress(currentVolume);
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unregisters the observer added in initContent. Without it, the application-level
		// resolver would keep calling onChange into this activity's views after it is gone.
		getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);

	}

	
	/**
	 * The left action bar button finishes the settings screen.
	 */
	private void initActionBar() {
		View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);

		leftButtonWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
