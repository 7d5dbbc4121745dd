// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.source.ExtractorMediaSource (not on Maven Central); reads only the WAV header.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ExtractorMediaSource implements MediaSource {

	public static final class Factory {

		/**
		 * The data source factory is ignored in this stub, so the user agent built for it never
		 * reaches the request; ExoPlayer loads through it.
		 */
		public Factory(DataSource.Factory dataSourceFactory) {
		}

		public ExtractorMediaSource createMediaSource(Uri uri) {
			return new ExtractorMediaSource(uri);
		}
	}

	private final Uri uri;

	private ExtractorMediaSource(Uri uri) {
		this.uri = uri;
	}

	/** Stand-in only: blocking read of the media's WAV header (HTTP GET or file); returns the duration in ms. */
	public long readDurationMs() throws IOException {
		HttpURLConnection connection = null;
		InputStream in;
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(uri.getPath());
		}
		try {
			DataInputStream data = new DataInputStream(new BufferedInputStream(in));
			byte[] id = new byte[4];
			data.readFully(id);
			if (!"RIFF".equals(new String(id, "US-ASCII"))) {
				throw new IOException("not a WAV file: " + uri);
			}
			data.readInt();
			data.readFully(id);
			long byteRate = 0;
			while (true) {
				data.readFully(id);
				long size = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
				String chunk = new String(id, "US-ASCII");
				if ("data".equals(chunk)) {
					if (byteRate == 0) {
						throw new IOException("no fmt chunk before data: " + uri);
					}
					return size * 1000 / byteRate;
				}
				long skip = size + (size & 1);
				if ("fmt ".equals(chunk)) {
					data.readInt();
					data.readInt();
					byteRate = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
					skip -= 12;
				}
				while (skip > 0) {
					int n = data.skipBytes((int) Math.min(skip, Integer.MAX_VALUE));
					if (n <= 0) {
						data.readByte();
						n = 1;
					}
					skip -= n;
				}
			}
		} finally {
			in.close();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
