package com.welvaRen.invitating;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.welvaRen.api.AJInviteContactPeopleService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * Opens the SMS composer with SMSCONTENT. It then watches the sent box and passes the new messages
 * that contain KEY to the invite service delegate.
 */
public class AJInvitateContactPeople extends Activity {
	public final String CONTENT_URI_SMS_SENT = "content://sms/sent";

	public static String KEY = null;
	public static String SMSCONTENT = null;
	public static String[] SMS_COLUMNS = new String[] { "address", "body" };

	class SmsData
	{
		public String sendAddress;//收短信的手机号
		public String smsBody;//内容
		public String sendTime;//发送时间
	}
	
	private boolean m_firstAppear;
	private SmsData[] sendSmsData;
	private int sendSMSCount;//记录成功发送的次数
	private String sendTime;//记录发送的短信时间
	/**
	 * -1 means the sent-box count is unknown or the box was empty.
	 */
	private int currentSentSmsCount = -1;
	private int afterChangeSentSmsCount = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "layout", "aj_invitate_contact"));
		
		// This baseline is taken before the composer opens, so later counts are measured against
		// it.
		currentSentSmsCount = getCurrentUserSendMessageInfo();
		
		content = new SmsContent(new Handler());
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);
		
		sendSmSForSystem(SMSCONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(content);
	}
	
	private int getCurrentUserSendMessageInfo()
	{
		Cursor cursor = null;
		ContentResolver cr = getContentResolver();
		try {
			// 查询发件箱全部号码和短信内容
			cursor = cr.query(Uri.parse(CONTENT_URI_SMS_SENT),
					SMS_COLUMNS, null, null, "date desc");
			int nmsCount;
			if (cursor != null && cursor.getCount() != 0) {
				nmsCount = cursor.getCount();
			} else {
				// An empty sent box gives -1, the same value as a failed query.
				nmsCount = -1;
			}
			return nmsCount;
		} catch (Exception e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 监听短信数据库
	 */
	class SmsContent extends ContentObserver {
		public SmsContent(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			getafterChangeUserSendMessageInfo();
			reportLog();
		}
	}

	private SmsContent content;
	
	
	private int getafterChangeUserSendMessageInfo()
	{
		// A change that adds no sent message (e.g. the outbox row being written) reports nothing.
		sendSmsData = null;
		Cursor cursor = null;
		ContentResolver cr = getContentResolver();
		try {
			// 查询发件箱全部号码和短信内容
			cursor = cr.query(Uri.parse(CONTENT_URI_SMS_SENT),
					SMS_COLUMNS, null, null, "date desc");
			if (cursor != null && cursor.getCount() != 0) {
				afterChangeSentSmsCount = cursor.getCount();
			} else {
				return -1;
			}
			
			Log.w("currentSentSmsCount",String.valueOf(currentSentSmsCount));
			Log.w("afterChangeSentSmsCount",String.valueOf(afterChangeSentSmsCount));
			
			// Changes that do not grow the sent box are not reported as new messages.
			if(afterChangeSentSmsCount <= currentSentSmsCount)
			{
				sendSMSCount = -1;
				return -1;
			}
			
			sendSMSCount++;
			
			// For example, 10 messages before and 12 after gives 2 new entries; an empty box (-1) counts as 0.
			int changeSmsCount = afterChangeSentSmsCount - Math.max(currentSentSmsCount, 0);
			
			sendSmsData = null;
			sendSmsData = new SmsData[changeSmsCount];

			sendTime = getSendTime();
			
			for(int i = 0;i < changeSmsCount;i++){
				// Newest first ("date desc"): the new messages are the first changeSmsCount rows.
				cursor.moveToPosition(i);
				sendSmsData[i] = new SmsData();
				sendSmsData[i].sendAddress = cursor.getString(0);
				sendSmsData[i].smsBody = cursor.getString(1);
				sendSmsData[i].sendTime = sendTime;
			}
			// Move the baseline forward so the next change only counts messages sent after this
			// one.
			currentSentSmsCount = afterChangeSentSmsCount;
			return cursor.getCount();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	private void sendSmSForSystem(String strMessage){
		Uri smsToUri = Uri.parse("smsto:");    
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);    
		mIntent.putExtra("sms_body", strMessage);      
		startActivity(mIntent);  
	}
	
	protected void onResume() {
		super.onResume();
		// The first onResume only marks the activity as shown. The next one, on return from the
		// composer, closes it.
		if (m_firstAppear) {
			finish();
		}
		m_firstAppear = true;
	}

	protected void onPause() {
		super.onPause();
	}
	
	private void reportLog(){
		// Nothing is reported until a change has been read and KEY has been set.
		if(sendSmsData != null && KEY != null)
		{
			String sendResult = "";
			for (int i = 0; i < sendSmsData.length; i++) {
				if(sendSmsData[i].smsBody.indexOf(KEY) >= 0){
					// Each report holds its own message only, not the ones reported before it.
					sendResult = new StringBuilder().append(
							"手机号码：" + sendSmsData[i].sendAddress+"\n")
							.append("短信内容：" +  sendSmsData[i].smsBody + "\n")
							.append("发送时间" +  sendTime).toString();
					if(AJInviteContactPeopleService.GetDelegate() != null)
					{
						AJInviteContactPeopleService.GetDelegate().InviteServiceSuccess(sendResult);
					}
				}
			}
		}
	}
	
	private String getSendTime(){
		Time t=new Time();
		t.setToNow();
		// Time.month starts at 0, hence the +1. A time in March is written with 3 before 月.
		return new StringBuilder(
				String.valueOf(t.year)).append("年")
				.append(t.month+1).append("月")
				.append(t.monthDay).append("日")
				.append(t.hour).append("时")
				.append(t.minute).append("分")
				.toString();
	}
}
