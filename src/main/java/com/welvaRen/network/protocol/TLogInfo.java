/*
 * Builds one log record: the constructor fixes the log id, setters fill game id, type and flag,
 * and SetLogData stores the payload in an AJBufferStream and recomputes the size. Pack frames
 * header, payload and terminator into one array of that size; it returns null before SetLogData
 * runs, and UnPack decodes nothing.
 */
package com.welvaRen.network.protocol;

import com.welvaRen.network.AJBufferStream;

public class TLogInfo implements IPackUnPack {

    public TLogInfo(long logId) {
        m_logId = logId;
    }

    public short GetLogFlag() {
        return m_logFlag;
    }

    public void SetLogFlag(short logFlag) {
        m_logFlag = logFlag;
    }

    public int GetLogSize() {
        return m_logSize;
    }

    public long GetLogId() {
        return m_logId;
    }

    public long GetGameId() {
        return m_gameId;
    }

    public void SetGameId(long gameId) {
        m_gameId = gameId;
    }

    public long GetLogType() {
        return m_logType;
    }

    public void SetLogType(long logType) {
        m_logType = logType;
    }

    /**
     * m_logData is null until SetLogData runs, so calling this first throws.
     */
    public byte[] GetLogData() {
        byte[] bResult = new byte[m_logData.m_length];
        // Rewinds so the read covers all m_length bytes, whatever position earlier writes left.
        m_logData.SetPosition(0);
        m_logData.ReadBytes(bResult, 0, m_logData.m_length);
        return bResult;
    }

    public void SetLogData(byte[] logData) {
        if(m_logData ==  null) {
            m_logData = new AJBufferStream();
            m_logData.WriteBytes(logData, 0);
        }else {
            // A later call writes into the existing stream rather than creating a new one.
            m_logData.WriteBytes(logData, 0);
        }
        // Adds 16 for the 15 header bytes and the 0xFF terminator; 10 payload bytes give 26.
        m_logSize = m_logData.m_length+16;
    }

    /**
     * Pack does not write this flag; only GetLogFlag and SetLogFlag use it.
     */
    private short   m_logFlag;
    private int     m_logSize;
    private long    m_logId;
    private long    m_gameId;
    private long    m_logType;
    private AJBufferStream m_logData;

    // Layout: marker byte, 2-byte size, 4-byte log id, 4-byte game id, 4-byte log type, data, 0xFF terminator
    @Override
    public byte[] Pack() {
        if(m_logData != null) {
            byte[] bResult = new byte[m_logSize];
            bResult[0] = 0x03;
            byte[] bSize = AJBufferStream.int2Byte(m_logSize);
            // Only the last two of int2Byte's bytes go into the size field.
            bResult[1] = bSize[2];
            bResult[2] = bSize[3];
            byte[] bLogId = AJBufferStream.long2Byte(m_logId);
            // The ids and the type each keep the last four of long2Byte's bytes.
            bResult[3] = bLogId[4];
            bResult[4] = bLogId[5];
            bResult[5] = bLogId[6];
            bResult[6] = bLogId[7];
            byte[] bGameId = AJBufferStream.long2Byte(m_gameId);
            bResult[7] = bGameId[4];
            bResult[8] = bGameId[5];
            bResult[9] = bGameId[6];
            bResult[10] = bGameId[7];
            byte[] bLogType = AJBufferStream.long2Byte(m_logType);
            bResult[11] = bLogType[4];
            bResult[12] = bLogType[5];
            bResult[13] = bLogType[6];
            bResult[14] = bLogType[7];
            byte[] bLogData = GetLogData();
            // With 10 payload bytes this fills indices 15 to 24.
            for(int i=15; i<(bLogData.length+15); i++){
                bResult[i] = bLogData[i-15];
            }
            // The terminator takes the last slot, index 25 in that case.
            bResult[bLogData.length+15] = (byte)0xFF;
            return bResult;
        }
        return null;
    }

    @Override
    public int UnPack(byte[] buffer) {
        // The buffer is ignored and 0 is returned.
        return 0;
    }

}
