// Stand-in for the platform servers: the config server. It reads the 30-byte request
// (int16 length 30, int16 cmd 0x2001, int32 gameId, int32 seq, int16 local, version bytes) and
// answers int16 total length, int16 cmd 0x2002, int32 gameId, int32 iRet, int32 seq, int16 N and N
// bytes of config XML at offset 18. The XML is stubs/data/config.txt with the asked gameID; an
// unknown game gets iRet 1 and no XML.
package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class StandInConfigServer extends StandInListener {

	public StandInConfigServer(StandInData data, int port) throws IOException {
		super("config", data, port);
	}

	@Override
	protected void Serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int length = in.readUnsignedShort();
			if (length < 12) {
				return;
			}
			byte[] req = new byte[length];
			in.readFully(req, 2, length - 2);
			long gameId = ReadInt(req, 4) & 0xffffffffL;
			int seq = ReadInt(req, 8);
			byte[] xml = new byte[0];
			int iRet = 1;
			if (m_data.games.containsKey(gameId)) {
				iRet = 0;
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><gameID>");
				sb.append(gameId).append("</gameID>");
				for (Map.Entry<String, String> e : m_data.config.entrySet()) {
					sb.append('<').append(e.getKey()).append('>').append(e.getValue().replace("&", "&amp;"))
							.append("</").append(e.getKey()).append('>');
				}
				sb.append("</root>");
				xml = sb.toString().getBytes("UTF-8");
			}
			byte[] res = new byte[18 + xml.length];
			WriteShort(res, 0, res.length);
			WriteShort(res, 2, 0x2002);
			WriteInt(res, 4, (int) gameId);
			WriteInt(res, 8, iRet);
			WriteInt(res, 12, seq);
			WriteShort(res, 16, xml.length);
			System.arraycopy(xml, 0, res, 18, xml.length);
			out.write(res);
			out.flush();
		}
	}
}
