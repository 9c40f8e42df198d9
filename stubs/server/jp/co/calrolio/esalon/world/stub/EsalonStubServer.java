// Stand-in for the app's server, which can't be had here; not the real service.
// A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at a free port. It learns every
// path from the app's own getters (EsalonApplication.getName(), getConfigDir(), ...), so the hidden
// strings stay opaque, and serves what EsalonFileFetcher and A11_Opening ask for: the hair list, the
// hair files, the face analysis (a plain box computed from the chin point and the picture size), the
// chosen-hair report and the push registration. Its catalog is the data under stubs/server/data.
package jp.co.calrolio.esalon.world.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import jp.co.calrolio.esalon.world.app.EsalonApplication;

/**
 * Tests call {@link #start()} (or {@link #start(Path)}) before the app's first request and
 * {@link #stop()} afterwards. start sets the system property {@code esalon.server} to
 * {@link #url()}, which EsalonApplication puts in front of getName() and getUserAgent().
 * The data directory is the property {@code esalon.server.data}, else {@code stubs/server/data}
 * under the working directory.
 */
public final class EsalonStubServer {
	public static final String PROPERTY = "esalon.server";
	public static final String DATA_PROPERTY = "esalon.server.data";

	/** One catalog row of hairs.csv: id,label,gender,length,collection,new,date. */
	record Hair(String id, String label, int gender, int length, String collection, boolean isNew, String date) {}

	private static HttpServer server;
	private static ExecutorService executor;
	private static String baseUrl;
	private static String previousProperty;
	private static Path dataDir;
	private static final Map<String, Hair> hairs = new LinkedHashMap<>();
	private static final Map<String, Integer> chosenCounts = new ConcurrentHashMap<>();
	private static final List<String> registrations = new CopyOnWriteArrayList<>();

	private EsalonStubServer() {
	}

	public static synchronized String start() throws IOException {
		String dir = System.getProperty(DATA_PROPERTY);
		return start(Paths.get(dir != null ? dir : "stubs/server/data"));
	}

	/** Starts on a free port, reads the catalog and sets {@code esalon.server}; returns the base URL. */
	public static synchronized String start(Path data) throws IOException {
		if (server != null) stop();
		dataDir = data.toAbsolutePath();
		loadCatalog(dataDir.resolve("hairs.csv"));
		chosenCounts.clear();
		registrations.clear();
		if (EsalonApplication.getRootDir() == null) EsalonApplication.initStrings();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", EsalonStubServer::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		previousProperty = System.getProperty(PROPERTY);
		System.setProperty(PROPERTY, baseUrl);
		return baseUrl;
	}

