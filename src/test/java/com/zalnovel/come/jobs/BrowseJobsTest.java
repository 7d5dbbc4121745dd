/*
 * Robolectric tests that drive the browse pages (album, artist, artist about, public playlist,
 * genre, event list and event) the way a user would. Most tests log in as a guest, start a page
 * through ActivityTransitionManager, and then build the real activity from the intent that the
 * starting activity recorded. Pages fill asynchronously, so every check first goes through a
 * polling helper that waits for a text or a row count. Clicks are judged by the next intent the
 * page started and by the player state kept in ComeAPP and SongPlayerManager. Some tests cut named
 * requests through TestSupport to check that pages still play, stop refreshing or stay empty when
 * data is missing.
 */
package com.zalnovel.come.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.R;
import com.zalnovel.come.TestSupport;
import com.zalnovel.come.activity.album.AlbumActivity;
import com.zalnovel.come.activity.artist.ArtistAboutActivity;
import com.zalnovel.come.activity.artist.ArtistActivity;
import com.zalnovel.come.activity.event.EventActivity;
import com.zalnovel.come.activity.event.EventListActivity;
import com.zalnovel.come.activity.genre.GenreActivity;
import com.zalnovel.come.activity.playlist.PublicPlaylistActivity;
import com.zalnovel.come.activity.song.PlayerActivity;
import com.zalnovel.come.activity.user.LoginSignupActivity;
import com.zalnovel.come.activity.video.VideoPlayerActivity;
import com.zalnovel.come.data.JSONArtistMappingData;
import com.zalnovel.come.data.JSONEvent;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.data.request.JSONApiResult;
import com.zalnovel.come.rs.ui.SwipeRefreshLayout;
import com.zalnovel.come.rs.utils.ActivityTransitionManager;
import com.zalnovel.come.rs.utils.SongPlayerManager;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.UserRequest;
import com.zalnovel.come.sqlite.dao.ArtistDao;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/**
	 * Bare activity built anew before each test. It is the context for the login request and the
	 * starting page whose recorded intents next() turns into real pages.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Shared TestSupport setup runs first, before the storage state is set and the host is
		// built.
		TestSupport.setUp();
		// Reports external storage as mounted. The event test later reads the downloaded PDF back
		// from the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the host through create, start and resume, so it can start other
		// activities and have their intents recorded.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Guest login through the app's request, handled as MainActivity handles it. */
	private void guestLogin() throws Exception {
		// The nanoTime suffix gives each login its own guest name.
		UserRequest.getInstance().userGuestLogin(host, "Browser " + System.nanoTime(), new RSJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The base handler's own handling runs first; only then is the login copied into
				// ComeAPP.
				super.onSuccess(statusCode, headers, response);
				JSONApiResult r = JSONApiResult.parse(response);
				// A null or failed result leaves the app logged out, so the wait below returns
				// false and the assertion fails the test instead of going on without a user.
				if (r != null && r.success()) {
					ComeAPP.setUserData(JSONUser.parse(r.dataObject().optJSONObject("user_data")));
					ComeAPP.setIsLogin(true);
					ComeAPP.setIsGuestLogin(true);
					ComeAPP.setLoginUserID(r.dataObject().optLong("user_id"));
					ComeAPP.setLastActiveTime(System.currentTimeMillis());
				}
			}
		});
		// The login answers asynchronously, so the test goes on only once ComeAPP reports a login.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ComeAPP.checkIsLogin();
			}
		}));
	}

	/** Starts the activity that the given one started last, as Android would. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// Builds and sets up cls with the very intent the previous page started, so the new page
		// receives the same extras (album_id, song_id and so on) that the app put in.
		return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
	}

	private Intent nextIntent(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so each started activity is taken
		// once; a later call sees the next one or null.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(it);
		// A null class skips the component check. It is used for ACTION_VIEW intents, which carry
		// a link or a file rather than a target class.
		if (cls != null) {
			assertEquals(cls.getName(), it.getComponent().getClassName());
		}
		return it;
	}

	private static String text(Activity a, int id) {
		// The cast means an id that is missing or not a TextView throws instead of returning a
		// value.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean untilText(final Activity a, final int id, final String expected) throws Exception {
		return TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Calls equals on expected, so a view that the page has not filled yet simply
				// keeps the wait going.
				return expected.equals(text(a, id));
			}
		});
	}

	/** Waits until a row container (ViewGroup) or a list (AbsListView) has at least min rows. */
	private static boolean untilRows(final View v, final int min) throws Exception {
		return TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A list counts its page adapter's items, without the loading footer (see rows).
				// Any other container counts its child views, one per song row.
				return (v instanceof AbsListView ? rows((AbsListView) v).getCount() : ((ViewGroup) v).getChildCount()) >= min;
			}
		});
	}

	/** The page's own adapter (the list wraps it with its loading footer). */
	private static ListAdapter rows(AbsListView l) {
		ListAdapter a = (ListAdapter) l.getAdapter();
		// Unwraps a HeaderViewListAdapter so that header and footer views are neither counted nor
		// returned as items. A plain adapter is returned as it is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String rowText(ViewGroup list, int row, int id) {
		// The id is looked up inside that row's own view, because every row repeats the same view
		// ids.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** A row opens the player on its song with the page's list as queue in order; shuffle queues the list shuffled. */
	private void assertPlays(Activity page, ViewGroup rows, int row, String listName) {
		// Clicking the row must make that row's song current, start PlayerActivity with its
		// song_id, name the queue, load every row into it, and play in sequence.
		rows.getChildAt(row).performClick();
		assertEquals(rowText(rows, row, R.id.song_name), ComeAPP.getCurrentPlayingSong().title());
		assertEquals(nextIntent(page, PlayerActivity.class).getLongExtra("song_id", 0), ComeAPP.getCurrentPlayingSong().song_id());
		assertEquals(listName, ComeAPP.getPlayerPlayPlaylistName());
		assertEquals(rows.getChildCount(), ComeAPP.getSongPlayerPlaylistJson().length());
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE, SongPlayerManager.getInstance().getPlayerPlayType());

		// Shuffle starts the player again with the whole list as its queue and switches the play
		// type. Its first song is only checked against the intent's song_id.
		page.findViewById(R.id.shuffle_play_wrapper).performClick();
		assertEquals(nextIntent(page, PlayerActivity.class).getLongExtra("song_id", 0), ComeAPP.getCurrentPlayingSong().song_id());
		assertEquals(rows.getChildCount(), ComeAPP.getSongPlayerPlaylistJson().length());
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, SongPlayerManager.getInstance().getPlayerPlayType());
	}

	@Test
	public void j14ArtistPage() throws Exception {
		guestLogin();
		// The artist page is reached through album 1, whose artist row opens it.
		ActivityTransitionManager.getInstance().goToAlbumActivity(host, 1L);
		AlbumActivity album = next(host, AlbumActivity.class);
		assertTrue(untilText(album, R.id.artist_name, "Aria Lane"));
		album.findViewById(R.id.artist_wrapper).performClick();
		ArtistActivity artist = next(album, ArtistActivity.class);
		assertTrue(untilText(artist, R.id.artist_name, "Aria Lane"));

		AbsListView list = (AbsListView) artist.findViewById(R.id.list);
		// The song tab fills the shared list; at least 21 songs are expected.
		assertTrue(untilRows(list, 21));
		assertEquals("Morning Song", ((JSONArtistMappingData) rows(list).getItem(0)).song_data().title());
		// Builds the first row's view straight from the adapter and clicks it. The queue is named
		// after the artist, and song 1 starts.
		rows(list).getView(0, null, list).performClick();
		assertEquals("Aria Lane", ComeAPP.getPlayerPlayPlaylistName());
		assertEquals(1L, nextIntent(artist, PlayerActivity.class).getLongExtra("song_id", 0));

		// The album tab reuses the same list. The wait also checks album_data on the first item,
		// so song rows still shown from the earlier tab cannot satisfy it.
		artist.findViewById(R.id.artist_tab_album).performClick();
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() >= 23 && ((JSONArtistMappingData) rows(list).getItem(0)).album_data() != null;
			}
		}));
		// Row 1 holds the album whose page is expected to open with album_id 2.
		View albumRow = rows(list).getView(1, null, list);
		assertEquals("Paper Boats", ((TextView) albumRow.findViewById(R.id.album_name)).getText().toString());
		albumRow.performClick();
		assertEquals(2L, nextIntent(artist, AlbumActivity.class).getLongExtra("album_id", 0));

		artist.findViewById(R.id.artist_tab_video).performClick();
		// The video tab's rows carry song_data. Waiting for it keeps album rows from the previous
		// tab from passing the check.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).getCount() > 0 && ((JSONArtistMappingData) rows(list).getItem(0)).song_data() != null;
			}
		}));
		// Lets late answers land before checking that every row is a YouTube video.
		TestSupport.settle(300);
		for (int i = 0; i < rows(list).getCount(); i++) {
			assertTrue(((JSONArtistMappingData) rows(list).getItem(i)).song_data().mv_is_youtube());
		}
		View videoRow = rows(list).getView(0, null, list);
		videoRow.performClick();
		nextIntent(artist, VideoPlayerActivity.class);
		// the row recycled for a song whose video is not on YouTube plays nothing
		((JSONArtistMappingData) rows(list).getItem(1)).getData().optJSONObject("song_data").put("mv_is_youtube", false);
		// Rebinds the recycled view to item 1 after its flag has been changed in the data. Both
		// the row click and its function button must then start nothing.
		rows(list).getView(1, videoRow, list).performClick();
		videoRow.findViewById(R.id.function_btn).performClick();
		// The video intent was already taken above, so any intent found here would come from the
		// clicks on the non-YouTube row.
		assertNull(shadowOf(artist).getNextStartedActivity());

		// The right-hand button opens the about page for the artist that was loaded.
		artist.findViewById(R.id.rightButtonWrapper).performClick();
		ArtistAboutActivity about = next(artist, ArtistAboutActivity.class);
		assertEquals("Aria Lane", text(about, R.id.artist_about_title));
		assertEquals("Singer-songwriter from Hong Kong, known for quiet piano ballads.", text(about, R.id.artist_description));
		about.findViewById(R.id.facebook_icon_clickable).performClick();
		// The Facebook link leaves as an ACTION_VIEW intent with no target class, hence the null.
		Intent fb = nextIntent(about, null);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("https://www.facebook.com/arialane", fb.getDataString());
	}

	@Test
	public void j15AlbumPage() throws Exception {
		guestLogin();
		ActivityTransitionManager.getInstance().goToAlbumActivity(host, 1L);
		AlbumActivity album = next(host, AlbumActivity.class);
		assertTrue(untilText(album, R.id.album_name, "First Light"));
		// Album songs are child views of a plain ViewGroup, not items of a list adapter, so
		// untilRows counts child views here.
		ViewGroup rows = (ViewGroup) album.findViewById(R.id.album_song_list_wrapper);
		assertTrue(untilRows(rows, 2));
		assertEquals("Morning Song", rowText(rows, 0, R.id.song_name));
		assertEquals("Aria Lane", rowText(rows, 0, R.id.artist_name));
		// The second row is played, and the queue takes the album's name.
		assertPlays(album, rows, 1, "First Light");
	}

	@Test
	public void j16PublicPlaylistPage() throws Exception {
		guestLogin();
		ActivityTransitionManager.getInstance().goToPublicPlaylistActivity(host, 1L);
		PublicPlaylistActivity page = next(host, PublicPlaylistActivity.class);
		assertTrue(untilText(page, R.id.playlist_name, "Top Hits"));
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.playlist_song_list_wrapper);
		assertTrue(untilRows(rows, 8));
		assertEquals("Morning Song", rowText(rows, 0, R.id.song_name));
		// The third row is played; the queue takes the playlist's name.
		assertPlays(page, rows, 2, "Top Hits");
	}

	@Test
	public void publicPlaylistPlaysBeforeItsDataCome() throws Exception {
		guestLogin();
		// a playlist not seen before, whose data does not come; its songs do
		TestSupport.cutRequests("getPlaylistData");
		ActivityTransitionManager.getInstance().goToPublicPlaylistActivity(host, 2L);
		PublicPlaylistActivity page = next(host, PublicPlaylistActivity.class);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.playlist_song_list_wrapper);
		assertTrue(untilRows(rows, 5));
		// Without playlist data the title stays empty. assertPlays then expects that same empty
		// string as the queue name.
		assertEquals("", text(page, R.id.playlist_name));
		assertPlays(page, rows, 2, "");
	}

	@Test
	public void j17GenrePage() throws Exception {
		guestLogin();
		ActivityTransitionManager.getInstance().goToGenreActivity(host, 1L);
		GenreActivity page = next(host, GenreActivity.class);
		assertTrue(untilText(page, R.id.genre_name, "Pop"));
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.genre_song_list_wrapper);
		assertTrue(untilRows(rows, 2));
		assertEquals("Morning Song", rowText(rows, 0, R.id.song_name));
		// The first row is played; the queue is named after the genre.
		assertPlays(page, rows, 0, "Pop");
	}

	/** The page's own data fails to load while its songs load: a row and shuffle still play. */
	@Test
	public void pagesPlayWithoutTheirData() throws Exception {
		guestLogin();
		TestSupport.cutRequests("getAlbumData");
		TestSupport.cutRequests("getArtistData");
		TestSupport.cutRequests("getGenreData");
		// pages that no other test opens, so that none of them is cached yet
		ActivityTransitionManager.getInstance().goToAlbumActivity(host, 3L);
		AlbumActivity album = next(host, AlbumActivity.class);
		ViewGroup rows = (ViewGroup) album.findViewById(R.id.album_song_list_wrapper);
		assertTrue(untilRows(rows, 2));
		// No album data was loaded, so the queue name is empty.
		assertPlays(album, rows, 1, "");

		ActivityTransitionManager.getInstance().goToGenreActivity(host, 1L);
		GenreActivity genre = next(host, GenreActivity.class);
		rows = (ViewGroup) genre.findViewById(R.id.genre_song_list_wrapper);
		assertTrue(untilRows(rows, 2));
		assertPlays(genre, rows, 0, "");

		ActivityTransitionManager.getInstance().goToArtistActivity(host, 2L);
		ArtistActivity artist = next(host, ArtistActivity.class);
		AbsListView list = (AbsListView) artist.findViewById(R.id.list);
		// The artist page uses the adapter-backed list, whose first row must start song 4.
		assertTrue(untilRows(list, 1));
		rows(list).getView(0, null, list).performClick();
		assertEquals(4L, nextIntent(artist, PlayerActivity.class).getLongExtra("song_id", 0));
	}

	/** The albums tab opened while the songs are on their way: the songs' answer fills neither the tab nor the saved songs. */
	@Test
	public void artistTabKeepsItsOwnAnswers() throws Exception {
		guestLogin();
		ActivityTransitionManager.getInstance().goToArtistActivity(host, 1L);
		// resumed, not yet laid out: its first songs request is still on its way
		ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class, nextIntent(host, ArtistActivity.class)).create().start().resume().get();
		// Switching to albums while the first songs request is still out is the case under test.
		artist.findViewById(R.id.artist_tab_album).performClick();
		AbsListView list = (AbsListView) artist.findViewById(R.id.list);
		// Waits for 23 album rows, then lets late answers land. The count must stay exactly 23 and
		// every item must hold album_data, so the songs answer neither added to nor replaced the
		// tab.
		assertTrue(untilRows(list, 23));
		TestSupport.settle(300);
		assertEquals(23, rows(list).getCount());
		for (int i = 0; i < rows(list).getCount(); i++) {
			assertNotNull(((JSONArtistMappingData) rows(list).getItem(i)).album_data());
		}
		// The songs stored through ArtistDao for artist 1 must each hold song_data, so album items
		// were not saved among them.
		for (JSONArtistMappingData song : new ArtistDao(artist).getArtist(1L).artist_songs()) {
			assertNotNull(song.song_data());
		}
	}

	@Test
	public void j18Events() throws Exception {
		guestLogin();
		ActivityTransitionManager.getInstance().goToEventListActivity(host);
		EventListActivity events = next(host, EventListActivity.class);
		final AbsListView grid = (AbsListView) events.findViewById(R.id.list);
		// Taken before the list loads, so every upcoming event must end at or after this moment.
		long now = System.currentTimeMillis();
		assertTrue(untilRows(grid, 21));
		TestSupport.settle(300);
		// Counted after late pages have landed, so the whole loaded list is checked.
		int recent = rows(grid).getCount();
		// Upcoming events run in ascending start date, and none has ended before now.
		for (int i = 0; i < recent; i++) {
			JSONEvent e = (JSONEvent) rows(grid).getItem(i);
			assertTrue(e.event_end_date() >= now);
			assertTrue(i == 0 || e.event_date() >= ((JSONEvent) rows(grid).getItem(i - 1)).event_date());
		}

		events.findViewById(R.id.tab_past_event).performClick();
		// The wait also checks that the first item has already ended, so the upcoming rows still
		// in the adapter do not satisfy it.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(grid).getCount() > 20
						&& ((JSONEvent) rows(grid).getItem(0)).event_end_date() < System.currentTimeMillis();
			}
		}));
		TestSupport.settle(300);
		// Past events run in descending start date, and each ended before now.
		for (int i = 0; i < rows(grid).getCount(); i++) {
			JSONEvent e = (JSONEvent) rows(grid).getItem(i);
			assertTrue(e.event_end_date() < now);
			assertTrue(i == 0 || e.event_date() <= ((JSONEvent) rows(grid).getItem(i - 1)).event_date());
		}

		JSONEvent first = (JSONEvent) rows(grid).getItem(0);
		// Clicks position 0 with no view. The event page must show that event's name and location,
		// and its record button must be visible.
		grid.performItemClick(null, 0, 0);
		EventActivity event = next(events, EventActivity.class);
		assertTrue(untilText(event, R.id.event_name, first.event_name()));
		assertEquals(first.event_location(), text(event, R.id.event_location));
		assertEquals(View.VISIBLE, event.findViewById(R.id.event_text_record_btn).getVisibility());

		// The first click shows the start_downloading toast and downloads in the background. The
		// wait uses peekNextStartedActivity, which leaves the intent in place for nextIntent.
		event.findViewById(R.id.event_text_record_btn).performClick();
		assertEquals(event.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
		final Activity ev = event;
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(ev).peekNextStartedActivity() != null;
			}
		}));
		Intent pdf = nextIntent(event, null);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		// handed to the viewer through the app's provider, not as a file path
		assertEquals("content", pdf.getData().getScheme());
		// The viewer receives read permission on the content URI.
		assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The file is read back from the Come folder on external storage at the URI's path, and
		// its first four bytes must be the PDF header.
		byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Come" + pdf.getData().getPath()).toPath());
		assertEquals("%PDF", new String(bytes, 0, 4, "US-ASCII"));

		// once downloaded, the record opens at once
		int toasts = ShadowToast.shownToastCount();
		event.findViewById(R.id.event_text_record_btn).performClick();
		assertEquals(pdf.getData(), nextIntent(event, null).getData());
		// The second click finds the file present: it opens the same URI and shows no new toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void eventsStopRefreshingWhenRequestsFail() throws Exception {
		guestLogin();
		// With no argument every request is cut, so the list's loading fails. The swipe indicator
		// must still stop.
		TestSupport.cutRequests();
		ActivityTransitionManager.getInstance().goToEventListActivity(host);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) next(host, EventListActivity.class).findViewById(R.id.swipeContainer);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		}));
	}

	@Test
	public void missingDataBranches() throws Exception {
		guestLogin();
		// an artist the server does not know: no about page, a toast
		ActivityTransitionManager.getInstance().goToArtistActivity(host, 999L);
		ArtistActivity unknown = next(host, ArtistActivity.class);
		// Gives the failed artist request time to finish before the about button is pressed.
		TestSupport.settle(500);
		unknown.findViewById(R.id.rightButtonWrapper).performClick();
		assertNull(shadowOf(unknown).getNextStartedActivity());
		assertEquals(unknown.getString(R.string.artist_data_not_exist), ShadowToast.getTextOfLatestToast());

		// an artist without description nor Facebook page
		ActivityTransitionManager.getInstance().goToArtistActivity(host, 3L);
		ArtistActivity artist = next(host, ArtistActivity.class);
		assertTrue(untilText(artist, R.id.artist_name, "Kenji Mori"));
		artist.findViewById(R.id.rightButtonWrapper).performClick();
		ArtistAboutActivity about = next(artist, ArtistAboutActivity.class);
		assertEquals(about.getString(R.string.no_description), text(about, R.id.artist_description));
		about.findViewById(R.id.facebook_icon_clickable).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(about.getString(R.string.no_available_facebook_link_found), ShadowToast.getTextOfLatestToast());

		// opened without artist data: toast and close
		ArtistAboutActivity bare = Robolectric.buildActivity(ArtistAboutActivity.class).create().get();
		assertTrue(bare.isFinishing());
		assertEquals(bare.getString(R.string.artist_data_not_exist), ShadowToast.getTextOfLatestToast());

		// an event the server does not know: the page stays empty and its record button does nothing
		ActivityTransitionManager.getInstance().goToEventActivity(host, 999L);
		EventActivity event = next(host, EventActivity.class);
		TestSupport.settle(500);
		// With no event data the name view stays empty.
		assertEquals("", text(event, R.id.event_name));
		int toasts = ShadowToast.shownToastCount();
		event.findViewById(R.id.event_text_record_btn).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(event).getNextStartedActivity());
	}

	@Test
	public void pagesNeedLogin() throws Exception {
		// Logged out on purpose; this test does not call guestLogin.
		ComeAPP.setIsLogin(false);
		Class<?>[] pages = {ArtistActivity.class, AlbumActivity.class, PublicPlaylistActivity.class, GenreActivity.class,
				EventListActivity.class, EventActivity.class};
		for (Class<?> cls : pages) {
			@SuppressWarnings("unchecked")
			// Android stops an activity that finishes in onCreate before onStart: create only
			Activity a = Robolectric.buildActivity((Class<Activity>) cls, new Intent(host, cls)).create().get();
			// Every page must finish during onCreate and send the user to LoginSignupActivity. The
			// simple class name labels which page failed.
			assertTrue(cls.getSimpleName(), a.isFinishing());
			assertEquals(LoginSignupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
