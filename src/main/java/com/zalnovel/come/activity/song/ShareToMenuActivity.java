/*
 * Slide-up menu that shares one song. It reads the song id, share type and song JSON from the
 * intent, then offers WhatsApp, Facebook, copy-link and two options that only show a coming-soon
 * toast. Shared links point to the server's shareDownload page with the type, song id and a
 * language code. Every option finishes the screen, and the overridden finish plays the slide
 * animation on exit as it is played on entry. If no song data can be parsed, the screen finishes.
 */
package com.zalnovel.come.activity.song;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.sp.SPSetting;

import org.json.JSONObject;

public class ShareToMenuActivity extends BasicActivity {

    private final String TAG = ShareToMenuActivity.class.getSimpleName();
    // parameter
    private long song_id = 0;
    private long album_id = 0;
    private long playlist_id = 0;
    /**
     * Defaults to "song"; the link and description builders return an empty string for any other
     * type.
     */
    private String share_type = null;
    private JSONSong song_data = null;
    private String come_download_app_page_url = "";
    private String share_title = "";
    // content
    private View empty_wrapper;
    private View whatsapp_wrapper;
    private View facebook_wrapper;
    private View wechat_friends_wrapper;
    private View wechat_moments_wrapper;
    private View copy_url_wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; finish plays the same pair of animations when the screen closes.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
        try {
            setContentView(R.layout.activity_share_to_menu);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            finish();
            return;
        }

        init();
    }

    private void init() {

        // Intent data is read before the content is set up, so song_id, share_type and song_data
        // are filled before any listener can use them.
        getIntentData();

        initContent();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // song_id stays 0 when the extra is absent.
        if (intent.hasExtra("song_id")) {
            song_id = intent.getLongExtra("song_id", 0);
        }
        if (intent.hasExtra("share_type")) {
            share_type = intent.getStringExtra("share_type");
        }
        // Also covers an extra that is present but holds null.
        if (share_type == null) {
            share_type = "song";
        }
        if (intent.hasExtra("song_data")) {
            String song_data_str = intent.getStringExtra("song_data");
            try {
                // song_data arrives as a JSON string. A malformed string is logged, song_data
                // stays null, and the check below finishes the screen.
                JSONObject song_data_obj = new JSONObject(song_data_str);
                song_data = JSONSong.parse(song_data_obj);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        if (song_data == null) {
            finish();
        }
    }

    private void initContent() {
        // Base share link without query parameters.
        come_download_app_page_url = WebPath.BASE_URL + "front/shareDownload";
        share_title = getString(R.string.share_tile);
        empty_wrapper = findViewById(R.id.empty_wrapper);
        whatsapp_wrapper = findViewById(R.id.whatsapp_wrapper);
        facebook_wrapper = findViewById(R.id.facebook_wrapper);
        wechat_friends_wrapper = findViewById(R.id.wechat_friends_wrapper);
        wechat_moments_wrapper = findViewById(R.id.wechat_moments_wrapper);
        copy_url_wrapper = findViewById(R.id.copy_url_wrapper);

        // A tap on the empty area around the options closes the menu without sharing.
        empty_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        whatsapp_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WhatsApp gets the description followed by the link, while Facebook below gets
                // only the bare link.
                String content = getShareURL();
                ActivityTransitionManager.getInstance().shareToWhatsApp(mActivity, content);
                finish();
            }
        });
        facebook_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getShareURLForFacebook();
                ActivityTransitionManager.getInstance().shareLinkToFacebook(mActivity, content);
                finish();
            }
        });
        wechat_friends_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUIUtils.showToastMessage(mActivity, getString(R.string.coming_soon));
                finish();
            }
        });
        wechat_moments_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUIUtils.showToastMessage(mActivity, getString(R.string.coming_soon));
                finish();
            }
        });
        copy_url_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getShareURL();
                // The copied text is the same description-plus-link used for WhatsApp.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
                ClipData clip = ClipData.newPlainText("come_share_song_url", content);
                // Set the clipboard's primary clip.
                clipboard.setPrimaryClip(clip);
                ActivityUIUtils.showToastMessage(mActivity, getString(R.string.share_url_is_copied));
                finish();
            }
        });
    }

    /**
     * With song_id 42 and language "en" the result is the description, a space, then BASE_URL +
     * "front/shareDownload?type=song&song_id=42&lang=en".
     */
    private String getShareURL() {
        String url = "";
        if ("song".equals(share_type)) {
            url = getShareDescription() + " " + WebPath.BASE_URL + "front/shareDownload" + "?type=" + share_type + "&song_id=" + song_id + "&lang=" + getLang();
        }
        return url;
    }

    private String getShareURLForFacebook() {
        String url = "";
        if ("song".equals(share_type)) {
            url = WebPath.BASE_URL + "front/shareDownload" + "?type=" + share_type + "&song_id=" + song_id + "&lang=" + getLang();
        }
        return url;
    }

    /**
     * Maps the app language to a link code: "en" to en, "zh-rCN" to sc, and anything else,
     * including null or "zh-rHK", to tc.
     */
    private String getLang() {
        String language = SPSetting.getInstance().getLanguage();
        return  "en".equals(language) ? "en" :
                "zh-rCN".equals(language) ? "sc" :
                "zh-rHK".equals(language) ? "tc" : "tc";
    }

    private String getShareDescription() {
        String desc = "";
        if ("song".equals(share_type)) {
            // Fills the share_description string with "title-artist name". This needs song_data
            // and its artist_data to be non-null.
            desc = getString(R.string.share_description, song_data.title() + "-" + song_data.artist_data().artist_name());
        }
        return desc;
    }

    @Override
    public void finish() {
        // Every exit path goes through this override, so the slide animation plays whenever the
        // menu closes.
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
