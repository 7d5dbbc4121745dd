/*
 * Robolectric tests that drive the app's library features end to end against an HTTP server at
 * localhost:8080: the My Music tab, own playlists, favourites, recently played, the song menus,
 * and favouriting an album or public playlist. Each test first signs up a fresh guest through
 * guest(), which records the user id that api() then uses to seed or check server state as another
 * client would. Screens are chained by reading the intent the parent started, building the child
 * from it with next(), and handing the child's result back with back(). Asynchronous loads are
 * waited on with await(), which polls until a view's text, a list's row count, a child count, a
 * selection, the login state or the latest toast reads as wanted.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.my_music.MyMusicActivity;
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
import com.zalnovel.come.activity.user.LoginSignupActivity;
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
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

	/**
	 * Shared navigation helper, used to start screens from the main activity the same way the
	 * app's own code does.
	 */
	private final ActivityTransitionManager atm = ActivityTransitionManager.getInstance();
	/**
	 * Set by guest() once login completes; api() sends it as logined_user_id, so any api() call
	 * must come after guest(), since before that it holds 0.
	 */
	private long uid;
	/**
	 * The intent last consumed by next(); tests copy it into a local before the next call to
	 * next() overwrites it, because back() needs the exact intent that started the child.
	 */
	private Intent started;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** J1 flow: a new guest of our own; returns the main screen. */
	private MainActivity guest() throws Exception {
		// setup() runs the activity through create, start and resume, so the welcome dialog it
		// shows is already the latest dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog welcome = ShadowDialog.getLatestDialog();
		((EditText) welcome.findViewById(R.id.displayname_input)).setText("Lib " + System.nanoTime());
		welcome.findViewById(R.id.next).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.agree_privacy_policy).performClick();
		// With no activity and no id, a Boolean want polls ComeAPP.checkIsLogin(), so uid is read
		// only after the login has finished.
		await(null, null, Boolean.TRUE);
		uid = ComeAPP.getLoginUserID();
		return main;
	}

	/** The server as another client sees it, for this test's user. */
	private JSONObject api(String name, String query) throws Exception {
		// Parameters are concatenated without URL encoding, so callers pass only values that need
		// none, such as "Road" or "P12".
		InputStream in = new URL("http://localhost:8080/api/" + name + "?logined_user_id=" + uid + "&" + query).openStream();
		// The "\A" delimiter makes Scanner return the whole stream as a single token.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}

	private long newPlaylist(String name) throws Exception {
		// The returned playlist_id is what add() and open() take as the playlist to work on.
		return api("userAddPlaylist", "playlist_displayname=" + name).getJSONObject("data").getLong("playlist_id");
	}

	private void add(long song, long playlist) throws Exception {
		// The response is ignored; each test checks the outcome later through the screens or
		// another api() call.
		api("userAddSongToPlaylist", "song_id=" + song + "&playlist_id=" + playlist);
	}

	private void played(long song) throws Exception {
		api("userAddSongToRecentlyPlayed", "song_id=" + song);
	}

	private long fav() {
		// The favourites playlist id as the app holds it after login, so add(song, fav())
		// favourites a song on the server; it needs guest() to have run first.
		return ComeAPP.getUserData().fav_playlist_id();
	}

	/** Builds the screen that the given one has just started, as Android would. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the parent's queue, so each start is
		// consumed once and a later call returns null unless something new was started.
		started = shadowOf(from).getNextStartedActivity();
		// Fails at once if the parent started a different screen than the test expects.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Building from the started intent gives the child exactly the extras the app put there.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	/** Hands the finished child's result back to the screen that started it. */
	private static void back(Activity parent, Intent it, Activity child) {
		// The child must have finished itself before its result code and data are delivered.
		assertTrue(child.isFinishing());
		// receiveResult matches the result to the request by the starting intent, which is why
		// callers keep the intent that started the child.
		shadowOf(parent).receiveResult(it, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private CommonPlaylistActivity open(MainActivity main, long id, int type) {
		atm.goToCommonPlaylistActivity(main, id, type);
		return next(main, CommonPlaylistActivity.class);
	}

	private static void confirm() {
		// Clicks the positive button of the newest alert dialog; idling the main looper then runs
		// the work that click posted before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A list's own rows, without the load-more footer. */
	private static Adapter rows(Activity a, int id) {
		Adapter ad = ((ListView) a.findViewById(id)).getAdapter();
		// A ListView with a footer wraps its adapter in a HeaderViewListAdapter whose count
		// includes the footer; unwrapping counts only data rows, so 25 playlists read as 25, not
		// 26.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	private static View row(Activity a, int id, int position) {
		// Asks the adapter to build the row as it would bind it, so listeners set in getView can
		// be clicked without relying on the ListView having laid out its children.
		return rows(a, id).getView(position, null, (ListView) a.findViewById(id));
	}

	private static ViewGroup songRows(Activity a) {
		// A playlist page lays its songs out as children of a plain ViewGroup, so they are counted
		// with getChildCount by passing this view to await().
		return (ViewGroup) a.findViewById(R.id.playlist_song_list_wrapper);
	}

	private static String name(Object playlist) {
		// Items in the my_playlists adapters are JSONPlaylist objects.
		return ((JSONPlaylist) playlist).playlist_displayname();
	}

	/** Runs the looper until the state reads as wanted: text of view `id`, row or child count, selection; no view: login / toast. */
	private static void await(final Activity a, final Object id, final Object want) throws Exception {
		// assertTrue fails the test when waitFor gives up without the condition having become
		// true.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Object now;
				if (id == null) {
					// With no view given, a Boolean want is compared with the login state and any
					// other want with the latest toast's text.
					now = want instanceof Boolean ? (Object) ComeAPP.checkIsLogin() : ShadowToast.getTextOfLatestToast();
				} else if (id instanceof View) {
					// With a View given, a Boolean want reads its selection and any other want its
					// child count, so await(sheet, lists, 2) waits for two playlist rows.
					now = want instanceof Boolean ? ((View) id).isSelected() : ((ViewGroup) id).getChildCount();
				} else if (a.findViewById((Integer) id) instanceof ListView) {
					// An Integer id naming a ListView compares its data row count, footer
					// excluded.
					now = rows(a, (Integer) id).getCount();
				} else {
					// Any other Integer id compares the view's text, so count labels must be
					// awaited with a String such as "1", not the number 1.
					now = ((TextView) a.findViewById((Integer) id)).getText().toString();
				}
				// equals compares the boxed values as they are, so "2" never matches a count of 2.
				return want.equals(now);
			}
		}));
	}

	private static void toast(int text) throws Exception {
		// The latest toast stays readable after it is shown, so tests call ShadowToast.reset()
		// before waiting for the same text a second time.
		await(null, null, RuntimeEnvironment.getApplication().getString(text));
	}

	@Test
	public void myMusicOverview() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		add(5, fav());
		played(6);
		played(7);
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		// The seeding gives favourites 1 (song 5), recently played 2 (songs 6 and 7), one own
		// playlist, and an all-songs label of 2, as many songs as Road holds.
		await(main, R.id.favorite_song_count, "1");
		await(main, R.id.recently_played_song_count, "2");
		await(main, R.id.my_music_all_playlists_count_label, "1");
		await(main, R.id.my_music_all_songs_count_label, "2");
		await(main, R.id.my_music_offline_song_count_label, "0");
		await(main, R.id.my_playlists, 1);
		assertEquals("Road", name(rows(main, R.id.my_playlists).getItem(0)));
	}

	@Test
	public void addSongFromPlayerAndSongMenu() throws Exception {
		MainActivity main = guest();
		newPlaylist("Road");
		atm.goToPlayerActivity(main, 2, 4002);
		PlayerActivity player = next(main, PlayerActivity.class);
		await(player, R.id.song_name, "Paper Boats");
		// The song is in no list yet, so the player's add button starts unselected.
		assertFalse(player.findViewById(R.id.add_song_btn).isSelected());
		player.findViewById(R.id.add_song_wrapper).performClick();
		// Peeking leaves the intent queued so next() can still consume it, while this copy is kept
		// for back().
		Intent sheetIntent = shadowOf(player).peekNextStartedActivity();
		AddSongToPlaylistMenuActivity sheet = next(player, AddSongToPlaylistMenuActivity.class);
		ViewGroup lists = (ViewGroup) sheet.findViewById(R.id.user_playlists_wrapper);
		// Two rows: the favourites playlist first, then Road.
		await(sheet, lists, 2);
		assertEquals("My Favorite", ((TextView) lists.getChildAt(0).findViewById(R.id.playlist_name)).getText().toString());
		assertFalse(lists.getChildAt(0).findViewById(R.id.already_in_playlist_icon).isShown());
		lists.getChildAt(0).performClick();
		toast(R.string.favorite_song_success);
		back(player, sheetIntent, sheet);
		// Once the sheet's result is back, the player shows the song as added.
		await(player, player.findViewById(R.id.add_song_btn), true);

		// the song menu (from a search row): Favourites now ticked, Road not; add it to Road
		atm.goToSearchResultSongMenuActivity(main, 2, 0, 0, 4002, 0);
		SearchResultSongMenuActivity menu = next(main, SearchResultSongMenuActivity.class);
		menu.findViewById(R.id.add_song_wrapper).performClick();
		sheet = next(menu, AddSongToPlaylistMenuActivity.class);
		lists = (ViewGroup) sheet.findViewById(R.id.user_playlists_wrapper);
		await(sheet, lists, 2);
		assertTrue(lists.getChildAt(0).findViewById(R.id.already_in_playlist_icon).isShown());
		assertEquals("Road", ((TextView) lists.getChildAt(1).findViewById(R.id.playlist_name)).getText().toString());
		assertFalse(lists.getChildAt(1).findViewById(R.id.already_in_playlist_icon).isShown());
		// Clearing the toast makes the next wait match the second success rather than the first.
		ShadowToast.reset();
		lists.getChildAt(1).performClick();
		toast(R.string.favorite_song_success);
		assertTrue(sheet.isFinishing());
		// Song 2 now sits in both playlists on the server.
		assertEquals(2, api("listUserPlaylistBySongId", "song_id=2").getJSONArray("data").length());
	}

	@Test
	public void removeSongThroughSongMenu() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		add(5, fav());
		add(6, fav());
		played(7);
		played(8);
		String[] lists = {"listUserPlaylistSongs", "listUserFavoriteSongs", "listUserRecentlyPlayedSongs"};
		for (int type = 0; type < 3; type++) {
			// Type 0 opens Road; favourites and recently played are opened with id 0.
			CommonPlaylistActivity page = open(main, type == 0 ? road : 0, type);
			await(page, songRows(page), 2);
			songRows(page).getChildAt(0).findViewById(R.id.function_btn_wrapper).performClick();
			SearchResultSongMenuActivity menu = next(page, SearchResultSongMenuActivity.class);
			Intent menuIntent = started;
			// The page tells the menu where the song came from: Road 3, favourites 6, recently
			// played 5.
			assertEquals(new int[]{3, 6, 5}[type], menuIntent.getIntExtra("from_type", -1));
			menu.findViewById(R.id.remove_song_wrapper).performClick();
			confirm();
			toast(R.string.remove_song_from_playlist_success);
			// The menu finishes with result code 12010, which back() then hands to the page so it
			// can reload.
			assertEquals(12010, shadowOf(menu).getResultCode());
			back(page, menuIntent, menu);
			await(page, songRows(page), 1);
			JSONArray left = api(lists[type], "playlist_id=" + road).getJSONObject("data").getJSONArray("playlist_songs");
			assertEquals(1, left.length());
			// The first row shown is removed: Road loses 3 and keeps 4, favourites lose 5 and keep
			// 6, recently played loses 8 and keeps 7, so that list shows the latest play first.
			assertEquals(new long[]{4, 6, 7}[type], left.getJSONObject(0).getLong("song_id"));
			// Each pass waits for the same success text, so the toast is cleared before the next
			// one.
			ShadowToast.reset();
		}
	}

	@Test
	public void clearFavouritesAndRecentlyPlayed() throws Exception {
		MainActivity main = guest();
		add(5, fav());
		add(6, fav());
		played(7);
		played(8);
		int[] done = {R.string.clear_my_favorite_success, R.string.clear_recently_played_success};
		String[] counts = {"countUserFavoriteSongs", "countUserRecentlyPlayedSongs"};
		for (int type = 1; type <= 2; type++) {
			CommonPlaylistActivity page = open(main, 0, type);
			await(page, songRows(page), 2);
			// On these two pages the right-hand title button clears the whole list after
			// confirmation.
			page.findViewById(R.id.rightButtonWrapper).performClick();
			confirm();
			toast(done[type - 1]);
			await(page, songRows(page), 0);
			assertEquals(0, api(counts[type - 1], "").getJSONObject("data").getInt("count"));
			// the emptied list neither shows nor plays the cleared songs
			assertEquals(View.GONE, page.findViewById(R.id.shuffle_play_wrapper).getVisibility());
			page.findViewById(R.id.shuffle_play_wrapper).performClick();
			// The hidden button started nothing, so the page's queue of started screens stays
			// empty.
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void createRenameDeletePlaylist() throws Exception {
		MainActivity main = guest();
		// J30 create: My Music "..." -> menu -> New
		main.findViewById(R.id.my_playlists_function_btn).performClick();
		MyMusicMenuActivity menu = next(main, MyMusicMenuActivity.class);
		Intent menuIntent = started;
		menu.findViewById(R.id.new_playlist_wrapper).performClick();
		MyMusicNewPlaylistActivity create = next(menu, MyMusicNewPlaylistActivity.class);
		create.findViewById(R.id.rightButtonWrapper).performClick();
		// The empty-name check runs on the click itself, so the toast is read without waiting.
		assertEquals(create.getString(R.string.my_music_playlist_name_empty_msg), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.playlist_name_edit)).setText("Gym");
		create.findViewById(R.id.rightButtonWrapper).performClick();
		toast(R.string.my_music_new_playlist_success);
		// Results return innermost first: the create screen's to the menu, then the menu's to the
		// main screen.
		back(menu, started, create);
		back(main, menuIntent, menu);
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		await(main, R.id.my_music_all_playlists_count_label, "1");
		await(main, R.id.my_playlists, 1);
		assertEquals("Gym", name(rows(main, R.id.my_playlists).getItem(0)));

		// J31 rename: menu -> Edit -> row -> rename screen
		main.findViewById(R.id.my_playlists_function_btn).performClick();
		menu = next(main, MyMusicMenuActivity.class);
		menu.findViewById(R.id.edit_playlist_wrapper).performClick();
		MyMusicEditPlaylistPageActivity edits = next(menu, MyMusicEditPlaylistPageActivity.class);
		await(edits, R.id.my_playlists, 1);
		row(edits, R.id.my_playlists, 0).findViewById(R.id.function_btn).performClick();
		MyMusicEditPlaylistActivity rename = next(edits, MyMusicEditPlaylistActivity.class);
		Intent renameIntent = started;
		EditText name = (EditText) rename.findViewById(R.id.playlist_name_edit);
		assertEquals("Gym", name.getText().toString());
		name.setText("");
		rename.findViewById(R.id.rightButtonWrapper).performClick();
		assertEquals(rename.getString(R.string.my_music_playlist_name_empty_msg), ShadowToast.getTextOfLatestToast());
		name.setText("Gym Hits");
		rename.findViewById(R.id.rightButtonWrapper).performClick();
		toast(R.string.my_music_rename_playlist_success);
		back(edits, renameIntent, rename);
		await(edits, R.id.my_playlists, 1);
		// The row count is 1 both before and after the rename, so awaiting it cannot show that the
		// list reloaded; the extra wait lets the new name arrive before it is read.
		TestSupport.settle(300);
		assertEquals("Gym Hits", name(rows(edits, R.id.my_playlists).getItem(0)));

		// J32 delete: menu -> Delete -> row -> confirm
		menu.findViewById(R.id.delete_playlist_wrapper).performClick();
		MyMusicDeletePlaylistPageActivity deletes = next(menu, MyMusicDeletePlaylistPageActivity.class);
		await(deletes, R.id.my_playlists, 1);
		row(deletes, R.id.my_playlists, 0).findViewById(R.id.function_btn).performClick();
		confirm();
		toast(R.string.my_music_delete_playlist_success);
		await(deletes, R.id.my_playlists, 0);
		// After the deletion the server reports no own playlists left.
		assertEquals(0, api("countUserPlaylistsWithSongCount", "").getJSONObject("data").getInt("playlist_count"));
	}

	@Test
	public void openMyListsAndPlayRow() throws Exception {
		MainActivity main = guest();
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		add(5, fav());
		played(7);
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		await(main, R.id.my_playlists, 1);
		row(main, R.id.my_playlists, 0).performClick();
		// Road's page is opened by the row click above, so the first wrapper entry is never
		// clicked.
		int[] wrappers = {0, R.id.my_favorite_wrapper, R.id.recently_played_wrapper};
		String[] titles = {"Road", main.getString(R.string.my_music_my_favorite), main.getString(R.string.my_music_recently_played)};
		for (int type = 0; type < 3; type++) {
			if (type > 0) {
				main.findViewById(wrappers[type]).performClick();
			}
			CommonPlaylistActivity page = next(main, CommonPlaylistActivity.class);
			assertEquals(type, started.getIntExtra("playlist_type", -1));
			// Road holds two songs; favourites and recently played hold one each.
			await(page, songRows(page), type == 0 ? 2 : 1);
			await(page, R.id.playlist_name, titles[type]);
			songRows(page).getChildAt(0).performClick();
			Intent play = shadowOf(page).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
			// Tapping the first row plays it: song 3 from Road, 5 from favourites, 7 from recently
			// played.
			assertEquals(new long[]{3, 5, 7}[type], play.getLongExtra("song_id", 0));
			// The player takes the page's title as its playlist name and all of the page's rows as
			// its queue.
			assertEquals(titles[type], SongPlayerManager.getInstance().getPlayerPlaylistName());
			assertEquals(type == 0 ? 2 : 1, SongPlayerManager.getInstance().getSongPlayerPlaylist().size());
		}
	}

	@Test
	public void ownPlaylistPlaysBeforeItsDataCome() throws Exception {
		MainActivity main = guest();
		// the playlist's data does not come; its songs do
		TestSupport.cutRequests("getPlaylistData");
		long road = newPlaylist("Road");
		add(3, road);
		add(4, road);
		CommonPlaylistActivity page = open(main, road, 0);
		await(page, songRows(page), 2);
		// Without the playlist's data the title stays empty, yet the rows still play.
		assertEquals("", ((TextView) page.findViewById(R.id.playlist_name)).getText().toString());
		songRows(page).getChildAt(0).performClick();
		assertEquals(3L, shadowOf(page).getNextStartedActivity().getLongExtra("song_id", 0));
		page.findViewById(R.id.shuffle_play_wrapper).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Shuffle play queues both rows.
		assertEquals(2, SongPlayerManager.getInstance().getSongPlayerPlaylist().size());
	}

	@Test
	public void favouriteAlbumAndPublicPlaylist() throws Exception {
		MainActivity main = guest();
		int[] buttons = {R.id.fav_album_btn, R.id.fav_playlist_btn};
		int[][] toasts = {{R.string.fav_album_success, R.string.cancel_fav_album_success},
				{R.string.fav_playlist_success, R.string.cancel_fav_playlist_success}};
		String[][] checks = {{"userCheckFavAlbum", "album_id=2"}, {"userCheckFavPublicPlaylist", "playlist_id=1"}};
		for (int i = 0; i < 2; i++) {
			for (int round = 0; round < 2; round++) {
				// each round opens the page anew: the button first shows what the server keeps
				boolean on = round == 0;
				if (i == 0) {
					atm.goToAlbumActivity(main, 2);
				} else {
					atm.goToPublicPlaylistActivity(main, 1);
				}
				Class<? extends Activity> kind = i == 0 ? AlbumActivity.class : PublicPlaylistActivity.class;
				// The page is built anew each round, so the button's first state comes from the
				// server, not from the previous click.
				Activity page = next(main, kind);
				View button = page.findViewById(buttons[i]);
				await(page, button, !on);
				button.performClick();
				toast(toasts[i][round]);
				await(page, button, on);
				assertEquals(on, api(checks[i][0], checks[i][1]).getJSONObject("data").getBoolean("is_faved"));
			}
		}
	}

	@Test
	public void myMusicBeforeLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		// Without guest() no login happens, and a dialog is still showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_function_btn_wrapper).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.special_playlist_wrapper).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.common_playlist_wrapper).getVisibility());
		main.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginSignupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void songMenuRowsAndClearButtonByOrigin() throws Exception {
		MainActivity main = guest();
		// remove only from the user's own lists (3 playlist, 5 recent, 6 favourites, 9 offline); no add from the player (4)
		for (int t : new int[]{0, 3, 4, 5, 6, 7, 9}) {
			atm.goToSearchResultSongMenuActivity(main, 12, 1, 1, 4012, t);
			Activity menu = next(main, SearchResultSongMenuActivity.class);
			// The menu offers removal only for origins 3, 5, 6 and 9, and adding for every origin
			// but 4.
			assertEquals("remove " + t, t == 3 || t == 5 || t == 6 || t == 9, menu.findViewById(R.id.remove_song_wrapper).isShown());
			assertEquals("add " + t, t != 4, menu.findViewById(R.id.add_song_wrapper).isShown());
		}
		// clearing is offered on Favourites / Recently played, not on an own playlist
		assertEquals(View.INVISIBLE, open(main, newPlaylist("Mine"), 0).findViewById(R.id.rightButtonWrapper).getVisibility());
		assertEquals(View.VISIBLE, open(main, 0, 1).findViewById(R.id.rightButtonWrapper).getVisibility());
	}

	@Test
	public void playlistErrors() throws Exception {
		MainActivity main = guest();
		// an own playlist without id: error dialog, OK closes the page
		Activity bad = open(main, 0, 0);
		assertEquals(main.getString(R.string.playlist_invalid_playlist_id),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Confirming the error dialog finishes the page.
		assertTrue(bad.isFinishing());
		// a name of blanks passes the app's check, the server refuses it
		atm.goToMyMusicNewPlaylistActivity(main);
		Activity create = next(main, MyMusicNewPlaylistActivity.class);
		((EditText) create.findViewById(R.id.playlist_name_edit)).setText("   ");
		create.findViewById(R.id.rightButtonWrapper).performClick();
		toast(R.string.my_music_new_playlist_fail);
		// After a failed save the screen stays open for another try.
		assertFalse(create.isFinishing());
		// renaming a playlist that is not the user's (public playlist 1)
		atm.goToMyMusicEditPlaylistActivity(main, 1, "Public");
		Activity rename = next(main, MyMusicEditPlaylistActivity.class);
		rename.findViewById(R.id.rightButtonWrapper).performClick();
		toast(R.string.my_music_rename_playlist_fail);
		assertFalse(rename.isFinishing());
		// deleting a playlist that another client deleted meanwhile
		long gone = newPlaylist("Gone");
		atm.goToMyMusicDeletePlaylistPageActivity(main);
		Activity deletes = next(main, MyMusicDeletePlaylistPageActivity.class);
		await(deletes, R.id.my_playlists, 1);
		// Deleted on the server after the list loaded, so the row is still shown when it is
		// clicked.
		api("userDeletePlaylist", "playlist_id=" + gone);
		row(deletes, R.id.my_playlists, 0).findViewById(R.id.function_btn).performClick();
		confirm();
		toast(R.string.my_music_delete_playlist_fail);
	}

	@Test
	public void myPlaylistsListedOnceWhenRefreshedTwice() throws Exception {
		MainActivity main = guest();
		for (int i = 1; i <= 25; i++) {
			newPlaylist("P" + i);
		}
		// A separate My Music screen built directly, alongside the main screen's own tab.
		ActivityController<MyMusicActivity> screen = Robolectric.buildActivity(MyMusicActivity.class).setup();
		// Twenty-five playlists are enough to exercise the list's load-more footer, which rows()
		// leaves out of the count.
		await(screen.get(), R.id.my_playlists, 25);
		// a second tap on the My Music tab while its first refresh is in flight
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		main.findViewById(R.id.tab_my_music_wrapper).performClick();
		// back from the playlists menu: the result refreshes the list, and so does the resume right after it
		screen.get().findViewById(R.id.my_playlists_function_btn).performClick();
		Intent menu = shadowOf(screen.get()).getNextStartedActivity();
		// Pausing before the result and resuming after it follows the order Android uses, so both
		// the result and the resume trigger a refresh.
		screen.pause();
		shadowOf(screen.get()).receiveResult(menu, Activity.RESULT_OK, null);
		screen.resume();
		await(main, R.id.my_playlists, 25);
		await(screen.get(), R.id.my_playlists, 25);
		TestSupport.finishBackgroundWork();
		TestSupport.settle(300);
		// After all background work has ended, both lists still show 25 rows, so overlapping
		// refreshes did not add any playlist twice.
		assertEquals(25, rows(main, R.id.my_playlists).getCount());
		assertEquals(25, rows(screen.get(), R.id.my_playlists).getCount());
	}
}
