// Stand-in for the platform servers: the more-app server (20003 list version, 20001 app list) and
// the ad server (30001 ad orders), both in TCSMoreAppPkg framing. A frame is the packed
// TCSMoreAppPkg; its head starts with wHeadlen and wBodylen (int32 each), whose sum is the frame
// length (set in every reply). Replies echo dwSeqID, carry iCmdID + 1 and hold the packed reply
// struct in stBody.szData.
package stubs.server;

import com.welvaRen.network.protocol.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StandInAppServer extends StandInListener {

	static final int HEAD_LEN = 24;

	private final StandInHttpServer http;

	public StandInAppServer(String name, StandInData data, StandInHttpServer httpServer, int port) throws IOException {
		super(name, data, port);
		http = httpServer;
	}

	@Override
	protected void Serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			// The frame is read by its layout (head 24 bytes: wHeadlen, wBodylen, wVersion, iCmdID,
			// dwSeqID; body: dwCurSize int64, szData int32 count + bytes), so it doesn't rely on the
			// app filling wHeadlen/wBodylen.
			byte[] head = new byte[HEAD_LEN + 12];
			in.readFully(head);
			int count = ReadInt(head, HEAD_LEN + 8);
			if (count < 0) {
				return;
			}
			byte[] frame = new byte[head.length + count];
			System.arraycopy(head, 0, frame, 0, head.length);
			in.readFully(frame, head.length, count);
			TCSMoreAppPkg req = new TCSMoreAppPkg();
			if (req.UnPack(frame) != 0) {
				return;
			}
			byte[] body;
			synchronized (m_data) {
				body = Reply(req.stHeader.iCmdID, req.stBody.szData);
			}
			if (body == null) {
				continue;
			}
			TCSMoreAppPkg res = new TCSMoreAppPkg();
			res.stHeader = new TCSMoreAppPkgHead();
			res.stHeader.wHeadlen = HEAD_LEN;
			res.stHeader.wBodylen = 12 + body.length;
			res.stHeader.wVersion = req.stHeader.wVersion;
			res.stHeader.iCmdID = req.stHeader.iCmdID + 1;
			res.stHeader.dwSeqID = req.stHeader.dwSeqID;
			res.stBody = new TCSMoreAppPkgBody();
			res.stBody.szData = body;
			res.stBody.dwCurSize = body.length;
			out.write(res.Pack());
			out.flush();
		}
	}

	private byte[] Reply(int cmd, byte[] data) {
		switch (cmd) {
		case 20003: {
			TCSMoreAppGetVerReq req = new TCSMoreAppGetVerReq();
			req.UnPack(data);
			TCSMoreAppGetVerRes res = new TCSMoreAppGetVerRes();
			res.dwServerVer = m_data.appVersion;
			return res.Pack();
		}
		case 20001: {
			// dwStartIndex is 0-based, as AJApplicationList counts it.
			TCSMoreAppReq req = new TCSMoreAppReq();
			req.UnPack(data);
			List<StandInData.App> all = m_data.apps;
			int from = (int) Math.max(0, Math.min(req.dwStartIndex, all.size()));
			int to = (int) Math.max(from, Math.min(all.size(), from + Math.max(0, req.dwCount)));
			TCSMoreAppRes res = new TCSMoreAppRes();
			res.dwTotalCount = all.size();
			res.dwRetCount = to - from;
			res.astAppLists = new TCSAppInfo[to - from];
			for (int i = from; i < to; i++) {
				StandInData.App a = all.get(i);
				TCSAppInfo info = new TCSAppInfo();
				info.dwAppID = a.id;
				info.szAppName = a.name;
				info.szDesc = a.description;
				info.szIcon = http.AppIconURL(a.id);
				info.szUrl = http.AppDownloadURL(a.id);
				info.szSchema = a.schema;
				info.dwIndex = i;
				info.dwType = a.type;
				res.astAppLists[i - from] = info;
			}
			return res.Pack();
		}
		case 30001: {
			// The ad orders for the banner place dwLoc (an order with loc 0 fits every place); none gives iRet 1.
			TCSADReq req = new TCSADReq();
			req.UnPack(data);
			List<TCSADOrderInfo> orders = new ArrayList<TCSADOrderInfo>();
			for (StandInData.Ad a : m_data.ads) {
				if (a.loc != 0 && a.loc != req.dwLoc) continue;
				TCSADOrderInfo info = new TCSADOrderInfo();
				info.dwOrderID = a.id;
				info.dwLoc = req.dwLoc;
				info.szImgUrl = http.AdImageURL(a.id);
				info.szLinkUrl = a.link;
				info.szText = a.text;
				orders.add(info);
			}
			TCSADRes res = new TCSADRes();
			res.stResult = new TCSMoreAppResponseHead();
			res.stResult.iRet = orders.isEmpty() ? 1 : 0;
			res.dwOrderCount = orders.size();
			res.astOrderInfo = orders.toArray(new TCSADOrderInfo[0]);
			return res.Pack();
		}
		default:
			return null;
		}
	}
}
