// Stand-in for the platform servers: the HTTP host for icons, avatars, ad images,
// game downloads (with Range), the game-info XML, the honor XML and the centre page. Images are
// small solid PNGs made here from the colours in stubs/data.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StandInHttpServer implements HttpHandler {

	// Size of every game/app download file and the pace it is sent at, so a download can be paused.
	static final int DOWNLOAD_SIZE = 256 * 1024;
	static final int DOWNLOAD_CHUNK = 16 * 1024;
	static final int DOWNLOAD_PAUSE_MS = 20;

	private final StandInData m_data;
	private final String m_base;
	private HttpServer m_server;

	public StandInHttpServer(StandInData data, int port) throws Exception {
		m_data = data;
		m_base = "http://127.0.0.1:" + port;
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this);
		m_server.setExecutor(Executors.newCachedThreadPool(StandInServers.DAEMON));
		m_server.start();
	}

	public void Stop() {
		m_server.stop(0);
	}

	public String Base() {
		return m_base;
	}

	// URLs the CRS replies carry
	public String GameIconURL(long gameId) { return m_base + "/icon/game/" + gameId + ".png"; }
	public String AppIconURL(long appId) { return m_base + "/icon/app/" + appId + ".png"; }
	public String AvatarURL(long uin) { return m_base + "/avatar/" + uin + ".png"; }
	public String AdImageURL(long orderId) { return m_base + "/ad/" + orderId + ".png"; }
	public String GameDownloadURL(long gameId) { return m_base + "/download/game" + gameId + ".apk"; }
	public String AppDownloadURL(long appId) { return m_base + "/download/app" + appId + ".apk"; }
	public String GameInfoXmlURL(long gameId) { return m_base + "/gameinfo/" + gameId + ".xml"; }
	public String HonorXmlURL(long gameId) { return m_base + "/honor/" + gameId + ".xml"; }

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = null;
			String type = "image/png";
			if (path.startsWith("/icon/game/")) {
				StandInData.Game g = m_data.games.get(Id(path, "/icon/game/"));
				body = g == null ? null : Png(g.color);
			} else if (path.startsWith("/icon/app/")) {
				long id = Id(path, "/icon/app/");
				for (StandInData.App a : m_data.apps) {
					if (a.id == id) body = Png(a.color);
				}
			} else if (path.startsWith("/avatar/")) {
				StandInData.User u = m_data.users.get(Id(path, "/avatar/"));
				body = u == null ? null : Png(u.color);
			} else if (path.startsWith("/ad/")) {
				long id = Id(path, "/ad/");
				for (StandInData.Ad a : m_data.ads) {
					if (a.id == id) body = Png(a.color);
				}
			} else if (path.startsWith("/download/")) {
				Download(ex, path);
				return;
			} else if (path.startsWith("/gameinfo/")) {
				body = GameInfoXml(Id(path, "/gameinfo/"));
				type = "text/xml; charset=utf-8";
			} else if (path.startsWith("/honor/")) {
				body = HonorXml(Id(path, "/honor/"));
				type = "text/xml; charset=utf-8";
			} else if (path.equals("/center.html")) {
				body = "<html><head><meta charset=\"utf-8\"><title>游戏中心</title></head><body><h1>游戏中心</h1><p>欢迎来到游戏中心。</p></body></html>".getBytes("UTF-8");
				type = "text/html; charset=utf-8";
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static long Id(String path, String prefix) {
		String s = path.substring(prefix.length());
		int dot = s.indexOf('.');
		if (dot >= 0) s = s.substring(0, dot);
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The download file: "game<id>.apk" or "app<id>.apk" of a known game or app, with Range support. */
	private void Download(HttpExchange ex, String path) throws Exception {
		String name = path.substring("/download/".length());
		boolean known = false;
		if (name.startsWith("game")) {
			known = m_data.games.containsKey(Id(name, "game"));
		} else if (name.startsWith("app")) {
			long id = Id(name, "app");
			for (StandInData.App a : m_data.apps) {
				if (a.id == id) known = true;
			}
		}
		if (!known) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		int start = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			// In this stub, only the first byte position of the Range header is used. The end
			// position, any further ranges and the suffix form are ignored, whereas an HTTP server
			// sends only the bytes asked for. For example, "bytes=1000-1999" is answered with 206
			// and bytes 1000 to 262143. "bytes=-500" leaves from empty, so start stays 0 and the
			// whole file is sent as 206 instead of the last 500 bytes.
			String from = range.substring(6, range.indexOf('-'));
			if (from.length() > 0) start = Integer.parseInt(from);
		}
		if (start >= DOWNLOAD_SIZE) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + DOWNLOAD_SIZE);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = DOWNLOAD_SIZE - start;
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (DOWNLOAD_SIZE - 1) + "/" + DOWNLOAD_SIZE);
			ex.sendResponseHeaders(206, length);
		} else {
			ex.sendResponseHeaders(200, length);
		}
		byte[] seed = name.getBytes("UTF-8");
		OutputStream out = ex.getResponseBody();
		try {
			int pos = start;
			while (pos < DOWNLOAD_SIZE) {
				int n = Math.min(DOWNLOAD_CHUNK, DOWNLOAD_SIZE - pos);
				byte[] chunk = new byte[n];
				for (int i = 0; i < n; i++) {
					chunk[i] = (byte) (seed[(pos + i) % seed.length] + (pos + i) / 7);
				}
				out.write(chunk);
				out.flush();
				pos += n;
				Thread.sleep(DOWNLOAD_PAUSE_MS);
			}
		} finally {
			out.close();
		}
	}

	/** The game-info XML: one AJGAMEINFO record with sAppName, sPubTrade, sRemark, sLlogourl (AJSaxHandler reads these). */
	public byte[] GameInfoXml(long gameId) throws Exception {
		StandInData.Game g = m_data.games.get(gameId);
		if (g == null) return null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n<AJGAMEINFO>\n");
		Element(sb, "sAppName", g.name);
		Element(sb, "sPubTrade", g.company);
		Element(sb, "sRemark", g.description);
		Element(sb, "sLlogourl", GameIconURL(g.id));
		sb.append("</AJGAMEINFO>\n</root>\n");
		return sb.toString().getBytes("UTF-8");
	}

	/** The honor XML: <honor id name desc icon point/> per honor of the game, in data order (AJHonorXmlParser reads these); none for a game without honors. */
	public byte[] HonorXml(long gameId) throws Exception {
		StandInData.Game g = m_data.games.get(gameId);
		if (g == null) return null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
		for (StandInData.Honor h : m_data.HonorsOf(gameId)) {
			sb.append("<honor id=\"").append(h.honorId).append("\" name=\"").append(Escape(h.name))
					.append("\" desc=\"").append(Escape(h.description)).append("\" icon=\"").append(GameIconURL(gameId))
					.append("\" point=\"").append(h.point).append("\"/>\n");
		}
		sb.append("</root>\n");
		return sb.toString().getBytes("UTF-8");
	}

	private static String Escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void Element(StringBuilder sb, String tag, String value) {
		sb.append('<').append(tag).append('>').append(Escape(value)).append("</").append(tag).append(">\n");
	}

	public static String Md5Hex(byte[] data) throws Exception {
		if (data == null) return "";
		byte[] d = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** A 16x16 solid PNG of the colour "RRGGBB". */
	public static byte[] Png(String color) throws Exception {
		int rgb = Integer.parseInt(color, 16);
		int size = 16;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, p = 0; y < size; y++) {
			raw[p++] = 0;
			for (int x = 0; x < size; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
		Chunk(out, "IHDR", ihdr);
		Chunk(out, "IDAT", z.toByteArray());
		Chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void Chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes("US-ASCII");
		Int(out, data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		Int(out, (int) crc.getValue());
	}

	private static void Int(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
