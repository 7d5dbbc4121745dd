// Stand-in for the Come app's REST backend: in-memory users and playlists, catalog read from catalog.json.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {
	private static final String TAG = "StubServer";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String COOKIE = "COME_AUTH";
	private static final long DAY = 86400000L;
	private static final int NOT_LOGIN = 20000;
	private static final String[] KINDS = {"artist", "album", "genre", "song", "playlist", "event"};
	private static final Set<String> USER_APIS = new HashSet<String>(Arrays.asList("uploadUserProfile", "editUserProfile",
			"userCreateEmailLoginPassport", "userFavAlbum", "userFavPublicPlaylist", "userCheckFavAlbum", "userCheckFavPublicPlaylist",
			"listUserSpecialPlaylists", "listUserCommonPlaylists", "countUserFavoriteSongs", "countUserRecentlyPlayedSongs",
			"countUserPlaylistsWithSongCount", "checkAndListUserAllPlaylistsBySongId", "listUserPlaylistBySongId", "userAddPlaylist",
			"userEditPlaylist", "userDeletePlaylist", "listUserFavoriteSongs", "listUserRecentlyPlayedSongs",
			"listUserRecentlyPlayedSongsByAlbum", "clearUserFavoritePlaylistSongs", "clearUserRecentlyPlayedSongs",
			"userAddSongToPlaylist", "userRemoveSongFromPlaylist", "userRemoveSongFromFavorite", "userRemoveSongFromRecentlyPlayed",
			"userAddSongToRecentlyPlayed"));
	// every image the server serves but an uploaded profile picture: one purple disc on teal, 128 px, that white text reads on
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAIAAAACAAQMAAAD58POIAAAABlBMVEUAaVxKFIwHMwyhAAABKElEQVR42u2VPU7EMBCFn70pUrErKjpyBC6AtDdb"
			+ "H81H2COkpEwZpJChGM+PIRYpFkSxLhK/TzPP4ySeAPfxW+Oy1PpINNYBRCUk8HXVaQQAPADA6MALADw5cAaAzjzCavNoYUg652BOBAA8ExERTRox"
			+ "MO8VlNhOnYkBxRIRgHrZKObJCxnRymDzKMvJ8hHAScCp5TGI6AvQTXVbKcEq59o3Tb+CUOVvRTiWdpp2ps47U34GvanhZqb/BcymxpuZugOa96QE"
			+ "PWBFbaXoJwbaXVgSsbYisoilAG0lcytlEjEVMLsniAi3/9w6L7pd+fjJ7Y1TklXOIFuhDEYrlMEbg6uCxcpo9DFKAPDhHmEGqjeII5F02EY/pSQW"
			+ "33vygW/veH28/7r+bHwCv1RJDnp+oPUAAAAASUVORK5CYII=");
	private static boolean started = false;

	private final Map<String, Map<Long, JSONObject>> cat = new HashMap<String, Map<Long, JSONObject>>();
	private final Map<Long, List<Long>> playlistSongs = new HashMap<Long, List<Long>>();
	private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<Long, Set<Long>> favAlbums = new HashMap<Long, Set<Long>>();
	private final Map<Long, Set<Long>> favPlaylists = new HashMap<Long, Set<Long>>();
	private final Map<Long, byte[]> uploads = new HashMap<Long, byte[]>();
	private final Map<Long, Integer> plays = new HashMap<Long, Integer>();
	private final Map<Long, Integer> downloads = new HashMap<Long, Integer>();
	private final JSONObject home;
	private final JSONObject radio;
	private long nextUserId = 1;
	private long nextPlaylistId = 1000;
	private long nextDocumentId = 100000;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		int port = Integer.getInteger("stub.port", 8080);
		StubServer handler = new StubServer(System.getProperty("stub.data", "stubs/server/catalog.json"));
		final HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (BindException e) {
			System.err.println(TAG + ": port " + port + " in use, a stub server is taken to run there already");
			started = true;
			return;
		}
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		}));
		// started from a daemon thread so that the server's own dispatcher thread is a daemon too
		Thread t = new Thread(new Runnable() {
			public void run() {
				server.start();
			}
		});
		t.setDaemon(true);
		t.start();
		t.join();
		started = true;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println(TAG + " listening on port " + Integer.getInteger("stub.port", 8080));
		Thread.currentThread().join();
	}

	private StubServer(String dataFile) throws Exception {
		JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF8));
		JSONObject gen = c.getJSONObject("generate");
		for (String kind : KINDS) {
			fill(kind, c.getJSONArray(kind + "s"), gen.optInt(kind + "s"));
		}
		home = layout(c.getJSONObject("home"));
		radio = layout(c.getJSONObject("radio"));
	}

	private void fill(String kind, JSONArray tpl, int count) throws Exception {
		Map<Long, JSONObject> m = new LinkedHashMap<Long, JSONObject>();
		cat.put(kind, m);
		int n = tpl.length();
		int total = Math.max(n, count);
		long midnight = System.currentTimeMillis() / DAY * DAY;
		for (int i = 0; i < total; i++) {
			JSONObject o = new JSONObject(tpl.getJSONObject(i % n).toString());
			long id = i + 1;
			o.put(kind + "_id", id);
			if (i >= n) {
				o.put(nameKey(kind), o.getString(nameKey(kind)) + " " + (i / n + 1));
			}
			if (kind.equals("artist")) {
				o.put("artist_profile_pic_id", 2000 + id);
			} else if (kind.equals("album")) {
				o.put("album_cover_pic_id", 3000 + id).put("publish_date", 1500000000000L - i * 30 * DAY).put("deleted", false);
			} else if (kind.equals("genre")) {
				o.put("genre_cover_pic_id", 8000 + id).put("is_public", true).put("user_id", 0);
			} else if (kind.equals("song")) {
				if (i >= n) {
					List<JSONObject> own = where("album", "artist_id", o.optLong("artist_id"));
					o.put("album_id", own.get(i % own.size()).optLong("album_id"));
					o.put("genre_id", i % cat.get("genre").size() + 1);
				}
				o.put("song_document_id", 4000 + id).put("length", o.optInt("length", 30));
				if (o.has("lyrics_json")) {
					o.put("lyrics_document_id", 5000 + id);
				}
				o.put("mv_is_youtube", o.has("mv_document_url")).put("enabled", true).put("deleted", false);
			} else if (kind.equals("playlist")) {
				o.put("user_id", 0).put("playlist_type", 0).put("is_public", true).put("playlist_cover_pic_id", 6000 + id);
				List<Long> songs = new ArrayList<Long>();
				JSONArray ids = o.optJSONArray("song_ids");
				int songCount = cat.get("song").size();
				for (int j = 0; j < (i < n ? ids.length() : 8); j++) {
					songs.add(i < n ? ids.getLong(j) : (i * 7 + j) % songCount + 1);
				}
				o.remove("song_ids");
				playlistSongs.put(id, songs);
			} else if (kind.equals("event")) {
				// first half of the events lie in the past, the second half in the future
				long date = midnight + 20 * 3600000L + (2 * (i - total / 2) + 1) * 2 * DAY;
				o.put("event_cover_pic_id", 7000 + id).put("event_date", date).put("event_end_date", date + 3 * 3600000L);
				o.put("event_text_record_id", 9000 + id).put("event_audio_record_id", 9500 + id);
			}
			m.put(id, o);
		}
	}

	private JSONObject layout(JSONObject src) throws Exception {
		JSONObject page = new JSONObject(src.toString());
		JSONArray widgets = page.getJSONArray("widget_list");
		for (int i = 0; i < widgets.length(); i++) {
			JSONObject p = widgets.getJSONObject(i).getJSONObject("widget_params");
			JSONArray ids = p.optJSONArray("ids");
			JSONArray tags = p.optJSONArray("tags");
			if (ids != null) {
				JSONArray content = new JSONArray();
				for (int j = 0; j < ids.length(); j++) {
					JSONObject item = new JSONObject().put("item", out(p.getString("type"), get(p.getString("type"), ids.getLong(j)), 0));
					if (tags != null && j < tags.length()) {
						item.put("tag", tags.getString(j));
					}
					content.put(item);
				}
				p.remove("ids");
				p.remove("tags");
				p.put("content_data", content);
			} else if (!p.has("content_data")) {
				p.put("content_data", new JSONArray());
			}
		}
		return page;
	}

	private static String nameKey(String kind) {
		return kind.equals("song") ? "title" : kind.equals("playlist") ? "playlist_displayname" : kind + "_name";
	}

	private JSONObject get(String kind, long id) {
		return cat.get(kind).get(id);
	}

	private List<JSONObject> where(String kind, String key, long value) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : cat.get(kind).values()) {
			if (key == null || o.optLong(key) == value) {
				l.add(o);
			}
		}
		return l;
	}

	private static List<JSONObject> videos(List<JSONObject> songs) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject s : songs) {
			if (s.optBoolean("mv_is_youtube")) {
				l.add(s);
			}
		}
		return l;
	}

	private List<JSONObject> songsOf(List<Long> ids) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (ids != null) {
			for (Long id : ids) {
				if (get("song", id) != null) {
					l.add(get("song", id));
				}
			}
		}
		return l;
	}

	private JSONObject brief(String kind, long id) throws Exception {
		JSONObject o = get(kind, id);
		String[] keys = kind.equals("artist") ? new String[]{"artist_id", "artist_name", "artist_profile_pic_id"}
				: new String[]{"album_id", "album_name", "album_cover_pic_id", "artist_id"};
		return o == null ? null : new JSONObject(o, keys);
	}

	// the object as the app gets it: a copy with the related data, counts and the user's flags
	private JSONObject out(String kind, JSONObject o, long uid) throws Exception {
		JSONObject r = new JSONObject(o.toString());
		if (kind.equals("song")) {
			r.put("artist_data", brief("artist", o.optLong("artist_id"))).put("album_data", brief("album", o.optLong("album_id")));
			r.put("is_fav", uid > 0 && fav(uid).contains(o.optLong("song_id")));
		} else if (kind.equals("playlist")) {
			r.put("song_count", playlistSongs.get(o.optLong("playlist_id")).size());
		} else if (!kind.equals("event")) {
			r.put("song_count", where("song", kind + "_id", o.optLong(kind + "_id")).size());
		}
		if ((kind.equals("album") || kind.equals("event")) && o.has("artist_id")) {
			r.put("artist_data", brief("artist", o.optLong("artist_id")));
		}
		if (kind.equals("event")) {
			r.put("is_past", o.optLong("event_end_date") < System.currentTimeMillis());
		}
		return r;
	}

	private JSONArray outs(String kind, List<JSONObject> l, long uid) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(out(kind, o, uid));
		}
		return a;
	}

	private JSONArray mappings(List<JSONObject> songs, Req r, long uid) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject s : slice(songs, r)) {
			a.put(new JSONObject().put("song_id", s.optLong("song_id")).put("album_id", s.optLong("album_id"))
					.put("artist_id", s.optLong("artist_id")).put("song_data", out("song", s, uid)));
		}
		return a;
	}

	private static <T> List<T> slice(List<T> l, Req r) {
		long limit = r.l("limit") > 0 ? r.l("limit") : 20;
		int from = (int) Math.min(l.size(), (Math.max(1, r.l("page")) - 1) * limit);
		return l.subList(from, (int) Math.min(l.size(), from + limit));
	}

	private static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", "success").put("data", data);
	}

	private static JSONObject fail(String error, int code, String message) throws Exception {
		return new JSONObject().put("status", "fail").put("error", error).put("error_code", code).put("message", message);
	}

	private JSONObject one(String kind, long id, long uid) throws Exception {
		JSONObject o = get(kind, id);
		return o == null ? fail("not_found", 40400, "No such " + kind + " " + id) : ok(out(kind, o, uid));
	}

	private long uid(Req r) {
		long id = r.l("logined_user_id");
		if (users.containsKey(id)) {
			return id;
		}
		Long s = r.token == null ? null : sessions.get(r.token);
		return s == null ? 0 : s;
	}

	private long byEmail(String email) {
		for (JSONObject u : users.values()) {
			if (email != null && !email.isEmpty() && email.trim().equalsIgnoreCase(u.optString("email"))) {
				return u.optLong("user_id");
			}
		}
		return 0;
	}

	private long newUser(String displayname, String email, String password) throws Exception {
		long id = nextUserId++;
		JSONObject u = new JSONObject().put("user_id", id).put("displayname", displayname).put("user_profile_pic_id", 0).put("points", 0);
		if (email != null) {
			u.put("email", email).put("username", email);
			passwords.put(id, password);
		}
		u.put("fav_playlist_id", newPlaylist(id, 1, "My Favorite")).put("recently_playlist_id", newPlaylist(id, 2, "Recently Played"));
		users.put(id, u);
		favAlbums.put(id, new HashSet<Long>());
		favPlaylists.put(id, new HashSet<Long>());
		return id;
	}

	private long newPlaylist(long uid, int type, String name) throws Exception {
		long id = nextPlaylistId++;
		cat.get("playlist").put(id, new JSONObject().put("playlist_id", id).put("user_id", uid).put("playlist_type", type)
				.put("playlist_displayname", name).put("is_public", false).put("playlist_cover_pic_id", 6000 + id));
		playlistSongs.put(id, new ArrayList<Long>());
		return id;
	}

	private JSONObject login(Req r, long uid) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, uid);
		r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; Max-Age=31536000");
		return ok(new JSONObject().put("user_id", uid).put("user_data", users.get(uid)));
	}

	private List<Long> fav(long uid) {
		return playlistSongs.get(users.get(uid).optLong("fav_playlist_id"));
	}

	private List<Long> recent(long uid) {
		return playlistSongs.get(users.get(uid).optLong("recently_playlist_id"));
	}

	// the user's own playlists of the given type
	private JSONObject own(long uid, long playlistId, boolean favAllowed) {
		JSONObject p = get("playlist", playlistId);
		if (p == null || p.optLong("user_id") != uid || p.optInt("playlist_type") > (favAllowed ? 1 : 0)) {
			return null;
		}
		return p;
	}

	private List<JSONObject> commons(long uid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : where("playlist", "user_id", uid)) {
			if (p.optInt("playlist_type") == 0) {
				l.add(p);
			}
		}
		return l;
	}

	private Out route(Req r) throws Exception {
		if (r.path.startsWith("/static/")) {
			return new Out(200, "image/png", PNG);
		}
		if (r.path.equals("/front/shareDownload")) {
			return share(r);
		}
		if (!r.path.startsWith("/api/")) {
			return new Out(404, "text/plain", "not found".getBytes(UTF8));
		}
		String name = r.path.substring(5);
		if (name.startsWith("download")) {
			return download(name, r.l("document_id"));
		}
		return new Out(200, "application/json; charset=utf-8", api(name, r).toString().getBytes(UTF8));
	}

	private JSONObject api(String name, Req r) throws Exception {
		long uid = uid(r);
		JSONObject d = r.body.optJSONObject("data");
		if (d == null) {
			d = new JSONObject();
		}
		switch (name) {
			case "getHomeJson":
				return ok(home);
			case "getRadioPageJson":
				return ok(radio);
			case "userLogin": {
				long id = byEmail(d.optString("email"));
				if (id == 0 || !d.optString("password").equals(passwords.get(id))) {
					return fail("login_fail", 10002, "Wrong email or password");
				}
				return login(r, id);
			}
			case "userGuestLogin": {
				String displayname = r.s("displayname");
				return login(r, newUser(displayname == null || displayname.trim().isEmpty() ? "Guest" : displayname.trim(), null, null));
			}
			case "userSignUpLogin": {
				String email = d.optString("email").trim();
				if (email.isEmpty() || d.optString("password").isEmpty()) {
					return fail("missing_field", 10003, "Email and password are required");
				}
				if (byEmail(email) > 0) {
					return fail("email_occupied", 10001, "Email already registered");
				}
				String displayname = d.optString("displayname").trim();
				long id = newUser(displayname.isEmpty() ? email.split("@")[0] : displayname, email, d.optString("password"));
				for (String k : new String[]{"gender", "age_range", "religion"}) {
					if (d.has(k)) {
						users.get(id).put(k, d.optString(k));
					}
				}
				return login(r, id);
			}
			case "userLogout": {
				long id = d.optLong("user_id");
				Iterator<Map.Entry<String, Long>> it = sessions.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Long> e = it.next();
					if (e.getKey().equals(r.token) || e.getValue() == id) {
						it.remove();
					}
				}
				r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
				return ok(new JSONObject().put("user_id", id));
			}
			case "sendResetEmail":
				if (byEmail(r.s("reset_email")) == 0) {
					return fail("email_not_found", 10004, "No account with this email");
				}
				return ok(new JSONObject().put("reset_email", r.s("reset_email")));
			case "sendVCode":
				return ok(new JSONObject());
			case "getAlbumData":
				return one("album", r.l("album_id"), uid);
			case "listAlbumSongs":
				return ok(new JSONObject().put("album_songs", mappings(where("song", "album_id", r.l("album_id")), r, uid)));
			case "getArtistData":
				return one("artist", r.l("artist_id"), uid);
			case "listArtistSongs":
				return ok(new JSONObject().put("artist_songs", mappings(where("song", "artist_id", r.l("artist_id")), r, uid)));
			case "listArtistAlbums": {
				JSONArray a = new JSONArray();
				for (JSONObject al : slice(where("album", "artist_id", r.l("artist_id")), r)) {
					a.put(new JSONObject().put("album_id", al.optLong("album_id")).put("artist_id", al.optLong("artist_id"))
							.put("album_data", out("album", al, uid)));
				}
				return ok(new JSONObject().put("artist_albums", a));
			}
			case "listArtistVideos": {
				JSONArray a = mappings(videos(where("song", "artist_id", r.l("artist_id"))), r, uid);
				return ok(new JSONObject().put("artist_songs", a).put("artist_videos", a));
			}
			case "getGenreData":
				return one("genre", r.l("genre_id"), uid);
			case "listGenreSongs":
				return ok(new JSONObject().put("genre_songs", mappings(where("song", "genre_id", r.l("genre_id")), r, uid)));
			case "getPlaylistData":
				return one("playlist", r.l("playlist_id"), uid);
			case "listPublicPlaylistSongs":
			case "listUserPlaylistSongs":
				return ok(new JSONObject().put("playlist_songs", mappings(songsOf(playlistSongs.get(r.l("playlist_id"))), r, uid)));
			case "getSongData":
				return one("song", r.l("song_id"), uid);
			case "listSongData": {
				List<Long> ids = new ArrayList<Long>();
				for (String s : String.valueOf(r.s("song_ids")).split(",")) {
					if (s.trim().matches("\\d+")) {
						ids.add(Long.parseLong(s.trim()));
					}
				}
				return ok(outs("song", songsOf(ids), uid));
			}
			case "listVideos":
				return ok(new JSONObject().put("videos", outs("song", slice(videos(where("song", null, 0)), r), uid)));
			case "searchByType":
				return search(r, uid);
			case "userListEvents":
				return ok(new JSONObject().put("events", outs("event", slice(events(r), r), uid)));
			case "getEventData":
				return one("event", r.l("event_id"), uid);
			case "getSongAudioLength": {
				JSONObject s = get("song", r.l("document_id") - 4000);
				if (s == null) {
					return fail("not_found", 40400, "No such document");
				}
				return ok(new JSONObject().put("document_id", r.l("document_id")).put("length", s.optInt("length")));
			}
			case "songDownloaded":
			case "onlineSongPlayed": {
				Map<Long, Integer> counts = name.equals("songDownloaded") ? downloads : plays;
				long id = r.l("song_id");
				if (get("song", id) == null) {
					return fail("not_found", 40400, "No such song " + id);
				}
				counts.put(id, counts.containsKey(id) ? counts.get(id) + 1 : 1);
				return ok(new JSONObject().put("song_id", id).put("count", counts.get(id)));
			}
			case "uploadUserProfile":
				if (users.containsKey(r.l("user_id"))) {
					uid = r.l("user_id");
				}
				break;
			default:
				if (!USER_APIS.contains(name)) {
					return fail("unknown_api", 40404, "No such api: " + name);
				}
				break;
		}
		if (uid == 0) {
			return fail("not_login", NOT_LOGIN, "Please login");
		}
		JSONObject u = users.get(uid);
		Long songId = Long.valueOf(r.l("song_id"));
		long playlistId = r.l("playlist_id");
		switch (name) {
			case "uploadUserProfile": {
				byte[] file = r.files.get("file");
				if (file == null || file.length == 0) {
					return fail("no_file", 40001, "No file uploaded");
				}
				long id = nextDocumentId++;
				uploads.put(id, file);
				return ok(new JSONObject().put("document_id", (int) id));
			}
			case "editUserProfile":
				for (String k : new String[]{"displayname", "gender", "age_range", "age", "mobile", "user_profile_pic_id"}) {
					if (r.body.has(k)) {
						u.put(k, r.body.get(k));
					}
				}
				return ok(u);
			case "userCreateEmailLoginPassport": {
				String email = d.optString("email").trim();
				if (email.isEmpty() || d.optString("password").isEmpty()) {
					return fail("missing_field", 10003, "Email and password are required");
				}
				long other = byEmail(email);
				if (other > 0 && other != uid) {
					return fail("email_occupied", 10001, "Email already registered");
				}
				u.put("email", email).put("username", email);
				passwords.put(uid, d.optString("password"));
				return ok(u);
			}
			case "userFavAlbum":
			case "userFavPublicPlaylist": {
				boolean album = name.equals("userFavAlbum");
				long id = album ? r.l("album_id") : playlistId;
				if (get(album ? "album" : "playlist", id) == null) {
					return fail("not_found", 40400, "Not found");
				}
				Set<Long> set = (album ? favAlbums : favPlaylists).get(uid);
				boolean faved = set.add(id);
				if (!faved) {
					set.remove(id);
				}
				return ok(new JSONObject().put(album ? "album_id" : "playlist_id", faved ? id : 0));
			}
			case "userCheckFavAlbum":
				return ok(new JSONObject().put("is_faved", favAlbums.get(uid).contains(r.l("album_id"))));
			case "userCheckFavPublicPlaylist":
				return ok(new JSONObject().put("is_faved", favPlaylists.get(uid).contains(playlistId)));
			case "listUserSpecialPlaylists":
				return ok(outs("playlist", Arrays.asList(get("playlist", u.optLong("fav_playlist_id")),
						get("playlist", u.optLong("recently_playlist_id"))), uid));
			case "listUserCommonPlaylists":
				return ok(new JSONObject().put("playlists", outs("playlist", slice(commons(uid), r), uid)));
			case "countUserFavoriteSongs":
				return ok(new JSONObject().put("count", fav(uid).size()));
			case "countUserRecentlyPlayedSongs":
				return ok(new JSONObject().put("count", recent(uid).size()));
			case "countUserPlaylistsWithSongCount": {
				int songs = 0;
				for (JSONObject p : commons(uid)) {
					songs += playlistSongs.get(p.optLong("playlist_id")).size();
				}
				return ok(new JSONObject().put("playlist_count", commons(uid).size()).put("playlist_song_count", songs));
			}
			case "checkAndListUserAllPlaylistsBySongId":
			case "listUserPlaylistBySongId": {
				List<JSONObject> all = new ArrayList<JSONObject>();
				all.add(get("playlist", u.optLong("fav_playlist_id")));
				all.addAll(commons(uid));
				JSONArray a = new JSONArray();
				for (JSONObject p : all) {
					boolean in = playlistSongs.get(p.optLong("playlist_id")).contains(songId);
					if (name.startsWith("check")) {
						a.put(out("playlist", p, uid).put("song_is_in_playlist", in));
					} else if (in) {
						a.put(out("playlist", p, uid));
					}
				}
				return name.startsWith("check") ? ok(new JSONObject().put("playlists", a)) : ok(a);
			}
			case "userAddPlaylist": {
				String displayname = String.valueOf(r.s("playlist_displayname")).trim();
				if (r.s("playlist_displayname") == null || displayname.isEmpty()) {
					return fail("missing_field", 10003, "Playlist name is required");
				}
				return ok(out("playlist", get("playlist", newPlaylist(uid, 0, displayname)), uid));
			}
			case "userEditPlaylist":
			case "userDeletePlaylist": {
				JSONObject p = own(uid, playlistId, false);
				if (p == null) {
					return fail("not_found", 40400, "No such playlist of yours");
				}
				if (name.equals("userDeletePlaylist")) {
					cat.get("playlist").remove(playlistId);
					playlistSongs.remove(playlistId);
					return ok(new JSONObject().put("playlist_id", playlistId));
				}
				if (r.s("playlist_displayname") == null || r.s("playlist_displayname").trim().isEmpty()) {
					return fail("missing_field", 10003, "Playlist name is required");
				}
				p.put("playlist_displayname", r.s("playlist_displayname").trim());
				return ok(out("playlist", p, uid));
			}
			case "listUserFavoriteSongs":
				return ok(new JSONObject().put("playlist_songs", mappings(songsOf(fav(uid)), r, uid)));
			case "listUserRecentlyPlayedSongs":
				return ok(new JSONObject().put("playlist_songs", mappings(songsOf(recent(uid)), r, uid)));
			case "listUserRecentlyPlayedSongsByAlbum": {
				List<JSONObject> l = new ArrayList<JSONObject>();
				Set<Long> seen = new HashSet<Long>();
				for (JSONObject s : songsOf(recent(uid))) {
					if (seen.add(s.optLong("album_id"))) {
						l.add(s);
					}
				}
				return ok(outs("song", slice(l, r), uid));
			}
			case "clearUserFavoritePlaylistSongs":
				fav(uid).clear();
				return ok(new JSONObject());
			case "clearUserRecentlyPlayedSongs":
				recent(uid).clear();
				return ok(new JSONObject());
			case "userAddSongToPlaylist":
			case "userRemoveSongFromPlaylist": {
				if (own(uid, playlistId, true) == null || get("song", songId) == null) {
					return fail("not_found", 40400, "No such song or playlist of yours");
				}
				List<Long> l = playlistSongs.get(playlistId);
				l.remove(songId);
				if (name.equals("userAddSongToPlaylist")) {
					l.add(songId);
				}
				return ok(new JSONObject().put("playlist_id", playlistId).put("song_id", songId));
			}
			case "userRemoveSongFromFavorite":
				fav(uid).remove(songId);
				return ok(new JSONObject().put("song_id", songId));
			case "userRemoveSongFromRecentlyPlayed":
				recent(uid).remove(songId);
				return ok(new JSONObject().put("song_id", songId));
			case "userAddSongToRecentlyPlayed":
				if (get("song", songId) == null) {
					return fail("not_found", 40400, "No such song " + songId);
				}
				recent(uid).remove(songId);
				recent(uid).add(0, songId);
				return ok(new JSONObject().put("song_id", songId));
			default:
				return fail("unknown_api", 40404, "No such api: " + name);
		}
	}

	private JSONObject search(Req r, long uid) throws Exception {
		String type = String.valueOf(r.s("type"));
		String keyword = r.s("keyword") == null ? "" : r.s("keyword").trim().toLowerCase();
		List<String> types = Arrays.asList("song", "artist", "album", "playlist", "genre", "video");
		int t = types.indexOf(type) + 1;
		if (t == 0) {
			return fail("bad_type", 40000, "Unknown search type " + type);
		}
		String kind = t == 6 ? "song" : type;
		List<JSONObject> hits = new ArrayList<JSONObject>();
		List<JSONObject> all = kind.equals("playlist") ? where("playlist", "user_id", 0) : where(kind, null, 0);
		for (JSONObject o : t == 6 ? videos(all) : all) {
			if (o.optString(nameKey(kind)).toLowerCase().contains(keyword)) {
				hits.add(o);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject o : slice(hits, r)) {
			long id = o.optLong(kind + "_id");
			a.put(new JSONObject().put("search_tag_id", t * 100000L + id).put("search_tag_name", o.optString(nameKey(kind)))
					.put("type", t).put("reference_id", id).put(kind + "_data", out(kind, o, uid)));
		}
		return ok(new JSONObject().put("search_results", a));
	}

	// filters: [{"field"|"key"|"column": f, "op"|"operator": o, "value": v}]; orders: "field_0|1" joined with '@'
	private List<JSONObject> events(Req r) throws Exception {
		JSONArray filters;
		try {
			filters = new JSONArray(r.s("filters"));
		} catch (Exception e) {
			filters = new JSONArray();
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : where("event", null, 0)) {
			boolean pass = true;
			for (int i = 0; i < filters.length(); i++) {
				JSONObject f = filters.optJSONObject(i);
				if (f == null) {
					continue;
				}
				String field = f.optString("field", f.optString("key", f.optString("column")));
				String op = f.optString("op", f.optString("operator", "="));
				long x = e.optLong(field);
				long v = f.optLong("value");
				pass &= op.equals(">=") ? x >= v : op.equals(">") ? x > v : op.equals("<=") ? x <= v : op.equals("<") ? x < v
						: op.equals("!=") ? x != v : !op.startsWith("=") || x == v;
			}
			if (pass) {
				l.add(e);
			}
		}
		final String[] orders = r.s("orders") == null ? new String[0] : r.s("orders").split("@");
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				for (String o : orders) {
					int cut = o.lastIndexOf('_');
					if (cut > 0) {
						String field = o.substring(0, cut);
						int c = Long.compare(a.optLong(field), b.optLong(field));
						if (c != 0) {
							return o.endsWith("_1") ? -c : c;
						}
					}
				}
				return 0;
			}
		});
		return l;
	}

	private Out download(String name, long id) {
		if (id > 0) {
			byte[] uploaded = uploads.get(id);
			JSONObject s;
			switch (name) {
				case "downloadUserProfile":
					if (uploaded != null) {
						return new Out(200, uploaded[0] == (byte) 0x89 ? "image/png" : "image/jpeg", uploaded);
					}
				case "downloadArtistProfile":
				case "downloadAlbumCover":
				case "downloadPlaylistCover":
				case "downloadGenreCover":
				case "downloadEventCover":
					return new Out(200, "image/png", PNG);
				case "downloadSongAudio":
					s = get("song", id - 4000);
					if (s != null) {
						return new Out(200, "audio/wav", wav(s.optInt("length")));
					}
					break;
				case "downloadSongLyrics":
					s = get("song", id - 5000);
					if (s != null && s.has("lyrics_json")) {
						JSONObject artist = get("artist", s.optLong("artist_id"));
						return new Out(200, "application/pdf", pdf(s.optString("title"), artist == null ? "" : artist.optString("artist_name"), "",
								s.optString("lyrics_json")));
					}
					break;
				case "downloadEventRecordText":
					s = get("event", id - 9000);
					if (s != null) {
						return new Out(200, "application/pdf", pdf(s.optString("event_name"), s.optString("event_location"), "",
								s.optString("event_description")));
					}
					break;
				case "downloadEventRecordAudio":
					s = get("event", id - 9500);
					if (s != null) {
						return new Out(200, "audio/wav", wav(20));
					}
					break;
				default:
					break;
			}
		}
		return new Out(404, "text/plain", "no such document".getBytes(UTF8));
	}

	private Out share(Req r) {
		JSONObject s = get("song", r.l("song_id"));
		JSONObject artist = s == null ? null : get("artist", s.optLong("artist_id"));
		JSONObject album = s == null ? null : get("album", s.optLong("album_id"));
		String title = s == null ? "Come" : s.optString("title") + (artist == null ? "" : " - " + artist.optString("artist_name"));
		title = title.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		String lang = String.valueOf(r.s("lang"));
		String listen = lang.equals("sc") ? "\u5728 Come \u6536\u542c" : lang.equals("tc") ? "\u5728 Come \u6536\u807d" : "Listen on Come";
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<meta property=\"og:title\" content=\"" + title + "\"><meta property=\"og:type\" content=\"music.song\">"
				+ (album == null ? "" : "<meta property=\"og:image\" content=\"/api/downloadAlbumCover?document_id=" + album.optLong("album_cover_pic_id") + "\">")
				+ "</head><body><h1>" + title + "</h1><p>" + listen + "</p>"
				+ (s == null ? "" : "<p><a href=\"/song/" + s.optLong("song_id") + "\">Open in the app</a></p>")
				+ "<p><a href=\"https://play.google.com/store/apps/details?id=com.zalnovel.come\">Download Come</a></p></body></html>\n";
		return new Out(200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}

	// silent 8 kHz 8-bit mono WAV; its header gives the duration
	private static byte[] wav(int seconds) {
		int n = 8000 * seconds;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(UTF8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF8)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(UTF8)).putInt(n);
		byte[] a = b.array();
		Arrays.fill(a, 44, a.length, (byte) 0x80);
		return a;
	}

	// one-page PDF with the lines in Helvetica
	private static byte[] pdf(String... lines) {
		StringBuilder c = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
		for (String line : lines) {
			for (String l : line.split("\n", -1)) {
				c.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
			}
		}
		c.append(" ET");
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream"};
		StringBuilder p = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", p.length()));
			p.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = p.length();
		p.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return p.toString().getBytes(Charset.forName("ISO-8859-1"));
	}

	public void handle(HttpExchange ex) throws IOException {
		Out out;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				out = route(r);
			}
		} catch (Exception e) {
			System.err.println(TAG + ": " + ex.getRequestURI() + " failed: " + e);
			out = new Out(200, "application/json; charset=utf-8",
					("{\"status\":\"fail\",\"error\":\"server_error\",\"error_code\":50000,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF8));
		}
		byte[] b = out.body;
		int code = out.code;
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", out.type);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (out.type.startsWith("audio/")) {
			h.set("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split(",")[0].trim().split("-", -1);
				int s = se[0].isEmpty() ? Math.max(0, b.length - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
				int e = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(se[1]));
				if (s > e) {
					h.set("Content-Range", "bytes */" + b.length);
					code = 416;
					b = new byte[0];
				} else {
					h.set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
					code = 206;
					b = Arrays.copyOfRange(b, s, e + 1);
				}
			}
		}
		boolean head = ex.getRequestMethod().equals("HEAD");
		if (head) {
			h.set("Content-Length", String.valueOf(b.length));
		}
		ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		if (!head) {
			os.write(b);
		}
		os.close();
	}

	private static class Out {
		final int code;
		final String type;
		final byte[] body;

		Out(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	// one request: query, form, JSON or multipart body, and the login cookie
	private static class Req {
		final HttpExchange ex;
		final String path;
		final Map<String, String> q = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		JSONObject body = new JSONObject();
		String token;

		Req(HttpExchange ex) throws Exception {
			this.ex = ex;
			path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			form(ex.getRequestURI().getRawQuery());
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				bo.write(buf, 0, n);
			}
			byte[] b = bo.toByteArray();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.toLowerCase().startsWith("multipart/") && m.find()) {
				multipart(b, m.group(1));
				if (q.containsKey("json")) {
					body = new JSONObject(q.get("json"));
				}
			} else if (type.toLowerCase().contains("x-www-form-urlencoded")) {
				form(new String(b, UTF8));
			} else if (new String(b, UTF8).trim().startsWith("{")) {
				body = new JSONObject(new String(b, UTF8));
			}
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null) {
				for (String c : cookies) {
					for (String part : c.split(";")) {
						if (part.trim().startsWith(COOKIE + "=")) {
							token = part.trim().substring(COOKIE.length() + 1);
						}
					}
				}
			}
		}

		private void form(String s) throws Exception {
			if (s != null) {
				for (String kv : s.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
					}
				}
			}
		}

		private void multipart(byte[] b, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(UTF8);
			Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
			int p = indexOf(b, delimiter, 0);
			while (p >= 0) {
				int start = p + delimiter.length + 2;
				int next = indexOf(b, delimiter, start);
				int headEnd = indexOf(b, "\r\n\r\n".getBytes(UTF8), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(b, start, headEnd - start, UTF8);
				byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
				Matcher m = name.matcher(head);
				if (m.find()) {
					if (head.contains("filename=")) {
						files.put(m.group(1), content);
					} else {
						q.put(m.group(1), new String(content, UTF8));
					}
				}
				p = next;
			}
		}

		private static int indexOf(byte[] b, byte[] what, int from) {
			outer:
			for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (b[i + j] != what[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		String s(String k) {
			return body.has(k) ? body.optString(k) : q.get(k);
		}

		long l(String k) {
			try {
				return (long) Double.parseDouble(s(k).trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
