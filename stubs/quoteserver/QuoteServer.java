// Stand-in for the online quote services (which cannot be reached here), answering from a data file on this machine.
package quoteserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP server that answers the app's quote, finance info, company id,
 * search, news and chart requests from a local data file. Each data line is
 * "key=value;key=value;..."; stock lines carry an "id", news lines start with "news=".
 * The chart image is chart.png in the same folder as the data file.
 */
public class QuoteServer {

	/** Quote codes written for every stock, in this order. */
	private static final String[] CODES = { "ltt", "l", "c", "cp", "op", "hi", "lo", "hi52", "lo52",
			"vo", "lt_dts", "eps", "pe", "shares" };
	private static final Charset BIG5 = Charset.forName("Big5");

	private final List<Map<String, String>> stocks = new ArrayList<>();
	private final List<Map<String, String>> news = new ArrayList<>();
	private final byte[] chart;
	private final ServerSocket server;

	private QuoteServer(Path dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			Map<String, String> rec = new LinkedHashMap<>();
			for (String part : line.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					rec.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
			if (rec.containsKey("news")) {
				news.add(rec);
			} else if (rec.containsKey("id")) {
				stocks.add(rec);
			}
		}
		Path png = dataFile.toAbsolutePath().getParent().resolve("chart.png");
		chart = Files.exists(png) ? Files.readAllBytes(png) : new byte[0];
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
	}

	/** Reads the data file, binds 127.0.0.1:port and serves on a daemon thread. */
	public static QuoteServer start(int port, Path dataFile) throws IOException {
		QuoteServer qs = new QuoteServer(dataFile, port);
		Thread t = new Thread(qs::acceptLoop, "quote-server");
		t.setDaemon(true);
		t.start();
		return qs;
	}

	/** Closes the server socket; later connections are refused. */
	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	/** Arguments: port dataFile. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("QuoteServer on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> handle(s), "quote-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// socket closed by stop(), or a failed accept
			}
		}
	}

	private void handle(Socket s) {
		try (s) {
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			String request = readLine(in);
			// skip headers up to the blank line
			String header = readLine(in);
			while (header != null && !header.isEmpty()) {
				header = readLine(in);
			}
			String[] parts = request == null ? new String[0] : request.split(" ");
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
			answer(s.getOutputStream(), path, params);
		} catch (IOException e) {
			// client went away; nothing to do
		}
	}

	private void answer(OutputStream out, String path, Map<String, String> p) throws IOException {
		switch (path) {
		case "/quote":
			send(out, 200, "application/json; charset=Big5", quoteList(p.get("s"), "y").getBytes(BIG5));
			break;
		case "/quote/cid":
			send(out, 200, "application/json; charset=Big5", quoteList(p.get("cid"), "id").getBytes(BIG5));
			break;
		case "/finance/info":
			send(out, 200, "text/plain; charset=UTF-8", financeInfo(p.get("q")).getBytes(StandardCharsets.UTF_8));
			break;
		case "/search":
			send(out, 200, "application/json; charset=UTF-8", search(p.get("q")).getBytes(StandardCharsets.UTF_8));
			break;
		case "/news":
			send(out, 200, "application/rss+xml; charset=UTF-8", rss(p.get("s")).getBytes(StandardCharsets.UTF_8));
			break;
		case "/chart":
			send(out, 200, "image/png", chart);
			break;
		default:
			send(out, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Quote list looked up by key "y" (symbols) or "id" (company ids), one entry a line. */
	private String quoteList(String asked, String key) {
		StringBuilder sb = new StringBuilder("[\"quotes\",[");
		int n = 0;
		for (String item : items(asked)) {
			Map<String, String> st = find(key, item);
			String t;
			if (key.equals("y")) {
				t = item;
			} else if (st != null) {
				t = st.get("t");
			} else {
				t = item.substring(item.indexOf(':') + 1);
			}
			sb.append(n++ > 0 ? ",\n" : "").append('[').append(json(item)).append(",1,\"\",{");
			sb.append("\"t\":").append(json(t)).append(",\"e\":").append(json(get(st, "e")));
			appendCodes(sb, st);
			sb.append("}]");
		}
		return sb.append("]]").toString();
	}

	/** Finance info looked up by "e:t". */
	private String financeInfo(String asked) {
		StringBuilder sb = new StringBuilder("// [");
		int n = 0;
		for (String item : items(asked)) {
			int colon = item.indexOf(':');
			String e = colon < 0 ? "" : item.substring(0, colon);
			String t = item.substring(colon + 1);
			Map<String, String> st = null;
			for (Map<String, String> cand : stocks) {
				if (item.equals(cand.get("e") + ":" + cand.get("t"))) {
					st = cand;
					break;
				}
			}
			sb.append(n++ > 0 ? "," : "").append("\n{\"id\":").append(json(st != null ? st.get("id") : item));
			sb.append(",\"t\":").append(json(t)).append(",\"e\":").append(json(e));
			appendCodes(sb, st);
			sb.append('}');
		}
		return sb.append("\n]\n").toString();
	}

	private String search(String text) {
		StringBuilder sb = new StringBuilder("[");
		String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
		int n = 0;
		for (Map<String, String> st : stocks) {
			if (needle.isEmpty() || get(st, "y").endsWith("=X")) {
				continue;
			}
			if (get(st, "t").toLowerCase(Locale.ROOT).contains(needle)
					|| get(st, "name").toLowerCase(Locale.ROOT).contains(needle)) {
				sb.append(n++ > 0 ? "," : "").append("{\"number\":").append(json(get(st, "t")));
				sb.append(",\"name\":").append(json(get(st, "name"))).append(",\"type\":").append(json(get(st, "e"))).append('}');
			}
		}
		return sb.append(']').toString();
	}

	private String rss(String symbol) {
		String sym = symbol == null ? "" : symbol;
		StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>");
		sb.append(xml(sym)).append("</title>");
		for (Map<String, String> item : news) {
			if (sym.equals(item.get("news"))) {
				sb.append("\n<item><title>").append(xml(get(item, "title"))).append("</title><link>")
						.append(xml(get(item, "link"))).append("</link><pubDate>").append(xml(get(item, "date")))
						.append("</pubDate></item>");
			}
		}
		return sb.append("\n</channel></rss>\n").toString();
	}

	/** Appends "name" and every quote code; empty strings when the stock is unknown. */
	private static void appendCodes(StringBuilder sb, Map<String, String> st) {
		sb.append(",\"name\":").append(json(get(st, "name")));
		for (String code : CODES) {
			sb.append(",\"").append(code).append("\":").append(json(get(st, code)));
		}
	}

	private Map<String, String> find(String key, String value) {
		for (Map<String, String> st : stocks) {
			if (value.equals(st.get(key))) {
				return st;
			}
		}
		return null;
	}

	private static String get(Map<String, String> rec, String key) {
		String v = rec == null ? null : rec.get(key);
		return v == null ? "" : v;
	}

	/** Comma separated list, empty items dropped. */
	private static List<String> items(String list) {
		List<String> out = new ArrayList<>();
		if (list != null) {
			for (String s : list.split(",")) {
				if (!s.isEmpty()) {
					out.add(s);
				}
			}
		}
		return out;
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<>();
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			map.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	/** Decodes %XX (and raw bytes) as UTF-8; everything else, including '+', is kept. */
	private static String decode(String s) {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				buf.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// the request line was read as ISO-8859-1, so each char is one raw byte
				buf.write(ch);
			}
		}
		return buf.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Reads one CRLF (or LF) terminated line as ISO-8859-1; null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				sb.append((char) b);
			}
		}
		return b == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
				+ "Content-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
