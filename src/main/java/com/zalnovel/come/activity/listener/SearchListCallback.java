/*
 * Receives actions from search result lists: opening a song's menu, playing a song, and opening
 * playlist, artist, genre or album pages.
 */
package com.zalnovel.come.activity.listener;

import com.zalnovel.come.data.JSONSong;

public interface SearchListCallback {

	public void toOpenSearchResultSongMenu(long song_id, long artist_id, long album_id, long song_document_id, JSONSong mSongInfo);

	public void toPlayerPage(long song_id, long song_document_id);

	public void toPlaylistPage(long playlist_id);

	public void toArtistPage(long artist_id);

	public void toGenrePage(long genre_id);

	public void toAlbumPage(long album_id);

}
