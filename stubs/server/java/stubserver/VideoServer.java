/*
 * A stand-in for the app's video server, which can't be had. It answers the JSON scripts that
 * NetManager calls under /mobile-api/ and serves the images, video files and update APK that the
 * replies point at. Every answer is computed from a catalogue file (tab-separated, see load())
 * and the PNG files in the "media" folder next to it. Video and APK bytes are generated from the
 * file name, so nothing large is stored. It listens on 127.0.0.1 only.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String MOVIE = "电影";
	private static final String TV = "电视剧";
	private static final String APK_PATH = "media/update.apk";
	private static final int HOT_KEYWORDS = 8;
	private static final Pattern VIDEO_FILE = Pattern.compile("/media/video/([A-Za-z0-9]+)(?:_([1-9]\\d{0,3}))?\\.mp4");
	private static final Pattern IMAGE_FILE = Pattern.compile("/media/([\\w-]+\\.png)");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Map<String, String> settings = new HashMap<>();
	private final List<Video> videos = new ArrayList<>();
	private final Path mediaDir;
	private final String host;
	private final List<String> log = new CopyOnWriteArrayList<>();

	/** One catalogue row. score and votes change with eval_video, under the server's lock. */
	private static final class Video {
		String id, name, type, date, desp, playLength;
		Set<String> tags;
		List<String> actors;
		long plays;
		int level, episodes;
		double score;
		int votes = 1;

		String fileID(int n) {
			return "f" + id + "_" + n;
		}
	}

	private VideoServer(int port, Path catalogue) throws IOException {
		load(catalogue);
		mediaDir = catalogue.toAbsolutePath().getParent().resolve("media");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	public static VideoServer start(int port, Path catalogue) throws IOException {
		VideoServer s = new VideoServer(port, catalogue);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What NetManager.URL_HEAD_HTTP is set to. */
	public String baseUrl() {
		return host + "mobile-api/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Every request received, in order, as path + "?" + raw query. For a POST with a body, the raw
	 * body is appended to the query with "&". The list is live and read-only.
	 */
	public List<String> requests() {
		return Collections.unmodifiableList(log);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: VideoServer <port> <catalogue.tsv>");
			System.exit(2);
		}
		VideoServer s = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println(s.baseUrl());
	}

	// ---------------------------------------------------------------- catalogue

	/**
	 * Reads the catalogue: UTF-8, tab-separated. Lines starting with "#" are settings
	 * ("#name<TAB>value", e.g. #latestVersion, #userID, #expireDate). The first other line is the
	 * header naming the columns videoID, videoName, videoType (电影 or 电视剧), tags (comma list,
	 * "-" for none; "slide" marks a slide, others are matched by videoTag), date (yyyy-MM-dd),
	 * score, plays, level (1-5), episodes (count), playLength (seconds), actors (comma list) and
	 * description. Each further line is one video.
	 */
	private void load(Path file) throws IOException {
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		String[] header = null;
		Set<String> ids = new LinkedHashSet<>();
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (line.isBlank())
				continue;
			String[] f = line.split("\t", -1);
			if (line.startsWith("#")) {
				settings.put(f[0].substring(1).trim(), f.length > 1 ? f[1].trim() : "");
				continue;
			}
			if (header == null) {
				header = f;
				continue;
			}
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < header.length; i++)
				row.put(header[i].trim(), i < f.length ? f[i].trim() : "");
			try {
				Video v = video(row);
				if (!ids.add(v.id))
					throw new IllegalArgumentException("duplicate videoID " + v.id);
				videos.add(v);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + (n + 1) + ": " + e.getMessage(), e);
			}
		}
	}

	private static Video video(Map<String, String> row) {
		Video v = new Video();
		v.id = column(row, "videoID");
		if (!v.id.matches("[A-Za-z0-9]+"))
			throw new IllegalArgumentException("bad videoID " + v.id);
		v.name = column(row, "videoName");
		v.type = column(row, "videoType");
		if (!v.type.equals(MOVIE) && !v.type.equals(TV))
			throw new IllegalArgumentException("videoType must be 电影 or 电视剧: " + v.type);
		v.tags = new LinkedHashSet<>(list(column(row, "tags")));
		v.date = LocalDate.parse(column(row, "date")).toString();
		v.score = Double.parseDouble(column(row, "score"));
		v.plays = Long.parseLong(column(row, "plays"));
		v.level = Integer.parseInt(column(row, "level"));
		if (v.level < 1 || v.level > 5)
			throw new IllegalArgumentException("level must be 1-5: " + v.level);
		v.episodes = Integer.parseInt(column(row, "episodes"));
		if (v.episodes < 1)
			throw new IllegalArgumentException("episodes must be at least 1");
		v.playLength = String.valueOf(Integer.parseInt(column(row, "playLength")));
		v.actors = list(column(row, "actors"));
		v.desp = column(row, "description");
		return v;
	}

	private static String column(Map<String, String> row, String name) {
		String s = row.get(name);
		if (s == null || s.isEmpty())
			throw new IllegalArgumentException("missing " + name);
		return s;
	}

	private static List<String> list(String s) {
		List<String> out = new ArrayList<>();
		if (!s.equals("-"))
			for (String part : s.split(","))
				if (!part.isBlank())
					out.add(part.trim());
		return out;
	}

	private Video byId(String id) {
		for (Video v : videos)
			if (v.id.equals(id))
				return v;
		return null;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (query == null)
				query = "";
			if (ex.getRequestMethod().equals("POST") && !body.isEmpty())
				query = query.isEmpty() ? body : query + "&" + body;
			log.add(path + "?" + query);

			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("POST")) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			if (path.startsWith("/mobile-api/")) {
				Map<String, String> params;
				try {
					params = parse(query);
				} catch (IllegalArgumentException e) {
					ex.sendResponseHeaders(400, -1);
					return;
				}
				Map<String, Object> reply = answer(path.substring("/mobile-api/".length()), params);
				if (reply == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				byte[] bytes = toJson(reply).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", JSON_TYPE);
				ex.sendResponseHeaders(200, bytes.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes);
				}
				return;
			}
			serveMedia(ex, path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private void serveMedia(HttpExchange ex, String path) throws IOException {
		Matcher m = VIDEO_FILE.matcher(path);
		if (m.matches()) {
			Video v = byId(m.group(1));
			int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
			if (v != null && n <= v.episodes) {
				sendBytes(ex, "video/mp4", generated(path, 200 * 1024, 100 * 1024));
				return;
			}
		} else if (path.equals("/" + APK_PATH)) {
			sendBytes(ex, "application/vnd.android.package-archive", generated(path, 96 * 1024, 8 * 1024));
			return;
		} else {
			m = IMAGE_FILE.matcher(path);
			if (m.matches()) {
				Path file = mediaDir.resolve(m.group(1));
				if (Files.isRegularFile(file)) {
					sendBytes(ex, "image/png", Files.readAllBytes(file));
					return;
				}
			}
		}
		ex.sendResponseHeaders(404, -1);
	}

	/** Deterministic bytes for a file name: min to min+spread-1 bytes of seeded noise. */
	private static byte[] generated(String name, int min, int spread) {
		Random r = new Random(name.hashCode());
		byte[] b = new byte[min + r.nextInt(spread)];
		r.nextBytes(b);
		return b;
	}

	/** Sends the whole body (200) or the single range asked for (206, or 416 if unsatisfiable). */
	private static void sendBytes(HttpExchange ex, String type, byte[] body) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		int total = body.length;
		int[] range = range(ex.getRequestHeaders().getFirst("Range"), total);
		if (range == null || range.length > 0)
			h.set("Content-Type", type);
		if (range == null) {
			ex.sendResponseHeaders(200, total);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} else if (range.length == 0) {
			h.set("Content-Range", "bytes */" + total);
			ex.sendResponseHeaders(416, -1);
		} else {
			int len = range[1] - range[0] + 1;
			h.set("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + total);
			ex.sendResponseHeaders(206, len);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body, range[0], len);
			}
		}
	}

	/**
	 * The first range of a "bytes=" header as {first, last}, with last clamped to the end. Returns
	 * null when there is no usable header (send everything) and an empty array when the range
	 * lies past the end.
	 */
	private static int[] range(String header, int total) {
		if (header == null || !header.trim().startsWith("bytes="))
			return null;
		String spec = header.trim().substring("bytes=".length()).split(",")[0].trim();
		int dash = spec.indexOf('-');
		if (dash < 0)
			return null;
		try {
			String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
			if (a.isEmpty()) {
				long n = Long.parseLong(b);
				return n <= 0 ? new int[0] : new int[] { (int) Math.max(0, total - n), total - 1 };
			}
			long first = Long.parseLong(a);
			long last = b.isEmpty() ? total - 1 : Math.min(Long.parseLong(b), total - 1);
			if (first >= total)
				return new int[0];
			if (last < first)
				return null;
			return new int[] { (int) first, (int) last };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- scripts

	/** The reply for one script, or null for an unknown script. Synchronized for eval_video. */
	private synchronized Map<String, Object> answer(String script, Map<String, String> p) {
		switch (script) {
		case "login.php":
			return login();
		case "get_slides.php":
			return slides(p.get("slideType"));
		case "get_video_list.php":
			return videoList(p);
		case "get_hot_keywords.php":
			return hotKeywords();
		case "search.php":
			return search(p.get("keywords"));
		case "eval_video.php":
			return eval(p.get("fileID"), p.get("videoScore"));
		case "get_relevant_videos.php":
			return relevant(p.get("videoID"));
		case "get_video_details.php":
			return details(p.get("videoID"));
		default:
			return null;
		}
	}

	private static Map<String, Object> reply(String result, String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("result", result);
		if (key != null)
			m.put(key, value);
		return m;
	}

	private Map<String, Object> login() {
		Map<String, Object> login = new LinkedHashMap<>();
		login.put("userID", settings.getOrDefault("userID", "10001"));
		login.put("latestVersion", settings.getOrDefault("latestVersion", "1.0"));
		login.put("latestURL", host + APK_PATH);
		login.put("iconURL", host + "media/logo.png");
		login.put("expireDate", settings.getOrDefault("expireDate", ""));
		login.put("other", settings.getOrDefault("other", ""));
		return reply("1", "login", login);
	}

	/** slideType home gives every slide; tv and movie only slides of that type. */
	private Map<String, Object> slides(String slideType) {
		List<Object> out = new ArrayList<>();
		String type = "home".equals(slideType) ? "" : "all".equals(slideType) ? null : type(slideType);
		if (type == null)
			return reply("0", "slides", out);
		for (Video v : videos) {
			if (!v.tags.contains("slide") || !type.isEmpty() && !v.type.equals(type))
				continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("videoID", v.id);
			m.put("videoName", v.name);
			m.put("videoIconURL", host + "media/slide_" + v.id + ".png");
			m.put("videoBaseURL", baseURL(v));
			m.put("episodes", episodes(v));
			out.add(m);
		}
		return reply("1", "slides", out);
	}

	/** The request's videoType as a catalogue type: "" for all, null if unknown. */
	private static String type(String videoType) {
		if (videoType == null)
			return null;
		switch (videoType) {
		case "all":
			return "";
		case "movie":
			return MOVIE;
		case "tv":
			return TV;
		default:
			return null;
		}
	}

	private static Comparator<Video> sort(String videoSort) {
		if (videoSort == null)
			return null;
		switch (videoSort) {
		case "all":
			return (a, b) -> 0;
		case "最新":
			return Comparator.comparing((Video v) -> v.date).reversed();
		case "好评":
			return Comparator.comparingDouble((Video v) -> v.score).reversed();
		case "热播":
			return Comparator.comparingLong((Video v) -> v.plays).reversed();
		default:
			return null;
		}
	}

	private static int positive(String s) {
		try {
			return s == null ? 0 : Math.max(0, Integer.parseInt(s.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Map<String, Object> videoList(Map<String, String> p) {
		String type = type(p.get("videoType"));
		Comparator<Video> sort = sort(p.get("videoSort"));
		String tag = p.get("videoTag");
		int page = positive(p.get("pageNumber"));
		int per = positive(p.get("itemsPerPage"));
		if (type == null || sort == null || tag == null || page == 0 || per == 0)
			return reply("0", "videoList", List.of());
		List<Video> found = new ArrayList<>();
		for (Video v : videos)
			if ((type.isEmpty() || v.type.equals(type)) && (tag.equals("all") || v.tags.contains(tag)))
				found.add(v);
		found.sort(sort);
		long from = (long) (page - 1) * per;
		List<Object> out = new ArrayList<>();
		for (long i = from; i < found.size() && i < from + per; i++)
			out.add(videoJson(found.get((int) i)));
		return reply("1", "videoList", out);
	}

	/** Names and first actors of the most played videos, a handful, without repeats. */
	private Map<String, Object> hotKeywords() {
		List<Video> byPlays = new ArrayList<>(videos);
		byPlays.sort(sort("热播"));
		Set<String> words = new LinkedHashSet<>();
		String updated = "";
		for (Video v : byPlays) {
			if (words.size() < HOT_KEYWORDS)
				words.add(v.name);
			if (words.size() < HOT_KEYWORDS && !v.actors.isEmpty())
				words.add(v.actors.get(0));
			if (v.date.compareTo(updated) > 0)
				updated = v.date;
		}
		Map<String, Object> hot = new LinkedHashMap<>();
		hot.put("count", String.valueOf(words.size()));
		hot.put("updateTime", updated);
		hot.put("keywords", new ArrayList<Object>(words));
		return reply("1", "hotKeywords", hot);
	}

	/** Videos whose name or an actor contains any of the whitespace-separated words. */
	private Map<String, Object> search(String keywords) {
		List<Object> out = new ArrayList<>();
		if (keywords == null || keywords.isBlank())
			return reply("0", "search", out);
		List<String> words = Arrays.asList(keywords.trim().toLowerCase(Locale.ROOT).split("\\s+"));
		for (Video v : videos) {
			List<String> fields = new ArrayList<>(v.actors);
			fields.add(v.name);
			boolean hit = false;
			for (String f : fields)
				for (String w : words)
					hit |= f.toLowerCase(Locale.ROOT).contains(w);
			if (hit)
				out.add(videoJson(v));
		}
		return reply("1", "search", out);
	}

	/**
	 * Folds a vote (0-10) into the video owning fileID. The catalogue score counts as the first
	 * vote, and the reply carries the new average.
	 */
	private Map<String, Object> eval(String fileID, String videoScore) {
		double vote;
		try {
			vote = Double.parseDouble(videoScore == null ? "" : videoScore.trim());
		} catch (NumberFormatException e) {
			return reply("0", null, null);
		}
		if (!(vote >= 0 && vote <= 10))
			return reply("0", null, null);
		for (Video v : videos)
			for (int n = 1; n <= v.episodes; n++)
				if (v.fileID(n).equals(fileID)) {
					v.score = (v.score * v.votes + vote) / (v.votes + 1);
					v.votes++;
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("videoID", v.id);
					m.put("videoScore", score(v));
					return reply("1", "evalVideo", m);
				}
		return reply("0", null, null);
	}

	/** The other videos of the same type, in catalogue order. */
	private Map<String, Object> relevant(String videoID) {
		Video self = byId(videoID);
		List<Object> out = new ArrayList<>();
		if (self == null)
			return reply("0", "relevantVideo", out);
		for (Video v : videos)
			if (v != self && v.type.equals(self.type))
				out.add(videoJson(v));
		return reply("1", "relevantVideo", out);
	}

	private Map<String, Object> details(String videoID) {
		Video v = byId(videoID);
		if (v == null)
			return reply("0", null, null);
		Map<String, Object> m = videoJson(v);
		m.put("videoStatus", "1");
		m.put("videoTagsIDs", String.join(",", v.tags));
		m.put("videoRegionID", "");
		return reply("1", "details", m);
	}

	private String baseURL(Video v) {
		return host + "media/video/" + v.id + ".mp4";
	}

	private static String score(Video v) {
		return String.format(Locale.ROOT, "%.1f", v.score);
	}

	private List<Object> episodes(Video v) {
		List<Object> out = new ArrayList<>();
		for (int n = 1; n <= v.episodes; n++) {
			Map<String, Object> e = new LinkedHashMap<>();
			e.put("episodeName", String.valueOf(n));
			e.put("fileID", v.fileID(n));
			e.put("playURL", host + "media/video/" + v.id + "_" + n + ".mp4");
			e.put("playLength", v.playLength);
			out.add(e);
		}
		return out;
	}

	/** The video object the list, search and relevant handlers read. */
	private Map<String, Object> videoJson(Video v) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("videoID", v.id);
		m.put("videoName", v.name);
		m.put("videoLevel", String.valueOf(v.level));
		m.put("videoScore", score(v));
		m.put("videoActors", new ArrayList<Object>(v.actors));
		m.put("videoDesp", v.desp);
		m.put("videoIconURL", host + "media/poster_" + v.id + ".png");
		m.put("videoBaseURL", baseURL(v));
		m.put("episodes", episodes(v));
		m.put("videoType", v.type);
		m.put("videoClipsNum", String.valueOf(v.episodes));
		m.put("videoClipsMgt", "");
		m.put("videoExhibitionDate", v.date);
		return m;
	}

	// ---------------------------------------------------------------- JSON

	/** Writes maps as objects, lists as arrays and anything else as a string. */
	private static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		json(sb, o);
		return sb.toString();
	}

	private static void json(StringBuilder sb, Object o) {
		if (o instanceof Map<?, ?> map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : map.entrySet()) {
				sb.append(sep);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (o instanceof List<?> list) {
			sb.append('[');
			String sep = "";
			for (Object item : list) {
				sb.append(sep);
				json(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else {
			quote(sb, String.valueOf(o));
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}
}
