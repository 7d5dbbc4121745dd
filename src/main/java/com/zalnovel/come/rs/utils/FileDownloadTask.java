/*
 * Runs one background job as an AsyncTask, picked by the type given at construction. Type 4 writes
 * a JSON string into the song's data file. Every other type streams a URL into a file chosen by
 * type and id. doInBackground returns null on success or an error text. onPostExecute turns an
 * error text into a failure toast, and null into a success callback for types 1 to 3 plus, for a
 * song with a parsed id, a downloaded report to the server. A partial wake lock is taken in
 * onPreExecute and released in onPostExecute or onCancelled, so it covers the whole run.
 */
package com.zalnovel.come.rs.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.zalnovel.come.R;
import com.zalnovel.come.rs.utils.listener.FileDownloadTaskCallback;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;
import com.zalnovel.come.server.request.SongRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONObject;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
	private String TAG = FileDownloadTask.class.getSimpleName();
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	public static final int DOWNLOAD_TYPE_SONG = 1;
	public static final int DOWNLOAD_TYPE_LYRICS = 2;
	public static final int DOWNLOAD_TYPE_EVENT_TEXT_RECORD = 3;
	public static final int DOWNLOAD_TYPE_SONG_DATA = 4;
	/**
	 * Selects both the job in doInBackground and what onPostExecute does afterwards; values
	 * outside 1 to 4 take the download path but find no target file, so they end with "No file to
	 * download to".
	 */
	private int type = DOWNLOAD_TYPE_SONG;
	private FileDownloadTaskCallback fileDownloadTaskCallback = null;
	/**
	 * Song id parsed from the second argument; it stays 0 when that argument is absent or does not
	 * parse, and 0 suppresses the downloaded report in onPostExecute.
	 */
	private long download_song_id = 0;

	/**
	 * Create a new FileDownloadTask
	 * @param context			current activity
	 * @param type				download type
	 * @param callback			download callback
	 */
	public FileDownloadTask(Context context, int type, FileDownloadTaskCallback callback) {
		this.context = context;
		this.type = type;
		this.fileDownloadTaskCallback = callback;
	}

	/**
	 * Create a new FileDownloadTask
	 * @param context			current activity
	 * @param type				download type
	 */
	public FileDownloadTask(Context context, int type) {
		this(context, type, null);
	}

	@Override
	protected String doInBackground(String... sUrl) {
		// Both paths read the first argument as the url or the content and the second as the id.
		if (type != DOWNLOAD_TYPE_SONG_DATA) return downloadFromServer(sUrl);
		else return writeSongDataToFile(sUrl);
	}

	/**
	 * write song data to file
	 * @param sUrl	urls[0] = content
	 * 				urls[1] = song id
	 * @return		always null
	 */
	private String writeSongDataToFile(String... sUrl) {
		// Without an id, song_data_file stays null and nothing is written; every path returns
		// null, so failures only reach the log and this type never shows the failure toast.
		String song_json_data = sUrl[0];
		OutputStream output = null;
		try {
			File song_data_file = null;
			String song_id = null;
			if (sUrl.length > 1) {
				song_id = sUrl[1];
				// Set here as well, though onPostExecute sends the downloaded report only for type
				// 1.
				try { download_song_id = Long.valueOf(song_id); } catch (Exception ex) { Log.e(TAG, "", ex); }
				song_data_file = FileUtils.getInstance().getDownloadSongDataFile(song_id);
			}
			if (song_data_file == null) return null;
			// write the content file
			output = new FileOutputStream(song_data_file);
			OutputStreamWriter writer = new OutputStreamWriter(output);
			writer.write(song_json_data);
			// Closing the writer flushes its buffered characters and closes output; the close in
			// finally covers the paths where an exception skipped this line.
			writer.close();
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
		} finally {
			if (output != null) {
				try { output.close(); } catch (IOException ex) { Log.e(TAG, "", ex); }
			}
		}
		return null;
	}

	/**
	 * download file from server
	 * @param sUrl	urls[0] = download_url
	 * 				urls[1] = song id or event id
	 * @return		error message
	 */
	private String downloadFromServer(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		File download_file = null;
		String download_url = sUrl[0];
		try {
			URL url = new URL(download_url);
			connection = (HttpURLConnection) url.openConnection();
			// From here on, any exception, including an unreachable host, is caught below and
			// returned as its toString text.
			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Returned before a target file is chosen, so nothing on disk is touched for a
				// non-200 reply.
				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			String name = null;
			if (type == DOWNLOAD_TYPE_SONG) {
				if (sUrl.length > 1) {
					name = sUrl[1];
					try { download_song_id = Long.valueOf(name); } catch (Exception ex) { }
					download_file = FileUtils.getInstance().getDownloadSongFile(name);
				}
			} else if (type == DOWNLOAD_TYPE_LYRICS) {
				if (sUrl.length > 1) {
					name = sUrl[1];
					download_file = FileUtils.getInstance().getDownloadSongLyricsFile(name);
				}
			} else if (type == DOWNLOAD_TYPE_EVENT_TEXT_RECORD) {
				if (sUrl.length > 1) {
					name = sUrl[1];
					download_file = FileUtils.getInstance().getDownloadEventTextRecordFile(name);
				}
			}

			// Reached when the id argument is missing or the type has no target file; the
			// connection is still disconnected in finally.
			if (download_file == null) return "No file to download to";
			output = new FileOutputStream(download_file);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			while ((count = input.read(data)) != -1) {
				// stop when the task is cancelled
				if (isCancelled()) {
					// A cancelled task deletes the partial file and returns null; AsyncTask then
					// calls onCancelled instead of onPostExecute, so this null is never reported
					// as success.
					input.close();
					download_file.delete();
					return null;
				}
				total += count;
				// publishing the progress....
				if (fileLength > 0) // only if total length is known
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			// Removes a partly written file so the existence checks in FileUtils do not treat it
			// as downloaded.
			if (download_file != null) download_file.delete();
			return ex.toString();
		} finally {
			try {
				// Close errors are swallowed so they cannot change the result already chosen.
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off; it is tagged with this
		// class's name.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
				.getName());
		mWakeLock.acquire();

	}

	@Override
	protected void onCancelled() {
		// Releases the lock from onPreExecute when the task ends by cancellation.
		mWakeLock.release();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only forwards to AsyncTask, so the percentages published by downloadFromServer are not
		// displayed here.
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		mWakeLock.release();
		// Any non-null result counts as a failure, whatever its text.
		if (result != null) {
			ActivityUIUtils.showToastMessage(context, R.string.request_fail);
			return;
		}
		if (type == DOWNLOAD_TYPE_SONG || type == DOWNLOAD_TYPE_LYRICS || type == DOWNLOAD_TYPE_EVENT_TEXT_RECORD) {
			if (fileDownloadTaskCallback != null) fileDownloadTaskCallback.downloadSuccess(type);
		}
		if (type == DOWNLOAD_TYPE_SONG && download_song_id != 0) {
			// Reports the download to the server without waiting for it; the success handler only
			// logs, and the failure handler only calls super.
			SongRequest.getInstance().userSongDownloaded(context, download_song_id, new RSJsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.d("FileDownloadTask", "song downloaded request sent");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}

	public FileDownloadTaskCallback getFileDownloadTaskCallback() {
		return fileDownloadTaskCallback;
	}

	public void setFileDownloadTaskCallback(
			FileDownloadTaskCallback fileDownloadTaskCallback) {
		this.fileDownloadTaskCallback = fileDownloadTaskCallback;
	}
}
