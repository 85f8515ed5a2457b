package com.welvaRen.network;

import java.util.Vector;

/**
 * Implemented by each service that owns an AJSocketService. All three calls come on the socket
 * thread.
 */
public interface AJSocketServiceDelegate {
	// 处理收到的完整消息队列
	public void HandMessage(Vector<AJBufferStream> recvQueue);

	// 从收到的字节流中拆出完整的包交给delegate，返回还未使用的字节数
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate);

	// 网络错误：2 连接或网络失败，3 连接超时，4 发送失败，5 接收失败
	public void HandleSocketError(int errorCode);
}
