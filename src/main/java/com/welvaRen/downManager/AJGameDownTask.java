/*
 * Downloads one game APK in the background with HTTP range resume, writing into a file under
 * AJGameDownManager.localPath and recording size and state through AJGameFileManager. The
 * constructor takes the saved downloaded size as the resume offset and registers a new record when
 * none exists. doInBackground then requests bytes from that offset, streams 5 KB chunks to disk
 * and broadcasts percentages. Another thread calls pause() to set a flag that the loop checks
 * between chunks; the loop then saves progress and waits on the task's monitor until continued()
 * or restart() notifies it. At the end a "downFinish" broadcast carries gameId and
 * netWorkInfoCode: 1 means the record and file were deleted, 2 means progress was saved as paused.
 */
package com.welvaRen.downManager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AJGameDownTask extends AsyncTask<String, Integer, String> {
	/**
	 * Cleared when the file completes, on cancel and in finally; restart() sets it back to true.
	 */
	private volatile boolean running = true;

	public volatile boolean paused = false;

	private Intent intent;

	private Context context;

	/**
	 * hasDownLenth counts every byte on disk, including bytes from earlier runs, so percentages
	 * cover the whole file.
	 */
	private int hasDownLenth, fileLenth;

	int startPos = 0, endPos = 0;

	private HttpURLConnection httpURLConnection = null;

	private InputStream inputStream = null;

	private AJBufferedRandomAccessFile outputStream = null;

	private int responseCode = -1;
	
	private String fileName;

	public int gameId;

	private AJGameFileManager downLoadFileManager;

	private String downurl, m_gameApkName, gameName, packageName, version;

	/**
	 * Sent with each progress broadcast: 1 after a pause, 0 after continued().
	 */
	private int gameState;
	
	//当前网络情况
	private int netWorkInfoCode;

	public AJGameDownTask(Context _context, int _gameId, AJGameFileManager _downLoadFileManager, String _downurl,
			String _apkName, String _gameName, String _packageName, String _version) {
		this.context = _context;
		gameId = _gameId;
		downLoadFileManager = _downLoadFileManager;
		downurl = _downurl;
		m_gameApkName = _apkName;
		gameName = _gameName;
		packageName = _packageName;
		version = _version;
		context = _context;
		paused = false;
		init();
	}

	private void init() {
		if (downLoadFileManager != null
				&& downLoadFileManager.getDataBaseCount() != -1) {
			hasDownLenth = downLoadFileManager.getDownSize(gameId);
		}
		// A record is added only when no name is saved for this game and its APK is not already on
		// the SD card.
		if (downLoadFileManager.getGameName(gameId) == null &&
				!AJGameDownManager.fileIsExistInSDCard(m_gameApkName)) {
			downLoadFileManager.saveDownLoadData(gameId, m_gameApkName,
					gameName, -1, 0, 1, downurl, packageName, version);
		}
		startPos = hasDownLenth;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0] is the list position; it is passed back unchanged in progress updates and as
		// the result.
		int position = Integer.parseInt(params[0]);
		try {
			URL url = new URL(downurl);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setConnectTimeout(30000);
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setRequestProperty("Referer", url.toString());

			fileName = getDownFileName(downurl);
			
			File apkFile = new File(AJGameDownManager.localPath, fileName);
			
			if(downLoadFileManager != null)
			{
				int tempApkLenth = downLoadFileManager.getApkSizeInSD(AJGameDownManager.localPath +
						"/"+fileName);
				// If the partial file is missing, the saved offset is dropped and the download
				// starts again at byte 0.
				if(tempApkLenth == -1)
				{
					hasDownLenth = 0;
					startPos = 0;
				}
			}
			
			downLoadFileManager.updateGameState(gameId, 1);
			AJGameFileManager.setAppDownState(gameId, true);

			// This header must be set before getContentLength, because that call connects. With
			// startPos 2048, the request asks for "bytes=2048-".
			httpURLConnection.setRequestProperty("Range", "bytes=" + startPos
					+ "-");
			outputStream = new AJBufferedRandomAccessFile(apkFile, "rw");
			outputStream.seek(startPos);
			// For a 206 reply this is only the remaining byte count, so once a size has been
			// stored, the stored value replaces it.
			fileLenth = httpURLConnection.getContentLength();
			//无法获取文件长度时按URL错误处理
			if(fileLenth == -1){
				throw new MalformedURLException();
			}
			if (downLoadFileManager.getFileSize(gameId) == -1) {
				downLoadFileManager.updateFileSize(gameId, fileLenth);
			} else {
				fileLenth = downLoadFileManager.getFileSize(gameId);
			}
			
			responseCode = httpURLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				inputStream = httpURLConnection.getInputStream();
				
				// A 200 reply to a ranged request sends the whole file, so the offset is reset and
				// writing restarts at byte 0.
				if (responseCode == HttpURLConnection.HTTP_OK && startPos > 0) {
					//服务器不支持断点,从头写入
					hasDownLenth = startPos = 0;
					outputStream.seek(0);
				}
				byte[] buf = new byte[5 * 1024];
				while (running && !isCancelled()) {
					int read = inputStream.read(buf);
					if (read == -1) {
						if (hasDownLenth < fileLenth) {
							//如果没下完,说明socket读等等超时了
							netWorkInfoCode = 2;
						}
						break;
					}
					outputStream.write(buf, 0, read);
					hasDownLenth += read;
					// Float math avoids int overflow of hasDownLenth*100 past about 21 MB. For
					// example, 512000 of 1024000 bytes gives 50.
					publishProgress((int) (hasDownLenth * 100.0F / fileLenth), position);
					// Sleeping and the pause check happen only while bytes remain; reaching
					// exactly fileLenth ends the loop.
					if (hasDownLenth != fileLenth) {
						Thread.sleep(10);
						pauseAction(outputStream,position);
					} else {
						running = false;
					}
				}
				// Only an exact byte match marks the game complete with state 2. A loop ended by
				// cancel takes neither branch, so the stored size is not updated.
				if (hasDownLenth == fileLenth) {
					downLoadFileManager.updateGameStateAll(gameId, m_gameApkName,
							gameName, fileLenth, fileLenth, 2, downurl, packageName, version);
					
				}
				else if (netWorkInfoCode == 2){
					//将当前下载信息设置为暂停状态
					setDownInfoToPauseStatus();
				}
				inputStream.close();
				outputStream.close();
				httpURLConnection.disconnect();
			} else {
				running = false;
				httpURLConnection.disconnect();
				
				//响应码错误删除Task.
				netWorkInfoCode = 1;
				// Any status other than 200 or 206 removes the record, the partial file and this
				// task from the download list.
				deleteDownLoadInfo();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//如果文件不存在.说明下载有问题.删除Task和下载信息
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		} catch (SocketTimeoutException e){
			e.printStackTrace();
			//socket超时删除Task
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		}catch (MalformedURLException e){
			e.printStackTrace();
			//删除Task
			netWorkInfoCode = 1;
			deleteDownLoadInfo();
		}
		catch (Exception e) {
			// Other failures, including read IOExceptions and an interrupted sleep, save progress
			// as paused so the download can resume later.
			e.printStackTrace();
			//其他异常将当前下载信息设置为暂停状态
			netWorkInfoCode = 2;
			setDownInfoToPauseStatus();
		} finally {
			running = false;
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
					httpURLConnection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return String.valueOf(position);
	}
	
	/**
	 * 暂停操作
	 */
	private void pauseAction(AJBufferedRandomAccessFile aJBufferedRandomAccessFile, int _position){
		// Flushes buffered writes before saving hasDownLenth, so the stored size matches what is
		// on disk. wait() then blocks the background thread on this task's monitor until restart()
		// calls notify.
		synchronized (this) {
		      if (paused) {
		        try {
		          gameState = 1;
		          aJBufferedRandomAccessFile.flush();
		          publishProgress((int) (hasDownLenth * 100.0F / fileLenth), _position);
		          setDownInfoToPauseStatus();
		          wait();
		        } catch (Exception e) {
		          e.printStackTrace();
		        }
		      }
		    }	
	}
	
	/**
	 * 继续线程的方法
	 */
	public synchronized void restart() {
		paused = false;
		running = true;
	    // Only the download thread ever waits on this monitor, so notify wakes it.
	    notify();
	}
	
	/**
	 * 返回下载状体
	 */
	public boolean isPaused(){
		return paused;
	}
	
	/**
	 * 设置下载状态为暂停状态
	 */
	private void setDownInfoToPauseStatus(){
		AJGameFileManager.setAppDownState(gameId, false);
		downLoadFileManager.updateDownSize(gameId, hasDownLenth);
		downLoadFileManager.updateGameState(gameId, 0);
	}

	/**
	 * 暂停线程的方法
	 */
	public void pause() {
		// Not synchronized; paused is volatile, so the loop sees the new value at its next chunk.
		paused = true;
	}
	
    /**
     * 删除下载信息
     */
    private void deleteDownLoadInfo(){
		downLoadFileManager.deleteLoadData(gameId);
		AJGameFileManager.setAppDownState(gameId, false);
		AJGameDownManager.deleteAppFormSD
		(context,AJGameDownManager.localPath + "/" + fileName);
		AJGameDownManager.deleteTaskFormDownList
		(AJGameDownManager.m_ajGameDownTaskList, gameId);
    }

	/**
	 * 继续的方法
	 */
	public synchronized void continued() {
		// Marks the download active in memory and in the database before waking the thread.
		gameState = 0;

		AJGameFileManager.setAppDownState(gameId, true);
		downLoadFileManager.updateGameState(gameId, 1);

		restart();
	}

	/**
	 * 返回下载状体
	 */
	public boolean getPause() {
		return paused;
	}

	@Override
	protected void onCancelled() {
		running = false;
		super.onCancelled();
	}

	private void onPostExecute() {
		intent = new Intent("downFinish");
		intent.putExtra("gameId", gameId);
		intent.putExtra("netWorkInfo",netWorkInfoCode);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(String result) {
		// Sent after both success and failure; receivers tell the cases apart by netWorkInfo.
		intent = new Intent("downFinish");
		intent.putExtra("gameId", gameId);
		intent.putExtra("netWorkInfo",netWorkInfoCode);
		context.sendBroadcast(intent);
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		intent = new Intent("progressUpdate");
		intent.putExtra("gameId", gameId);
		// values[0] is the percentage; the position in values[1] is not put in the intent.
		intent.putExtra("gameDate", values[0]);
		intent.putExtra("gameState", gameState);
		context.sendBroadcast(intent);
		super.onProgressUpdate(values);
	}
	
	/**
	 * 获取下载的名称
	 */
	private String getDownFileName(String url){
		// For a URL ending in "/files/game.apk" this gives "game.apk". A URL ending in "/" or in a
		// name without ".apk" falls back to, for example, "unknow42.apk" for gameId 42.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		if (fileName == null || fileName.equals("")
				|| !fileName.endsWith(".apk")) {
			fileName = "unknow" + gameId + ".apk";
		}	
		return fileName;
	}
}
