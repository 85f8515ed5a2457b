/*
 * Holds settings read once from the raw XML resource aj_config and exposes them through getters.
 * The first GetInstance call creates the single instance and runs Init. Init parses the resource
 * and copies the text of the first element of each known tag into a field, except gameID, which is
 * written into AppleJuice's m_gameID. Any setting that is absent, empty or not an integer keeps
 * its default: m_version "0.5.0", int fields 0 and string fields null. Because Init reads
 * resources through AppleJuice's context, that context must exist before the first GetInstance
 * call.
 */
package com.welvaRen;

import android.util.Log;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//配置信息类

public class AJConfig {
	
	/**
	 * Most warnings use this tag, but the honor and rank warnings use the XML tag name instead, so
	 * filtering logs by this tag alone hides them.
	 */
	private final static String TAG = "AJConfig";
	//单例
	private static AJConfig sIntance = null;
	private AJConfig() {}
	
	/**
	 * Parsing happens synchronously inside the first call, and the instance is kept even if Init
	 * fails. Later calls therefore return the same values and never read the file again.
	 */
	public static AJConfig GetInstance() {
		if (sIntance == null) {
			sIntance = new AJConfig();
			sIntance.Init();
		}
		return sIntance;
	}
	
	/**
	 * Kept when the version tag is missing or empty.
	 */
	private String m_version = "0.5.0";
	private int m_maxRetryTimes;
	private int m_firstConnectTime; //首次连接时间
	private int m_connectDampTime; //重连间隔时间
	/**
	 * Compared by AJAutoLogin against "portrait" and "landscape" only.
	 */
	private String m_orientation;
	
	private String m_configHost;
	/**
	 * Parsed with no range check, so any int, including 0 or a negative number, is stored.
	 */
	private int m_configPort;
	
	private int honorInterval; //提交成绩（honor）周期
	private int honorFreq; //几轮提交回调一次
	private int rankInterval; //提交排名周期
	private int rankFreq; //几轮提交回调一次
	private int m_channelId;
	
	
	public String GetVersion() {
		return m_version;
	}
	
	public int GetMaxRetryTimes()
	{
		return m_maxRetryTimes;
	}
	
	public int GetFirstConnectTime()
	{
		return m_firstConnectTime;
	}
	
	public int GetConnectDampTime()
	{
		return m_connectDampTime;
	}
		
	public String getOrientation()
	{
		return m_orientation;
	}
	
	public String GetConfigHost()
	{
		return m_configHost;
	}
	
	public int GetConfigPort()
	{
		return m_configPort;
	}
	
	public int GetHonorInterval() {

		return honorInterval;
	}

	public int GetHonorFreq() {

		return honorFreq;
	}

	public int GetRankInterval() {

		return rankInterval;
	}

	public int GetRankFreq() {

		return rankFreq;
	}
	
