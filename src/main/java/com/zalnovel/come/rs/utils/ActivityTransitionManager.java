/*
 * Starts app screens and outside apps from a shared, lazily created singleton. Most methods build
 * an explicit Intent for one screen and put its arguments as extras under fixed string keys.
 * Object arguments (JSONSong, JSONArtist, JSONObject) travel as their toString() text, so the
 * receiving screen has to parse them back. Screens that report back are opened with
 * startActivityForResult and a fixed request code (11000–11011 or 13010), which the caller's
 * onActivityResult must match. The remaining methods hand off to other apps: image picker,
 * browser, PDF viewer, email chooser, WhatsApp, the Facebook share dialog and WeChat.
 */
package com.zalnovel.come.rs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.artist.ArtistAboutActivity;
import com.zalnovel.come.activity.artist.ArtistActivity;
import com.zalnovel.come.activity.event.EventActivity;
import com.zalnovel.come.activity.event.EventListActivity;
import com.zalnovel.come.activity.genre.GenreActivity;
import com.zalnovel.come.activity.my_music.MyMusicDeletePlaylistPageActivity;
import com.zalnovel.come.activity.my_music.MyMusicEditPlaylistActivity;
import com.zalnovel.come.activity.my_music.MyMusicEditPlaylistPageActivity;
import com.zalnovel.come.activity.my_music.MyMusicMenuActivity;
import com.zalnovel.come.activity.my_music.MyMusicNewPlaylistActivity;
import com.zalnovel.come.activity.playlist.AddSongToPlaylistMenuActivity;
import com.zalnovel.come.activity.playlist.CommonPlaylistActivity;
import com.zalnovel.come.activity.playlist.PublicPlaylistActivity;
import com.zalnovel.come.activity.search.SearchActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.settings.SettingsAboutUsActivity;
import com.zalnovel.come.activity.settings.SettingsActivity;
import com.zalnovel.come.activity.settings.SettingsAppDescriptionActivity;
import com.zalnovel.come.activity.settings.SettingsInfoCollectionStatementActivity;
import com.zalnovel.come.activity.settings.SettingsLanguageActivity;
import com.zalnovel.come.activity.settings.SettingsPrivacyPolicyActivity;
import com.zalnovel.come.activity.settings.SettingsTermsAndConditionsActivity;
import com.zalnovel.come.activity.settings.SettingsTermsOfUseActivity;
import com.zalnovel.come.activity.settings.SettingsThemeActivity;
import com.zalnovel.come.activity.song.OfflineSongsListActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.activity.song.ShareToMenuActivity;
import com.zalnovel.come.activity.user.EditUserAgeActivity;
import com.zalnovel.come.activity.user.EditUserDisplaynameActivity;
import com.zalnovel.come.activity.user.EditUserGenderActivity;
import com.zalnovel.come.activity.user.ForgottenPasswordActivity;
import com.zalnovel.come.activity.user.LoginSignupActivity;
import com.zalnovel.come.activity.user.LogoutActivity;
import com.zalnovel.come.activity.user.MyProfileActivity;
import com.zalnovel.come.activity.user.UserCompleteAccountActivity;
import com.zalnovel.come.activity.video.VideoPlayerActivity;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONSong;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;

import org.json.JSONObject;

/**
 * The manager manage activity transition between each activity
 */
public class ActivityTransitionManager {
    private static final String TAG = ActivityTransitionManager.class.getSimpleName();
    /**
     * Stays null until the first getInstance call creates it. After that every caller gets the
     * same instance, which holds no state of its own.
     */
    private static ActivityTransitionManager instance = null;

    private static void init() {
        instance = new ActivityTransitionManager();
    }
    public static ActivityTransitionManager getInstance() {
        if(instance==null)
            init();
        return instance;
    }

    /**
     * Kill itself
     * @param activity : The activity to be finish
     */
    public void killSelfActivity(Activity activity) {
        activity.finish();
    }

    /**
     * For selecting an image from album
     * @param activity : the activity to call this function
     * @param result_id : requestCode to active from other activity
     */
    public void selectImageForResult(Activity activity, int result_id) {
        Intent it = new Intent();
        it.setType("image/*");
        it.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(it, result_id);
    }

