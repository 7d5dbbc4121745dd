package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.zalnovel.come.rs.ui.player.CustomSongPlayerView;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.PlaylistRequest;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.service.PlayerForegroundService;
import com.zalnovel.come.service.RemoteControlReceiver;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

	private Application app;
	private Activity host;
	private ServiceController<PlayerForegroundService> service;
	private final List<String> names = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		TestSupport.grantManifestPermissions(app);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		UserRequest.getInstance().userGuestLogin(host, "Player " + System.nanoTime(), new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONApiResult r = JSONApiResult.parse(response);
				ComeAPP.setUserData(JSONUser.parse(r.dataObject().optJSONObject("user_data")));
				ComeAPP.setIsGuestLogin(true);
				ComeAPP.setLoginUserID(r.dataObject().optLong("user_id"));
				ComeAPP.setIsLogin(true);
			}
		});
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.withIntent(new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND)).startCommand(0, 0);
		}
		PlayerForegroundService.setPlayerActivityCallback(null);
		ShadowView.setUseRealViewAnimations(false);
	}

	private static boolean until(Callable<Boolean> c) throws Exception {
		return TestSupport.waitFor(c);
	}

	/** Album 1 as the user opens it; its rows' titles go to names. */
	private AlbumActivity openAlbum() throws Exception {
		ActivityTransitionManager.getInstance().goToAlbumActivity(host, 1L);
		final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		final ViewGroup rows = (ViewGroup) album.findViewById(R.id.album_song_list_wrapper);
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getChildCount() >= 3 && "First Light".equals(text(album, R.id.album_name));
			}
		}));
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(text(rows.getChildAt(i), R.id.song_name));
		}
		return album;
	}

	/** The player the page started, with the service run as Android would; waits until the song plays. */
	private PlayerActivity openPlayer(Activity from) throws Exception {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), it.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, it).setup().get();
		runService();
		untilPlaying(player, ComeAPP.getCurrentPlayingSong().title());
		return player;
	}

	private void runService() {
		Intent it = shadowOf(app).getNextStartedService();
		while (it != null && (it.getComponent() == null || !PlayerForegroundService.class.getName().equals(it.getComponent().getClassName()))) {
			it = shadowOf(app).getNextStartedService();
		}
		assertNotNull(it);
		service = service == null ? Robolectric.buildService(PlayerForegroundService.class, it).create() : service.withIntent(it);
		service.startCommand(0, 0);
	}

	private void untilPlaying(final Activity page, final String title) throws Exception {
		boolean ok = until(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerForegroundService.getPlayerIsPlaying() && PlayerForegroundService.player.getPlaybackState() == Player.STATE_READY
						&& title.equals(ComeAPP.getCurrentPlayingSong().title()) && (page == null || title.equals(text(page, R.id.song_name)));
			}
		});
		assertTrue(title + " " + PlayerForegroundService.getPlayerIsPlaying() + " " + PlayerForegroundService.player.getPlaybackState() + " " + ComeAPP.getCurrentPlayingSong().title() + " " + (page == null ? "" : text(page, R.id.song_name)), ok);
	}

	private static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static List<String> queue() {
		List<String> l = new ArrayList<String>();
		for (JSONSong s : SongPlayerManager.getInstance().getSongPlayerPlaylist()) {
			l.add(s.title());
		}
		return l;
	}

	private static long duration() {
		return ComeAPP.getCurrentPlayingSong().getData().optLong("length") * 1000;
	}

	private static long position() {
		return PlayerForegroundService.player.getCurrentPosition();
	}

	private static void advance(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	private void mediaButton(int action, int keyCode) {
		Intent it = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, RemoteControlReceiver.class));
		app.sendBroadcast(it.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void j19TapSongPlaysListInOrder() throws Exception {
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(1).performClick();
		PlayerActivity player = openPlayer(album);
		assertEquals(names.get(1), text(player, R.id.song_name));
		assertEquals(duration(), PlayerForegroundService.player.getDuration());
		List<String> expected = new ArrayList<String>(names.subList(2, names.size()));
		expected.addAll(names.subList(0, 2));
		assertEquals(expected, queue());
		assertEquals("First Light", ComeAPP.getPlayerPlayPlaylistName());

		advance(duration() + 10);
		untilPlaying(player, names.get(2));
	}

	@Test
	public void j20ShufflePlayWholeList() throws Exception {
		AlbumActivity album = openAlbum();
		album.findViewById(R.id.shuffle_play_wrapper).performClick();
		PlayerActivity player = openPlayer(album);
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, SongPlayerManager.getInstance().getPlayerPlayType());
		List<String> q = queue();
		assertEquals(text(player, R.id.song_name), q.get(q.size() - 1));
		Collections.sort(q);
		List<String> all = new ArrayList<String>(names);
		Collections.sort(all);
		assertEquals(all, q);
	}

	@Test
	public void j21NowPlayingScreen() throws Exception {
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(0).performClick();
		final PlayerActivity player = openPlayer(album);
		assertEquals("Aria Lane", text(player, R.id.artist_name));
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) player.findViewById(R.id.album_cover_pic)).getDrawable() != null;
			}
		}));
		View controls = player.findViewById(R.id.player_view);
		List<ImageButton> buttons = find(controls, ImageButton.class, new ArrayList<ImageButton>());
		SeekBar seek = find(controls, SeekBar.class, new ArrayList<SeekBar>()).get(0);

		buttons.get(1).performClick();
		assertFalse(PlayerForegroundService.getPlayerIsPlaying());
		long paused = position();
		advance(5000);
		assertEquals(paused, position());
		buttons.get(1).performClick();
		advance(3000);
		assertEquals(paused + 3000, position(), 100);
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(500);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals(duration() / 2, position(), 100);

		buttons.get(2).performClick();
		untilPlaying(player, names.get(1));
		buttons.get(0).performClick();
		untilPlaying(player, names.get(0));

		View mode = player.findViewById(R.id.shuffle_play_wrapper);
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP, SongPlayerManager.getInstance().getPlayerPlayType());
		advance(duration() + 500);
		untilPlaying(player, names.get(0));
		assertTrue(position() < 1000);
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, SongPlayerManager.getInstance().getPlayerPlayType());
		String next = queue().get(0);
		advance(duration() + 10);
		untilPlaying(player, next);
		mode.performClick();
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE, SongPlayerManager.getInstance().getPlayerPlayType());

		final long songId = ComeAPP.getCurrentPlayingSong().song_id();
		final long[] recent = new long[1];
		PlaylistRequest.getInstance().listUserRecentlyPlayedSongs(host, 1, 20, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONArray songs = JSONApiResult.parse(response).dataObject().optJSONArray("playlist_songs");
				recent[0] = songs.optJSONObject(0).optLong("song_id");
			}
		});
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return recent[0] == songId;
			}
		}));
	}

	@Test
	public void j22Lyrics() throws Exception {
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(0).performClick();
		PlayerActivity player = openPlayer(album);
		assertEquals("Morning Song", names.get(0));
		player.findViewById(R.id.song_lyrics).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.full_lyrics_wrapper).getVisibility());
		assertEquals("Wake up, the sky is new\nMorning song, I sing for you", text(player, R.id.full_song_lyrics));
		player.findViewById(R.id.full_song_lyrics).performClick();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.full_lyrics_wrapper).getVisibility());

		View doc = player.findViewById(R.id.player_top_lyrics_btn_wrapper);
		assertEquals(View.VISIBLE, doc.getVisibility());
		doc.performClick();
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8080/api/downloadSongLyrics?document_id=5001", view.getDataString());
		HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		assertEquals("application/pdf", c.getContentType());
		c.disconnect();

		find(player.findViewById(R.id.player_view), ImageButton.class, new ArrayList<ImageButton>()).get(2).performClick();
		untilPlaying(player, "Harbour Lights");
		assertEquals(View.GONE, doc.getVisibility());
	}

	@Test
	public void j23FloatingMiniPlayer() throws Exception {
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(0).performClick();
		PlayerActivity player = openPlayer(album);
		player.findViewById(R.id.leftButtonWrapper).performClick();
		assertTrue(player.isFinishing());

		View bar = (View) album.findViewById(R.id.play_wrapper).getParent();
		advance(4000);
		assertEquals(names.get(0), text(bar, R.id.song_name));
		assertEquals("Aria Lane", text(bar, R.id.artist_name));
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.play_btn_wrapper).getVisibility());
		float progress = (Float) field(bar.findViewById(R.id.circle_progress_bar), "progress");
		assertEquals(1000f * position() / duration(), progress, 40f);

		bar.findViewById(R.id.pause_btn_wrapper).performClick();
		assertFalse(PlayerForegroundService.getPlayerIsPlaying());
		advance(1000);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.play_btn_wrapper).getVisibility());
		bar.findViewById(R.id.play_wrapper).performClick();
		assertTrue(PlayerForegroundService.getPlayerIsPlaying());

		bar.findViewById(R.id.song_data_wrapper).performClick();
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ComeAPP.getCurrentPlayingSong().song_id(), open.getLongExtra("song_id", 0));
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = CircleProgressBar.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void j24MediaButtons() throws Exception {
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(0).performClick();
		PlayerActivity player = openPlayer(album);
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(PlayerForegroundService.getPlayerIsPlaying());
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(PlayerForegroundService.getPlayerIsPlaying());
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
		runService();
		untilPlaying(player, names.get(1));
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		runService();
		untilPlaying(player, names.get(0));
	}

	@Test
	public void j25VolumeAndMute() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ActivityTransitionManager.getInstance().goToSettingsActivity(host);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		SeekBar bar = (SeekBar) settings.findViewById(R.id.volume_seek_bar);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(0).performClick();
		PlayerActivity player = openPlayer(album);
		player.findViewById(R.id.function_btn_wrapper).performClick();
		Intent it = shadowOf(player).getNextStartedActivity();
		assertEquals(4, it.getIntExtra("from_type", 0));
		SearchResultSongMenuActivity menu = Robolectric.buildActivity(SearchResultSongMenuActivity.class, it).setup().get();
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
		AlbumActivity album = openAlbum();
		((ViewGroup) album.findViewById(R.id.album_song_list_wrapper)).getChildAt(1).performClick();
		shadowOf(album).getNextStartedActivity();
		View bar = (View) album.findViewById(R.id.play_wrapper).getParent();

		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
		mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertNull(shadowOf(app).getNextStartedService());
		mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		runService();
		untilPlaying(null, names.get(1));
		service.withIntent(new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND)).startCommand(0, 0);
		assertNull(PlayerForegroundService.player);

		bar.findViewById(R.id.play_wrapper).performClick();
		runService();
		untilPlaying(null, names.get(1));
		service.withIntent(new Intent(PlayerForegroundService.ACTION_STOP_FOREGROUND)).startCommand(0, 0);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		bar.findViewById(R.id.play_wrapper).performClick();
		assertEquals(app.getString(R.string.song_is_not_downloaded), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
