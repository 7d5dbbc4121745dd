/*
 * Checks SongPlayerManager's play queue and play-mode cycling on songs built from JSON with ids 1
 * to n. Queue order is compared as the ids joined into one string.
 */
package com.zalnovel.come.rs.utils;

import static org.junit.Assert.assertEquals;

import com.zalnovel.come.data.JSONSong;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongPlayerManagerTest {
	/**
	 * Taken from getInstance, so both tests work on whatever instance that returns.
	 */
	private final SongPlayerManager manager = SongPlayerManager.getInstance();

	private static List<JSONSong> songs(int count) throws Exception {
		List<JSONSong> list = new ArrayList<JSONSong>();
		for (int i = 1; i <= count; i++) {
			list.add(JSONSong.parse(new JSONObject("{\"song_id\":" + i + ",\"title\":\"S" + i + "\"}")));
		}
		return list;
	}

	private static String ids(List<JSONSong> list) {
		// Joins ids with no separator, which is unambiguous only while every id is a single digit;
		// songs(4) and songs(5) keep to that.
		StringBuilder sb = new StringBuilder();
		for (JSONSong song : list) {
			sb.append(song.song_id());
		}
		return sb.toString();
	}

	@Test
	public void sequenceQueueNextAndPrevious() throws Exception {
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE, manager.getPlayerPlayType());
		List<JSONSong> list = manager.sequencePlay("Album", songs(4));
		manager.initSongPlayerPlaylist(2, list);
		assertEquals(2, manager.getCurrentPlayingSong().song_id());
		// Starting at song 2 of 4, the queue lists the songs after it and wraps round, ending with
		// the current song: 3, 4, 1, 2.
		assertEquals("3412", ids(manager.getSongPlayerPlaylist()));
		assertEquals(3, manager.getNextSongInPlayerPlaylist().song_id());
		// Stepping back from 2 gives 1 and makes it current, so the following next returns 2
		// again.
		assertEquals(1, manager.getPreviousSongInPlayerPlaylist().song_id());
		assertEquals(1, manager.getCurrentPlayingSong().song_id());
		assertEquals(2, manager.getNextSongInPlayerPlaylist().song_id());
		assertEquals("Album", manager.getPlayerPlaylistName());
		assertEquals(4, manager.getPlayerPlaylistSongCount());
	}

	@Test
	public void playModeCyclesShuffleSequenceAndOneSongLoop() throws Exception {
		List<JSONSong> list = manager.shufflePlay(songs(5));
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, manager.getPlayerPlayType());
		// Shuffling keeps the original order as the sequence playlist, here 1 to 5.
		assertEquals("12345", ids(manager.getSongPlayerSequencePlaylist()));
		manager.initSongPlayerPlaylist(list.get(0).song_id(), list);
		manager.initSongPlayerPlaylist(3, list);

		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE, manager.initNextPlayerPlayType());
		// Switching to sequence with song 3 current rebuilds the queue from the sequence order: 4,
		// 5, 1, 2, 3.
		assertEquals("45123", ids(manager.getSongPlayerPlaylist()));
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP, manager.initNextPlayerPlayType());
		assertEquals(SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE, manager.initNextPlayerPlayType());
		List<JSONSong> queue = manager.getSongPlayerPlaylist();
		assertEquals(5, queue.size());
		// After cycling back to shuffle, the queue still holds all five songs with the current
		// song 3 in the last place.
		assertEquals(3, queue.get(4).song_id());
	}
}
