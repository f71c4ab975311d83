package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the hotel back office (the app's HTTP servers: stb portal, weather, hotel
 * management, VOD and file hosts), which cannot be had here. It listens on 127.0.0.1, takes both
 * proxy-form (GET http://any.host/path?query) and plain requests, and answers by path and query,
 * whatever the host, computing each reply from the request and the plain files of its data folder
 * (stubs/hotel). The app reaches it through the JVM's proxy settings (useAsProxy).
 */
public class HotelServer {
	private static final String ITEM = "--";
	private final File data;
	private final HttpServer server;
	// the last cleaning (op=2) or checkout (op=1) request of each room
	private final Map<String, String> requests = new ConcurrentHashMap<String, String>();

	public HotelServer(File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy at this server, so every http:// request of the app comes here. */
	public HotelServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		byte[] body;
		String type = "text/plain; charset=utf-8";
		if (path.startsWith("/cn/main/stb")) {
			body = text(stb(q));
		} else if (path.startsWith("/main/weather")) {
			body = text(weather(q.get("city")));
		} else if (path.startsWith("/jgxt/lvyun/stb")) {
			body = text(management(q.get("roomno"), q.get("type"), q.get("op")));
			if ("3".equals(q.get("type"))) {
				type = "text/html; charset=utf-8";
			}
		} else if (path.startsWith("/vod/stb/film")) {
			body = text(vod(q));
		} else if (path.startsWith("/iptv/") && path.endsWith("/play.m3u8")) {
			String stream = path.substring(0, path.length() - "play.m3u8".length());
			body = text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n" + stream + "0.ts\n#EXT-X-ENDLIST\n");
			type = "application/vnd.apple.mpegurl";
		} else {
			File file = new File(new File(data, "files"), path);
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(file.toPath());
			type = "application/octet-stream";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String stb(Map<String, String> q) throws IOException {
		String cmd = q.get("cmd");
		if ("getver".equals(cmd)) {
			List<String> versions = new ArrayList<String>();
			for (String line : lines("versions.txt")) {
				versions.add(line.substring(line.indexOf('=') + 1));
			}
			return String.join(ITEM, versions);
		} else if ("getwifi".equals(cmd)) {
			return lines("wifi.txt").get(0);
		} else if ("getserviceip".equals(cmd)) {
			// every server the app asks for (hls, vod, ins, ot1..ot3) is this one
			String self = "127.0.0.1:" + port();
			return String.join(ITEM, self, self, self, self, self, self);
		} else if ("getprogram".equals(cmd)) {
			return String.join("#", lines("channels.txt"));
		} else if ("getosd".equals(cmd)) {
			return String.join("#", lines("notices.txt"));
		} else if ("getpic".equals(cmd)) {
			String hotel = q.get("hotel_id");
			String folder = String.format("%02d", Integer.parseInt(q.get("classify_id")));
			String[] names = new File(data, "files/dbase/" + hotel.substring(0, 4) + "/" + hotel.substring(4) + "/" + folder).list();
			if (names == null) {
				return "";
			}
			Arrays.sort(names);
			return String.join(ITEM, names);
		}
		return "";
	}

	private String weather(String city) throws IOException {
		List<String> days = new ArrayList<String>();
		for (String[] f : records("weather.txt")) {
			if (f[0].equals(city)) {
				days.add(f[1]);
			}
		}
		return String.join("#", days);
	}

	private String management(String room, String type, String op) throws IOException {
		if ("1".equals(type)) {
			for (String[] f : records("rooms.txt")) {
				if (f[0].equals(room)) {
					return f[1] + ITEM + f[2] + ITEM + f[3];
				}
			}
			return "";
		} else if ("2".equals(type)) {
			List<String> bill = new ArrayList<String>();
			for (String[] f : bill(room)) {
				bill.add(f[1] + ITEM + f[2] + ITEM + f[3] + ITEM + f[4]);
			}
			return String.join("##", bill);
		} else if ("3".equals(type)) {
			StringBuilder html = new StringBuilder("<html><body><h1>" + room + "</h1><table>");
			for (String[] f : bill(room)) {
				html.append("<tr><td>").append(f[4]).append("</td><td>").append(f[1]).append("</td><td>").append(f[3]).append("</td></tr>");
			}
			return html.append("</table></body></html>").toString();
		} else if ("11".equals(type)) {
			requests.put(room, op);
			return "0";
		} else if ("13".equals(type)) {
			return requests.containsKey(room) ? "0" : "1";
		}
		return "";
	}

	private List<String[]> bill(String room) throws IOException {
		List<String[]> bill = new ArrayList<String[]>();
		for (String[] f : records("bills.txt")) {
			if (f[0].equals(room)) {
				bill.add(f);
			}
		}
		return bill;
	}

	/** films.txt: tv--category code--name--year--director--actors--focus--poster--play urls (,). */
	private String vod(Map<String, String> q) throws IOException {
		String tv = q.get("tv");
		Map<String, String> categories = new LinkedHashMap<String, String>();
		for (String[] f : records("categories.txt")) {
			if (f[0].equals(tv)) {
				categories.put(f[1], f[2]);
			}
		}
		Map<String, List<String[]>> films = new HashMap<String, List<String[]>>();
		for (String code : categories.keySet()) {
			films.put(code, new ArrayList<String[]>());
		}
		for (String[] f : records("films.txt")) {
			if (f[0].equals(tv) && films.containsKey(f[1])) {
				films.get(f[1]).add(f);
			}
		}
		List<String> codes = new ArrayList<String>(categories.keySet());
		if ("type".equals(q.get("query"))) {
			List<String> reply = new ArrayList<String>();
			for (String code : codes) {
				reply.add(code + categories.get(code) + "#" + films.get(code).size());
			}
			return String.join(ITEM, reply);
		}
		int type = Integer.parseInt(q.get("type"));
		int num = Integer.parseInt(q.get("num"));
		if (type < 1 || type > codes.size() || num < 1 || num > films.get(codes.get(type - 1)).size()) {
			return "";
		}
		String[] f = films.get(codes.get(type - 1)).get(num - 1);
		String[] urls = f[8].split(",");
		return urls.length + ITEM + categories.get(f[1]) + ITEM + f[3] + ITEM + f[7] + ITEM + f[2] + ITEM + f[4]
				+ ITEM + f[5] + ITEM + f[6] + ITEM + String.join(ITEM, urls);
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The lines of a data file, without blank lines and # comments. */
	private List<String> lines(String name) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}

	private List<String[]> records(String name) throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		for (String line : lines(name)) {
			records.add(line.split(ITEM));
		}
		return records;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

}
