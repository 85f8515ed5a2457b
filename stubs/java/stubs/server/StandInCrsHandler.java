// Stand-in for the platform servers: answers the CRS sub-commands (iCmd 100) of one login
// connection. Each request is unpacked with the app's own protocol class and each reply is the
// packed reply struct its caller unpacks, computed from StandInData. iRet 0 is success; 101 is
// used for what the data doesn't hold (unknown user, game, rank type, or no game friends).
package stubs.server;

import com.welvaRen.network.protocol.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInCrsHandler {

	static final int RET_OK = 0;
	static final int RET_NOT_FOUND = 101;

	/** What the server knows about one login connection. */
	public static class Session {
		public long uin;
		public long gameId;
		final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
	}

	private final StandInData d;
	private final StandInHttpServer http;

	public StandInCrsHandler(StandInData data, StandInHttpServer httpServer) {
		d = data;
		http = httpServer;
	}

	private static TCrsSvcResponseHead Head(int iRet) {
		TCrsSvcResponseHead head = new TCrsSvcResponseHead();
		head.iRet = iRet;
		return head;
	}

	/** The packed reply body for a request, or null for a sub-command the stand-in doesn't know. */
	public byte[] Handle(Session s, int subCmd, byte[] body) throws Exception {
		synchronized (d) {
			switch (subCmd) {
			case 1000: return LoginArea(s, body);
			case 1100: return Profile(body);
			case 1104: return Tips(body);
			case 1106: return SendTips(s, body);
			case 1204: return FriendLinks(body);
			case 1208: return BatchUsers(body);
			case 1210: return GameFriends(body);
			case 1212: return Identities(body);
			case 1300: return AppInfo(body);
			case 1306: return GamesByTag(body);
			case 1308: return AllGames(body);
			case 1310: return RankConfig(body);
			case 1312: return GetRank(body);
			case 1314: return ReportScore(s, body);
			case 1316: return FriendsRank(body);
			case 1320: return TotalRank(body);
			case 1322: return TopTotalRank(body);
			case 1400: return HonorRankFriends(body);
			case 1402: return HonorEvents(body);
			case 1404: return ReportHonor(s, body);
			case 1408: return GameConfigFile(body);
			case 1504: return WithdrawConfirm(body);
			case 1600: return TwitterStatus(body);
			case 1602: return Post(s, body);
			case 1604: return Follow(s, body);
			case 1606: return UploadPicture(s, body);
			default: return null;
			}
		}
	}

	// 1000: area login; the connection's uin and game come from here.
	private byte[] LoginArea(Session s, byte[] body) {
		TCrsSvcReqLoginArea req = new TCrsSvcReqLoginArea();
		req.UnPack(body);
		TCrsSvcResLoginArea res = new TCrsSvcResLoginArea();
		boolean known = d.users.containsKey(req.dwUin) && d.games.containsKey(req.dwAppID);
		if (known) {
			s.uin = req.dwUin;
			s.gameId = req.dwAppID;
		}
		res.stResult = Head(known ? RET_OK : RET_NOT_FOUND);
		return res.Pack();
	}

	private TIGamePlusUserInfo UserInfo(StandInData.User u) {
		TIGamePlusUserInfo info = new TIGamePlusUserInfo();
		info.dwUin = u.uin;
		info.szName = u.name;
		info.szLogourl = http.AvatarURL(u.uin);
		return info;
	}

	// 1100: profile; honor is the data's value plus the points of honors reported since start.
	private byte[] Profile(byte[] body) {
		TIgamePlusGetProfileReq req = new TIgamePlusGetProfileReq();
		req.UnPack(body);
		TIgamePlusGetProfileRes res = new TIgamePlusGetProfileRes();
		StandInData.User u = d.users.get(req.stUserReq.dwUin);
		if (u == null) {
			res.stResult = Head(RET_NOT_FOUND);
			res.stUserInfo = new TIGamePlusUserInfo();
			res.stUserInfo.dwUin = req.stUserReq.dwUin;
			res.stUserInfo.szName = "";
			res.stUserInfo.szLogourl = "";
		} else {
			res.stResult = Head(RET_OK);
			res.stUserInfo = UserInfo(u);
			res.iLevel = u.level;
			res.iHonor = u.honor + d.HonorBonus(u.uin);
			res.iGradeWeight = u.exp;
			res.iWeightWholeScore = u.levelExp;
		}
		return res.Pack();
	}

	// 1104: tips not yet expired (0 = never) that fit the app version (an empty version list fits all).
	private byte[] Tips(byte[] body) {
		TIgamePlusGetTipsReq req = new TIgamePlusGetTipsReq();
		req.UnPack(body);
		long now = System.currentTimeMillis() / 1000L;
		List<TIGamePlusTipsInfo> list = new ArrayList<TIGamePlusTipsInfo>();
		for (StandInData.Tip t : d.tips) {
			if (t.expiration != 0 && t.expiration <= now) continue;
			if (t.gameVersions.length() > 0 && !t.gameVersions.equals(req.szGameVersion)) continue;
			TIGamePlusTipsInfo info = new TIGamePlusTipsInfo();
			info.dwTipsId = t.id;
			info.szTitle = t.title;
			info.szContent = t.content;
			info.iType = t.type;
			info.iRewardLevel = t.rewardLevel;
			info.dwExpiration = t.expiration;
			info.szTipsUrl = t.url;
			info.szGameVersions = t.gameVersions;
			list.add(info);
		}
		TIgamePlusGetTipsRes res = new TIgamePlusGetTipsRes();
		res.stResult = Head(RET_OK);
		res.iTipsNum = list.size();
		res.astTipsArray = list.toArray(new TIGamePlusTipsInfo[0]);
		return res.Pack();
	}

	// 1106: send a tip (an invite) to users; kept for tests. An unknown tip id fails.
	private byte[] SendTips(Session s, byte[] body) {
		TIgamePlusSendTipsReq req = new TIgamePlusSendTipsReq();
		req.UnPack(body);
		boolean known = false;
		for (StandInData.Tip t : d.tips) {
			if (t.id == req.dwTipsId) known = true;
		}
		if (known && req.iUserNum > 0 && req.UinArray != null) {
			long[] uins = new long[Math.min(req.iUserNum, req.UinArray.length)];
			System.arraycopy(req.UinArray, 0, uins, 0, uins.length);
			d.invites.add(uins);
		}
		TIgamePlusSendTipsRes res = new TIgamePlusSendTipsRes();
		res.stResult = Head(known ? RET_OK : RET_NOT_FOUND);
		return res.Pack();
	}

	private static <T> List<T> Page(List<T> all, int start, int num) {
		int from = Math.max(0, Math.min(start, all.size()));
		int to = Math.max(from, Math.min(all.size(), from + Math.max(0, num)));
		return all.subList(from, to);
	}

	private List<Long> SortedFriends(long uin) {
		List<Long> list = new ArrayList<Long>(d.FriendsOf(uin));
		Collections.sort(list);
		return list;
	}

	// 1204: one page of the user's friends (uins, by uin).
	private byte[] FriendLinks(byte[] body) {
		TIGamePlusGetGameLinksReq req = new TIGamePlusGetGameLinksReq();
		req.UnPack(body);
		List<Long> all = SortedFriends(req.stUserReq.dwUin);
		List<Long> page = Page(all, req.iStart, req.iNum);
		TIGamePlusGetGameLinksRes res = new TIGamePlusGetGameLinksRes();
		res.stResult = Head(d.users.containsKey(req.stUserReq.dwUin) ? RET_OK : RET_NOT_FOUND);
		res.iTotal = all.size();
		res.iRetNum = page.size();
		res.UinArray = new long[page.size()];
		for (int i = 0; i < page.size(); i++) res.UinArray[i] = page.get(i);
		return res.Pack();
	}

	// 1208: name and avatar of each known uin asked for (unknown ones are left out).
	private byte[] BatchUsers(byte[] body) {
		TIGamePlusGetBatchUserReq req = new TIGamePlusGetBatchUserReq();
		req.UnPack(body);
		List<TIGamePlusUserInfo> list = new ArrayList<TIGamePlusUserInfo>();
		int n = req.UinArray == null ? 0 : Math.min(req.iUserNum, req.UinArray.length);
		for (int i = 0; i < n; i++) {
			StandInData.User u = d.users.get(req.UinArray[i]);
			if (u != null) list.add(UserInfo(u));
		}
		TIGamePlusGetBatchUserRes res = new TIGamePlusGetBatchUserRes();
		res.stResult = Head(RET_OK);
		res.iUserNum = list.size();
		res.astUserInfoArray = list.toArray(new TIGamePlusUserInfo[0]);
		return res.Pack();
	}

	// 1210: the user's friends who played the game, the latest first; none gives iRet 101.
	private byte[] GameFriends(byte[] body) {
		TIGamePlusGetGameFriendReq req = new TIGamePlusGetGameFriendReq();
		req.UnPack(body);
		StandInData.Game g = d.games.get((long) req.iGameId);
		List<StandInData.Played> list = new ArrayList<StandInData.Played>();
		for (long f : d.FriendsOf(req.stUserReq.dwUin)) {
			StandInData.Played p = d.PlayedGame(f, req.iGameId);
			if (p != null) list.add(p);
		}
		Collections.sort(list, (a, b) -> Long.compare(b.lastTime, a.lastTime));
		TIGamePlusGetGameFriendRes res = new TIGamePlusGetGameFriendRes();
		res.stResult = Head(g != null && list.size() > 0 ? RET_OK : RET_NOT_FOUND);
		res.iRetNum = list.size();
		res.astUserLastArray = new TIGamePlusUserLast[list.size()];
		for (int i = 0; i < list.size(); i++) {
			TIGamePlusUserLast last = new TIGamePlusUserLast();
			last.dwUin = list.get(i).uin;
			last.dwLastTime = list.get(i).lastTime;
			last.szGameName = g != null ? g.name : "";
			res.astUserLastArray[i] = last;
		}
		return res.Pack();
	}

	// 1212: "uin:identity" for each known uin of the comma-separated list, joined with commas.
	private byte[] Identities(byte[] body) {
		TIGamePlusGetUserIdentityReq req = new TIGamePlusGetUserIdentityReq();
		req.UnPack(body);
		StringBuilder sb = new StringBuilder();
		for (String part : (req.szTypes == null ? "" : req.szTypes).split("[,;| ]")) {
			try {
				StandInData.User u = d.users.get(Long.parseLong(part.trim()));
				if (u != null) {
					if (sb.length() > 0) sb.append(',');
					sb.append(u.uin).append(':').append(u.identity);
				}
			} catch (NumberFormatException e) {
				// not a uin
			}
		}
		TIGamePlusGetUserIdentityRes res = new TIGamePlusGetUserIdentityRes();
		res.stResult = Head(sb.length() > 0 ? RET_OK : RET_NOT_FOUND);
		res.szIdentities = sb.toString();
		return res.Pack();
	}

	// 1300: store description of a game (download URL in szAppStore, package in szScreenDes).
	private byte[] AppInfo(byte[] body) {
		TIgamePlusGetAppInfoReq req = new TIgamePlusGetAppInfoReq();
		req.UnPack(body);
		StandInData.Game g = d.games.get(req.dwAppId);
		TIgamePlusGetAppInfoRes res = new TIgamePlusGetAppInfoRes();
		res.stResult = Head(g != null ? RET_OK : RET_NOT_FOUND);
		TIgamePlusAppInfo a = new TIgamePlusAppInfo();
		a.dwAppId = req.dwAppId;
		a.szAppName = g != null ? g.name : "";
		a.szChName = a.szAppName;
		a.szEngName = g != null ? "game" + g.id : "";
		a.szDevTrade = g != null ? g.company : "";
		a.szPubTrade = a.szDevTrade;
		a.iAppSize = g != null ? StandInHttpServer.DOWNLOAD_SIZE : 0;
		a.szAppScreen = "";
		a.szRunPlat = "Android";
		a.szLanguage = "zh_CN";
		a.szAppStore = g != null ? http.GameDownloadURL(g.id) : "";
		a.szScreenDes = g != null ? g.packageName : "";
		a.szBlogourl = g != null ? http.GameIconURL(g.id) : "";
		a.szLlogourl = a.szBlogourl;
		a.szOffWeb = http.Base() + "/center.html";
		a.szDownWeb = a.szAppStore;
		a.szAppVer = g != null ? g.version : "";
		a.szRemark = g != null ? g.description : "";
		res.stAppInfo = a;
		return res.Pack();
	}

	private TBaseGameInfo[] GameInfos(List<StandInData.Game> games, List<Long> lastTimes) {
		TBaseGameInfo[] infos = new TBaseGameInfo[games.size()];
		for (int i = 0; i < games.size(); i++) {
			StandInData.Game g = games.get(i);
			TBaseGameInfo info = new TBaseGameInfo();
			info.dwGameId = g.id;
			info.szGameName = g.name;
			info.dwLasttime = lastTimes == null ? 0 : lastTimes.get(i);
			info.szPubTrade = g.company;
			info.szLogoUrl = http.GameIconURL(g.id);
			info.iRankFlag = g.ranked ? 1 : 0;
			info.iHonorFlag = g.honor ? 1 : 0;
			infos[i] = info;
		}
		return infos;
	}

	// 1306: one page of the games the uin played, the latest first.
	private byte[] GamesByTag(byte[] body) {
		TIgamePlusGetTagReq req = new TIgamePlusGetTagReq();
		req.UnPack(body);
		List<StandInData.Played> all = d.PlayedBy(req.stUserReq.dwUin);
		List<StandInData.Played> page = Page(all, req.iStart, req.iNum);
		List<StandInData.Game> games = new ArrayList<StandInData.Game>();
		List<Long> times = new ArrayList<Long>();
		for (StandInData.Played p : page) {
			games.add(d.games.get(p.gameId));
			times.add(p.lastTime);
		}
		TIgamePlusGetTagRes res = new TIgamePlusGetTagRes();
		res.stResult = Head(d.users.containsKey(req.stUserReq.dwUin) ? RET_OK : RET_NOT_FOUND);
		res.iGameTotal = all.size();
		res.iRetGameNum = page.size();
		res.astGameInfoArray = GameInfos(games, times);
		return res.Pack();
	}

	// 1308: one page of all games, in data order.
	private byte[] AllGames(byte[] body) {
		TIgamePlusGetAllAppReq req = new TIgamePlusGetAllAppReq();
		req.UnPack(body);
		List<StandInData.Game> all = new ArrayList<StandInData.Game>(d.games.values());
		List<StandInData.Game> page = Page(all, req.iStart, req.iNum);
		TIgamePlusGetAllAppRes res = new TIgamePlusGetAllAppRes();
		res.stResult = Head(RET_OK);
		res.iGameTotal = all.size();
		res.iRetGameNum = page.size();
		res.astGameInfoArray = GameInfos(page, null);
		return res.Pack();
	}

	// 1310: the rank types of a game and the index of the default one.
	private byte[] RankConfig(byte[] body) {
		TIgamePlusGetRankCfgReq req = new TIgamePlusGetRankCfgReq();
		req.UnPack(body);
		List<StandInData.RankType> types = d.RankTypesOf(req.dwGameId);
		TIgamePlusGetRankCfgRes res = new TIgamePlusGetRankCfgRes();
		res.stResult = Head(d.games.containsKey(req.dwGameId) ? RET_OK : RET_NOT_FOUND);
		res.iRankNum = types.size();
		res.astRankArray = new TIgamePlusRankCfg[types.size()];
		for (int i = 0; i < types.size(); i++) {
			TIgamePlusRankCfg cfg = new TIgamePlusRankCfg();
			cfg.dwRankId = types.get(i).rankId;
			cfg.szRankName = types.get(i).name;
			res.astRankArray[i] = cfg;
			if (types.get(i).isDefault) res.iDefalut = i;
		}
		return res.Pack();
	}

	private StandInData.RankType RankType(long gameId, long rankId) {
		for (StandInData.RankType r : d.RankTypesOf(gameId)) {
			if (r.rankId == rankId) return r;
		}
		return null;
	}

	// 1312: the uin's value in every rank type of the game it has a score in.
	private byte[] GetRank(byte[] body) {
		TIgamePlusGetRankReq req = new TIgamePlusGetRankReq();
		req.UnPack(body);
		long uin = req.stUserReq.dwUin;
		List<TIgamePlusRankValue> list = new ArrayList<TIgamePlusRankValue>();
		for (StandInData.RankType r : d.RankTypesOf(req.dwGameId)) {
			Integer v = d.ScoresOf(req.dwGameId, r.rankId).get(uin);
			if (v != null) {
				TIgamePlusRankValue value = new TIgamePlusRankValue();
				value.dwRankId = r.rankId;
				value.iValue = v;
				list.add(value);
			}
		}
		TIgamePlusGetRankRes res = new TIgamePlusGetRankRes();
		res.stResult = Head(d.users.containsKey(uin) && d.games.containsKey(req.dwGameId) ? RET_OK : RET_NOT_FOUND);
		res.iRankNum = list.size();
		res.astRankValueArray = list.toArray(new TIgamePlusRankValue[0]);
		return res.Pack();
	}

	// 1314: store a reported score (the latest report is the value).
	private byte[] ReportScore(Session s, byte[] body) {
		TIgamePlusSetRankReq req = new TIgamePlusSetRankReq();
		req.UnPack(body);
		long uin = req.stUserReq.dwUin;
		boolean ok = d.users.containsKey(uin) && RankType(req.dwGameId, req.dwRankId) != null;
		if (ok) {
			d.ScoresOf(req.dwGameId, req.dwRankId).put(uin, req.iValue);
		}
		TIgamePlusSetRankRes res = new TIgamePlusSetRankRes();
		res.stResult = Head(ok ? RET_OK : RET_NOT_FOUND);
		return res.Pack();
	}

	private TIgamePlusRankInfo[] RankInfos(List<Map.Entry<Long, Integer>> entries, int firstOrder) {
		TIgamePlusRankInfo[] infos = new TIgamePlusRankInfo[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			TIgamePlusRankInfo info = new TIgamePlusRankInfo();
			info.dwUin = entries.get(i).getKey();
			info.iValue = entries.get(i).getValue();
			info.iOrder = firstOrder + i;
			infos[i] = info;
		}
		return infos;
	}

	// 1316: the user and its friends with a score, the highest first.
	private byte[] FriendsRank(byte[] body) {
		TIgamePlusGetFriendRankReq req = new TIgamePlusGetFriendRankReq();
		req.UnPack(body);
		long uin = req.stUserReq.dwUin;
		List<Long> circle = new ArrayList<Long>(d.FriendsOf(uin));
		circle.add(uin);
		List<Map.Entry<Long, Integer>> ordered = d.Ordered(req.dwGameId, req.dwRankId, circle);
		TIgamePlusGetFriendRankRes res = new TIgamePlusGetFriendRankRes();
		res.stResult = Head(RankType(req.dwGameId, req.dwRankId) != null ? RET_OK : RET_NOT_FOUND);
		res.iRetFrdCnt = ordered.size();
		res.astTRankInfo = RankInfos(ordered, 1);
		return res.Pack();
	}

	// 1320: how many have a score and the user's place (0 without a score).
	private byte[] TotalRank(byte[] body) {
		TIgamePlusGetTotalRankReq req = new TIgamePlusGetTotalRankReq();
		req.UnPack(body);
		List<Map.Entry<Long, Integer>> ordered = d.Ordered(req.dwGameId, req.dwRankId, null);
		TIgamePlusGetTotalRankRes res = new TIgamePlusGetTotalRankRes();
		res.stResult = Head(RankType(req.dwGameId, req.dwRankId) != null ? RET_OK : RET_NOT_FOUND);
		res.iTotal = ordered.size();
		res.iOrder = StandInData.PlaceOf(ordered, req.stUserReq.dwUin);
		return res.Pack();
	}

	// 1322: num entries of the overall rank from the 1-based place iStart.
	private byte[] TopTotalRank(byte[] body) {
		TIgamePlusGetTopTotalRankReq req = new TIgamePlusGetTopTotalRankReq();
		req.UnPack(body);
		List<Map.Entry<Long, Integer>> ordered = d.Ordered(req.dwGameId, req.dwRankId, null);
		int start = Math.max(1, req.iStart);
		List<Map.Entry<Long, Integer>> page = Page(ordered, start - 1, req.iNum);
		TIgamePlusGetTopTotalRankRes res = new TIgamePlusGetTopTotalRankRes();
		res.stResult = Head(RankType(req.dwGameId, req.dwRankId) != null ? RET_OK : RET_NOT_FOUND);
		res.iRetNum = page.size();
		res.astRankValueArray = RankInfos(page, start);
		return res.Pack();
	}

	// 1400: friends who played the game, and the user's place among itself and its friends in the
	// game's default rank type (as 1316 orders them).
	private byte[] HonorRankFriends(byte[] body) {
		TIgamePlusGetHRFReq req = new TIgamePlusGetHRFReq();
		req.UnPack(body);
		long uin = req.stUserReq.dwUin;
		List<Long> circle = new ArrayList<Long>(d.FriendsOf(uin));
		circle.add(uin);
		int friendCount = 0;
		for (long f : d.FriendsOf(uin)) {
			if (d.PlayedGame(f, req.dwGameId) != null) friendCount++;
		}
		int order = 0;
		for (StandInData.RankType r : d.RankTypesOf(req.dwGameId)) {
			if (r.isDefault) order = StandInData.PlaceOf(d.Ordered(req.dwGameId, r.rankId, circle), uin);
		}
		TIgamePlusGetHRFRes res = new TIgamePlusGetHRFRes();
		res.stResult = Head(d.users.containsKey(uin) && d.games.containsKey(req.dwGameId) ? RET_OK : RET_NOT_FOUND);
		res.iFriendCnt = friendCount;
		res.iOrder = order;
		return res.Pack();
	}

	// 1402: the honor ids the uin unlocked in the game.
	private byte[] HonorEvents(byte[] body) {
		TIgamePlusGetHonorEventReq req = new TIgamePlusGetHonorEventReq();
		req.UnPack(body);
		List<Long> ids = d.UnlockedOf(req.dwUin, req.dwGameId);
		TIgamePlusGetHonorEventRes res = new TIgamePlusGetHonorEventRes();
		res.stResult = Head(d.users.containsKey(req.dwUin) && d.games.containsKey(req.dwGameId) ? RET_OK : RET_NOT_FOUND);
		res.iNum = ids.size();
		res.EventIdArray = new long[ids.size()];
		for (int i = 0; i < ids.size(); i++) res.EventIdArray[i] = ids.get(i);
		return res.Pack();
	}

	// 1404: unlock honors of the logged-in game for the logged-in user; ids the game lacks fail.
	private byte[] ReportHonor(Session s, byte[] body) {
		TIgamePlusAddHonorEventReq req = new TIgamePlusAddHonorEventReq();
		req.UnPack(body);
		List<Long> suc = new ArrayList<Long>();
		List<Long> fail = new ArrayList<Long>();
		int n = req.EventIdArray == null ? 0 : Math.min(req.iNum, req.EventIdArray.length);
		for (int i = 0; i < n; i++) {
			long id = req.EventIdArray[i];
			StandInData.Honor honor = null;
			for (StandInData.Honor h : d.HonorsOf(s.gameId)) {
				if (h.honorId == id) honor = h;
			}
			if (honor == null || s.uin == 0) {
				fail.add(id);
				continue;
			}
			List<Long> unlocked = d.UnlockedOf(s.uin, s.gameId);
			if (!unlocked.contains(id)) {
				unlocked.add(id);
				d.AddHonorBonus(s.uin, honor.point);
			}
			suc.add(id);
		}
		TIgamePlusAddHonorEventRes res = new TIgamePlusAddHonorEventRes();
		res.stResult = Head(RET_OK);
		res.iSucNum = suc.size();
		res.SucEventIdArray = new long[suc.size()];
		for (int i = 0; i < suc.size(); i++) res.SucEventIdArray[i] = suc.get(i);
		res.iFailNum = fail.size();
		res.FailEventIdArray = new long[fail.size()];
		for (int i = 0; i < fail.size(); i++) res.FailEventIdArray[i] = fail.get(i);
		return res.Pack();
	}

	// 1408: URL and md5 of a game's config file: type 0 the game-info XML, 1 the honor XML.
	private byte[] GameConfigFile(byte[] body) throws Exception {
		TIgamePlusGetCfgReq req = new TIgamePlusGetCfgReq();
		req.UnPack(body);
		byte[] xml = null;
		String url = "";
		if (req.iCfgType == 0) {
			xml = http.GameInfoXml(req.dwGameId);
			url = http.GameInfoXmlURL(req.dwGameId);
		} else if (req.iCfgType == 1) {
			xml = http.HonorXml(req.dwGameId);
			url = http.HonorXmlURL(req.dwGameId);
		}
		TIgamePlusGetCfgRes res = new TIgamePlusGetCfgRes();
		res.stResult = Head(xml != null ? RET_OK : RET_NOT_FOUND);
		res.szFileUrl = xml != null ? url : "";
		res.szMd5Code = StandInHttpServer.Md5Hex(xml);
		return res.Pack();
	}

	// 1504: confirm a withdraw bill; the bill number comes back.
	private byte[] WithdrawConfirm(byte[] body) {
		TIgamePlusWithdrawComfirmReq req = new TIgamePlusWithdrawComfirmReq();
		req.UnPack(body);
		d.withdrawBills.add(req.szBillNo);
		TIgamePlusWithdrawComfirmRes res = new TIgamePlusWithdrawComfirmRes();
		res.stResult = Head(RET_OK);
		res.szBillNo = req.szBillNo == null ? "" : req.szBillNo;
		return res.Pack();
	}

	// 1600: micro-blog status of a known user: opened (1) unless users.txt says 0.
	private byte[] TwitterStatus(byte[] body) {
		TIgamePlusGetTwitterStatusReq req = new TIgamePlusGetTwitterStatusReq();
		req.UnPack(body);
		boolean known = d.users.containsKey(req.dwUin);
		TIgamePlusGetTwitterStatusRes res = new TIgamePlusGetTwitterStatusRes();
		res.stResult = Head(known ? RET_OK : RET_NOT_FOUND);
		res.iStatus = known ? d.users.get(req.dwUin).microblog : 0;
		return res.Pack();
	}

	// 1602: a micro-blog post of the logged-in user; kept for tests.
	private byte[] Post(Session s, byte[] body) {
		TIgamePlusSendTwitterReq req = new TIgamePlusSendTwitterReq();
		req.UnPack(body);
		StandInData.Post post = new StandInData.Post();
		post.uin = s.uin;
		post.contype = req.iContype;
		post.from = req.iFrom;
		post.content = req.szContent;
		post.url = req.szUrl;
		d.posts.add(post);
		TIgamePlusSendTwitterRes res = new TIgamePlusSendTwitterRes();
		res.stResult = Head(s.uin != 0 ? RET_OK : RET_NOT_FOUND);
		return res.Pack();
	}

	// 1604: follow users on the micro-blog; kept for tests. Unknown uins fail.
	private byte[] Follow(Session s, byte[] body) {
		TIgamePlusAddTwitterAtteReq req = new TIgamePlusAddTwitterAtteReq();
		req.UnPack(body);
		int n = req.UinArray == null ? 0 : Math.min(req.iUinNum, req.UinArray.length);
		long[] uins = new long[n];
		boolean ok = s.uin != 0;
		for (int i = 0; i < n; i++) {
			uins[i] = req.UinArray[i];
			ok &= d.users.containsKey(uins[i]);
		}
		if (ok) d.follows.add(uins);
		TIgamePlusAddTwitterAtteRes res = new TIgamePlusAddTwitterAtteRes();
		res.stResult = Head(ok ? RET_OK : RET_NOT_FOUND);
		return res.Pack();
	}

	// 1606: one chunk of a picture; the first chunk gets a new uuid, the last one iUploadflag 1.
	private byte[] UploadPicture(Session s, byte[] body) {
		TIgamePlusUploadPicReq req = new TIgamePlusUploadPicReq();
		req.UnPack(body);
		String uuid = req.szTsfuuid;
		if (uuid == null || uuid.length() == 0 || !s.uploads.containsKey(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			s.uploads.put(uuid, new ByteArrayOutputStream());
		}
		ByteArrayOutputStream buf = s.uploads.get(uuid);
		if (req.szBuf != null) {
			buf.write(req.szBuf, 0, (int) Math.min(req.szBuf.length, Math.max(0, req.dwCurSize)));
		}
		boolean last = req.dwFtSeq >= req.dwTotalFraction || buf.size() >= req.dwPicTotalSize;
		if (last) {
			s.uploads.remove(uuid);
			synchronized (d.pictures) {
				d.pictures.put(uuid, buf.toByteArray());
			}
		}
		TIgamePlusUploadPicRes res = new TIgamePlusUploadPicRes();
		res.stResult = Head(RET_OK);
		res.szTsfuuid = uuid;
		res.iUploadflag = last ? 1 : 0;
		return res.Pack();
	}
}
