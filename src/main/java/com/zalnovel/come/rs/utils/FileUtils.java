/*
 * Maps song and event ids to fixed paths under Come/download on external storage, and reads,
 * lists, counts and clears the files there. Each song id owns a folder holding audio.come,
 * song_data.json and lyrics.pdf, and each event id owns a folder holding event_text_record.pdf.
 * The getDownload...File methods create the folder through mkdirs and then return a File to write
 * into. The ...FilePath methods return a path only when the file already exists, and null
 * otherwise. A song counts as downloaded only when its audio.come exists, and that rule drives
 * both the count and the list.
 */
package com.zalnovel.come.rs.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.data.JSONArtistMappingData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	private static FileUtils instance = null;

	public static FileUtils getInstance() {
		if (instance == null) {
			instance = new FileUtils();
		}
		return instance;
	}

	public String getContentFromFile(File file) {
		String json_str = null;
		// Null or non-file input returns null; when the read fails, the string is still built from
		// the zero-filled buffer.
		if (null != file && file.isFile()) {
			int len = (int)file.length();
			byte[] bytes = new byte[len];
			FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
				try {
					inputStream.read(bytes);
				} finally {
					inputStream.close();
				}
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
			json_str = new String(bytes);
		}
		return json_str;
	}

	public File getDownloadSongFile(String song_id) {
		File mExternalStorage = Environment.getExternalStorageDirectory();
		// A missing storage root is only logged; the path is still built and returned.
		if (!mExternalStorage.exists()) {
			Log.w(TAG, "External storage not exist");
		}
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String song_dir = rootDir + "/Come/download/song/" + song_id;
		File myNewFolder = new File(song_dir);
		boolean success = true;
		if(!myNewFolder.exists())
		{
			// A failed folder creation is only logged, so the caller can get a File whose parent
			// folder does not exist, and opening it for writing then fails.
			success = mkdirs(myNewFolder);
		}
		Log.i(TAG, "mkdir: " + success);
		return new File(song_dir + "/audio.come");
	}

	public File getDownloadSongDataFile(String song_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String song_dir = rootDir + "/Come/download/song/" + song_id;
		File myNewFolder = new File(song_dir);
		if(!myNewFolder.exists())
		{
			mkdirs(myNewFolder);
		}
		return new File(song_dir + "/song_data.json");
	}

	public String getDownloadSongFilePath(String song_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String song_dir = rootDir + "/Come/download/song/" + song_id;
		String audio_file_name = song_dir + "/audio.come";
		File audio_file = new File(audio_file_name);
		// Null means no downloaded audio; countDownloadedSongCount, getDownloadedSongWithData and
		// deleteDownloadedSongAudio all depend on this.
		if (!audio_file.exists()) audio_file_name = null;
		return audio_file_name;
	}

	public File getDownloadSongLyricsFile(String song_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String song_dir = rootDir + "/Come/download/song/" + song_id;
		File myNewFolder = new File(song_dir);
		if(!myNewFolder.exists())
		{
			mkdirs(myNewFolder);
		}
		return new File(song_dir + "/lyrics.pdf");
	}

	public String getDownloadSongLyricsFilePath(String song_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String song_dir = rootDir + "/Come/download/song/" + song_id;
		String lyrics_file_name = song_dir + "/lyrics.pdf";
		File lyrics_file = new File(lyrics_file_name);
		if (!lyrics_file.exists()) lyrics_file_name = null;
		return lyrics_file_name;
	}

	public File getDownloadEventTextRecordFile(String event_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String event_dir = rootDir + "/Come/download/event/" + event_id;
		File myNewFolder = new File(event_dir);
		if(!myNewFolder.exists())
		{
			mkdirs(myNewFolder);
		}
		return new File(event_dir + "/event_text_record.pdf");
	}

	public String getDownloadEventTextRecordFilePath(String event_id) {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String event_dir = rootDir + "/Come/download/event/" + event_id;
		String text_record_file_name = event_dir + "/event_text_record.pdf";
		File text_record_file = new File(text_record_file_name);
		if (!text_record_file.exists()) text_record_file_name = null;
		return text_record_file_name;
	}

	public String getDownloadFolderPath() {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		return rootDir + "/Come/download";
	}

	/**
	 * Clears the download folder but keeps everything under song/, because deleteRecursive is
	 * called with false; the result is always true.
	 */
	public boolean clearDownloadFolderData() {
		String download_dir = getDownloadFolderPath();
		File download_folder = new File(download_dir);
		if(download_folder.exists())
		{
			deleteRecursive(download_folder, false);
		}
		return true;
	}

	/**
	 * Works depth-first so children go before their parent. With deleteDownloadedSongs false, any
	 * path starting with download/song/ is kept. The song folder's own path lacks that trailing
	 * slash, so its delete is tried, but File.delete fails on a folder that still has children.
	 */
	private void deleteRecursive(File fileOrDirectory, boolean deleteDownloadedSongs) {
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				deleteRecursive(child, deleteDownloadedSongs);
			}
		}
		String filePath = fileOrDirectory.getPath();
		if (deleteDownloadedSongs) fileOrDirectory.delete();
		else if (!filePath.startsWith(getDownloadFolderPath() + "/song/")) fileOrDirectory.delete();
	}

	/**
	 * 取得已下載的歌曲數
	 * @return	整數
	 */
	public int countDownloadedSongCount () {
		// Counts subfolders of download/song whose name resolves to an existing audio.come, so
		// folders holding only data or lyrics are not counted; for example, folders 7 and 9 where
		// only 7 has audio give 1.
		int result = 0;
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String download_song_dir_name = rootDir + "/Come/download/song";
		File download_song_dir = new File(download_song_dir_name);
		if (download_song_dir.exists() && download_song_dir.isDirectory()) {
			File[] song_dirs = download_song_dir.listFiles();
			if (song_dirs != null) {
				for (File song_dir : song_dirs) {
					String audio_file_name = getDownloadSongFilePath(song_dir.getName());
					if (audio_file_name != null) result ++;
				}
			}
		}
		return result;
	}

	/**
	 * 取得已下載的歌曲列表及歌曲資料
	 * @return	列表
	 */
	public List<JSONArtistMappingData> getDownloadedSongWithData () {
		List<JSONArtistMappingData> result = new ArrayList<>();
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String download_song_dir_name = rootDir + "/Come/download/song";
		File download_song_dir = new File(download_song_dir_name);
		if (download_song_dir.exists() && download_song_dir.isDirectory()) {
			File[] song_dirs = download_song_dir.listFiles();
			for (File song_dir : song_dirs) {
				String audio_file_name = getDownloadSongFilePath(song_dir.getName());
				if (audio_file_name != null) {
					JSONObject obj = new JSONObject();
					try {
						// Folder names must parse as long; a non-numeric name throws here, and
						// that folder is logged and left out of the list.
						obj.put("song_id", Long.valueOf(song_dir.getName()));
						File song_data_file = new File(download_song_dir_name + "/" + song_dir.getName() + "/song_data.json");
						// Song data is optional; without the file, the entry carries only song_id.
						if (song_data_file.exists() && song_data_file.isFile()) {
							String song_data_str = getContentFromFile(song_data_file);
							JSONObject song_data_obj = new JSONObject(song_data_str);
							obj.put("song_data", song_data_obj);
						}
						JSONArtistMappingData jsonArtistMappingData = JSONArtistMappingData.parse(obj);
						result.add(jsonArtistMappingData);
					} catch (Exception ex) { Log.e(TAG, "", ex); }
				}
			}
		}
		return result;
	}

	/**
	 * Deletes only the audio file and leaves the data and lyrics, so the song stops counting as
	 * downloaded.
	 */
	public void deleteDownloadedSongAudio(String song_id) {
		String downloaded_song_file_path = getDownloadSongFilePath(song_id);
		if (downloaded_song_file_path != null) {
			File f = new File(downloaded_song_file_path);
			if (f.exists() && f.isFile()) f.delete();
		}
	}

	public boolean clearDownloadSongFolderData() {
		String rootDir = Environment.getExternalStorageDirectory().toString();
		String download_song_dir_name = rootDir + "/Come/download/song";
		File download_song_dir = new File(download_song_dir_name);
		if(download_song_dir.exists())
		{
			// Passing true deletes every file and folder under song/, including the song folder
			// itself.
			deleteRecursive(download_song_dir, true);
		}
		return true;
	}

	/**
	 * Returns true only when folder.mkdirs creates the folder in this call; a folder that already
	 * exists, or storage that is not mounted, gives false.
	 */
	public boolean mkdirs(File folder) {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.d(TAG, "Error: external storage is unavailable");
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			Log.d(TAG, "Error: external storage is read only.");
		} else {
			Log.d(TAG, "External storage is not read only or unavailable");

			// Uses the current activity, not a passed context, for the permission check and
			// request.
			int permissionCheck = ContextCompat.checkSelfPermission(ComeAPP.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "permission:WRITE_EXTERNAL_STORAGE: NOT granted!");
				if (!ActivityCompat.shouldShowRequestPermissionRationale(ComeAPP.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// The request is asynchronous, so the mkdirs below runs now whatever the user
					// later decides; when a rationale should be shown, no request is made at all.
					ActivityCompat.requestPermissions(ComeAPP.getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12030);
				}
			}
			result = folder.mkdirs();
		}
		return result;
	}
}
