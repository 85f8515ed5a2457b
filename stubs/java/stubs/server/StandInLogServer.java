// Stand-in for the platform servers: the log server. Each TLogInfo record ([0x03][int16 size]
// [int32 logId][int32 gameId][int32 logType][data][0xFF]) is kept and acknowledged with 12 bytes:
// [0x03][int16 12][int32 logId][int32 iRet 0][0xFF].
package stubs.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StandInLogServer extends StandInListener {

	public StandInLogServer(StandInData data, int port) throws IOException {
		super("log", data, port);
	}

	@Override
	protected void Serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int marker = in.readUnsignedByte();
			int size = in.readUnsignedShort();
			if (marker != 0x03 || size < 16) {
				return;
			}
			byte[] log = new byte[size];
			log[0] = (byte) marker;
			WriteShort(log, 1, size);
			in.readFully(log, 3, size - 3);
			m_data.logs.add(log);
			byte[] ack = new byte[12];
			ack[0] = 0x03;
			WriteShort(ack, 1, 12);
			System.arraycopy(log, 3, ack, 3, 4);
			WriteInt(ack, 7, 0);
			ack[11] = (byte) 0xFF;
			out.write(ack);
			out.flush();
		}
	}
}