	/** Stops the server and puts {@code esalon.server} back as it was before start. */
	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		executor.shutdownNow();
		server = null;
		baseUrl = null;
		if (previousProperty == null) System.clearProperty(PROPERTY);
		else System.setProperty(PROPERTY, previousProperty);
	}

	/** The base URL, e.g. "http://127.0.0.1:40123/", or null when stopped. */
	public static synchronized String url() {
		return baseUrl;
	}

	/** How often the id was reported as chosen (sendIdList) since start. */
	public static int chosenCount(String id) {
		return chosenCounts.getOrDefault(id, 0);
	}

	/** The registration ids the server accepted since start, in order. */
	public static List<String> registrations() {
		return new ArrayList<>(registrations);
	}

	/** Runs the server alone until killed, for trying it with curl. */
	public static void main(String[] args) throws Exception {
		System.out.println(args.length > 0 ? start(Paths.get(args[0])) : start());
		Thread.currentThread().join();
	}

	private static void loadCatalog(Path csv) throws IOException {
		Map<String, Hair> loaded = new LinkedHashMap<>();
		List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split(",");
			if (f.length < 7) continue;
			loaded.put(f[0], new Hair(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4],
					"1".equals(f[5]), f[6]));
		}
		synchronized (hairs) {
			hairs.clear();
			hairs.putAll(loaded);
		}
	}

	// ---------------------------------------------------------------- routing

	/** A path prefix the app builds from one getter, what it does, and remote extension -> local file. */
	private record Route(String prefix, String kind, Map<String, String> files) {}

	/**
	 * The routes come from the getters at each request, so they follow the locale the app sees
	 * (getName and getTitle depend on it). Longest prefix first, since several share rootDir.
	 */
	private static List<Route> routes() {
		if (EsalonApplication.getRootDir() == null) EsalonApplication.initStrings();
		String name = strip(EsalonApplication.getName());
		String root = name + EsalonApplication.getRootDir();
		List<Route> r = new ArrayList<>();
		r.add(new Route(strip(EsalonApplication.getUserAgent()), "register", null));
		r.add(new Route(name + EsalonApplication.getConfigDir(), "list", null));
		r.add(new Route(name + EsalonApplication.getDocDir(), "analyze", null));
		r.add(new Route(name + EsalonApplication.getUrlBase(), "ids", null));
		r.add(new Route(name + EsalonApplication.getDataPath(), "file", Map.of(".jpg", "thumb.jpg")));
		r.add(new Route(name + EsalonApplication.getImageDir(), "file",
				Map.of(".png", "overlay.png", ".txt", "bounds.txt")));
		r.add(new Route(name + EsalonApplication.getTitle(), "file", Map.of(".txt", "detail.html")));
		r.add(new Route(name + EsalonApplication.getTempDir(), "file", Map.of(".txt", "url.txt")));
		for (String view : new String[] {"front", "back", "right", "left"}) {
			r.add(new Route(root + "image_" + view + "/", "file", Map.of(".jpg", view + ".jpg")));
		}
		r.sort(Comparator.comparingInt((Route x) -> x.prefix().length()).reversed());
		return r;
	}

	/** The getters return the property value followed by the path; the path is what arrives. */
	private static String strip(String s) {
		String prefix = System.getProperty(PROPERTY, "");
		return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// The raw form keeps the request exactly as the app built it (path and query).
			String path = ex.getRequestURI().getRawPath().substring(1);
			String query = ex.getRequestURI().getRawQuery();
			String target = query == null ? path : path + "?" + query;
			for (Route route : routes()) {
				if (!target.startsWith(route.prefix())) continue;
				String rest = target.substring(route.prefix().length());
				switch (route.kind()) {
				case "register": if (rest.isEmpty()) { register(ex); return; } break;
				case "list":
					if (rest.isEmpty() || rest.startsWith("?")) {
						list(ex, parseQuery(rest.isEmpty() ? null : rest.substring(1)));
						return;
					}
					break;
				case "analyze": analyze(ex, decode(rest)); return;
				case "ids": reportIds(ex, decode(rest)); return;
				default: if (serveFile(ex, decode(rest), route.files())) return; break;
				}
			}
			send(ex, 404, null, null);
		} catch (RuntimeException e) {
			send(ex, 500, null, null);
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- answers

	/** downloadList: scope, gender[], hl[] and sort; execrtn, h_num, r_num and "id,label,new" lines. */
	private static void list(HttpExchange ex, Map<String, List<String>> q) throws IOException {
		String scope = first(q, "scope", "ALLDAT");
		if (!scope.equals("NEWDAT") && !scope.equals("ALLDAT") && !hasCollection(scope)) {
			ex.getResponseHeaders().add("execrtn", "1");
			send(ex, 200, null, null);
			return;
		}
		List<String> genders = q.getOrDefault("gender[]", List.of());
		List<String> lengths = q.getOrDefault("hl[]", List.of());
		List<Hair> hits = new ArrayList<>();
		for (Hair h : catalog()) {
			boolean inScope = scope.equals("ALLDAT")
					|| (scope.equals("NEWDAT") ? h.isNew() : scope.equals(h.collection()));
			if (inScope && matches(h.gender(), genders) && matches(h.length(), lengths)) hits.add(h);
		}
		Comparator<Hair> newest = Comparator.comparing(Hair::date).reversed();
		Comparator<Hair> order;
		switch (first(q, "sort", "1")) {
		case "2":
			order = Comparator.comparingInt((Hair h) -> chosenCount(h.id())).reversed().thenComparing(newest);
			break;
		case "3": order = Comparator.comparing(Hair::label); break;
		default: order = newest; break;
		}
		hits.sort(order.thenComparing(Hair::id));
		StringBuilder body = new StringBuilder();
		for (Hair h : hits) {
			body.append(h.id()).append(',').append(h.label()).append(',').append(h.isNew() ? "1" : "0").append('\n');
		}
		ex.getResponseHeaders().add("execrtn", "0");
		ex.getResponseHeaders().add("h_num", String.valueOf(hits.size()));
		ex.getResponseHeaders().add("r_num", String.valueOf(hits.size()));
		send(ex, 200, "text/plain; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** 99 in the data matches any request; otherwise the value must be among those asked for. */
	private static boolean matches(int value, List<String> asked) {
		return value == 99 || asked.contains(String.valueOf(value));
	}

	/** The hair files: the remote name is "<id><ext>"; 404 for an unknown id or a missing file. */
	private static boolean serveFile(HttpExchange ex, String rest, Map<String, String> files) throws IOException {
		int dot = rest.lastIndexOf('.');
		if (dot <= 0 || rest.indexOf('/') >= 0) return false;
		String id = rest.substring(0, dot);
		String local = files.get(rest.substring(dot));
		if (local == null || hair(id) == null) return false;
		Path file = dataDir.resolve(id).resolve(local);
		if (!Files.isRegularFile(file)) return false;
		String type = local.endsWith(".png") ? "image/png" : local.endsWith(".jpg") ? "image/jpeg"
				: local.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
		send(ex, 200, type, Files.readAllBytes(file));
		return true;
	}

	/**
	 * uploadPhoto: the chin point follows docDir as "<x>&chin_y=<y>", the picture is the multipart
	 * part "upfile". The face box is as wide as 0.8 of its height, 0.35 of the picture's height,
	 * and its bottom edge centred on the chin, kept inside the picture.
	 */
	private static void analyze(HttpExchange ex, String rest) throws IOException {
		int amp = rest.indexOf("&chin_y=");
		byte[] picture = multipartPart(ex, "upfile");
		int cx, cy;
		try {
			cx = Integer.parseInt(rest.substring(0, amp));
			cy = Integer.parseInt(rest.substring(amp + "&chin_y=".length()));
		} catch (RuntimeException e) {
			send(ex, 400, null, null);
			return;
		}
		int[] size = picture == null ? null : pictureSize(picture);
		if (size == null || cx < 0 || cy < 0 || cx >= size[0] || cy >= size[1]) {
			ex.getResponseHeaders().add("execrtn", "1");
			send(ex, 200, null, null);
			return;
		}
		int faceH = Math.max(2, Math.round(size[1] * 0.35f));
		int faceW = Math.max(2, Math.round(faceH * 0.8f));
		int left = Math.max(0, cx - faceW / 2), right = Math.min(size[0], cx + faceW / 2);
		int top = Math.max(0, cy - faceH), bottom = Math.max(cy, top + 1);
		ex.getResponseHeaders().add("execrtn", "0");
		ex.getResponseHeaders().add("P1X", String.valueOf(left));
		ex.getResponseHeaders().add("P1Y", String.valueOf(top));
		ex.getResponseHeaders().add("P2X", String.valueOf(right));
		ex.getResponseHeaders().add("P2Y", String.valueOf(bottom));
		send(ex, 200, "image/jpeg", picture);
	}

	/** Width and height from the picture's header (any format javax.imageio reads), or null. */
	private static int[] pictureSize(byte[] picture) {
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(picture))) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) return null;
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				return new int[] {reader.getWidth(0), reader.getHeight(0)};
			} finally {
				reader.dispose();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** sendIdList: the first id follows urlBase, the others come as "&id[]=<id>"; each is counted. */
	private static void reportIds(HttpExchange ex, String rest) throws IOException {
		for (String id : rest.split("&id\\[\\]=")) {
			if (!id.isEmpty()) chosenCounts.merge(id, 1, Integer::sum);
		}
		ex.getResponseHeaders().add("execrtn", "0");
		send(ex, 200, null, null);
	}

	/** A11's registration form POST: {"code":0} for a non-empty registration_id, else {"code":1}. */
	private static void register(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, null, null);
			return;
		}
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String id = first(parseQuery(form), "registration_id", "");
		if (!id.isEmpty()) registrations.add(id);
		String json = "{\"code\":" + (id.isEmpty() ? 1 : 0) + "}";
		send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- helpers

	private static List<Hair> catalog() {
		synchronized (hairs) {
			return new ArrayList<>(hairs.values());
		}
	}

	private static Hair hair(String id) {
		synchronized (hairs) {
			return hairs.get(id);
		}
	}

	private static boolean hasCollection(String scope) {
		for (Hair h : catalog()) if (h.collection().equals(scope)) return true;
		return false;
	}

	/** The body of the multipart part with this name (boundary from the Content-Type), or null. */
	private static byte[] multipartPart(HttpExchange ex, String name) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return null;
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int headersStart = at + delimiter.length;
			int headersEnd = indexOf(body, blank, headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (headersEnd < 0 || next < 0) return null;
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			if (headers.contains("name=\"" + name + "\"")) {
				int start = headersEnd + blank.length, end = next - 2; // the CRLF before the delimiter
				return end >= start ? java.util.Arrays.copyOfRange(body, start, end) : null;
			}
			at = next;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Form or query text to name -> values (names like "gender[]" keep their brackets). */
	private static Map<String, List<String>> parseQuery(String raw) {
		Map<String, List<String>> map = new HashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return map;
	}

	private static String first(Map<String, List<String>> q, String key, String fallback) {
		List<String> values = q.get(key);
		return values == null || values.isEmpty() ? fallback : values.get(0);
	}

	/** Percent-decoding of a path part ("+" stays "+"). */
	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Sends status, content type and body; a null or empty body is sent as no body at all. */
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		boolean empty = body == null || body.length == 0;
		ex.sendResponseHeaders(status, empty ? -1 : body.length);
		if (!empty) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
