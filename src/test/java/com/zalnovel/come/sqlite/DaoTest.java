/*
 * Stores parsed JSON models through the SQLite DAOs on the Robolectric application context and
 * reads them back. The tests check that nested album and artist data, song lists and user-linked
 * playlists survive the round trip. Missing rows are expected to come back as null.
 */
package com.zalnovel.come.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalnovel.come.data.JSONAlbum;
import com.zalnovel.come.data.JSONArtist;
import com.zalnovel.come.data.JSONPlaylist;
import com.zalnovel.come.data.JSONSong;
import com.zalnovel.come.data.JSONUser;
import com.zalnovel.come.sqlite.dao.AlbumDao;
import com.zalnovel.come.sqlite.dao.ArtistDao;
import com.zalnovel.come.sqlite.dao.PlaylistDao;
import com.zalnovel.come.sqlite.dao.SongDao;
import com.zalnovel.come.sqlite.dao.UserDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void songsAlbumsAndArtistsComeBackWithTheirNestedData() throws Exception {
		SongDao songDao = new SongDao(context);
		// The apostrophe in the title checks that a quote character survives storing and reading.
		// The nested album and artist objects must be restored as typed objects.
		songDao.insertOrUpdate(JSONSong.parse(new JSONObject("{\"song_id\":1,\"title\":\"It's Me\",\"album_data\":{\"album_id\":3,\"album_name\":\"A\"},\"artist_data\":{\"artist_id\":5}}")));
		songDao.insertOrUpdate(JSONSong.parse(new JSONObject("{\"song_id\":2,\"title\":\"Two\"}")));
		JSONSong song = songDao.getSong(1);
		assertEquals("It's Me", song.title());
		assertEquals(3, song.album_data().album_id());
		assertEquals(5, song.artist_data().artist_id());
		// No song 9 was stored, so the lookup gives null rather than an empty object.
		assertNull(songDao.getSong(9));

		// Given ids and column names, getIds returns one map per stored row; both ids exist here,
		// so 2.
		List<Map<String, Object>> both = songDao.getIds(Arrays.asList(1L, 2L), Arrays.asList("song_id", "title"));
		assertEquals(2, both.size());

		AlbumDao albumDao = new AlbumDao(context);
		albumDao.insertOrUpdate(JSONAlbum.parse(new JSONObject("{\"album_id\":3,\"album_name\":\"A\",\"artist_data\":{\"artist_id\":5}}")));
		albumDao.updateAlbumSongs(3, new JSONArray("[{\"song_id\":1},{\"song_id\":2}]"));
		// Album songs are stored separately and attached under album_songs when the album is read.
		assertEquals(2, albumDao.getAlbum(3).optJSONArray("album_songs").length());

		ArtistDao artistDao = new ArtistDao(context);
		artistDao.insertOrUpdate(JSONArtist.parse(new JSONObject("{\"artist_id\":5,\"artist_name\":\"Bee\",\"gender\":\"female\"}")));
		assertEquals(5, artistDao.getArtist(5).artist_id());
		assertEquals("female", artistDao.getArtist(5).gender());

		// records whose field equals the value, not only the same object
		songDao.insertOrUpdate(JSONSong.parse(new JSONObject("{\"song_id\":1000,\"title\":\"Two\"}")));
		List<Map<String, Object>> songs = songDao.getIds(Arrays.asList(1L, 2L, 1000L), Arrays.asList("song_id", "title"));
		// new String makes an object distinct from the stored title, so only an equals-based match
		// finds songs 2 and 1000.
		assertEquals(2, Helper.filter(songs, "title", new String("Two")).size());
		// 1000 is boxed to an Integer outside the small-integer cache, so the match cannot rest on
		// identity.
		assertEquals(1, Helper.filter(songs, "song_id", 1000).size());
	}

	@Test
	public void userPlaylistsAreFoundThroughTheUser() throws Exception {
		// User 7 names playlist 40 as favourite and 41 as recently played; only 40 is inserted
		// below.
		new UserDao(context).insertOrUpdate(JSONUser.parse(new JSONObject("{\"user_id\":7,\"username\":\"ann\",\"fav_playlist_id\":40,\"recently_playlist_id\":41}")));
		PlaylistDao playlistDao = new PlaylistDao(context);
		playlistDao.insertOrUpdate(JSONPlaylist.parse(new JSONObject("{\"playlist_id\":40,\"user_id\":7,\"playlist_displayname\":\"Fav\"}")));
		// The favourite songs are keyed by user id, so the DAO has to find playlist 40 through
		// user 7.
		playlistDao.updateFavPlaylistSongs(7, new JSONArray("[{\"song_id\":1}]"));

		JSONPlaylist fav = playlistDao.getFavPlaylist(7);
		assertEquals("Fav", fav.playlist_displayname());
		assertEquals(1, fav.optJSONArray("playlist_songs").length());
		// Playlist 41 was never stored, so the recently played lookup gives null; user 8 does not
		// exist, so its favourite is null too.
		assertNull(playlistDao.getRecentlyPlaylist(7));
		assertNull(playlistDao.getFavPlaylist(8));

		UserDao userDao = new UserDao(context);
		userDao.updateCommonPlaylists(7, Arrays.asList(JSONPlaylist.parse(new JSONObject("{\"playlist_id\":42}"))));
		assertEquals(1, userDao.getUser(7).common_playlists().size());
		userDao.updateCommonPlaylists(7, new ArrayList<JSONPlaylist>());
		// A second update with an empty list leaves no common playlists, so updateCommonPlaylists
		// replaces the list rather than adding to it.
		assertEquals(0, userDao.getUser(7).common_playlists().size());
	}
}
