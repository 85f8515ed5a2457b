// Stand-in for the platform servers: the data the stand-in servers answer from. It is read from the
// tab-separated files in stubs/data (lines starting with # are comments) and kept in memory; what the
// app reports (scores, honors, posts, follows, invites, pictures, logs) is added to it while it runs.
package stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class StandInData {

	public static class User {
		public long uin;
		public String name;
		public int level;
		public int honor;
		public int identity;
		public String color;
		public int microblog = 1;
		public int exp;
		public int levelExp;
	}

	public static class Game {
		public long id;
		public String name;
		public String company;
		public String version;
		public String packageName;
		public String color;
		public boolean ranked;
		public boolean honor;
		public String description;
	}

	public static class Played {
		public long uin;
		public long gameId;
		public long lastTime;
	}

	public static class RankType {
		public long gameId;
		public long rankId;
		public String name;
		public boolean isDefault;
	}

	public static class Honor {
		public long gameId;
		public long honorId;
		public String name;
		public int point;
		public String description;
	}

	public static class Tip {
		public long id;
		public String title;
		public String content;
		public int type;
		public int rewardLevel;
		public long expiration;
		public String url;
		public String gameVersions;
	}

	public static class App {
		public long id;
		public String name;
		public String description;
		public String color;
		public String schema;
		public long type;
	}

	public static class Ad {
		public long id;
		public long loc;
		public String text;
		public String color;
		public String link;
	}

	public static class Post {
		public long uin;
		public int contype;
		public int from;
		public String content;
		public String url;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<Long, List<Long>> friends = new HashMap<Long, List<Long>>();
	public final Map<Long, Game> games = new LinkedHashMap<Long, Game>();
	public final List<Played> played = new ArrayList<Played>();
	public final List<RankType> rankTypes = new ArrayList<RankType>();
	// "gameId/rankId" -> (uin -> value)
	public final Map<String, Map<Long, Integer>> scores = new HashMap<String, Map<Long, Integer>>();
	public final List<Honor> honors = new ArrayList<Honor>();
	// "uin/gameId" -> unlocked honor ids in order
	public final Map<String, List<Long>> unlocked = new HashMap<String, List<Long>>();
	public final List<Tip> tips = new ArrayList<Tip>();
	public final List<App> apps = new ArrayList<App>();
	public final List<Ad> ads = new ArrayList<Ad>();
	public long appVersion = 1;
	public final Map<String, String> config = new LinkedHashMap<String, String>();

	// What the app sent, kept for later queries and for tests.
	public final List<Post> posts = new Vector<Post>();
	public final List<long[]> follows = new Vector<long[]>();
	public final List<long[]> invites = new Vector<long[]>();
	public final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	public final List<byte[]> logs = new Vector<byte[]>();
	public final List<String> withdrawBills = new Vector<String>();
	// uin -> points of the honors unlocked since start
	private final Map<Long, Integer> honorBonus = new HashMap<Long, Integer>();

	public StandInData(File dir) throws Exception {
		for (String[] f : Read(dir, "users.txt")) {
			User u = new User();
			u.uin = Long.parseLong(f[0]);
			u.name = f[1];
			u.level = Integer.parseInt(f[2]);
			u.honor = Integer.parseInt(f[3]);
			u.identity = Integer.parseInt(f[4]);
			u.color = f[5];
			u.microblog = Integer.parseInt(f[6]);
			u.exp = Integer.parseInt(f[7]);
			u.levelExp = Integer.parseInt(f[8]);
			users.put(u.uin, u);
		}
		for (String[] f : Read(dir, "friends.txt")) {
			long a = Long.parseLong(f[0]);
			long b = Long.parseLong(f[1]);
			FriendsOf(a).add(b);
			FriendsOf(b).add(a);
		}
		for (String[] f : Read(dir, "games.txt")) {
			Game g = new Game();
			g.id = Long.parseLong(f[0]);
			g.name = f[1];
			g.company = f[2];
			g.version = f[3];
			g.packageName = f[4];
			g.color = f[5];
			g.ranked = "1".equals(f[6]);
			g.honor = "1".equals(f[7]);
			g.description = f[8];
			games.put(g.id, g);
		}
		for (String[] f : Read(dir, "usergames.txt")) {
			Played p = new Played();
			p.uin = Long.parseLong(f[0]);
			p.gameId = Long.parseLong(f[1]);
			p.lastTime = Long.parseLong(f[2]);
			played.add(p);
		}
		for (String[] f : Read(dir, "ranks.txt")) {
			RankType r = new RankType();
			r.gameId = Long.parseLong(f[0]);
			r.rankId = Long.parseLong(f[1]);
			r.name = f[2];
			r.isDefault = "1".equals(f[3]);
			rankTypes.add(r);
		}
		for (String[] f : Read(dir, "scores.txt")) {
			ScoresOf(Long.parseLong(f[0]), Long.parseLong(f[1])).put(Long.parseLong(f[2]), Integer.parseInt(f[3]));
		}
		for (String[] f : Read(dir, "honors.txt")) {
			Honor h = new Honor();
			h.gameId = Long.parseLong(f[0]);
			h.honorId = Long.parseLong(f[1]);
			h.name = f[2];
			h.point = Integer.parseInt(f[3]);
			h.description = f[4];
			honors.add(h);
		}
		for (String[] f : Read(dir, "userhonors.txt")) {
			UnlockedOf(Long.parseLong(f[0]), Long.parseLong(f[1])).add(Long.parseLong(f[2]));
		}
		for (String[] f : Read(dir, "tips.txt")) {
			Tip t = new Tip();
			t.id = Long.parseLong(f[0]);
			t.title = f[1];
			t.content = f[2];
			t.type = Integer.parseInt(f[3]);
			t.rewardLevel = Integer.parseInt(f[4]);
			t.expiration = Long.parseLong(f[5]);
			t.url = f.length > 6 ? f[6] : "";
			t.gameVersions = f.length > 7 ? f[7] : "";
			tips.add(t);
		}
		for (String[] f : Read(dir, "apps.txt")) {
			App a = new App();
			a.id = Long.parseLong(f[0]);
			a.name = f[1];
			a.description = f[2];
			a.color = f[3];
			a.schema = f[4];
			a.type = Long.parseLong(f[5]);
			apps.add(a);
		}
		for (String[] f : Read(dir, "ads.txt")) {
			Ad a = new Ad();
			a.id = Long.parseLong(f[0]);
			a.loc = Long.parseLong(f[1]);
			a.text = f[2];
			a.color = f[3];
			a.link = f[4];
			ads.add(a);
		}
		for (String[] f : Read(dir, "appversion.txt")) {
			appVersion = Long.parseLong(f[0]);
		}
		for (String[] f : Read(dir, "config.txt")) {
			config.put(f[0], f[1]);
		}
	}

	private static List<String[]> Read(File dir, String name) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		File file = new File(dir, name);
		if (!file.exists()) {
			return rows;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				rows.add(line.split("\t", -1));
			}
		} finally {
			reader.close();
		}
		return rows;
	}

	public synchronized List<Long> FriendsOf(long uin) {
		List<Long> list = friends.get(uin);
		if (list == null) {
			list = new ArrayList<Long>();
			friends.put(uin, list);
		}
		return list;
	}

	public synchronized Map<Long, Integer> ScoresOf(long gameId, long rankId) {
		String key = gameId + "/" + rankId;
		Map<Long, Integer> map = scores.get(key);
		if (map == null) {
			map = new HashMap<Long, Integer>();
			scores.put(key, map);
		}
		return map;
	}

	public synchronized List<Long> UnlockedOf(long uin, long gameId) {
		String key = uin + "/" + gameId;
		List<Long> list = unlocked.get(key);
		if (list == null) {
			list = new ArrayList<Long>();
			unlocked.put(key, list);
		}
		return list;
	}

	/** Games the user played, the latest first. */
	public synchronized List<Played> PlayedBy(long uin) {
		List<Played> list = new ArrayList<Played>();
		for (Played p : played) {
			if (p.uin == uin && games.containsKey(p.gameId)) {
				list.add(p);
			}
		}
		Collections.sort(list, new Comparator<Played>() {
			public int compare(Played a, Played b) {
				return Long.compare(b.lastTime, a.lastTime);
			}
		});
		return list;
	}

	public synchronized Played PlayedGame(long uin, long gameId) {
		for (Played p : played) {
			if (p.uin == uin && p.gameId == gameId) {
				return p;
			}
		}
		return null;
	}

	public synchronized List<RankType> RankTypesOf(long gameId) {
		List<RankType> list = new ArrayList<RankType>();
		for (RankType r : rankTypes) {
			if (r.gameId == gameId) {
				list.add(r);
			}
		}
		return list;
	}

	public synchronized List<Honor> HonorsOf(long gameId) {
		List<Honor> list = new ArrayList<Honor>();
		for (Honor h : honors) {
			if (h.gameId == gameId) {
				list.add(h);
			}
		}
		return list;
	}

	/** Uins with a score of this rank type, the highest value first (ties by uin). */
	public synchronized List<Map.Entry<Long, Integer>> Ordered(long gameId, long rankId, List<Long> only) {
		List<Map.Entry<Long, Integer>> list = new ArrayList<Map.Entry<Long, Integer>>();
		for (Map.Entry<Long, Integer> e : ScoresOf(gameId, rankId).entrySet()) {
			if (only == null || only.contains(e.getKey())) {
				list.add(e);
			}
		}
		Collections.sort(list, new Comparator<Map.Entry<Long, Integer>>() {
			public int compare(Map.Entry<Long, Integer> a, Map.Entry<Long, Integer> b) {
				int c = Integer.compare(b.getValue(), a.getValue());
				return c != 0 ? c : Long.compare(a.getKey(), b.getKey());
			}
		});
		return list;
	}

	/** 1-based place of uin among the ordered entries, 0 when it has no score. */
	public static int PlaceOf(List<Map.Entry<Long, Integer>> ordered, long uin) {
		for (int i = 0; i < ordered.size(); i++) {
			if (ordered.get(i).getKey() == uin) {
				return i + 1;
			}
		}
		return 0;
	}

	public synchronized int HonorBonus(long uin) {
		Integer v = honorBonus.get(uin);
		return v == null ? 0 : v;
	}

	public synchronized void AddHonorBonus(long uin, int points) {
		honorBonus.put(uin, HonorBonus(uin) + points);
	}
}
