// The small working replacement of the app's PHP backend for this machine: JSON over HTTP from a store seeded by stubs/server/seed.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTP side: POST index.php/Service/Module/action (form or multipart) answers JSON from the Store,
 * GET index.php/Service/Main/gr_itemdetail answers the goods' HTML, other GETs serve the seed images
 * (stubs/server/files) and the uploads ("upload/...", kept in a temp dir).
 */
public class Backend {
	private static final File DIR = new File("stubs/server");
	private final Store store;
	private final File uploads;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final AtomicInteger fileNo = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("backend listening on http://localhost:" + b.getPort() + "/");
	}

	/** Starts a backend with fresh state from the seed; port 0 picks a free port. */
	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	private Backend(int port) throws IOException {
		try {
			store = new Store(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("bad seed.json", e);
		}
		uploads = Files.createTempDirectory("backend-upload").toFile();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The SMS outbox: the last code sent to the phone, or null. */
	public String lastValCode(String phone) {
		return store.lastValCode(phone);
	}

	/** The stored member (JSON text), for what no screen reads back. */
	public String member(int memberkey) {
		return store.member(memberkey);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] l = uploads.listFiles();
		for (int i = 0; l != null && i < l.length; i++) l[i].delete();
		uploads.delete();
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String u = x.getRequestURI().toString(), path = u.replaceAll("[?].*", "").replaceAll("^/+", "");
			Map<String, String> f = new HashMap<>();
			List<String> up = new ArrayList<>();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			form(u.contains("?") ? u.substring(u.indexOf('?') + 1) : null, "UTF-8", f);
			byte[] body = readAll(x.getRequestBody());
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, f, up);
			else form(new String(body, ISO_8859_1), ct != null && ct.toLowerCase().contains("charset=") ? ct.replaceAll("(?i).*charset=\"?([^\";]+).*", "$1") : "UTF-8", f);
			if (path.equals("index.php/Service/Main/gr_itemdetail"))
				send(x, 200, "text/html; charset=utf-8", store.detailHtml(Store.n(f.get("itemkey"))).getBytes(UTF_8));
			else if (path.startsWith("index.php/Service/"))
				send(x, 200, "application/json; charset=utf-8", store.call(path.substring(18), f, up).getBytes(UTF_8));
			else {
				File fl = path.startsWith("upload/") ? new File(uploads, path.substring(7)) : new File(DIR, "files/" + path);
				if (path.contains("..") || !fl.isFile()) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
				else send(x, 200, type(path), Files.readAllBytes(fl.toPath()));
			}
		} catch (RuntimeException e) {
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			x.close();
		}
	}

	private static String type(String p) {
		String e = p.substring(p.lastIndexOf('.') + 1).toLowerCase();
		return e.equals("png") ? "image/png" : e.equals("jpg") || e.equals("jpeg") ? "image/jpeg" : e.equals("gif") ? "image/gif"
				: e.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
		return o.toByteArray();
	}

	private static void form(String s, String cs, Map<String, String> f) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (!kv.isEmpty()) f.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), cs), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), cs));
		}
	}

	/** Text parts go to f; file parts are saved in the uploads dir and their relative paths added to up, in order. */
	private void multipart(byte[] b, String ct, Map<String, String> f, List<String> up) throws IOException {
		byte[] sep = ("--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		for (int p = find(b, sep, 0); p >= 0;) {
			int hs = p + sep.length + 2, he = find(b, "\r\n\r\n".getBytes(ISO_8859_1), hs), q = he < 0 ? -1 : find(b, sep, he + 4);
			if (q < 0) break;
			String head = new String(b, hs, he - hs, UTF_8);
			byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, q - 2));
			Matcher m = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
			String name = m.find() ? m.group(1) : "";
			if (!head.toLowerCase().contains("filename=")) f.put(name, new String(data, UTF_8));
			else if (data.length > 0) {
				String rel = "upload/u" + fileNo.incrementAndGet() + ".jpg";
				Files.write(new File(uploads, rel.substring(7)).toPath(), data);
				up.add(rel);
			}
			p = q;
		}
	}

	private static int find(byte[] b, byte[] s, int from) {
		outer:
		for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
			return i;
		}
		return -1;
	}
}
