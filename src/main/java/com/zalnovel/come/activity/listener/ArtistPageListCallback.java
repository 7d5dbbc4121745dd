/*
 * Receives actions from an artist page song list: opening a song's menu, playing a song or a
 * YouTube video, and opening album or song pages.
 */
package com.zalnovel.come.activity.listener;

import com.zalnovel.come.data.JSONSong;

public interface ArtistPageListCallback {

	public void toOpenArtistSongMenu(long song_id, long artist_id, long album_id, long song_document_id, JSONSong mSongInfo);

	public void toPlayerPage(long song_id, long song_document_id);

	public void toPlayYoutubeVideo(JSONSong mSongInfo, String url);

	public void toAlbumPage(long album_id);

	public void toSongPage(long song_id);

}
