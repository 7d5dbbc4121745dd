package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Adapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.my_music.MyMusicDeletePlaylistPageActivity;
import com.zalnovel.come.activity.my_music.MyMusicEditPlaylistActivity;
import com.zalnovel.come.activity.my_music.MyMusicEditPlaylistPageActivity;
import com.zalnovel.come.activity.my_music.MyMusicMenuActivity;
import com.zalnovel.come.activity.my_music.MyMusicNewPlaylistActivity;
import com.zalnovel.come.activity.playlist.AddSongToPlaylistMenuActivity;
import com.zalnovel.come.activity.playlist.CommonPlaylistActivity;
import com.zalnovel.come.activity.playlist.PublicPlaylistActivity;
import com.zalnovel.come.activity.search.SearchResultSongMenuActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.SongPlayerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	private long uid;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.grantManifestPermissions(RuntimeEnvironment.getApplication());
	}

	/** J1 flow: a new guest of our own; returns the main screen. */
	private MainActivity guest() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog welcome = ShadowDialog.getLatestDialog();
		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Lib " + System.nanoTime());
		welcome.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy).performClick();
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
		uid = ComeAPP.getLoginUserID();
		return main.get();
	}

	/** The server as another client sees it, for this test's user. */
	private JSONObject api(String name, String query) throws Exception {
		URL url = new URL("http://localhost:8080/api/" + name + "?logined_user_id=" + uid + "&" + query);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}

	private long newPlaylist(String name) throws Exception {
		return api("userAddPlaylist", "playlist_displayname=" + name).getJSONObject("data").getLong("playlist_id");
	}

	private static boolean waitText(final Activity a, final int id, final String text) throws Exception {
		return TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** A list's own rows, without the load-more footer. */
	private static Adapter rows(Activity a, int id) {
		Adapter ad = ((ListView) a.findViewById(id)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private Intent started;

	/** Builds the screen that the given one has just started, as Android would. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the finished child's result back to the screen that started it. */
	private void back(Activity parent, Intent it, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(it, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static boolean waitToast(final String text) throws Exception {
		return TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static boolean waitCount(final ViewGroup g, final int n) throws Exception {
		return TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return g.getChildCount() == n;
			}
		});
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private CommonPlaylistActivity open(MainActivity main, long id, int type) {
		ActivityTransitionManager.getInstance().goToCommonPlaylistActivity(main, id, type);
		return next(main, CommonPlaylistActivity.class);
	}

	private static ViewGroup songRows(Activity a) {
		return (ViewGroup) a.findViewById(R.id.playlist_song_list_wrapper);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myMusicOverview() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		api("userAddSongToPlaylist", "song_id=3&playlist_id=" + road);
		api("userAddSongToPlaylist", "song_id=4&playlist_id=" + road);
		api("userAddSongToPlaylist", "song_id=5&playlist_id=" + ComeAPP.getUserData().fav_playlist_id());
		api("userAddSongToRecentlyPlayed", "song_id=6");
		api("userAddSongToRecentlyPlayed", "song_id=7");

		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		assertTrue(waitText(main, R.id.favorite_song_count, "1"));
		assertTrue(waitText(main, R.id.recently_played_song_count, "2"));
		assertTrue(waitText(main, R.id.my_music_all_playlists_count_label, "1"));
		assertTrue(waitText(main, R.id.my_music_all_songs_count_label, "2"));
		assertEquals("0", ((TextView) main.findViewById(R.id.my_music_offline_song_count_label)).getText().toString());
		Adapter rows = rows(main, R.id.my_playlists);
		assertEquals(1, rows.getCount());
		assertEquals("Road", ((JSONPlaylist) rows.getItem(0)).playlist_displayname());
	}

	private void add(long song, long playlist) throws Exception {
		api("userAddSongToPlaylist", "song_id=" + song + "&playlist_id=" + playlist);
	}

	private long fav() {
		return ComeAPP.getUserData().fav_playlist_id();
	}

	@Test
	public void addSongFromPlayerAndSongMenu() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		ActivityTransitionManager.getInstance().goToPlayerActivity(main, 12, 4012);
		final PlayerActivity player = next(main, PlayerActivity.class);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.findViewById(R.id.add_song_wrapper).hasOnClickListeners();
			}
		}));
		assertFalse(player.findViewById(R.id.add_song_btn).isSelected());
		player.findViewById(R.id.add_song_wrapper).performClick();
		Intent sheetIntent = shadowOf(player).peekNextStartedActivity();
		AddSongToPlaylistMenuActivity sheet = next(player, AddSongToPlaylistMenuActivity.class);
		ViewGroup lists = (ViewGroup) sheet.findViewById(R.id.user_playlists_wrapper);
		assertTrue(waitCount(lists, 2));
		assertEquals("My Favorite", ((TextView) lists.getChildAt(0).findViewById(R.id.playlist_name)).getText().toString());
		assertEquals(View.GONE, lists.getChildAt(0).findViewById(R.id.already_in_playlist_icon).getVisibility());
		lists.getChildAt(0).performClick();
		assertTrue(waitToast(sheet.getString(R.string.favorite_song_success)));
		back(player, sheetIntent, sheet);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.findViewById(R.id.add_song_btn).isSelected();
			}
		}));

		// the song menu (from a search row): Favourites now ticked, Road not; add it to Road
		ActivityTransitionManager.getInstance().goToSearchResultSongMenuActivity(main, 12, 0, 0, 4012, 0);
		SearchResultSongMenuActivity menu = next(main, SearchResultSongMenuActivity.class);
		menu.findViewById(R.id.add_song_wrapper).performClick();
		sheet = next(menu, AddSongToPlaylistMenuActivity.class);
		lists = (ViewGroup) sheet.findViewById(R.id.user_playlists_wrapper);
		assertTrue(waitCount(lists, 2));
		assertEquals(View.VISIBLE, lists.getChildAt(0).findViewById(R.id.already_in_playlist_icon).getVisibility());
		assertEquals("Road", ((TextView) lists.getChildAt(1).findViewById(R.id.playlist_name)).getText().toString());
		assertEquals(View.GONE, lists.getChildAt(1).findViewById(R.id.already_in_playlist_icon).getVisibility());
		ShadowToast.reset();
		lists.getChildAt(1).performClick();
		assertTrue(waitToast(sheet.getString(R.string.favorite_song_success)));
		assertTrue(sheet.isFinishing());
		assertEquals(2, api("listUserPlaylistBySongId", "song_id=12").getJSONArray("data").length());
		assertEquals(1, api("listUserPlaylistSongs", "playlist_id=" + road).getJSONObject("data").getJSONArray("playlist_songs").length());
	}

	@Test
	public void removeSongThroughSongMenu() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		add(5, fav());
		add(6, fav());
		api("userAddSongToRecentlyPlayed", "song_id=7");
		api("userAddSongToRecentlyPlayed", "song_id=8");
		String[] lists = {"listUserPlaylistSongs", "listUserFavoriteSongs", "listUserRecentlyPlayedSongs"};
		for (int type = 0; type < 3; type++) {
			CommonPlaylistActivity page = open(main, type == 0 ? road : 0, type);
			assertTrue(waitCount(songRows(page), 2));
			songRows(page).getChildAt(0).findViewById(R.id.function_btn_wrapper).performClick();
			Intent menuIntent = shadowOf(page).peekNextStartedActivity();
			assertEquals(new int[]{3, 6, 5}[type], menuIntent.getIntExtra("from_type", -1));
			SearchResultSongMenuActivity menu = next(page, SearchResultSongMenuActivity.class);
			assertEquals(View.VISIBLE, menu.findViewById(R.id.remove_song_wrapper).getVisibility());
			menu.findViewById(R.id.remove_song_wrapper).performClick();
			confirm();
			assertTrue(waitToast(menu.getString(R.string.remove_song_from_playlist_success)));
			assertEquals(12010, shadowOf(menu).getResultCode());
			back(page, menuIntent, menu);
			assertTrue(waitCount(songRows(page), 1));
			JSONArray left = api(lists[type], "playlist_id=" + road).getJSONObject("data").getJSONArray("playlist_songs");
			assertEquals(1, left.length());
			assertEquals(new long[]{4, 6, 7}[type], left.getJSONObject(0).getLong("song_id"));
			ShadowToast.reset();
		}
	}

	@Test
	public void clearFavouritesAndRecentlyPlayed() throws Exception {
		MainActivity main = guest();
		add(5, fav());
		api("userAddSongToRecentlyPlayed", "song_id=7");
		int[] done = {R.string.clear_my_favorite_success, R.string.clear_recently_played_success};
		String[] counts = {"countUserFavoriteSongs", "countUserRecentlyPlayedSongs"};
		for (int type = 1; type <= 2; type++) {
			CommonPlaylistActivity page = open(main, 0, type);
			assertTrue(waitCount(songRows(page), 1));
			page.findViewById(R.id.rightButtonWrapper).performClick();
			confirm();
			assertTrue(waitToast(page.getString(done[type - 1])));
			assertTrue(waitCount(songRows(page), 0));
			assertEquals(0, api(counts[type - 1], "").getJSONObject("data").getInt("count"));
		}
	}

	@Test
	public void createRenameDeletePlaylist() throws Exception {
		MainActivity main = guest();
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		TestSupport.settle(300);
		// J30 create
		main.findViewById(R.id.my_playlists_function_btn).performClick();
		MyMusicMenuActivity menu = next(main, MyMusicMenuActivity.class);
		Intent menuIntent = started;
		menu.findViewById(R.id.new_playlist_wrapper).performClick();
		MyMusicNewPlaylistActivity create = next(menu, MyMusicNewPlaylistActivity.class);
		create.findViewById(R.id.rightButtonWrapper).performClick();
		assertEquals(create.getString(R.string.my_music_playlist_name_empty_msg), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.playlist_name_edit)).setText("Gym");
		create.findViewById(R.id.rightButtonWrapper).performClick();
		assertTrue(waitToast(create.getString(R.string.my_music_new_playlist_success)));
		back(menu, started, create);
		back(main, menuIntent, menu);
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		assertTrue(waitText(main, R.id.my_music_all_playlists_count_label, "1"));
		assertEquals("Gym", ((JSONPlaylist) rows(main, R.id.my_playlists).getItem(0)).playlist_displayname());

		// J31 rename
		main.findViewById(R.id.my_playlists_function_btn).performClick();
		menu = next(main, MyMusicMenuActivity.class);
		menu.findViewById(R.id.edit_playlist_wrapper).performClick();
		final MyMusicEditPlaylistPageActivity edits = next(menu, MyMusicEditPlaylistPageActivity.class);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(edits, R.id.my_playlists).getCount() == 1;
			}
		}));
		ListView list = (ListView) edits.findViewById(R.id.my_playlists);
		rows(edits, R.id.my_playlists).getView(0, null, list).findViewById(R.id.function_btn).performClick();
		Intent renameIntent = shadowOf(edits).peekNextStartedActivity();
		MyMusicEditPlaylistActivity rename = next(edits, MyMusicEditPlaylistActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.playlist_name_edit);
		assertEquals("Gym", name.getText().toString());
		name.setText("");
		rename.findViewById(R.id.rightButtonWrapper).performClick();
		assertEquals(rename.getString(R.string.my_music_playlist_name_empty_msg), ShadowToast.getTextOfLatestToast());
		name.setText("Gym Hits");
		rename.findViewById(R.id.rightButtonWrapper).performClick();
		assertTrue(waitToast(rename.getString(R.string.my_music_rename_playlist_success)));
		back(edits, renameIntent, rename);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Gym Hits".equals(((JSONPlaylist) rows(edits, R.id.my_playlists).getItem(0)).playlist_displayname());
			}
		}));

		// J32 delete
		menu.findViewById(R.id.delete_playlist_wrapper).performClick();
		final MyMusicDeletePlaylistPageActivity deletes = next(menu, MyMusicDeletePlaylistPageActivity.class);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(deletes, R.id.my_playlists).getCount() == 1;
			}
		}));
		list = (ListView) deletes.findViewById(R.id.my_playlists);
		rows(deletes, R.id.my_playlists).getView(0, null, list).findViewById(R.id.function_btn).performClick();
		confirm();
		assertTrue(waitToast(deletes.getString(R.string.my_music_delete_playlist_success)));
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(deletes, R.id.my_playlists).getCount() == 0;
			}
		}));
		assertEquals(0, api("countUserPlaylistsWithSongCount", "").getJSONObject("data").getInt("playlist_count"));
	}

	@Test
	public void openMyListsAndPlayRow() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		add(5, fav());
		api("userAddSongToRecentlyPlayed", "song_id=7");
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		assertTrue(waitText(main, R.id.my_music_all_playlists_count_label, "1"));
		ListView list = (ListView) main.findViewById(R.id.my_playlists);
		rows(main, R.id.my_playlists).getView(0, null, list).performClick();
		int[] wrappers = {0, R.id.my_favorite_wrapper, R.id.recently_played_wrapper};
		String[] titles = {"Road", main.getString(R.string.my_music_my_favorite), main.getString(R.string.my_music_recently_played)};
		long[] firsts = {3, 5, 7};
		for (int type = 0; type < 3; type++) {
			if (type > 0) {
				main.findViewById(wrappers[type]).performClick();
			}
			CommonPlaylistActivity page = next(main, CommonPlaylistActivity.class);
			assertEquals(type, started.getIntExtra("playlist_type", -1));
			assertTrue(waitCount(songRows(page), type == 0 ? 2 : 1));
			assertTrue(waitText(page, R.id.playlist_name, titles[type]));
			songRows(page).getChildAt(0).performClick();
			Intent play = shadowOf(page).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
			assertEquals(firsts[type], play.getLongExtra("song_id", 0));
			assertEquals(titles[type], SongPlayerManager.getInstance().getPlayerPlaylistName());
			assertEquals(type == 0 ? 2 : 1, SongPlayerManager.getInstance().getSongPlayerPlaylist().size());
		}
	}

	@Test
	public void favouriteAlbumAndPublicPlaylist() throws Exception {
		MainActivity main = guest();
		ActivityTransitionManager.getInstance().goToAlbumActivity(main, 2);
		Activity album = next(main, AlbumActivity.class);
		ActivityTransitionManager.getInstance().goToPublicPlaylistActivity(main, 1);
		Activity playlist = next(main, PublicPlaylistActivity.class);
		Activity[] pages = {album, playlist};
		int[] buttons = {R.id.fav_album_btn, R.id.fav_playlist_btn};
		int[][] toasts = {{R.string.fav_album_success, R.string.cancel_fav_album_success},
				{R.string.fav_playlist_success, R.string.cancel_fav_playlist_success}};
		String[] checks = {"userCheckFavAlbum?album_id=2", "userCheckFavPublicPlaylist?playlist_id=1"};
		for (int i = 0; i < 2; i++) {
			final View button = pages[i].findViewById(buttons[i]);
			for (int round = 0; round < 2; round++) {
				final boolean on = round == 0;
				assertEquals(!on, button.isSelected());
				button.performClick();
				assertTrue(waitToast(pages[i].getString(toasts[i][round])));
				assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
					@Override
					public Boolean call() {
						return button.isSelected() == on;
					}
				}));
				String[] q = checks[i].split("\\?");
				assertEquals(on, api(q[0], q[1]).getJSONObject("data").getBoolean("is_faved"));
			}
		}
	}
}
