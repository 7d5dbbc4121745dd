/*
 * Shows an artist's name, description and a link button for an artist passed as a JSON string in
 * the "artist_data" intent extra. onCreate inflates the layout and then calls init, which parses
 * the extra. If parsing yields nothing, the activity shows a toast and finishes, and no view is
 * bound. Otherwise the back button and text views are wired, a fallback text replaces a missing
 * description, and a toast replaces the link when none is set.
 */
package com.zalnovel.come.activity.artist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.zalnovel.come.R;
import com.zalnovel.come.activity.BasicActivity;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.rs.utils.ActivityUIUtils;
import com.zalnovel.come.rs.utils.CommonUtils;

public class ArtistAboutActivity extends BasicActivity {
    private final static String TAG = ArtistAboutActivity.class.getSimpleName();

    private TextView artist_about_title = null;
    private TextView artist_description = null;
    /**
     * Parsed from the intent and null until getIntentData succeeds; every step after init's check
     * reads it without a null check.
     */
    private JSONArtist artistData = null;

    private View facebook_icon_clickable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_artist_about);
        } catch (InflateException e) {
            Log.e(TAG, "inflate error", e);
            // A layout that fails to inflate ends the activity here, before init looks up views
            // that would not exist.
            finish();
            return;
        }
        init();
    }

    private void init() {
        getIntentData();
        // getIntentData has already called finish in this case, so binding views would only
        // dereference the null artist.
        if (artistData == null) {
            // activity is already finishing
            return;
        }
        initActionBar();
        initContent();
    }

    private void getIntentData() {
        Intent it = getIntent();
        if (it != null) {
            String artist_data_str = it.getStringExtra("artist_data");
            if (artist_data_str != null) {
                try {
                    // A malformed string is logged and leaves artistData null, which falls through
                    // to the toast-and-finish branch below.
                    artistData = JSONArtist.parse(artist_data_str);
                } catch (Exception e) {
                    Log.e(TAG, "get artist data error", e);
                }
            }
        }
        if (artistData == null) {
            ActivityUIUtils.showToastMessage(mActivity, getString(R.string.artist_data_not_exist));
            finish();
        }
    }

    private void initContent() {
        artist_about_title = (TextView) findViewById(R.id.artist_about_title);
        artist_description = (TextView) findViewById(R.id.artist_description);
        facebook_icon_clickable = findViewById(R.id.facebook_icon_clickable);
        artist_about_title.setText(artistData.artist_name());
        String desc = getString(R.string.no_description);
        // The no_description text stays unless stringIsValid accepts the artist's description.
        if (CommonUtils.getInstance().stringIsValid(artistData.description())) {
            desc = artistData.description();
        }
        artist_description.setText(desc);

        facebook_icon_clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is checked on each click. getFacebookPageURL turns it into the URI that
                // the ACTION_VIEW intent opens.
                if (CommonUtils.getInstance().stringIsValid(artistData.facebook_link())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(CommonUtils.getInstance().getFacebookPageURL(mActivity, artistData.facebook_link())));
                    startActivity(intent);
                } else {
                    ActivityUIUtils.showToastMessage(mActivity, getString(R.string.no_available_facebook_link_found));
                }
            }
        });
    }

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
