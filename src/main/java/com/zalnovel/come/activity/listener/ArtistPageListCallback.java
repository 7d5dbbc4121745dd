package com.zalnovel.come.activity.listener;

import com.zalnovel.come.data.JSONSong;

public interface ArtistPageListCallback {

	public void toOpenArtistSongMenu(long album_id, long song_id, long genre_id, long playlist_id, JSONSong mSongInfo);

	public void toPlayerPage(long song_id, long album_id);

	public void toPlayYoutubeVideo(JSONSong mSongInfo, String youtube_id);

	public void toAlbumPage(long album_id);

	public void toSongPage(long song_id);

}
