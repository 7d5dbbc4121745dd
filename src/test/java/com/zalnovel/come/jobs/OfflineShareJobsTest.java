/*
 * Drives the app through Robolectric against a local server at localhost:8080 to check downloading
 * songs for offline use, the offline song list, sharing a song and opening a shared song link.
 * Each test begins in setUp, which builds MainActivity, answers the welcome and privacy dialogs
 * and waits until the app reports a login. Tests move between screens by asking
 * ActivityTransitionManager to start a page, then building the recorded intent with next or build.
 * They wait on background work by polling through until: file sizes on external storage, toast
 * text, row counts or view text. The api helper posts JSON straight to the server, so a test can
 * read counters and song data without going through the app.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.playlist.PublicPlaylistActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.song.OfflineSongsListActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.activity.song.ShareToMenuActivity;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.FileDownloadTask;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.sqlite.dao.SongDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Issue 11: offline songs (J36-J39), sharing (J40) and shared song links (J41). */
@RunWith(RobolectricTestRunner.class)
public class OfflineShareJobsTest {

	/**
	 * The logged-in page from setUp; most navigation starts here, so next(main, ...) reads the
	 * intents it recorded.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Downloads land under the external storage directory (see audio), so every test starts
		// with the card mounted; failedDownloadsAreNotDone unmounts it later to make writes fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first dialog asks for a display name; its Next button leads to the privacy dialog,
		// whose agree button must be clicked before the login can complete.
		Dialog welcome = ShadowDialog.getLatestDialog();
		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Offline Olive");
		welcome.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy).performClick();
		// The login completes on background work, so it is polled rather than asserted right away.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		});
	}

	@Test
	public void downloadSongFromPlayer() throws Exception {
		// The server's counter is read before and after, so the check rests on the difference and
		// not on what earlier tests left in the count.
		long before = api("songDownloaded", "{\"song_id\":12}").getJSONObject("data").getLong("count");
		ActivityTransitionManager.getInstance().goToPlayerActivity(main, 12, 4012);
		PlayerActivity player = next(main, PlayerActivity.class);
		// The title appears only after the song data arrives, so the download button is tapped
		// after this wait.
		waitText(player, R.id.song_name, "Paper Boats 3");
		player.findViewById(R.id.download_song_wrapper).performClick();
		// Asserted straight after the click, so this toast must be shown by the click itself,
		// before any bytes arrive.
		assertEquals(player.getString(R.string.song_is_downloading), ShadowToast.getTextOfLatestToast());
		waitAudio(12);
		waitToast(player.getString(R.string.download_success));
		assertTrue(player.findViewById(R.id.download_song_btn).isSelected());
		// Next to the audio file, the download writes song_data.json in the same folder, and its
		// song_id must match the song.
		assertEquals(12, new JSONObject(read(new FileInputStream(new File(audio(12).getParent(), "song_data.json")))).getLong("song_id"));
		TestSupport.settle(300);
		long after = api("songDownloaded", "{\"song_id\":12}").getJSONObject("data").getLong("count");
		// A lower bound, not an equality: for example, a count of 7 before needs 9 or more
		// afterwards.
		assertTrue(after >= before + 2);
	}

	@Test
	public void downloadAlbumAndPublicPlaylist() throws Exception {
		ActivityTransitionManager.getInstance().goToAlbumActivity(main, 2);
		AlbumActivity album = next(main, AlbumActivity.class);
		// waitRows counts direct children of the wrapper, so album 2 must show exactly two rows
		// before its download button is tapped.
		waitRows(album, R.id.album_song_list_wrapper, 2);
		album.findViewById(R.id.download_album_btn).performClick();
		assertEquals(album.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
		// Both songs are checked in the same poll, so the wait ends only when each file has
		// reached its full size.
		waitAudio(2, 48);
		waitToast(album.getString(R.string.download_success));
		assertTrue(album.findViewById(R.id.download_album_btn).isSelected());

		ActivityTransitionManager.getInstance().goToPublicPlaylistActivity(main, 3);
		PublicPlaylistActivity playlist = next(main, PublicPlaylistActivity.class);
		waitRows(playlist, R.id.playlist_song_list_wrapper, 4);
		playlist.findViewById(R.id.download_playlist_btn).performClick();
		// Any Context resolves the same string resource, so the album page's getString also serves
		// for the playlist's toast.
		assertEquals(album.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
		waitAudio(3, 5, 8, 13);
		waitToast(album.getString(R.string.download_success));
		// A second tap, after all four songs are stored, is refused with the already-downloaded
		// toast instead of starting again.
		playlist.findViewById(R.id.download_playlist_btn).performClick();
		assertEquals(playlist.getString(R.string.song_is_already_downloaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineListPlaysWithoutNetwork() throws Exception {
		downloadFromMenu(3);
		downloadFromMenu(5);
		ActivityTransitionManager.getInstance().goToOfflineSongsListActivity(main);
		OfflineSongsListActivity offline = next(main, OfflineSongsListActivity.class);
		// opened online once, the list keeps the songs' data for the player page
		TestSupport.finishBackgroundWork();
		// The network goes away only after the list has loaded, so everything that follows runs
		// from local files alone.
		setOffline();
		ListView list = (ListView) offline.findViewById(R.id.list);
		// Footer views count in getCount, so they are subtracted to leave only song rows.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		String title = ((TextView) row.findViewById(R.id.song_name)).getText().toString();
		// The test does not fix the row order, so either title is accepted and the other one is
		// derived below.
		assertTrue(title.equals("Harbour Lights") || title.equals("Nocturne in Blue"));
		row.performClick();
		PlayerActivity player = next(offline, PlayerActivity.class);
		// Robolectric only records startService calls, so startPlayer builds and starts the player
		// service by hand and waits for playback.
		startPlayer();
		assertEquals(title, ((TextView) player.findViewById(R.id.song_name)).getText().toString());
		// Index 2 among the player's ImageButtons is the skip-to-next button, the same index
		// j21NowPlayingScreen uses; with two offline songs, skipping from one must land on the
		// other.
		TestSupport.find(player.findViewById(R.id.player_view), ImageButton.class, new ArrayList<View>()).get(2).performClick();
		String other = title.equals("Harbour Lights") ? "Nocturne in Blue" : "Harbour Lights";
		assertEquals(other, SongPlayerManager.getInstance().getCurrentPlayingSong().title());
		assertEquals(other, ((TextView) player.findViewById(R.id.song_name)).getText().toString());
	}

	@Test
	public void removeAndClearOfflineSongs() throws Exception {
		downloadFromMenu(3);
		downloadFromMenu(5);
		ActivityTransitionManager.getInstance().goToOfflineSongsListActivity(main);
		OfflineSongsListActivity offline = next(main, OfflineSongsListActivity.class);
		// the list rewrites each song_data.json from the server's answer: a list read meanwhile would skip that song
		TestSupport.finishBackgroundWork();
		ListView list = (ListView) offline.findViewById(R.id.list);
		// The id in row 0 is kept so that its audio file can be checked as gone after removal.
		long removed = ((JSONArtistMappingData) list.getItemAtPosition(0)).song_id();
		list.getAdapter().getView(0, null, list).findViewById(R.id.function_btn_wrapper).performClick();
		// Peeking leaves the intent queued for next() below, while keeping a copy to hand back
		// with receiveResult.
		Intent menuIntent = shadowOf(offline).peekNextStartedActivityForResult().intent;
		SearchResultSongMenuActivity menu = next(offline, SearchResultSongMenuActivity.class);
		// A menu opened from the offline list hides its download row.
		assertEquals(View.GONE, menu.findViewById(R.id.download_song_wrapper).getVisibility());
		menu.findViewById(R.id.remove_song_wrapper).performClick();
		confirm();
		assertEquals(menu.getString(R.string.remove_offline_song_success), ShadowToast.getTextOfLatestToast());
		// The menu ends with this result code; the offline list only acts on it once the result is
		// delivered below.
		assertEquals(12020, shadowOf(menu).getResultCode());
		assertFalse(audio(removed).exists());
		// Robolectric does not deliver activity results by itself; feeding the code back makes the
		// list drop the removed row, leaving 2 - 1 = 1.
		shadowOf(offline).receiveResult(menuIntent, 12020, null);
		assertEquals(1, list.getCount() - list.getFooterViewsCount());
		TestSupport.finishBackgroundWork();

		// The right button in the title bar clears every offline song after confirmation, emptying
		// the list and deleting the whole song folder.
		offline.findViewById(R.id.rightButtonWrapper).performClick();
		confirm();
		assertEquals(offline.getString(R.string.clear_all_offline_song_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount() - list.getFooterViewsCount());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Come/download/song").exists());
	}

	@Test
	public void shareSong() throws Exception {
		// menu loads song 21's data from the server first, so the share text can include its title
		// and artist.
		SearchResultSongMenuActivity menu = menu(21);
		menu.findViewById(R.id.share_song_wrapper).performClick();
		Intent shareIntent = shadowOf(menu).getNextStartedActivity();
		String link = "http://localhost:8080/front/shareDownload?type=song&song_id=21&lang=tc";
		// Expected text: share_description filled with "title-artist", then a space and the link.
		String text = main.getString(R.string.share_description, "Morning Song 5-Aria Lane") + " " + link;

		// A fresh share page is built from the same intent for each target, so no target's outcome
		// carries into the next one.
		ShareToMenuActivity share = build(ShareToMenuActivity.class, shareIntent);
		share.findViewById(R.id.whatsapp_wrapper).performClick();
		Intent whatsapp = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(text, whatsapp.getStringExtra(Intent.EXTRA_TEXT));

		share = build(ShareToMenuActivity.class, shareIntent);
		share.findViewById(R.id.facebook_wrapper).performClick();
		Intent facebook = shadowOf(share).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
		// The Facebook share goes through FacebookActivity, with the link nested in the params
		// bundle of the METHOD_ARGS extra.
		assertEquals(link, facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));

		share = build(ShareToMenuActivity.class, shareIntent);
		share.findViewById(R.id.copy_url_wrapper).performClick();
		ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(share.getString(R.string.share_url_is_copied), ShadowToast.getTextOfLatestToast());

		share = build(ShareToMenuActivity.class, shareIntent);
		share.findViewById(R.id.wechat_friends_wrapper).performClick();
		assertEquals(share.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
		// The unsupported target shows a toast and still closes the page.
		assertTrue(share.isFinishing());

		// The link itself is fetched from the server; its page must point at /song/21, the path
		// that link() opens inside the app.
		assertTrue(read(new URL(link).openStream()).contains("href=\"/song/21\""));
	}

	@Test
	public void openSharedSongLink() throws Exception {
		// Song 21 is not in the local database before the link is opened; afterwards it must be
		// stored there.
		assertNull(new SongDao(main).getSong(21));
		final MainActivity linked = link(21);
		// The player is started only after background work, so the test polls until an intent has
		// been recorded.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(linked).peekNextStartedActivity() != null;
			}
		});
		PlayerActivity player = next(linked, PlayerActivity.class);
		assertEquals(21, player.getIntent().getLongExtra("song_id", 0));
		assertNotNull(new SongDao(main).getSong(21));
		waitText(player, R.id.song_name, "Morning Song 5");
		startPlayer();
		assertEquals(21, SongPlayerManager.getInstance().getCurrentPlayingSong().song_id());
		// A song opened from a link plays under the playlist name "Shared".
		assertEquals("Shared", SongPlayerManager.getInstance().getPlayerPlaylistName());

		// Opened a second time, once the song is stored locally, the link starts the player during
		// setup itself, with no polling.
		assertEquals(21, shadowOf(link(21)).getNextStartedActivity().getLongExtra("song_id", 0));
	}

	@Test
	public void downloadRefusals() throws Exception {
		JSONObject noAudio = song(30);
		// Without a document id the song has no audio to fetch, so the menu refuses with a toast
		// and writes no file.
		noAudio.remove("song_document_id");
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, 30, 1, 1, 0, 0, null, JSONSong.parse(noAudio));
		SearchResultSongMenuActivity menu = next(main, SearchResultSongMenuActivity.class);
		menu.findViewById(R.id.download_song_wrapper).performClick();
		assertEquals(menu.getString(R.string.song_resource_not_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(audio(30).exists());

		// Song 13 is stored first; a second download attempt from the menu is refused and, unlike
		// a started download, leaves the menu open.
		downloadFromMenu(13);
		menu = menu(13);
		menu.findViewById(R.id.download_song_wrapper).performClick();
		assertEquals(menu.getString(R.string.song_is_already_downloaded), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());

		ActivityTransitionManager.getInstance().goToPlayerActivity(main, 13, 4013);
		PlayerActivity player = next(main, PlayerActivity.class);
		waitText(player, R.id.song_name, "Harbour Lights 3");
		player.findViewById(R.id.download_song_wrapper).performClick();
		assertEquals(menu.getString(R.string.song_is_already_downloaded), ShadowToast.getTextOfLatestToast());
		// For a song already on the card, the menu opened from the player hides its download row.
		player.findViewById(R.id.function_btn_wrapper).performClick();
		menu = next(player, SearchResultSongMenuActivity.class);
		assertEquals(View.GONE, menu.findViewById(R.id.download_song_wrapper).getVisibility());
	}

	@Test
	public void failedDownloadsAreNotDone() throws Exception {
		// the server has no audio for the song: no success, no file, nothing reported as downloaded
		long before = api("songDownloaded", "{\"song_id\":31}").getJSONObject("data").getLong("count");
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, 31, 1, 1, 4999, 0, null, JSONSong.parse(song(31)));
		next(main, SearchResultSongMenuActivity.class).findViewById(R.id.download_song_wrapper).performClick();
		waitToast(main.getString(R.string.request_fail));
		assertFalse(audio(31).exists());
		TestSupport.settle(300);
		// Compared with downloadSongFromPlayer, where a completed download raises the counter by
		// at least two, this failed one raises it by exactly one.
		assertEquals(before + 1, api("songDownloaded", "{\"song_id\":31}").getJSONObject("data").getLong("count"));
		// the card is out: the file cannot be written
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		menu(32).findViewById(R.id.download_song_wrapper).performClick();
		TestSupport.finishBackgroundWork();
		assertEquals(main.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(audio(32).exists());
		// a download cancelled lets the CPU sleep again
		FileDownloadTask task = new FileDownloadTask(main, FileDownloadTask.DOWNLOAD_TYPE_SONG);
		// The task is cancelled right after execute, so it is stopped at whatever point it had
		// reached.
		task.execute("http://localhost:8080/api/downloadSongAudio?document_id=4033", "33");
		task.cancel(true);
		TestSupport.finishBackgroundWork();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void offlineGuards() throws Exception {
		// Song 22 is played online first, so a current song exists that was never downloaded.
		link(22);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SongPlayerManager.getInstance().getCurrentPlayingSong() != null;
			}
		});
		setOffline();
		ActivityTransitionManager.getInstance().goToOfflineSongsListActivity(main);
		OfflineSongsListActivity offline = next(main, OfflineSongsListActivity.class);
		// Offline, the play button refuses a song that is not on the card and starts no service.
		offline.findViewById(R.id.play_wrapper).performClick();
		assertEquals(offline.getString(R.string.song_is_not_downloaded), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getNextStartedService());

		ActivityTransitionManager.getInstance().goToPlayerActivity(main, 23, 4023);
		PlayerActivity player = next(main, PlayerActivity.class);
		// In this offline state the content frame holds two children rather than the page layout
		// alone, and the test pins that count.
		assertEquals(2, ((ViewGroup) player.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void pullOfflineListToRefresh() throws Exception {
		downloadFromMenu(3);
		ActivityTransitionManager.getInstance().goToOfflineSongsListActivity(main);
		OfflineSongsListActivity offline = next(main, OfflineSongsListActivity.class);
		// The list has loaded with song 3 alone; song 5 is stored afterwards, so only a refresh
		// can bring it in.
		TestSupport.finishBackgroundWork();
		downloadFromMenu(5);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) offline.findViewById(R.id.swipeContainer);
		long t = SystemClock.uptimeMillis();
		// Nine events, for y from 0 to 400 in steps of 50: one DOWN at 50 and eight MOVEs down to
		// 450, 50 ms apart, then an UP at 450.
		for (int y = 0; y <= 400; y += 50) { // the user pulls the list down and lets go
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 450, 0));
		// Robolectric draws no frames: end the spinner's animation as its last frame would, which starts the refresh
		Field circle = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mCircleView");
		circle.setAccessible(true);
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		end.invoke(circle.get(swipe));
		ListView list = (ListView) offline.findViewById(R.id.list);
		// After the refresh both songs are listed and the spinner has stopped.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void downloadFromMenuWithoutSongData() throws Exception {
		// This overload passes no song object, yet the menu still downloads song 14 and closes at
		// once.
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, 14, 0, 0, 4014, 0);
		SearchResultSongMenuActivity menu = next(main, SearchResultSongMenuActivity.class);
		menu.findViewById(R.id.download_song_wrapper).performClick();
		assertTrue(menu.isFinishing());
		waitAudio(14);
	}

	// ---- helpers ----

	/** Waits up to 30 s (the machine is shared). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// The three waitFor calls are chained with ||, so a later one runs only when the earlier
		// one gave up; the test fails only when all three time out.
		assertTrue(TestSupport.waitFor(condition) || TestSupport.waitFor(condition) || TestSupport.waitFor(condition));
	}

	private static MainActivity link(long songId) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/song/" + songId))).setup().get();
	}

	private static void startPlayer() throws Exception {
		// Built, created and started with ACTION_START_FOREGROUND, then polled until playing with
		// a duration above zero, which means the media has loaded.
		Robolectric.buildService(PlayerForegroundService.class, new Intent(PlayerForegroundService.ACTION_START_FOREGROUND)).create().startCommand(0, 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerForegroundService.getPlayerIsPlaying() && PlayerForegroundService.player.getDuration() > 0;
			}
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller asserts on
		// toasts or results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SearchResultSongMenuActivity menu(long songId) throws Exception {
		JSONSong song = JSONSong.parse(song(songId));
		// The ids come from the server's song data; 0 and null are passed through as they are.
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, songId, song.artist_id(), song.album_id(), song.song_document_id(), 0, null, song);
		return next(main, SearchResultSongMenuActivity.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the next recorded intent; build first checks its target class, so a wrong
		// screen fails here rather than later.
		return build(cls, shadowOf(from).getNextStartedActivity());
	}

	private static <T extends Activity> T build(Class<T> cls, Intent it) {
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private void downloadFromMenu(long songId) throws Exception {
		SearchResultSongMenuActivity menu = menu(songId);
		menu.findViewById(R.id.download_song_wrapper).performClick();
		// A download that starts closes the menu at once; the file is then awaited.
		assertTrue(menu.isFinishing());
		waitAudio(songId);
	}

	private void waitAudio(final long... songIds) throws Exception {
		final long[] sizes = new long[songIds.length];
		for (int i = 0; i < songIds.length; i++) {
			// Expected size is 44 bytes plus 8000 per second of length: a 3-second song gives 44 +
			// 24000 = 24044 bytes.
			sizes[i] = 44 + 8000 * song(songIds[i]).getInt("length");
		}
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < songIds.length; i++) {
					// Exact equality: a partly written file keeps the poll going, and a missing
					// file reads as length 0.
					if (audio(songIds[i]).length() != sizes[i]) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static JSONObject song(long songId) throws Exception {
		return api("getSongData", "{\"song_id\":" + songId + "}").getJSONObject("data");
	}

	private static File audio(long songId) {
		return new File(Environment.getExternalStorageDirectory(), "Come/download/song/" + songId + "/audio.come");
	}

	private static void waitToast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so a matching toast followed by another one does
				// not end the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitRows(final Activity a, final int id, final int rows) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Counts direct children only, so the wait ends only at an exact match, not at a
				// minimum.
				return ((ViewGroup) a.findViewById(id)).getChildCount() == rows;
			}
		});
	}

	private static void waitText(final Activity a, final int id, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	private static void setOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types 0 and 1 are the mobile and Wi-Fi network types; both are marked disconnected.
		for (int type = 0; type <= 1; type++) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// and the app's requests fail as they do with no network
		TestSupport.cutRequests();
	}

	private static JSONObject api(String name, String body) throws Exception {
		// Each call is a JSON POST to /api/<name>, and the whole reply is parsed as one object.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/api/" + name).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return new JSONObject(read(c.getInputStream()));
	}

	private static String read(InputStream in) throws Exception {
		// The \A delimiter makes the whole stream a single token; an empty stream yields "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}
}