	public int GetChannelId() {
		
		return m_channelId;
	}
	
	
	
	
	/**
	 * The raw resource id is found by reflection on AJGlobalInfo.game_R_className. The stream is
	 * opened before the try, so a failure to open it leaves Init instead of being logged here.
	 */
	private void Init()
	{
		int configResID  = AJTools.reflectResouce(AJGlobalInfo.game_R_className, "raw", "aj_config");
		InputStream in = AppleJuice.GetInstance().GetContext().getResources().openRawResource(configResID);   
        
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				
		try {			
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			
			// Stays true only when there is no document or no root element. Once a root exists it
			// is cleared, even if every tag below is missing or invalid.
			boolean bError = true;
			
			if(null != doc)
			{
				// getElementsByTagName searches all descendants, so the first root found at any
				// depth is used. Each setting tag is likewise the first match at any depth under
				// it.
				NodeList nodeList = doc.getElementsByTagName("root");
				if(nodeList != null && nodeList.getLength()>0)
				{
					Element rootNode = (Element)nodeList.item(0);
					
					if(null != rootNode.getElementsByTagName("version") && rootNode.getElementsByTagName("version").getLength()>0)
					{
						Element versionElement = (Element)rootNode.getElementsByTagName("version").item(0);
						// An empty element has no child; its value is then null, only logged, and
						// the later tags are still read.
						String value = versionElement.hasChildNodes() ? versionElement.getFirstChild().getNodeValue() : null;
						
						if(null != value)
						{
							m_version = value;
						}else
						{
							Log.w(TAG, "can't get version value in aj_config.xml file");
						}						
					}
			
					if(null != rootNode.getElementsByTagName("gameID") && rootNode.getElementsByTagName("gameID").getLength()>0)
					{
						Element gameIDElement = (Element)rootNode.getElementsByTagName("gameID").item(0);
						// Only the first child's value is read. For <gameID>12</gameID> that is
						// "12", giving 12, while a child element has a null value and takes the
						// warning branch.
						String value = gameIDElement.hasChildNodes() ? gameIDElement.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {								
								int gameID = Integer.parseInt(value);

								// An unparsable gameID leaves m_gameID untouched.
								AppleJuice.GetInstance().m_gameID = gameID;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "game id is invalid in aj_config.xml file");
							}
	
						}else
						{
							Log.w(TAG, "can't get gameID value in aj_config.xml file");
						}						
					}

					if(null != rootNode.getElementsByTagName("authViewOrientation") && rootNode.getElementsByTagName("authViewOrientation").getLength()>0)
					{
						Element orientationElement = (Element)rootNode.getElementsByTagName("authViewOrientation").item(0);
						String value = orientationElement.hasChildNodes() ? orientationElement.getFirstChild().getNodeValue() : null;
						
						if(null != value)
						{
							// Stored as written, without trimming or case change, so "Portrait"
							// would not match in AJAutoLogin.
							m_orientation = value;
						}else
						{
							Log.w(TAG, "can't get version value in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("maxRetryTimes") && rootNode.getElementsByTagName("maxRetryTimes").getLength()>0)
					{
						Element maxRetryTimes = (Element)rootNode.getElementsByTagName("maxRetryTimes").item(0);
						String value = maxRetryTimes.hasChildNodes() ? maxRetryTimes.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								// Surrounding whitespace is not trimmed, so "3" gives 3 but " 3 "
								// or "3.5" throws. The exception is caught for this tag alone, the
								// field stays 0 and the remaining tags are still read.
								int retryTimes = Integer.parseInt(value);
								
								m_maxRetryTimes = retryTimes;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "m_maxRetryTimes is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w(TAG, "m_maxRetryTimes is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("firstConnectTime") && rootNode.getElementsByTagName("firstConnectTime").getLength()>0)
					{
						Element firstConnectTime = (Element)rootNode.getElementsByTagName("firstConnectTime").item(0);
						String value = firstConnectTime.hasChildNodes() ? firstConnectTime.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int time = Integer.parseInt(value);
								
								m_firstConnectTime = time;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "firstConnectTime is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w(TAG, "firstConnectTime is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("connectDampTime") && rootNode.getElementsByTagName("connectDampTime").getLength()>0)
					{
						Element connectDampTime = (Element)rootNode.getElementsByTagName("connectDampTime").item(0);
						String value = connectDampTime.hasChildNodes() ? connectDampTime.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int time = Integer.parseInt(value);
								
								m_connectDampTime = time;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "connectDampTime is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w(TAG, "connectDampTime is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("configHost") && rootNode.getElementsByTagName("configHost").getLength()>0)
					{
						Element configHost = (Element)rootNode.getElementsByTagName("configHost").item(0);
						String value = configHost.hasChildNodes() ? configHost.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{						
							// Any text is accepted as the host, with no check of its form.
							m_configHost = value;
						}else
						{
							Log.w(TAG, "configHost is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("configPort") && rootNode.getElementsByTagName("configPort").getLength()>0)
					{
						Element configPort = (Element)rootNode.getElementsByTagName("configPort").item(0);
						String value = configPort.hasChildNodes() ? configPort.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int port = Integer.parseInt(value);
								
								m_configPort = port;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "configPort is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w(TAG, "configPort is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("reportHonorPeriod") && rootNode.getElementsByTagName("reportHonorPeriod").getLength()>0)
					{
						Element reportHonorPeriod = (Element)rootNode.getElementsByTagName("reportHonorPeriod").item(0);
						String value = reportHonorPeriod.hasChildNodes() ? reportHonorPeriod.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int time = Integer.parseInt(value);
								
								// Stored as an integer with no unit conversion, and negative or
								// zero values are accepted.
								honorInterval = time;
								
							}catch(NumberFormatException ex)
							{
								Log.w("reportHonorPeriod", "reportHonorPeriod is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w("reportHonorPeriod", "reportHonorPeriod is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("reportHonorFreq") && rootNode.getElementsByTagName("reportHonorFreq").getLength()>0)
					{
						Element reportHonorFreq = (Element)rootNode.getElementsByTagName("reportHonorFreq").item(0);
						String value = reportHonorFreq.hasChildNodes() ? reportHonorFreq.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int freq = Integer.parseInt(value);
								
								// A frequency of 0 is stored as is, and nothing here rejects it.
								honorFreq = freq;
								
							}catch(NumberFormatException ex)
							{
								Log.w("reportHonorFreq", "reportHonorFreq is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w("reportHonorFreq", "reportHonorFreq is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("setRankPeriod") && rootNode.getElementsByTagName("setRankPeriod").getLength()>0)
					{
						Element setRankPeriod = (Element)rootNode.getElementsByTagName("setRankPeriod").item(0);
						String value = setRankPeriod.hasChildNodes() ? setRankPeriod.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int time = Integer.parseInt(value);
								
								rankInterval = time;
								
							}catch(NumberFormatException ex)
							{
								Log.w("setRankPeriod", "setRankPeriod is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w("setRankPeriod", "setRankPeriod is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("setRankFreq") && rootNode.getElementsByTagName("setRankFreq").getLength()>0)
					{
						Element setRankFreq = (Element)rootNode.getElementsByTagName("setRankFreq").item(0);
						String value = setRankFreq.hasChildNodes() ? setRankFreq.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int freq = Integer.parseInt(value);
								
								rankFreq = freq;
								
							}catch(NumberFormatException ex)
							{
								Log.w("setRankFreq", "setRankFreq is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w("setRankFreq", "setRankFreq is invalid in aj_config.xml file");
						}						
					}
					
					if(null != rootNode.getElementsByTagName("channelId") && rootNode.getElementsByTagName("channelId").getLength()>0)
					{
						Element channelId = (Element)rootNode.getElementsByTagName("channelId").item(0);
						String value = channelId.hasChildNodes() ? channelId.getFirstChild().getNodeValue() : null;	

						if(null != value)
						{
							try {
								
								int id = Integer.parseInt(value);
								
								// Same parse-or-keep-default rule as the other integer settings.
								m_channelId = id;
								
							}catch(NumberFormatException ex)
							{
								Log.w(TAG, "channelId is invalid in aj_config.xml file");
							}
							
						}else
						{
							Log.w(TAG, "channelId is invalid in aj_config.xml file");
						}						
					}
					
					
					// Reached whenever a root exists, whether or not any tag was found.
					bError = false;
				}				
			}
			
			if(bError)
			{
				Log.w(TAG, "Failed to load config files");
			}
			
		}catch(Exception e){
			
			// A malformed file, a parser setup failure or a failed cast stops reading at that
			// point. Fields set before it keep their new values, the rest keep their defaults, and
			// the bError warning is skipped.
			Log.w(TAG, e.toString());
		}finally{
			// The stream is closed on every path through the try, and a failure to close is only
			// logged.
			try {
				in.close();
			} catch (IOException e) {
				Log.w(TAG, e.toString());
			}
		}
	}
}
