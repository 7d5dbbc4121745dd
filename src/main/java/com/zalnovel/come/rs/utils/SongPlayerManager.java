/*
 * Keeps the music player's queue and play mode in application-wide state held by ComeAPP. Each
 * playlist is stored as a JSONArray of raw song data, and JSONSong lists are rebuilt from it on
 * demand. The main playlist is kept rotated so that songs after the current one come first and the
 * current song sits last: next reads its head, and previous rotates it back by one. A separate
 * sequence copy keeps the original order, so switching from shuffle to in order, or from one-song
 * loop to shuffle, can rebuild the main playlist around the current song. One lazily created
 * instance is shared through getInstance.
 */
package com.zalnovel.come.rs.utils;

import android.util.Log;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.data.JSONSong;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongPlayerManager
{
    private static final String TAG = SongPlayerManager.class.getSimpleName();
    private static SongPlayerManager instance = null;

    // 定义播放类型Shuffle(1)
    public static final int PLAYER_PLAY_TYPE_SHUFFLE = 1;
    // 定义播放类型In order(2)
    public static final int PLAYER_PLAY_TYPE_SEQUENCE = 2;
    // 定义播放类型One Song Loop(3)
    public static final int PLAYER_PLAY_TYPE_ONE_SONG_LOOP = 3;

    private static void init()
    {
        instance = new SongPlayerManager();
    }

    public static SongPlayerManager getInstance()
    {
        if( instance == null )
            init();
        return instance;
    }

    /**
     * Set this song list to be the song player playlist and in a shuffle state
     */
    public List<JSONSong> shufflePlay(List<JSONSong> song_list)
    {
        setPlayerPlayType(PLAYER_PLAY_TYPE_SHUFFLE);
        if( song_list != null )
        {
            // Saved before the shuffle below, so the stored sequence copy keeps the incoming order
            // that initNextPlayerPlayType later rebuilds the queue from.
            setSequencePlayerPlaylist(song_list);
            // Shuffles the caller's list in place, and the same list object is returned. The main
            // playlist is not written here; only the sequence copy and the song count are.
            Collections.shuffle(song_list);
            ComeAPP.setPlayerPlaySongCount(song_list.size());
        }
        return song_list;
    }

    /**
     * Set this song list to be the song player playlist and in a sequence state
     */
    public List<JSONSong> sequencePlay(List<JSONSong> song_list)
    {
        // The mode is set even when song_list is null; the sequence copy and the count are only
        // updated for a non-null list, and the main playlist is not written.
        setPlayerPlayType(PLAYER_PLAY_TYPE_SEQUENCE);
        if( song_list != null )
        {
            setSequencePlayerPlaylist(song_list);
            ComeAPP.setPlayerPlaySongCount(song_list.size());
        }
        return song_list;
    }

    /**
     * The playlist name is stored before delegating, so it changes even when song_list is null.
     */
    public List<JSONSong> shufflePlay(String player_playlist_name, List<JSONSong> song_list)
    {
        ComeAPP.setPlayerPlayPlaylistName(player_playlist_name);
        return shufflePlay(song_list);
    }

    public List<JSONSong> sequencePlay(String player_playlist_name, List<JSONSong> song_list)
    {
        ComeAPP.setPlayerPlayPlaylistName(player_playlist_name);
        return sequencePlay(song_list);
    }

    /**
     * <p>
     * 重置歌曲播放列表，目标歌曲之后的歌曲排在前面，目标歌曲排在末尾<br>
     * When user clicked the specific song, get target music, and reset the songlist
     */
    public void initSongPlayerPlaylist(long target_song_id, List<JSONSong> song_list)
    {
        // A null list stores an empty main playlist and leaves the current song unchanged.
        JSONArray arr = new JSONArray();

            if( song_list != null )
            {
                JSONSong target_song_data = null;
                JSONArray songs_to_target = new JSONArray();
                JSONArray songs_after_target = new JSONArray();
                for( JSONSong songData : song_list )
                {
                    // Each song is added before the id check below can match it, so the target
                    // ends up in songs_to_target and therefore last. Only the first song with a
                    // matching id counts as the target. Example: [A,B,C,D] with target C gives
                    // songs_to_target [A,B,C] and songs_after_target [D], stored as [D,A,B,C].
                    if( target_song_data == null )
                        songs_to_target.put(songData.getData());
                    else
                        songs_after_target.put(songData.getData());

                    if( songData.song_id() == target_song_id )
                    {
                        target_song_data = songData;
                    }
                }
                // If no id matches, every song stays in songs_to_target, so the stored order
                // equals the input order and the current song is not changed.
                concatJSONArray(arr, songs_after_target);
                concatJSONArray(arr, songs_to_target);
                if(target_song_data !=null)
                	ComeAPP.setCurrentPlayingSong(target_song_data);
            }

        ComeAPP.setSongPlayerPlaylistJson(arr);
    }

    /**
     * 保存顺序播放列表
     */
    public void setSequencePlayerPlaylist(List<JSONSong> song_list)
    {
        // Stores the raw song data in list order as the original-order copy; a null list stores an
        // empty array.
        JSONArray arr = new JSONArray();

        if( song_list != null )
        {
            for( JSONSong songData : song_list )
            {
                    arr.put(songData.getData());
            }
        }
        
        ComeAPP.setSongPlayerPlaylistSequenceJson(arr);
    }
    
    public void setShufflePlayerPlaylist(List<JSONSong> song_list)
    {
        // Same as setSequencePlayerPlaylist, but written to the shuffle copy.
        JSONArray arr = new JSONArray();

        if( song_list != null )
        {
            for( JSONSong songData : song_list )
            {
                    arr.put(songData.getData());
            }
        }
        
        ComeAPP.setSongPlayerPlaylistShuffleJson(arr);
    }
    

    /**
     * Appends each element of source to the end of dest in order. A null source adds nothing, and
     * an element whose read throws JSONException is logged and left out.
     */
    public void concatJSONArray(JSONArray dest, JSONArray source)
    {
        if( source != null )
        {
            for( int i = 0; i < source.length(); i++ )
            {
                try
                {
                    dest.put(source.get(i));
                }
                catch ( JSONException e )
                {
                	Log.e(TAG, "", e);
                }
            }
        }
    }

    public List<JSONSong> getSongPlayerPlaylist()
    {
        // Entries that are not JSON objects are skipped, and a missing array gives an empty list,
        // so the result is never null.
        List<JSONSong> list = new ArrayList<JSONSong>();
        JSONArray arr = ComeAPP.getSongPlayerPlaylistJson();
        if( arr != null )
        {
            for( int i = 0; i < arr.length(); i++ )
            {
                JSONObject obj = arr.optJSONObject(i);
                if( obj != null )
                {
                    JSONSong song = JSONSong.parse(obj);
                    
                    list.add(song);
                }
            }
        }
        return list;
    }

    public List<JSONSong> getSongPlayerSequencePlaylist()
    {
        // Same parsing as getSongPlayerPlaylist, over the original-order copy.
        List<JSONSong> list = new ArrayList<JSONSong>();
        JSONArray arr = ComeAPP.getSongPlayerPlaylistSequenceJson();
        if( arr != null )
        {
            for( int i = 0; i < arr.length(); i++ )
            {
                JSONObject obj = arr.optJSONObject(i);
                if( obj != null )
                {
                    JSONSong song = JSONSong.parse(obj);
                    
                    list.add(song);
                }
            }
        }
        return list;
    }
    
    public List<JSONSong> getSongPlayerShufflePlaylist()
    {
        // Same parsing as getSongPlayerPlaylist, over the shuffle copy.
        List<JSONSong> list = new ArrayList<JSONSong>();
        JSONArray arr = ComeAPP.getSongPlayerPlaylistShuffleJson();
        if( arr != null )
        {
            for( int i = 0; i < arr.length(); i++ )
            {
                JSONObject obj = arr.optJSONObject(i);
                if( obj != null )
                {
                    JSONSong song = JSONSong.parse(obj);
                    
                    list.add(song);
                }
            }
        }
        return list;
    }

    /**
     * <p>
     * 取得播放列表里第一首歌曲
     * </p>
     * <p>
     * Get the song which is at the top of the player playlist
     * </p>
     */
    public JSONSong getNextSongInPlayerPlaylist()
    {
        getPlayerPlayType();
        // Because the current song sits last, the head is the song after it. An empty playlist
        // gives null, and the stored playlist is not rotated by this read.
        List<JSONSong> songList = getSongPlayerPlaylist();
        if( songList!=null&&songList.size()>0 )
        {
        	return songList.get(0);
        }
        return null;
    }

    public JSONSong getPreviousSongInPlayerPlaylist()
    {
        List<JSONSong> songList = getSongPlayerPlaylist();
        JSONSong song = null;
        if( songList!=null&&songList.size()>1 )
        {
        	// The current song is last, so the one before it is at size-2. Example: [D,A,B,C]
        	// returns B. C is moved to the front, giving [C,D,A,B], and re-initialising with B as
        	// target stores that same order and makes B current, so next would return C.
        	song = songList.get(songList.size()-2);
        	
        	JSONSong lastSong = songList.get(songList.size()-1);
        	songList.remove(lastSong);
        	if(lastSong!=null){
        		songList.add(0,lastSong);
        	}
        	initSongPlayerPlaylist(song.song_id(), songList);
        }else if( songList!=null&&songList.size()==1 )
        {
        	song = songList.get(0);
        }
        return song;
    }

    /**
     * 初始化下一个播放时播放列表的顺序类型
     */
    public int initNextPlayerPlayType()
    {
        // Cycles shuffle, then in order, then one-song loop, then back to shuffle, and stores the
        // new mode. An unrecognised current value is kept as it is.
        int curr_state = getPlayerPlayType();
        int next_state = curr_state;
        switch( curr_state )
        {
            case PLAYER_PLAY_TYPE_SHUFFLE:
            {
                // Shuffle -> In order
                next_state = SongPlayerManager.PLAYER_PLAY_TYPE_SEQUENCE;
                // Rebuilds the main playlist from the original-order copy, rotated so the current
                // song is last and its successor plays next.
                List<JSONSong> songList = SongPlayerManager.getInstance().getSongPlayerSequencePlaylist();
                JSONSong curr_song =SongPlayerManager.getInstance().getCurrentPlayingSong();
                initSongPlayerPlaylist(curr_song.song_id(), songList);
            }
                break;
            // Moving to one-song loop leaves the main playlist as it is.
            case PLAYER_PLAY_TYPE_SEQUENCE:
            {
                // In order -> One Song Loop
                next_state = SongPlayerManager.PLAYER_PLAY_TYPE_ONE_SONG_LOOP;

            }
                break;
            case PLAYER_PLAY_TYPE_ONE_SONG_LOOP:
            {
                // One Song Loop -> Shuffle
                next_state = SongPlayerManager.PLAYER_PLAY_TYPE_SHUFFLE;
                // getSongPlayerSequencePlaylist returns a freshly parsed list, so shuffling it
                // leaves the stored copy in its original order. The shuffled list is then rotated
                // around the current song.
                List<JSONSong> songList = SongPlayerManager.getInstance().getSongPlayerSequencePlaylist();
                Collections.shuffle(songList);
                JSONSong curr_song =SongPlayerManager.getInstance().getCurrentPlayingSong();
                initSongPlayerPlaylist(curr_song.song_id(), songList);
            }
                break;
        }
        setPlayerPlayType(next_state);
        return next_state;
    }

    public String getPlayerPlaylistName()
    {
        String playlistName = "";
        // Gives an empty string rather than null when no name is stored.
        if( ComeAPP.getPlayerPlayPlaylistName() != null )
            playlistName = ComeAPP.getPlayerPlayPlaylistName();
        return playlistName;
    }

    public int getPlayerPlaylistSongCount()
    {
        return ComeAPP.getPlayerPlaySongCount();
    }

    public int getPlayerPlayType()
    {
        return ComeAPP.getPlayerPlayType();
    }

    public void setPlayerPlayType(int type)
    {
        ComeAPP.setPlayerPlayType(type);
    }

    public JSONSong getCurrentPlayingSong()
    {
        return ComeAPP.getCurrentPlayingSong();
    }
}
