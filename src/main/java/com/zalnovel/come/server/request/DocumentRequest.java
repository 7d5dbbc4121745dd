package com.zalnovel.come.server.request;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.zalnovel.come.ComeAPP;
import com.zalnovel.come.constants.WebPath;
import com.zalnovel.come.server.RSJsonHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentRequest {
	
	private static final String TAG = DocumentRequest.class.getSimpleName();
	
	private static DocumentRequest instance = null;
	
	public static synchronized DocumentRequest getInstance() {
		if (instance == null) {
			instance = new DocumentRequest();
		}
		return instance;
	}
	
	/**
	 * 사용자 프로파일 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadUserProfileUrl(long document_id) {
		// replace binds tighter than +, so it runs on the literal alone and BASE_URL is never
		// scanned for param1. Example: document_id 42 gives BASE_URL +
		// "api/downloadUserProfile?document_id=42".
		return WebPath.BASE_URL + "api/downloadUserProfile?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 아티스트 프로파일 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadArtistProfileUrl(long document_id) {
		return WebPath.BASE_URL + "api/downloadArtistProfile?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 앨범 커버 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadAlbumCoverUrl(long document_id) {
		return WebPath.BASE_URL + "api/downloadAlbumCover?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 플레이 리스트 커버 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadPlaylistCoverUrl(long document_id) {
		return WebPath.BASE_URL + "api/downloadPlaylistCover?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 장르 커버 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadGenreCoverUrl(long document_id) {
		return WebPath.BASE_URL + "api/downloadGenreCover?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 이벤트 커버 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadEventCoverUrl(long document_id) {
		return WebPath.BASE_URL + "api/downloadEventCover?document_id=param1"
						.replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 이벤트 텍스트 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadEventTextRecord(long document_id) {
		return WebPath.BASE_URL + "api/downloadEventRecordText?document_id=param1".replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 이벤트 오디오 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadEventAudioRecord(long document_id) {
		return WebPath.BASE_URL + "api/downloadEventRecordAudio?document_id=param1".replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 송 텍스트 기록 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadSongLyrics(long document_id) {
		return WebPath.BASE_URL + "api/downloadSongLyrics?document_id=param1".replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 송 오디오 기록 다운로드를 위한 URL 을 돌려줍니다
	 * @param document_id
	 */
	public String downloadSongAudio(long document_id) {
		return WebPath.BASE_URL + "api/downloadSongAudio?document_id=param1".replace("param1", String.valueOf(document_id));
	}
	
	/**
	 * 미디어 재생 길이(초)를 돌려줍니다
	 * @param document_id
	 * @param listener
	 */
	public void getSongAudioLength(Context context, long document_id, RSJsonHttpResponseHandler listener) {
		// Unlike the URL builders above, this sends a request and reports the length through
		// listener.
		try {
			AsyncHttpClient httpClient = ComeAPP.getHttpClient();
			
			RequestParams request_params = new RequestParams();
			if (ComeAPP.getLoginUserID() > 0) {
				request_params.put("logined_user_id", ComeAPP.getLoginUserID());
			}
			request_params.put("document_id", document_id);
			
			Log.d(TAG, request_params.toString());
			httpClient.get(context, WebPath.BASE_URL + "api/getSongAudioLength", request_params, listener);
			
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * 유투브 썸네일 이미지 받기
	 * @param youtube_link
	 */
	public String downloadYoutubeVideoThumbnail(String youtube_link) {
		// Returns null when no video ID can be extracted, rather than a URL with no ID.
		String youtube_id = this.getYoutubeIdFromLink(youtube_link);
		if (youtube_id == null) return null;
		
		return ("http://img.youtube.com/vi/param1/hqdefault.jpg").replace("param1", youtube_id);
	}
	
	/**
	 * 유투브 비디오 링크로부터 아이디를 돌려주는 메소드
	 * @param youtube_link
	 */
	public String getYoutubeIdFromLink(String youtube_link) {
		String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
		Pattern p = Pattern.compile(pattern);
		// youtube_link must not be null, because Pattern.matcher throws NullPointerException on
		// null. matches() requires the whole link to fit the pattern.
		Matcher m = p.matcher(youtube_link);
		if (m.matches()) {
			String youtube_id = m.group(7);
			// An empty capture, as when the link ends right after the marker, is treated as no ID.
			if ((youtube_id != null) && youtube_id.length() > 0) {
				return youtube_id;
			}
		}
		return null;
	}
	
}
