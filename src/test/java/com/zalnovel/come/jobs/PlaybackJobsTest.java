/*
 * Robolectric tests for playback: an album played in order or shuffled, the now-playing screen and
 * its controls, lyrics, the floating mini player, media buttons, volume and mute, and start paths
 * with nothing loaded. setUp logs in as a guest straight through UserRequest, copies the response
 * into ComeAPP's login state, and uses a plain Activity as the host for navigation. Robolectric
 * only records startService calls, so runService takes the recorded intent for
 * PlayerForegroundService and drives a service controller by hand; the controller is created once,
 * reused, and stopped in tearDown. The clock moves only through advance, and untilPlaying polls
 * until the expected title is ready and playing.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zalnovel.come.service.PlayerForegroundService.getPlayerIsPlaying;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.settings.SettingsActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.CircleProgressBar;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.service.RemoteControlReceiver;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	private Application app;
	/**
	 * A bare Activity that starts every page through ActivityTransitionManager; tests read its
	 * recorded intents.
	 */
	private Activity host;
	/**
	 * The album page opened by playRow or by a test; its mini-player bar is read later.
	 */
	private AlbumActivity album;
	/**
	 * Kept so that j23FloatingMiniPlayer can pause, stop and destroy the album page.
	 */
	private ActivityController<AlbumActivity> albumPage;
	/**
	 * Null until runService first runs; tearDown stops the service only when it has been created.
	 */
	private ServiceController<PlayerForegroundService> service;
	/**
	 * Titles of album 1's rows in display order, filled by openAlbum. JUnit builds a new instance
	 * for each test, so the list starts empty every time.
	 */
	private final List<String> names = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// System.nanoTime makes the guest name differ between tests.
		UserRequest.getInstance().userGuestLogin(host, "Player " + System.nanoTime(), new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The handler copies the user data, the guest flag, the user id and finally the
				// login flag into ComeAPP.
				JSONObject data = JSONApiResult.parse(response).dataObject();
				ComeAPP.setUserData(JSONUser.parse(data.optJSONObject("user_data")));
				ComeAPP.setIsGuestLogin(true);
				ComeAPP.setLoginUserID(data.optLong("user_id"));
				ComeAPP.setIsLogin(true);
			}
		});
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
		// Robolectric's own view-animation runner would jump the clock by the cover's 60 s rotation
		ShadowView.setUseRealViewAnimations(true);
	}

	private void stopService() {
		// Stopping goes through the same controller with ACTION_STOP_FOREGROUND;
		// startBranchesWithoutPlayer checks that this clears the static player.
		service.withIntent(new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND)).startCommand(0, 0);
	}

	@After
	public void tearDown() {
		if (service != null) {
			stopService();
		}
		ShadowView.setUseRealViewAnimations(false);
	}

	private static void advance(long ms) {
		// Runs main-looper tasks that fall due within ms milliseconds, moving the clock forward by
		// that much.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Album 1 as the user opens it; its rows' titles go to names. */
	private AlbumActivity openAlbum() throws Exception {
		ActivityTransitionManager.getInstance().goToAlbumActivity(host, 1L);
		albumPage = Robolectric.buildActivity(AlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		final AlbumActivity page = albumPage.get();
		final ViewGroup rows = (ViewGroup) page.findViewById(R.id.album_song_list_wrapper);
		// Rows and the album title fill in from server replies, so the wait needs at least three
		// rows and the title "First Light".
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() >= 3 && "First Light".equals(text(page, R.id.album_name));
			}
		}));
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(text(rows.getChildAt(i), R.id.song_name));
		}
		return page;
	}

	/** Taps row n of album 1 and opens the player on it. */
	private PlayerActivity playRow(int n) throws Exception {
		album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(n).performClick();
		return openPlayer(album);
	}

	/** The player the page started, with the service run as Android would; waits until the song plays. */
	private PlayerActivity openPlayer(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), it.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
		runService();
		// The expected title is whatever ComeAPP now holds as current, so the wait follows the
		// song that the tap chose.
		untilPlaying(player, ComeAPP.getCurrentPlayingSong().title());
		return player;
	}

	/** The next startService intent for the player service (the Facebook SDK starts one of its own). */
	private Intent nextPlayerStart() {
		Intent it = shadowOf(app).getNextStartedService();
		// Intents with no component, or aimed at another class, are skipped; null is returned once
		// the queue runs out.
		while (it != null && (it.getComponent() == null || !PlayerForegroundService.class.getName().equals(it.getComponent().getClassName()))) {
			it = shadowOf(app).getNextStartedService();
		}
		return it;
	}

	private void runService() {
		Intent it = nextPlayerStart();
		assertNotNull(it);
		// The first call builds and creates the service; later calls reuse the controller with the
		// new intent, so onCreate runs only once.
		service = service == null ? Robolectric.buildService(PlayerForegroundService.class, it).create() : service.withIntent(it);
		service.startCommand(0, 0);
	}

	private void untilPlaying(final Activity page, final String title) throws Exception {
		assertTrue(title, TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All parts must hold together: the player is ready and playing, ComeAPP's current
				// title matches, and, when a page is given, so does its shown title.
				return getPlayerIsPlaying() && PlayerForegroundService.player.getPlaybackState() == Player.STATE_READY
						&& title.equals(ComeAPP.getCurrentPlayingSong().title()) && (page == null || title.equals(text(page, R.id.song_name)));
			}
		}));
		// the page's own answers for this song land now, so that a late one cannot retitle it after the next change
		TestSupport.finishBackgroundWork();
	}

	private static String text(Object parent, int id) {
		// Accepts either an Activity or a View, so the same helper reads both pages and
		// mini-player bars.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static List<String> queue() {
		List<String> l = new ArrayList<String>();
		// Titles in the player's playlist order, used to compare against names.
		for (JSONSong s : SongPlayerManager.getInstance().getSongPlayerPlaylist()) {
			l.add(s.title());
		}
		return l;
	}

	private static long duration() {
		// The song data stores its length in seconds: 180 gives 180000 ms.
		return ComeAPP.getCurrentPlayingSong().getData().optLong("length") * 1000;
	}

	private static long position() {
		return PlayerForegroundService.player.getCurrentPosition();
	}

	private static int playType() {
		return SongPlayerManager.getInstance().getPlayerPlayType();
	}

	private void mediaButton(int keyCode) {
		mediaButton(KeyEvent.ACTION_DOWN, keyCode);
	}

	private void mediaButton(int action, int keyCode) {
		// The explicit component makes the broadcast reach RemoteControlReceiver; idling
		// afterwards runs whatever it posted.
		Intent it = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, RemoteControlReceiver.class));
		app.sendBroadcast(it.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void j19TapSongPlaysListInOrder() throws Exception {
		PlayerActivity player = playRow(1);
		assertEquals(names.get(1), text(player, R.id.song_name));
		assertEquals(duration(), PlayerForegroundService.player.getDuration());
		// For rows [A, B, C, D] and a tap on B, the queue is [C, D, A, B]: the following rows
		// first, wrapping round, with the playing song last.
		List<String> expected = new ArrayList<String>(names.subList(2, names.size()));
		expected.addAll(names.subList(0, 2));
		assertEquals(expected, queue());
		assertEquals("First Light", ComeAPP.getPlayerPlayPlaylistName());

		// Advancing 10 ms past the song's end makes playback move on to row 2.
		advance(duration() + 10);
		untilPlaying(player, names.get(2));
	}

	@Test
	public void j20ShufflePlayWholeList() throws Exception {
		album = openAlbum();
		album.findViewById(R.id.shuffle_play_wrapper).performClick();
		PlayerActivity player = openPlayer(album);
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, playType());
		List<String> q = queue();
		// In shuffle the playing song sits last in the queue, and the queue holds every row
		// exactly once (same size, same set).
		assertEquals(text(player, R.id.song_name), q.get(q.size() - 1));
		assertEquals(names.size(), q.size());
		assertEquals(new HashSet<String>(names), new HashSet<String>(q));
	}

	@Test
	public void j21NowPlayingScreen() throws Exception {
		final PlayerActivity player = playRow(0);
		assertEquals("Aria Lane", text(player, R.id.artist_name));
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) player.findViewById(R.id.album_cover_pic)).getDrawable() != null;
			}
		}));
		// Buttons in view order: index 0 goes back a song, 1 toggles pause and play, 2 skips
		// ahead, as the steps below show.
		List<View> buttons = TestSupport.find(player.findViewById(R.id.player_view), ImageButton.class, new ArrayList<View>());
		SeekBar seek = (SeekBar) TestSupport.find(player.findViewById(R.id.player_view), SeekBar.class, new ArrayList<View>()).get(0);

		buttons.get(1).performClick();
		assertFalse(getPlayerIsPlaying());
		long paused = position();
		advance(5000);
		// While paused, five seconds on the clock leave the position where it was.
		assertEquals(paused, position());
		buttons.get(1).performClick();
		advance(3000);
		assertEquals(paused + 3000, position(), 100);
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// Progress is on a 0 to 1000 scale, so 500 seeks to half the song: 90000 ms of a 180000 ms
		// song, within 100 ms.
		assertEquals(duration() / 2, position(), 100);

		buttons.get(2).performClick();
		untilPlaying(player, names.get(1));
		buttons.get(0).performClick();
		untilPlaying(player, names.get(0));

		View mode = player.findViewById(R.id.shuffle_play_wrapper);
		// Each tap moves the mode on: one-song loop, then shuffle, then sequence.
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP, playType());
		advance(duration() + 500);
		untilPlaying(player, names.get(0));
		// In loop mode, passing the end restarts the same song near position 0.
		assertTrue(position() < 1000);
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, playType());
		// In shuffle the next song to play is the head of the queue.
		String next = queue().get(0);
		advance(duration() + 10);
		untilPlaying(player, next);
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE, playType());

		URL url = new URL("http://localhost:8080/api/listUserRecentlyPlayedSongs?page=1&limit=5&logined_user_id=" + ComeAPP.getLoginUserID());
		JSONObject recent = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
		// The server's recently played list must begin with the song playing now.
		assertEquals(ComeAPP.getCurrentPlayingSong().song_id(),
				recent.getJSONObject("data").getJSONArray("playlist_songs").getJSONObject(0).getLong("song_id"));
	}

	@Test
	public void j22Lyrics() throws Exception {
		PlayerActivity player = playRow(0);
		assertEquals("Morning Song", names.get(0));
		player.findViewById(R.id.song_lyrics).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.full_lyrics_wrapper).getVisibility());
		assertEquals("Wake up, the sky is new\nMorning song, I sing for you", text(player, R.id.full_song_lyrics));
		player.findViewById(R.id.full_song_lyrics).performClick();
		// A tap on the full lyrics hides them again, leaving the wrapper INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, player.findViewById(R.id.full_lyrics_wrapper).getVisibility());

		View doc = player.findViewById(R.id.player_top_lyrics_btn_wrapper);
		assertEquals(View.VISIBLE, doc.getVisibility());
		doc.performClick();
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The document button opens the lyrics PDF by URL through ACTION_VIEW; the server answers
		// with application/pdf.
		assertEquals("http://localhost:8080/api/downloadSongLyrics?document_id=5001", view.getDataString());
		assertEquals("application/pdf", new URL(view.getDataString()).openConnection().getContentType());

		TestSupport.find(player.findViewById(R.id.player_view), ImageButton.class, new ArrayList<View>()).get(2).performClick();
		untilPlaying(player, "Harbour Lights");
		// After skipping to the next song the document button is gone and the full lyrics text is
		// empty.
		assertEquals(View.GONE, doc.getVisibility());
		assertEquals("", text(player, R.id.full_song_lyrics));
	}

	@Test
	public void j23FloatingMiniPlayer() throws Exception {
		PlayerActivity player = playRow(0);
		player.findViewById(R.id.leftButtonWrapper).performClick();
		assertTrue(player.isFinishing());

		// The mini-player bar is taken as the parent of its play button.
		View bar = (View) album.findViewById(R.id.play_wrapper).getParent();
		advance(4000);
		assertEquals(names.get(0), text(bar, R.id.song_name));
		assertEquals("Aria Lane", text(bar, R.id.artist_name));
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.play_btn_wrapper).getVisibility());
		Field progress = CircleProgressBar.class.getDeclaredField("progress");
		progress.setAccessible(true);
		// The circular bar's progress is also on a 0 to 1000 scale, within 40: 4000 ms into 180000
		// ms gives about 22.
		assertEquals(1000f * position() / duration(), (Float) progress.get(bar.findViewById(R.id.circle_progress_bar)), 40f);

		bar.findViewById(R.id.pause_btn_wrapper).performClick();
		assertFalse(getPlayerIsPlaying());
		advance(1000);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.play_btn_wrapper).getVisibility());
		bar.findViewById(R.id.play_wrapper).performClick();
		assertTrue(getPlayerIsPlaying());

		bar.findViewById(R.id.song_data_wrapper).performClick();
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the song area reopens the player on the song that is playing now.
		assertEquals(ComeAPP.getCurrentPlayingSong().song_id(), open.getLongExtra("song_id", 0));

		// once the page is destroyed its bar no longer follows the player
		advance(1000);
		albumPage.pause().stop().destroy();
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(getPlayerIsPlaying());
		advance(1000);
		// After the pause the destroyed page's bar still hides its play button, showing it no
		// longer tracks the player.
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.play_btn_wrapper).getVisibility());
	}

	@Test
	public void j24MediaButtons() throws Exception {
		PlayerActivity player = playRow(0);
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(getPlayerIsPlaying());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(getPlayerIsPlaying());
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		// Next and previous record a fresh start intent for the service, so runService must
		// deliver it before the new song can play.
		runService();
		untilPlaying(player, names.get(1));
		mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		runService();
		untilPlaying(player, names.get(0));
	}

	@Test
	public void j25VolumeAndMute() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ActivityTransitionManager.getInstance().goToSettingsActivity(host);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		SeekBar bar = (SeekBar) settings.findViewById(R.id.volume_seek_bar);
		// The listener is called directly with fromUser true; the progress value becomes the
		// STREAM_MUSIC volume as it stands, so 3 gives 3.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		PlayerActivity player = playRow(0);
		player.findViewById(R.id.function_btn_wrapper).performClick();
		Intent it = shadowOf(player).getNextStartedActivity();
		assertEquals(4, it.getIntExtra("from_type", 0));
		SearchResultSongMenuActivity menu = Robolectric.buildActivity(SearchResultSongMenuActivity.class, it).setup().get();
		// Opened from the player, the menu shows the volume row, and its bar starts from the 3 set
		// on the settings page.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.volume_wrapper).getVisibility());
		bar = (SeekBar) menu.findViewById(R.id.volume_seek_bar);
		assertEquals(3, bar.getProgress());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		CheckBox mute = (CheckBox) menu.findViewById(R.id.mute_check);
		mute.performClick();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	/** Media buttons and the mini-player with nothing loaded yet, stopforeground, the offline guard. */
	@Test
	public void startBranchesWithoutPlayer() throws Exception {
		album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(1).performClick();
		View bar = (View) album.findViewById(R.id.play_wrapper).getParent();

		mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
		mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// PAUSE and a key-up PLAY_PAUSE, with nothing loaded, record no start for the player
		// service.
		assertNull(nextPlayerStart());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		runService();
		untilPlaying(null, names.get(1));
		stopService();
		// Stopping the service clears the static player, so the bar's play button below must start
		// it afresh.
		assertNull(PlayerForegroundService.player);

		bar.findViewById(R.id.play_wrapper).performClick();
		runService();
		untilPlaying(null, names.get(1));
		stopService();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both network infos removed the device reads as offline, so play is refused with a
		// toast and no service start is recorded.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		bar.findViewById(R.id.play_wrapper).performClick();
		assertEquals(app.getString(R.string.song_is_not_downloaded), ShadowToast.getTextOfLatestToast());
		assertNull(nextPlayerStart());
	}
}
