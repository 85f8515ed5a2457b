/*
 * Android service that calls AJLogConnService.ReportLog once at start and then at a fixed interval
 * read from AJDynamicConfig, until the service is destroyed. A failure in the config read or in a
 * report asks the service to stop itself.
 */
package com.welvaRen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.network.AJLogConnService;

import java.util.Timer;
import java.util.TimerTask;

// this class is for periodical report u' log records
public class AJLogReportService extends Service {
	private Timer m_timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int iTime = 0;
		try {
			iTime = AJDynamicConfig.GetInstance().GetLogInterval();
		} catch (Exception e) {
			Log.e("AJLogReportService", String.valueOf(e));
			this.stopSelf();
		}
		// The interval is in seconds with a floor of 30, so a configured 10, or the 0 left after a
		// failed read, becomes a period of 30000 ms.
		if (iTime < 30)
			iTime = 30;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on the Timer's own thread, so the report is handed to m_hadler,
				// which runs on the looper of the thread that constructed the service.
				Message message = new Message();
				message.arg1 = 1;
				m_hadler.sendMessage(message);
			}
		};
		// A second start replaces the running schedule instead of adding one.
		if (m_timer != null)
			m_timer.cancel();
		m_timer = new Timer();
		m_timer.schedule(timerTask, 0, iTime * 1000);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		m_timer.cancel();
		Log.v("AJLogReportService","onDertroy");
		super.onDestroy();
	}

	private final Handler m_hadler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				try {
					// 这里处理日志
					AJLogConnService.GetInstance().ReportLog();
				} catch (Exception e) {
					Log.e("AJLogReportService",String.valueOf(e));
					AJLogReportService.this.stopSelf();	
				}
			}
		}
	};
}
