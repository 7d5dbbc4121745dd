/*
 * Robolectric tests for the discover side of the app: the home feed and its banner, the radio tab,
 * the video tab, search with its tabs, and the view-more lists. Tests that need a user log in as a
 * guest through the app's own request, then build MainActivity or SearchActivity and wait on its
 * views, because content arrives through asynchronous requests. Paging is checked by scrolling a
 * list to its end and waiting for exact item counts. waitForCount and scrollForCount also drain
 * background work, so late answers cannot change the list after its checks. Some tests cut every
 * request through TestSupport to check that refresh indicators stop.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.MainActivity;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.artist.ArtistActivity;
import com.zalnovel.come.activity.fragment.VideoFragment;
import com.zalnovel.come.activity.genre.GenreActivity;
import com.zalnovel.come.activity.playlist.PublicPlaylistActivity;
import com.zalnovel.come.activity.search.SearchActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.activity.user.LoginSignupActivity;
import com.zalnovel.come.activity.video.VideoPlayerActivity;
import com.zalnovel.come.data.JSONSearchTag;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.rs.widget.come.WidgetAutoSwipeBanner;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.SongRequest;
import com.zalnovel.come.server.request.UserRequest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

	@Before
	public void setUp() throws Exception {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone user touches the screen
		TestSupport.setUp();
	}

	@Test
	public void homeFeed() throws Exception {
		guestLogin("Home Hana");
		// Adds song 3 to the recently played list before the home screen opens, so that widget has
		// something to show. The settle lets the request finish first.
		SongRequest.getInstance().userAddSongToRecentlyPlayed(app(), 3, new RSJsonHttpResponseHandler());
		TestSupport.settle(500);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout home = (LinearLayout) main.findViewById(R.id.home_custom_wrapper);
		// Song 3's title in the recently played widget is the sign that the feed has been drawn.
		waitForText(home, "Harbour Lights");
		// The banner is the home wrapper's first child, and its slider holds two pages.
		assertTrue(home.getChildAt(0) instanceof WidgetAutoSwipeBanner);
		assertEquals(2, ((ViewPager) home.getChildAt(0).findViewById(R.id.img_slider)).getAdapter().getCount());
		assertTrue(texts(home).containsAll(Arrays.asList(main.getString(R.string.home_recently_played),
				main.getString(R.string.home_hot_albums), "First Light", "Paper Boats 2", main.getString(R.string.tag_hot),
				main.getString(R.string.home_recommended_playlist), "Top Hits", "Focus",
				main.getString(R.string.home_recent_events), "Night Owls Club Show 8")));

		// next start: the cached feed is drawn at once, before the server answers
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second screen is checked right after setup, with no wait, so these texts can only
		// come from the cached feed.
		assertTrue(texts(again.findViewById(R.id.home_custom_wrapper)).containsAll(Arrays.asList("Harbour Lights", "Top Hits")));
	}

	@Test
	public void bannerOpensLinkInBrowser() throws Exception {
		guestLogin("Banner Ben");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		LinearLayout home = (LinearLayout) main.findViewById(R.id.home_custom_wrapper);
		waitForText(home, "Top Hits");
		ViewPager slider = (ViewPager) home.getChildAt(0).findViewById(R.id.img_slider);
		slider.getChildAt(0).performClick();
		// Banner links are started through the application context, so the intent is read from the
		// application's shadow and not the activity's.
		Intent browse = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.com/come", browse.getDataString());
		slider.getChildAt(1).performClick();
		assertEquals("http://example.com/events", shadowOf(app()).getNextStartedActivity().getDataString());

		// the screen closed, its banner turns no more
		screen.destroy();
		// Page index before 5 seconds of main-looper time pass. After destroy it must not change.
		int page = slider.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(page, slider.getCurrentItem());
	}

	@Test
	public void radioStationShufflePlays() throws Exception {
		guestLogin("Radio Rita");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_radio_wrapper).performClick();
		LinearLayout radio = (LinearLayout) main.findViewById(R.id.radio_custom_wrapper);
		waitForText(radio, "Top Hits 2");
		assertTrue(texts(radio).containsAll(Arrays.asList("Genres", "Pop", "Jazz", "Albums", "First Light", "Playlists", "Late Night")));

		radio.getChildAt(1).findViewById(R.id.first_item_wrapper).performClick(); // album "First Light": songs 1, 3, 47
		// The album's queue holds 3 songs and is named after the album.
		assertPlays(main, "First Light", 3);
		((AdapterView<?>) radio.getChildAt(0).findViewById(R.id.list)).performItemClick(null, 0, 0); // genre "Rock"
		assertPlays(main, "Rock", 3);
		((AdapterView<?>) radio.getChildAt(2).findViewById(R.id.list)).performItemClick(null, 1, 0); // playlist "Focus"
		assertPlays(main, "Focus", 4);
		// Checked once, after the last play, that radio plays use shuffle.
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, ComeAPP.getPlayerPlayType());
	}

	@Test
	public void videosPageByPage() throws Exception {
		guestLogin("Video Vic");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_video_wrapper).performClick();
		// Lets the tab switch put the VideoFragment in place before its view is searched.
		TestSupport.settle(200);
		AbsListView grid = null;
		// The grid is found through the VideoFragment among the support fragments; if none is
		// there, grid stays null.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				grid = (AbsListView) f.getView().findViewById(R.id.list);
			}
		}
		waitForCount(grid, 40); // page 1 and the pre-fetched page 2
		assertEquals("Morning Song", ((JSONSong) grid.getAdapter().getItem(0)).title());
		// Selecting the last loaded item (index 39 of 40) is what asks for the next page.
		grid.setSelection(39);
		waitForCount(grid, 42); // page 3, the last 2 of 42 videos

		grid.performItemClick(null, 2, 0); // "Neon Rain"
		Intent watch = waitForStart(main);
		assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, watch).setup().get();
		// The player's WebView is the first child of its content view, and it must have loaded the
		// YouTube embed URL with autoplay.
		WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.youtube.com/embed/kJQP7kiw5Fk?autoplay=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void videosRefreshWhileScrolledAndOffline() throws Exception {
		guestLogin("Video Vera");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screen.get().findViewById(R.id.tab_video_wrapper).performClick();
		TestSupport.settle(200);
		View page = null;
		for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				page = f.getView();
			}
		}
		AbsListView grid = (AbsListView) page.findViewById(R.id.list);
		waitForCount(grid, 40);
		// Item 20 is the first of page 2. It must be unchanged after the refresh and the scroll,
		// so the refresh answer did not reset or reorder the list.
		String second = ((JSONSong) grid.getAdapter().getItem(20)).title();
		// back on the screen: its refresh is still in flight when the user scrolls to the end
		screen.pause().resume();
		grid.setSelection(39);
		scrollForCount(grid, 42);
		assertEquals(second, ((JSONSong) grid.getAdapter().getItem(20)).title());

		// With every request cut, the resume starts a refresh that fails. Once background work
		// finishes, the spinner must be off.
		TestSupport.cutRequests();
		screen.pause().resume();
		TestSupport.finishBackgroundWork();
		assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipeContainer)).isRefreshing());
	}

	@Test
	public void searchEachTab() throws Exception {
		guestLogin("Search Sam");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.search_edit).performClick(); // the home search box
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, waitForStart(main)).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		AbsListView list = (AbsListView) search.findViewById(R.id.list);
		waitForCount(list, 40); // the search with no keyword sent on open
		// An empty keyword shows a hint toast instead of searching.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(search.getString(R.string.search_keyword_empty_hint), ShadowToast.getTextOfLatestToast());

		edit.setText("a");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_tab_wrapper).getVisibility());
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() { // the answers for "a", not the opening search's rows
			public Boolean call() {
				return items(list) == 40 && texts(firstRow(list)).contains("Paper Boats");
			}
		}));
		list.setSelection(39);
		waitForCount(list, 42); // 42 of 70 songs have an "a": three pages
		firstRow(list).performClick();
		// The first song row starts song 2. The queue is named with the keyword and holds all 42
		// hits, not just those on screen.
		Intent play = waitForStart(search);
		assertEquals(2L, play.getLongExtra("song_id", 0));
		assertEquals("a", ComeAPP.getPlayerPlayPlaylistName());
		assertEquals(42, ComeAPP.getSongPlayerPlaylistJson().length());

		// Each row gives a tab id, the number of hits, the first hit's text, the page a hit opens,
		// the intent extra to read and the expected id.
		Object[][] tabs = {{R.id.search_tab_artist, 8, "Aria Lane", ArtistActivity.class, "artist_id", 1L},
				{R.id.search_tab_album, 22, "Paper Boats", AlbumActivity.class, "album_id", 2L},
				{R.id.search_tab_playlist, 8, "Late Night", PublicPlaylistActivity.class, "playlist_id", 2L},
				{R.id.search_tab_genre, 12, "Jazz", GenreActivity.class, "genre_id", 3L}};
		for (Object[] tab : tabs) { // tab, hits, first hit, page it opens, extra, id
			search.findViewById((Integer) tab[0]).performClick();
			// The text is waited for before the count, so rows left over from the previous tab
			// cannot pass the count check.
			waitForText(list, (String) tab[2]);
			waitForCount(list, (Integer) tab[1]);
			firstRow(list).performClick();
			Intent open = waitForStart(search);
			assertEquals(((Class<?>) tab[3]).getName(), open.getComponent().getClassName());
			assertEquals(tab[5], open.getLongExtra((String) tab[4], 0));
		}
		// Video hits use a separate grid, gridlist, not the shared list.
		search.findViewById(R.id.search_tab_video).performClick();
		AbsListView grid = (AbsListView) search.findViewById(R.id.gridlist);
		waitForCount(grid, 28); // "Paper Boats" and "Neon Rain" videos: 20 + 8
		grid.performItemClick(null, 0, 0);
		assertEquals(VideoPlayerActivity.class.getName(), waitForStart(search).getComponent().getClassName());
	}

	@Test
	public void searchAgainWhileScrolledAndOffline() throws Exception {
		guestLogin("Again Abe");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final AbsListView list = (AbsListView) search.findViewById(R.id.list);
		waitForCount(list, 40); // the search with no keyword sent on open
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("a");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == 40 && texts(firstRow(list)).contains("Paper Boats");
			}
		}));
		// Item 20 is the first of the second page; repeating the same search must not change it.
		String second = ((JSONSearchTag) list.getItemAtPosition(20)).song_data().title();
		// the same search again: its answer is still on the way when the user scrolls to the end
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list.setSelection(39);
		scrollForCount(list, 42);
		assertEquals(second, ((JSONSearchTag) list.getItemAtPosition(20)).song_data().title());

		// With every request cut, searching again must still end with the spinner off.
		TestSupport.cutRequests();
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.finishBackgroundWork();
		assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.swipeContainer)).isRefreshing());
	}

	@Test
	public void viewMoreListsAllAlbumsAndPlaylists() throws Exception {
		guestLogin("More Mo");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout home = (LinearLayout) main.findViewById(R.id.home_custom_wrapper);
		waitForText(home, "Top Hits");
		int[] tabs = {R.id.search_tab_album, R.id.search_tab_playlist};
		// Per tab, the first page size and the total after one scroll to the end: albums grow from
		// 40 to 45, while playlists show all 24 at once.
		int[] firstPages = {40, 24}, all = {45, 24};
		for (int i = 0; i < 2; i++) {
			home.getChildAt(2 + i).findViewById(R.id.view_more_wrapper).performClick(); // hot albums, recommended playlists
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class, waitForStart(main)).setup().get();
			// The search page opens on the tab that matches the widget.
			assertTrue(search.findViewById(tabs[i]).isSelected());
			AbsListView list = (AbsListView) search.findViewById(R.id.list);
			waitForCount(list, firstPages[i]);
			// Selecting the last item asks for the next page when there is one.
			list.setSelection(list.getCount() - 1);
			waitForCount(list, all[i]);
			assertEquals(i == 0 ? "First Light" : "Top Hits", ((TextView) firstRow(list).findViewById(R.id.album_name)).getText().toString());
		}
	}

	@Test
	public void homeFeedCacheAndVersionRules() throws Exception {
		guestLogin("Cache Cora");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForText(main.findViewById(R.id.home_custom_wrapper), "Top Hits");
		// nothing played yet: the recently played widget hides itself
		assertTrue(!texts(main.findViewById(R.id.home_custom_wrapper)).contains(main.getString(R.string.home_recently_played)));

		// a cached feed of the server's version is kept: the answer is not drawn again
		ComeAPP.setHomeJson(new JSONObject(ComeAPP.getHomeJson().toString().replace("Top Hits", "Cached Mix")));
		MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Long enough for the server's answer to arrive, so its absence on screen is meaningful.
		TestSupport.settle(1500);
		List<String> shown = texts(same.findViewById(R.id.home_custom_wrapper));
		assertTrue(shown.contains("Cached Mix") && !shown.contains("Top Hits"));

		// an older cached version is replaced by the server's feed
		ComeAPP.setHomeJson(ComeAPP.getHomeJson().put("version", 0));
		MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForText(older.findViewById(R.id.home_custom_wrapper), "Top Hits");
		// The stored feed is now the server's, whose version is 1.
		assertEquals(1, ComeAPP.getHomeJson().optInt("version"));
	}

	@Test
	public void radioStationNeedsLoginAndSongs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // not logged in
		main.findViewById(R.id.tab_radio_wrapper).performClick();
		LinearLayout radio = (LinearLayout) main.findViewById(R.id.radio_custom_wrapper);
		waitForText(radio, "Pop");
		// Tapping an item while logged out opens login instead of the player.
		radio.getChildAt(0).findViewById(R.id.first_item_wrapper).performClick();
		assertEquals(LoginSignupActivity.class.getName(), waitForStart(main).getComponent().getClassName());

		guestLogin("Empty Ed");
		// Hand-written radio feed with a single album widget for album 999, whose songs do not
		// exist, which leads to the song_resource_not_exist toast.
		ComeAPP.setRadioPageJson(new JSONObject("{version:1,widget_list:[{widget_name:album,widget_params:{type:album,"
				+ "recommendation_title:Empty,content_data:[{item:{album_id:999,album_name:Silence}}]}}]}"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.tab_radio_wrapper).performClick();
		radio = (LinearLayout) again.findViewById(R.id.radio_custom_wrapper);
		waitForText(radio, "Silence");
		radio.getChildAt(0).findViewById(R.id.first_item_wrapper).performClick();
		final String toast = again.getString(R.string.song_resource_not_exist);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// Besides the toast, no player was started.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void videoRules() throws Exception {
		guestLogin("Offline Olga");
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With both networks removed, the video tab shows the no-connection message instead of
		// loading.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_video_wrapper).performClick();
		assertTrue(texts(main.findViewById(android.R.id.content)).contains(main.getString(R.string.no_network_connection)));

		// a video without a YouTube link cannot be played
		Intent it = new Intent(app(), VideoPlayerActivity.class).putExtra("song_data", "{\"song_id\":3,\"title\":\"Harbour Lights\"}");
		// Create only: the player finishes inside onCreate, because the song data has no YouTube
		// link.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, it).create().get();
		assertTrue(player.isFinishing());
		assertEquals(player.getString(R.string.song_resource_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchWithoutHitsAndClose() throws Exception {
		guestLogin("Nohit Nina");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitForCount((AbsListView) search.findViewById(R.id.list), 40); // the search with no keyword sent on open
		((EditText) search.findViewById(R.id.search_edit)).setText("zzz");
		((EditText) search.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final View noResult = search.findViewById(R.id.no_result_msg);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return noResult.getVisibility() == View.VISIBLE;
			}
		}));
		// Only the footer remains; there are no items.
		assertEquals(0, items((AbsListView) search.findViewById(R.id.list)));
		// The right-hand button closes the search page.
		search.findViewById(R.id.rightButtonWrapper).performClick();
		assertTrue(search.isFinishing());
	}

	/**
	 * Waits for the player to start, then checks the queue name and length. The -1 default makes a
	 * missing song_id extra fail the match with the current song.
	 */
	private void assertPlays(MainActivity main, String queueName, int songs) throws Exception {
		Intent play = waitForStart(main);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(queueName, ComeAPP.getPlayerPlayPlaylistName());
		assertEquals(songs, ComeAPP.getSongPlayerPlaylistJson().length());
		assertEquals(ComeAPP.getCurrentPlayingSong().song_id(), play.getLongExtra("song_id", -1));
	}

	// ---------------------------------------------------------------- helpers

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Copies the user data, the id and the guest and login flags into ComeAPP from the answer,
	 * then waits until ComeAPP reports a login.
	 */
	private static void guestLogin(String name) throws Exception {
		UserRequest.getInstance().userGuestLogin(app(), name, new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONObject data = JSONApiResult.parse(response).dataObject();
				ComeAPP.setUserData(JSONUser.parse(data.optJSONObject("user_data")));
				ComeAPP.setLoginUserID(data.optLong("user_id"));
				ComeAPP.setIsGuestLogin(true);
				ComeAPP.setIsLogin(true);
			}
		});
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
	}

	private static void waitForText(final View root, final String text) throws Exception {
		// The text doubles as the failure message, so a failed wait names what never appeared.
		assertTrue(text, TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root).contains(text);
			}
		}));
	}

	/** Waits for that many items, then for the list's requests still in flight: an answer landing after the test scrolls would move the list back. */
	private static void waitForCount(final AbsListView list, final int count) throws Exception {
		// The result of this wait is ignored; the assertEquals below checks the count once
		// background work has been drained.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == count;
			}
		});
		TestSupport.finishBackgroundWork();
		assertEquals(count, items(list));
	}

	/** Scrolls to the end, and again as a user does, until the list holds that many items and no more come. */
	private static void scrollForCount(final AbsListView list, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll selects the last row again, because one scroll may bring only one
				// page.
				list.setSelection(list.getCount() - 1);
				return items(list) == count;
			}
		});
		TestSupport.finishBackgroundWork();
		// A short settle lets any answer posted by the drained work land before the count is
		// checked.
		TestSupport.settle(300);
		assertEquals(count, items(list));
	}

	private static View firstRow(AbsListView list) {
		// Scrolls back to the top, then builds row 0's view from the adapter rather than using an
		// on-screen child.
		list.setSelection(0);
		return list.getAdapter().getView(0, null, list);
	}

	private static int items(AbsListView list) {
		// Footer views, such as the loading row, are not items. Only a ListView reports them, so
		// other lists use their raw count.
		return list.getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
	}

	private static Intent waitForStart(final Activity a) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent out.
		final Intent[] it = {null};
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Taking the intent removes it, so a later call waits for the next start.
				it[0] = shadowOf(a).getNextStartedActivity();
				return it[0] != null;
			}
		}));
		return it[0];
	}

	private static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		// Hidden or gone views, with all their children, add nothing. That lets a test check that
		// a widget has hidden itself.
		if (v.getVisibility() != View.VISIBLE) {
		} else if (v instanceof TextView) {
			l.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}
}
