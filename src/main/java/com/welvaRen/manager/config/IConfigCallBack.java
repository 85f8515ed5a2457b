/*
 * Lets the config connection service report a received reply buffer or a failed fetch to its
 * listener.
 */
package com.welvaRen.manager.config;

import com.welvaRen.network.AJBufferStream;

public interface IConfigCallBack {
	
	// 从服务器更新配置成功
	public void GetConfigSuccess(AJBufferStream buffer);
	
	// 连接不上服务器获取配置
	public void GetConfigFailed();
}
