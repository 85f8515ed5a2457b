// Stand-in for the platform servers: starts, on 127.0.0.1 only and on daemon threads, the login
// (TPDU/CRS), config, log, more-app and ad servers and the HTTP host, all answering from the data
// in stubs/data (or the folder the system property stubs.data names). Ports come from the app's
// res/raw/aj_config.xml and aj_dynamic_config.xml when they are found, else the agreed defaults.
// Run: java -Djava.library.path=target/native -cp target/classes stubs.server.StandInServers
// Tests and the app runner call Start() / Stop() in-process.
//
// CRS reply shapes (the protocol classes in com.welvaRen.network.protocol):
//   1104 TIgamePlusGetTipsRes     {stResult, int iTipsNum, TIGamePlusTipsInfo[] astTipsArray}
//                                 request TIgamePlusGetTipsReq {stUserReq, dwGameId, szGameVersion}:
//                                 tips not expired whose szGameVersions is empty or equals szGameVersion.
//   1106 TIgamePlusSendTipsRes    {stResult}; iRet 101 for an unknown tips id (38524 is known).
//   1204 TIGamePlusGetGameLinksRes {stResult, int iTotal, int iRetNum, long[] UinArray}:
//                                 the page iStart/iNum (0-based) of all the uin's friends by uin;
//                                 iGameId/iTag/TermArray don't filter.
//   1208 TIGamePlusGetBatchUserRes {stResult, int iUserNum, TIGamePlusUserInfo[] astUserInfoArray
//                                 {dwUin, szName, szLogourl}}: the known uins asked for, in order.
//   1402 TIgamePlusGetHonorEventRes {stResult, int iNum, long[] EventIdArray}: unlocked honor ids.
// Other choices the client side must match:
//   1212 szTypes is a comma-separated uin list; szIdentities is "uin:identity,uin:identity".
//   1404 counts for the uin and game of the connection's 1000 login.
//   1408 iCfgType 0 = game-info XML, 1 = honor XML. Game-info XML (as AJSaxHandler reads it):
//        <root><AJGAMEINFO><sAppName/><sPubTrade/><sRemark/><sLlogourl/></AJGAMEINFO></root>
//        Honor XML (as AJHonorXmlParser reads it): <root> then <honor id name desc icon point/> per honor.
//   HTTP: /icon/game/<id>.png, /icon/app/<id>.png, /avatar/<uin>.png, /ad/<id>.png,
//        /download/game<id>.apk and /download/app<id>.apk (Range), /gameinfo/<id>.xml,
//        /honor/<id>.xml, /center.html.
package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServers {

	static final ThreadFactory DAEMON = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}
	};

	private static StandInData s_data;
	private static StandInHttpServer s_http;
	private static List<StandInListener> s_listeners = new ArrayList<StandInListener>();

	public static void main(String[] args) throws Exception {
		Start();
		System.out.println("stand-in servers running on 127.0.0.1; Ctrl-C stops them");
		Thread.currentThread().join();
	}

	/** Starts every stand-in server once; later calls do nothing until Stop. */
	public static synchronized void Start() {
		if (s_data != null) {
			return;
		}
		try {
			System.loadLibrary("AppleJuice");
		} catch (UnsatisfiedLinkError e) {
			// already loaded by this class loader, or not on java.library.path (then packing fails)
			System.err.println("stand-in servers: " + e.getMessage());
		}
		try {
			s_data = new StandInData(new File(System.getProperty("stubs.data", "stubs/data")));
			String appConfig = Read("src/main/res/raw/aj_config.xml");
			String dynConfig = Read("src/main/res/raw/aj_dynamic_config.xml");
			int httpPort = 18080;
			Matcher m = Pattern.compile("<centerURL>\\s*https?://[^:/]+:(\\d+)").matcher(dynConfig);
			if (m.find()) {
				httpPort = Integer.parseInt(m.group(1));
			}
			s_http = new StandInHttpServer(s_data, httpPort);
			StandInCrsHandler handler = new StandInCrsHandler(s_data, s_http);
			s_listeners.add(new StandInLoginServer(s_data, handler, Port(dynConfig, "loginPort", 18000)));
			s_listeners.add(new StandInConfigServer(s_data, Port(appConfig, "configPort", 18001)));
			s_listeners.add(new StandInLogServer(s_data, Port(dynConfig, "logPort", 18002)));
			s_listeners.add(new StandInAppServer("more-app", s_data, s_http, Port(dynConfig, "moreAppPort", 18003)));
			s_listeners.add(new StandInAppServer("ad", s_data, s_http, Port(dynConfig, "adPort", 18004)));
		} catch (Exception e) {
			Stop();
			throw new IllegalStateException("stand-in servers did not start", e);
		}
	}

	/** Stops every stand-in server and drops what they were told; safe to call twice. */
	public static synchronized void Stop() {
		for (StandInListener l : s_listeners) {
			l.Stop();
		}
		s_listeners.clear();
		if (s_http != null) {
			s_http.Stop();
			s_http = null;
		}
		s_data = null;
	}

	private static String Read(String path) throws Exception {
		File file = new File(path);
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static int Port(String xml, String tag, int defaultPort) {
		Matcher m = Pattern.compile("<" + tag + ">\\s*(\\d+)\\s*</" + tag + ">").matcher(xml);
		return m.find() ? Integer.parseInt(m.group(1)) : defaultPort;
	}

	/** The data the servers answer from, with what the app reported so far (null when stopped). */
	public static synchronized StandInData Data() {
		return s_data;
	}

	/** Micro-blog posts (1602) received since Start. */
	public static synchronized List<StandInData.Post> Posts() {
		return s_data == null ? new ArrayList<StandInData.Post>() : new ArrayList<StandInData.Post>(s_data.posts);
	}

	/** Uin lists followed (1604) since Start. */
	public static synchronized List<long[]> Follows() {
		return s_data == null ? new ArrayList<long[]>() : new ArrayList<long[]>(s_data.follows);
	}

	/** Uin lists invited (1106 with users) since Start. */
	public static synchronized List<long[]> Invites() {
		return s_data == null ? new ArrayList<long[]>() : new ArrayList<long[]>(s_data.invites);
	}

	/** Raw TLogInfo records the log server received since Start. */
	public static synchronized List<byte[]> Logs() {
		return s_data == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(s_data.logs);
	}
}
