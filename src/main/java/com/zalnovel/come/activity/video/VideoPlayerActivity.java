/*
 * Shows a song's music video in a WebView that fills the window. onCreate pulls a YouTube id out
 * of the song JSON in the intent and loads the embed address with autoplay. When no id can be
 * found, it shows a toast and closes before any WebView exists, which is why each lifecycle method
 * checks webView for null. Pause, resume and destroy are passed on to the WebView so that playback
 * follows the activity.
 */
package com.zalnovel.come.activity.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnovel.come.R;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.server.request.DocumentRequest;

/**
 * Plays the YouTube MV of the song passed as "song_data" in YouTube's embed page.
 */
public class VideoPlayerActivity extends Activity {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String youtube_id = getYoutubeId();
        if (youtube_id == null) {
            ActivityUIUtils.showToastMessage(this, getString(R.string.song_resource_not_exist));
            finish();
            return;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets autoplay=1 start the video without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, pages that the embed opens load inside this WebView rather
        // than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = "https://www.youtube.com/embed/" + youtube_id + "?autoplay=1";
        Log.d(TAG, "play " + url);
        webView.loadUrl(url);
    }

    /**
     * Returns null for a missing extra, a string JSONSong cannot parse, or a song with no MV
     * address.
     */
    private String getYoutubeId() {
        Intent it = getIntent();
        String song_data_str = it.getStringExtra("song_data");
        if (song_data_str == null) {
            return null;
        }
        JSONSong song_data = JSONSong.parse(song_data_str);
        if (song_data == null || song_data.mv_document_url() == null) {
            return null;
        }
        return DocumentRequest.getInstance().getYoutubeIdFromLink(song_data.mv_document_url());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy and then dropped, so the field no longer holds the
        // released view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