    public void goToHomeActivity(Activity activity) {
        // Only switches the tab when the caller is MainActivity itself. From any other activity
        // the call does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).changeCurrentItem(MainActivity.TAB_HOME_INDEX);
        }
    }

    public void goToMainActivityNewTask(Activity activity) {
        Intent it = new Intent(activity, MainActivity.class);
        // CLEAR_TOP removes every activity above an existing MainActivity in its task, and
        // NEW_TASK allows a fresh task. The caller is then finished, so back does not return to
        // it.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
        activity.finish();
    }

    public void goToMainActivity(Activity activity, int tab_index) {
        Intent it = new Intent(activity, MainActivity.class);
        // Unlike goToMainActivityNewTask, no flags are set, so the caller is finished after the
        // tab index is sent under "tab_index".
        it.putExtra("tab_index", tab_index);
        activity.startActivity(it);
        activity.finish();
    }

    public void goToLoginActivity(Activity activity) {
        Intent it = new Intent(activity, LoginSignupActivity.class);
        activity.startActivity(it);
    }
    public void goToSettingsActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsActivity.class);
        activity.startActivity(it);
    }
    public void goToLogoutActivity(Activity activity) {
        Intent it = new Intent(activity, LogoutActivity.class);
        activity.startActivity(it);
    }

    /**
     * Go to search activity
     * @param activity
     */
    public void goToSearchActivity(Activity activity) {
        Intent it = new Intent(activity, SearchActivity.class);
        activity.startActivity(it);
    }
    /**
     * Go to search activity with pre set search type
     * @param activity
     */
    public void goToSearchActivity(Activity activity, String search_type) {
        Intent it = new Intent(activity, SearchActivity.class);
        // The preset search type is passed under "search_type". The one-argument overload sends no
        // such extra.
        it.putExtra("search_type", search_type);
        activity.startActivity(it);
    }

    /**
     * Go to my music activity
     * @param activity
     */
    public void goToMyMusicActivity(Activity activity) {
        // Like goToHomeActivity, this has an effect only inside MainActivity, where it selects the
        // my-music tab.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).changeCurrentItem(MainActivity.TAB_MY_MUSIC_INDEX);
        }
    }
    public void goToMyMusicMenuActivity(Activity activity) {
        Intent it = new Intent(activity, MyMusicMenuActivity.class);
        // Request codes 11000–11004 identify the my-music screens in the caller's
        // onActivityResult.
        activity.startActivityForResult(it, 11000);
    }
    public void goToMyMusicNewPlaylistActivity(Activity activity) {
        Intent it = new Intent(activity, MyMusicNewPlaylistActivity.class);
        activity.startActivityForResult(it, 11001);
    }
    public void goToMyMusicEditPlaylistPageActivity(Activity activity) {
        Intent it = new Intent(activity, MyMusicEditPlaylistPageActivity.class);
        activity.startActivityForResult(it, 11002);
    }
    public void goToMyMusicDeletePlaylistPageActivity(Activity activity) {
        Intent it = new Intent(activity, MyMusicDeletePlaylistPageActivity.class);
        activity.startActivityForResult(it, 11003);
    }
    public void goToMyMusicEditPlaylistActivity(Activity activity, long playlist_id, String old_playlistname) {
        Intent it = new Intent(activity, MyMusicEditPlaylistActivity.class);
        it.putExtra("playlist_id", playlist_id);
        // The old playlist name goes under the key "old_displayname", not a playlist-named key, so
        // the receiving screen must read that exact key.
        it.putExtra("old_displayname", old_playlistname);
        activity.startActivityForResult(it, 11004);
    }

    /**
     * Go to user profile activity
     * @param activity
     */
    public void goToMyProfileActivity(Activity activity) {
        Intent it = new Intent(activity, MyProfileActivity.class);
        // The profile and user-edit screens use request codes 11005 and 11007–11009.
        activity.startActivityForResult(it, 11005);
    }

    /**
     * Go to edit display name activity
     * @param activity
     */
    public void goToEditDisplaynameActivity(Activity activity) {
        Intent it = new Intent(activity, EditUserDisplaynameActivity.class);
        activity.startActivityForResult(it, 11007);
    }
    /**
     * Go to edit user gender activity
     * @param activity
     */
    public void goToEditGenderActivity(Activity activity) {
        Intent it = new Intent(activity, EditUserGenderActivity.class);
        activity.startActivityForResult(it, 11008);
    }
    /**
     * Go to edit user age activity
     * @param activity
     */
    public void goToEditAgeActivity(Activity activity) {
        Intent it = new Intent(activity, EditUserAgeActivity.class);
        activity.startActivityForResult(it, 11009);
    }

    /**
     * Go to search result song menu activity.
     * @param activity
     * @param song_id
     * @param artist_id
     * @param album_id
     */
    public void goToSearchResultSongMenuActivity(Activity activity, long song_id, long artist_id, long album_id, long song_document_id, int from_type) {
        // Delegates with null params, which in turn delegates with null song data. Both optional
        // extras are therefore absent.
        goToSearchResultSongMenuActivity(activity, song_id, artist_id, album_id, song_document_id, from_type, null);
    }

    /**
     * Go to search result song menu activity.
     * @param activity
     * @param song_id
     * @param artist_id
     * @param album_id
     */
    public void goToSearchResultSongMenuActivity(Activity activity, long song_id, long artist_id, long album_id, long song_document_id, int from_type, JSONObject params) {
        goToSearchResultSongMenuActivity(activity, song_id, artist_id, album_id, song_document_id, from_type, params, null);
    }
    /**
     * This is the only overload that builds the Intent. The four ids and from_type are always
     * sent. "params" and "song_data" are added only when non-null, so the menu screen must handle
     * missing keys. The result returns under request code 11010.
     */
    public void goToSearchResultSongMenuActivity(Activity activity, long song_id, long artist_id, long album_id, long song_document_id, int from_type, JSONObject params, JSONSong song_data) {
        Intent it = new Intent(activity, SearchResultSongMenuActivity.class);
        it.putExtra("song_id", song_id);
        it.putExtra("artist_id", artist_id);
        it.putExtra("album_id", album_id);
        it.putExtra("song_document_id", song_document_id);
        it.putExtra("from_type", from_type);
        if (params != null) {
            it.putExtra("params", params.toString());
        }
        if (song_data != null) {
            it.putExtra("song_data", song_data.toString());
        }
        activity.startActivityForResult(it, 11010);
    }

    /**
     * Go to Activity of Adding song to playlist menu
     * @param activity
     * @param song_id
     */
    public void goToAddSongToPlaylistMenuActivity(Activity activity, long song_id) {
        Intent it = new Intent(activity, AddSongToPlaylistMenuActivity.class);
        it.putExtra("song_id", song_id);
        // Uses request code 13010, outside the 11000 range that the other for-result screens use.
        activity.startActivityForResult(it, 13010);
    }

    public void goToArtistActivity(Activity activity, long artist_id) {
        Intent it = new Intent(activity, ArtistActivity.class);
        it.putExtra("artist_id", artist_id);
        activity.startActivity(it);
    }

    public void goToAlbumActivity(Activity activity, long album_id) {
        Intent it = new Intent(activity, AlbumActivity.class);
        it.putExtra("album_id", album_id);
        activity.startActivity(it);
    }

    public void goToCommonPlaylistActivity(Activity activity, long playlist_id, int playlist_type) {
        Intent it = new Intent(activity, CommonPlaylistActivity.class);
        it.putExtra("playlist_id", playlist_id);
        // playlist_type goes along with the id, so one CommonPlaylistActivity can show several
        // kinds of playlist.
        it.putExtra("playlist_type", playlist_type);
        activity.startActivity(it);
    }

    public void goToPublicPlaylistActivity(Activity activity, long playlist_id) {
        Intent it = new Intent(activity, PublicPlaylistActivity.class);
        it.putExtra("playlist_id", playlist_id);
        activity.startActivity(it);
    }

    public void goToSettingsLanguageActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsLanguageActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsThemeActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsThemeActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsAboutUsActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsAboutUsActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsTermsAndConditionsActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsTermsAndConditionsActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsPrivacyPolicyActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsPrivacyPolicyActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsAppDescriptionActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsAppDescriptionActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsTermsOfUseActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsTermsOfUseActivity.class);
        activity.startActivity(it);
    }

    public void goToSettingsInfoCollectionStatementActivity(Activity activity) {
        Intent it = new Intent(activity, SettingsInfoCollectionStatementActivity.class);
        activity.startActivity(it);
    }

    public void goToForgottenPasswordActivity(Activity activity) {
        Intent it = new Intent(activity, ForgottenPasswordActivity.class);
        activity.startActivity(it);
    }

    /**
     * Go to event activity with event_id
     * @param activity
     * @param event_id
     */
    public void goToEventActivity(Activity activity, long event_id) {
        Intent it = new Intent(activity, EventActivity.class);
        it.putExtra("event_id", event_id);
        activity.startActivity(it);
    }

    /**
     * Go to youtube player activity
     * @param activity
     * @param song_data
     * @param url
     */
    public void goToPlayYoutube(Activity activity, JSONSong song_data, String url) {

        // Only song_data is put on the Intent, as its toString() text. It is dereferenced without
        // a null check, so a null song_data throws a NullPointerException here.
        Intent it = new Intent(activity, VideoPlayerActivity.class);
        it.putExtra("song_data", song_data.toString());
        activity.startActivity(it);
    }

    public void processHomePageTargetLink(Context context, String target_link) {
        // A null link makes the method do nothing.
        if (target_link != null) {
            try {
                if(!target_link.startsWith("http://") && !target_link.startsWith("https://")) {
                    target_link = "http://" + target_link;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target_link));
                // NEW_TASK is needed because the context may not be an Activity, and Android
                // requires this flag to start an activity from a non-Activity context.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Exception e) {
                // Any failure, such as no app being able to view the URI, is logged and swallowed,
                // so the caller never sees an exception.
                Log.e("ActivityTransitionMgt", "", e);
            }
        }
    }


    /**
     * Go to player activity
     * @param activity
     * @param song_id
     */
    public void goToPlayerActivity(Activity activity, long song_id, long song_document_id) {
        Intent it = new Intent(activity, PlayerActivity.class);
        it.putExtra("song_id", song_id);
        it.putExtra("song_document_id", song_document_id);
        // Along with the two ids, the extension is always "mp3" and a fixed custom action string
        // is set. PlayerActivity gets no song data beyond these values.
        it.putExtra("extension", "mp3");

        it.setAction("com.google.android.exoplayer.demo.action.VIEW");
        activity.startActivity(it);
    }

    /**
     * Go to artist about page
     * @param activity
     */
    public void goToArtistAboutActivity(Activity activity, JSONArtist artistData) {
        Intent it = new Intent(activity, ArtistAboutActivity.class);
        // artistData must be non-null, because it is serialized with toString() without a check.
        it.putExtra("artist_data", artistData.toString());
        activity.startActivity(it);
    }

    /**
     * Go to genre activity
     * @param activity
     */
    public void goToGenreActivity(Activity activity, long genre_id) {
        Intent it = new Intent(activity, GenreActivity.class);
        it.putExtra("genre_id", genre_id);
        activity.startActivity(it);
    }
    public void goToEventListActivity(Activity activity) {
        Intent it = new Intent(activity, EventListActivity.class);
        activity.startActivity(it);
    }


    public void openPdfFile(Activity activity, File local_pdf_file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider", which must match the
        // FileProvider declared in the app manifest. Otherwise getUriForFile throws. Exposing the
        // file through a content URI, rather than a file path, lets another app open it.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", local_pdf_file), "application/pdf");
        // setFlags replaces any existing flags. READ_URI_PERMISSION lets the viewer app read the
        // content URI. NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Open Email Client  and fill in  subject and recipient email into email send to field .
     * @param activity
     * @param subject
     * @param mailTo recipient email
     */
    public void openEmailClient(Activity activity, String subject, String mailTo) {
        // A Uri.Builder holding only query parameters builds just the encoded query string. For a
        // subject of "Hi", the result is "mailto:" + mailTo + "?subject=Hi&body=".
        Uri uri = Uri.parse("mailto:" + mailTo + new Uri.Builder()
                .appendQueryParameter("subject", subject)
                .appendQueryParameter("body", "")
                .build());
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO , uri);


        // The recipient is also put in EXTRA_EMAIL for clients that read the extra instead of the
        // URI. The chooser is given a null title.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo});
        Intent mailer = Intent.createChooser(intent, null);
        activity.startActivity(mailer);
    }


    public void goToOfflineSongsListActivity(Activity activity) {
        Intent it = new Intent(activity, OfflineSongsListActivity.class);
        activity.startActivity(it);
    }

    public void goToUserCompleteAccountActivity(Activity activity) {
        Intent it = new Intent(activity, UserCompleteAccountActivity.class);
        // Request code 11011 identifies the complete-account result.
        activity.startActivityForResult(it, 11011);
    }

    /**
     * Go to ShareToMenuActivity
     * @param activity
     * @param song_id
     * @param album_id
     * @param playlist_id
     * @param song_data
     */
    public void goToShareToMenuActivity(Activity activity, long song_id, long album_id, long playlist_id, JSONSong song_data) {
        Intent it = new Intent(activity, ShareToMenuActivity.class);
        it.putExtra("song_id", song_id);
        it.putExtra("album_id", album_id);
        it.putExtra("playlist_id", playlist_id);
        // song_data is optional here, unlike goToPlayYoutube. The three ids are always sent.
        if (song_data != null) {
            it.putExtra("song_data", song_data.toString());
        }
        activity.startActivity(it);
    }

    /**
     * Share content directly by WhatsApp
     * @param activity
     * @param content
     */
    public void shareToWhatsApp(Activity activity, String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        // setPackage sends the text only to the WhatsApp app. If it is not installed,
        // startActivity throws ActivityNotFoundException, which this method does not catch.
        sendIntent.setPackage("com.whatsapp");
        activity.startActivity(sendIntent);
    }

    /**
     * Share link to Facebook
     * @param activity
     * @param link
     */
    public void shareLinkToFacebook(Activity activity, String link) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build();
        // When the share dialog cannot show link content, the method returns without telling the
        // caller.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog.show(activity, content);
        }
    }

    /**
     * Share web page to WeChat Friends
     * @param activity
     * @param link
     * @param title nullable
     * @param description nullable
     * @param thumbnail nullable
     */
    public void shareWebPageToWeChatFriends(Activity activity, String link, String title, String description, Bitmap thumbnail) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The title, description and thumbnail are optional. Only non-null values are set, and the
        // thumbnail is sent as the bytes from ImageUtils.bmpToByteArray.
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (title != null) {
            msg.title = title;
        }
        if (description != null) {
            msg.description = description;
        }
        if (thumbnail != null) {
            msg.thumbData = ImageUtils.bmpToByteArray(thumbnail);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the current time in milliseconds as text, which gives each
        // request its own tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the page to a chat. This scene value is the only difference from
        // shareWebPageToWeChatMoments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        ComeAPP.getWechatAPI().sendReq(req);
    }

    /**
     * Share web page to WeChat Moments
     * @param activity
     * @param link
     * @param title nullable
     * @param description nullable
     * @param thumbnail nullable
     */
    public void shareWebPageToWeChatMoments(Activity activity, String link, String title, String description, Bitmap thumbnail) {
        // Builds the same message as shareWebPageToWeChatFriends. Only the scene differs.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (title != null) {
            msg.title = title;
        }
        if (description != null) {
            msg.description = description;
        }
        if (thumbnail != null) {
            msg.thumbData = ImageUtils.bmpToByteArray(thumbnail);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneTimeline posts to Moments instead of a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        ComeAPP.getWechatAPI().sendReq(req);
    }

}
