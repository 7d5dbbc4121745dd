/*
 * Inflates the activity_song_lyrics layout and wires only its back button, which finishes the
 * screen. initContent is empty, so no data is put into the views.
 */
package com.zalnovel.come.activity.song;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;

public class SongLyricsActivity extends BasicActivity {

    private static final String TAG = SongLyricsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On an InflateException the activity finishes and returns before init looks up the back
        // button.
        try {
            setContentView(R.layout.activity_song_lyrics);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }

        init();
    }

    private void init() {
        initActionBar();
        initContent();
    }

    private void initContent() {
    }

    private void initActionBar() {
        // The action bar's left button closes this screen.
        View leftButtonWrapper = findViewById(R.id.leftButtonWrapper);
        leftButtonWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
