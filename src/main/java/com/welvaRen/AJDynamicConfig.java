/*
 * Holds one lazily created set of server addresses and logging settings, read from an XML config
 * whose children sit under a "root" element. Init either parses a given byte array twice, once for
 * gameID and configVersion and once for hosts, ports and logging values, or, given null, parses
 * the app's raw aj_dynamic_config resource for hosts and ports only. In the null case, values
 * stored under "AJConfig" may then replace some of them through GetNewestConfig. A tag that is
 * missing, empty or not a valid number leaves its field unchanged, so numeric fields stay 0 and
 * strings stay null until some source supplies them.
 */
package com.welvaRen;

import android.util.Log;

import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AJDynamicConfig {
	/**
	 * Stays null until the first GetInstance call, which both creates the instance and runs
	 * Init(null). Init(null) reads the context from AppleJuice, so that object must already be
	 * able to supply it.
	 */
	private static AJDynamicConfig m_instance = null;
	
	private String m_authHost;
	private int   m_authPort;
	private String m_loginHost;
	private int   m_loginPort;
	private String m_logHost;
	private int   m_logPort;
	/**
	 * Set from the logLevel tag or the stored KEY_LOG_LEVEL value. It keeps the default 0 when
	 * neither supplies a parseable integer.
	 */
	private int   m_logLevel;
	private int   m_logInterval;
	/**
	 * Written only by InitOtherInfo, which runs only when Init gets a byte array. After the
	 * resource-only path it is still 0.
	 */
	private int   m_gameId;
	/**
	 * Like m_gameId, this is filled only from a byte-array config, never from the raw resource.
	 */
	private int   m_configVersion;
	//日志安全频率
	private int   m_logFreq; 
	/**
	 * Read from the XML only, and GetNewestConfig never overrides it; the same holds for the ad
	 * and centerURL fields below.
	 */
	private String m_moreAppHost;
	private int   m_moreAppPort;
	
	private String m_adHost;
	private int   m_adPort;
	private String m_centerURL;
	
	/**
	 * Private so that GetInstance is the only way to obtain an instance.
	 */
	private AJDynamicConfig(){
		
	}
	
	/**
	 * The null check takes no lock. Init(null) runs inside this first call, so the returned object
	 * already holds the resource values and any stored overrides.
	 */
	public static AJDynamicConfig GetInstance() {
		if (m_instance == null) {
			m_instance = new AJDynamicConfig();
			m_instance.Init(null);
		}
		return m_instance;
	}
	
	/**
	 * The getters return whatever the latest Init or override wrote. Strings are null and ints are
	 * 0 for anything never supplied.
	 */
	public String GetAuthHost() {
		return m_authHost;
	}
	
	public int GetAuthPort() {
		return m_authPort;
	}
	
	public String GetLoginHost() {
		return m_loginHost;
	}
	
	public int GetLoginPort() {
		return m_loginPort;
	}
	
	public String GetLogHost() {
		return m_logHost;
	}
	
	public int GetLogPort() {
		return m_logPort;
	}
	
	public int GetLogLevel() {
		return m_logLevel;
	}
	
	public int GetLogInterval() {
		return m_logInterval;
	}
	
	public int GetGameId() {
		return m_gameId;
	}

	public int GetConfigVersion() {
		return m_configVersion;
	}
	
	public int GetLogFreq() {
		return m_logFreq;
	}
    
    //更多游戏 
	public String getMoreAppHost(){
		return m_moreAppHost;
	}
	
	public int getMoreAppPort(){
		return m_moreAppPort;
	}
	
	public String getAdHost() {
		return m_adHost;
	}

	public int getAdPort() {
		return m_adPort;
	}
	
	public String GetCenterURL(){
		return m_centerURL;
	} 
	
	/**
	 * A non-null array is wrapped in two separate streams because each DOM parse reads its stream
	 * to the end, so a shared stream would be empty for the second parse. Calling this again on
	 * the existing instance overwrites only the fields whose tags are present and valid.
	 */
	public void Init(byte[] byteConfig) {
		if (byteConfig != null) {
			InputStream isOtherInfo = new ByteArrayInputStream(byteConfig);
			// InitOtherInfo runs first, but the two parsers set disjoint fields, so the order has
			// no effect on the result.
			InputStream isHostPort = new ByteArrayInputStream(byteConfig);
			InitOtherInfo(isOtherInfo);
			InitHostPort(isHostPort);
		} else {
			// Finds the resource id by reflection on the class named in
			// AJGlobalInfo.game_R_className, looking up type "raw" and name "aj_dynamic_config".
			int iConfigResId = AJTools.reflectResouce(AJGlobalInfo.game_R_className,"raw","aj_dynamic_config"); 
			InputStream inputStream = AppleJuice.GetInstance().GetContext().getResources().openRawResource(iConfigResId);
			// In this branch only InitHostPort runs, so gameID and configVersion are not read from
			// the resource.
			InitHostPort(inputStream);
			try {
				// The stream is closed after parsing. A failure to close is only logged and does
				// not stop the override step.
				inputStream.close();
			} catch (IOException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
			// A null result means no stored game id, and then the resource values are kept as they
			// are.
			String sGameId = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_GAME_ID);
			if (sGameId != null) {
				try {
					// A stored value that is not a number goes to the catch below, which only logs
					// it and skips the override.
					int iGameId = Integer.parseInt(sGameId);
					// Stored values are applied only for the same game. For example, a stored
					// "1002" with m_gameID 1002 applies them, while a stored "1003" keeps the
					// resource values.
					if (iGameId == AppleJuice.GetInstance().m_gameID) {
						//不需要更换游戏ID
						GetNewestConfig();
					}
				} catch (NumberFormatException e) {
					Log.w("AJDynamicConfig", String.valueOf(e));
				}
			}
		}
	}
	
	/**
	 * Each key is read once to test for null and again to use its value. Only the auth, login and
	 * log hosts and ports, the log level and the log interval can be overridden here.
	 */
	private void GetNewestConfig() {
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_HOST) != null) {
			// Only null is rejected, so a stored empty string replaces the host.
			m_authHost = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_HOST);
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_PORT) != null) {
			try {
				// A stored value such as "80a" throws, and the caught exception leaves the earlier
				// port in place.
				m_authPort = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_AUTH_PORT));
			} catch (NumberFormatException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_HOST) != null) {
			m_loginHost = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_HOST);
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_PORT) != null) {
			try {
				m_loginPort = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOGIN_PORT));
			} catch (NumberFormatException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_HOST) != null) {
			m_logHost = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_HOST);
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_PORT) != null) {
			try {
				m_logPort = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_PORT));
			} catch (NumberFormatException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_LEVEL) != null) {
			try {
				m_logLevel = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_LEVEL));
			} catch (NumberFormatException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
		
		if (AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_INTERVAL) != null) {
			try {
				m_logInterval = Integer.parseInt(AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_INTERVAL));
			} catch (NumberFormatException e) {
				Log.w("AJDynamicConfig", String.valueOf(e));
			}
		}
	}
	
	/**
	 * Parses only the first "root" element's gameID and configVersion children.
	 */
	private void InitOtherInfo(InputStream inputStream) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed config where the parser supports it
		try {
			// If the parser rejects either feature, the exception is only logged and parsing goes
			// ahead with the factory's defaults.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.w("AJDynamicConfig", String.valueOf(e));
		}
		try {
			// Any parse or I/O failure jumps to the outer catch, which logs it and leaves both
			// fields as they were.
			Document doc =docFactory.newDocumentBuilder().parse(inputStream);
			Element element = null;
			NodeList nodeList = null;
			if (doc != null) {
				// getElementsByTagName searches the whole tree in document order, so the first
				// "root" found is used even if it is nested.
				nodeList = doc.getElementsByTagName("root");
				if (nodeList != null) {
					if (nodeList.getLength() > 0) {	
						element = (Element)nodeList.item(0);
						if (element.getElementsByTagName("gameID") != null) {
							// A missing tag yields a zero-length list, so the field is skipped
							// silently; only empty or invalid values are logged.
							if (element.getElementsByTagName("gameID").getLength() > 0) {
								Element gameIDElement = (Element)element.getElementsByTagName("gameID").item(0);
								// An empty element has no first child; its value is then null and
								// only logged, and configVersion is still read.
								String value = gameIDElement.hasChildNodes() ? gameIDElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										// parseInt does not trim the text. "12" gives 12, while
										// text with whitespace around it, such as a newline before
										// the digits, throws and is logged as invalid.
										m_gameId = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "gameId is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get gameId value in aj_dynamic_config.xml file");
								}
							}
						}
						if (element.getElementsByTagName("configVersion") != null) {
							if (element.getElementsByTagName("configVersion").getLength() > 0) {
								Element configVersionElement = (Element)element.getElementsByTagName("configVersion").item(0);
								// Same rule as gameID: an empty element gives null, which is
								// logged, and the field keeps its value.
								String value = configVersionElement.hasChildNodes() ? configVersionElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										m_configVersion = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "configVersion is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get configVersion value in aj_dynamic_config.xml file");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// This catches every exception, including a malformed document or a child that is not
			// an element. Fields assigned before the failure keep their new values.
			Log.e("AJDynamicConfig", String.valueOf(e));
		}
	}
	
	/**
	 * Reads each host, port and logging tag, plus centerURL, from the first "root" element. It
	 * uses the same first-match, first-text-child rules as InitOtherInfo.
	 */
	private void InitHostPort(InputStream inputStream) {
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// keep external entities out of the parsed config where the parser supports it
		try {
			// As in InitOtherInfo, a rejected feature is logged and the parse still runs.
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.w("AJDynamicConfig", String.valueOf(e));
		}
		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// An unreadable document ends the whole method in the outer catch, so no field here is
			// set.
			Document doc = docBuilder.parse(inputStream);
			Element element = null;
			NodeList nodeList = null;
			if (doc != null) {
				nodeList = doc.getElementsByTagName("root");
				if (nodeList != null) {
					if (nodeList.getLength() > 0) {
						// Tags are searched among all descendants of this root, so a matching tag
						// nested deeper still counts, and the first one in document order wins.
						element = (Element)nodeList.item(0);
						if (element.getElementsByTagName("authHost") != null) {	
							if (element.getElementsByTagName("authHost").getLength() > 0) {	
								Element authHostElement = (Element)element.getElementsByTagName("authHost").item(0);	
								// If authHost is empty, or its first child is an element rather
								// than text, the value is null and the else branch logs it.
								String value = authHostElement.hasChildNodes() ? authHostElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									// The text is stored untrimmed, so surrounding whitespace in
									// the XML becomes part of the host.
									m_authHost = value;
								} else {
									Log.w("AJDynamicConfig", "can't get authHost value in aj_dynamic_config.xml file");
								}
							}
						}
						if (element.getElementsByTagName("authPort") != null) {					
							if (element.getElementsByTagName("authPort").getLength() > 0) {
								Element authPortElement = (Element)element.getElementsByTagName("authPort").item(0);		
								String value = authPortElement.hasChildNodes() ? authPortElement.getFirstChild().getNodeValue() : null;								
								if (value != null) {
									try {
										// Nothing checks the range, so "70000" or "-1" is stored
										// as it stands.
										m_authPort = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "authPort is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get authPort value in aj_dynamic_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("loginHost") != null) {	
							if (element.getElementsByTagName("loginHost").getLength() > 0) {	
								Element loginHostElement = (Element)element.getElementsByTagName("loginHost").item(0);	
								String value = loginHostElement.hasChildNodes() ? loginHostElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									m_loginHost = value;
								} else {
									Log.w("AJDynamicConfig", "can't get loginHost value in aj_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("loginPort") != null) {					
							if (element.getElementsByTagName("loginPort").getLength() > 0) {
								Element loginPortElement = (Element)element.getElementsByTagName("loginPort").item(0);		
								String value = loginPortElement.hasChildNodes() ? loginPortElement.getFirstChild().getNodeValue() : null;								
								if (value != null) {
									try {
										m_loginPort = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "loginPort is invalid in aj_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get loginPort value in aj_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("logHost") != null) {	
							if (element.getElementsByTagName("logHost").getLength() > 0) {	
								Element logHostElement = (Element)element.getElementsByTagName("logHost").item(0);	
								String value = logHostElement.hasChildNodes() ? logHostElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									m_logHost = value;
								} else {
									Log.w("AJDynamicConfig", "can't get logHost value in aj_dynamic_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("logPort") != null) {					
							if (element.getElementsByTagName("logPort").getLength() > 0) {
								Element logPortElement = (Element)element.getElementsByTagName("logPort").item(0);		
								String value = logPortElement.hasChildNodes() ? logPortElement.getFirstChild().getNodeValue() : null;								
								if (value != null) {
									try {
										// An absent logPort tag leaves the field at 0 or at any
										// earlier value; no warning is written for it.
										m_logPort = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "logPort is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "logPort is invalid in aj_dynamic_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("logLevel") != null) {					
							if (element.getElementsByTagName("logLevel").getLength() > 0) {		
								Element logLevelElement = (Element)element.getElementsByTagName("logLevel").item(0);		
								String value = logLevelElement.hasChildNodes() ? logLevelElement.getFirstChild().getNodeValue() : null;							
								if (value != null) {
									try {
										// Only a valid integer replaces the level. For example,
										// "3" gives 3, while "debug" leaves the previous value.
										m_logLevel = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "logLevel is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "logLevel is invalid in aj_dynamic_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("logInterval") != null) {					
							if (element.getElementsByTagName("logInterval").getLength() > 0) {			
								Element logInterval = (Element)element.getElementsByTagName("logInterval").item(0);					
								String value = logInterval.hasChildNodes() ? logInterval.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										// Shares the untrimmed-parse rule, so " 60" fails while
										// "60" sets 60.
										m_logInterval = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "logInterval is invalid in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "logInterval is invalid in aj_dynamic_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("logFreq") != null) {					
							if (element.getElementsByTagName("logFreq").getLength() > 0) {			
								Element logFreqElement = (Element)element.getElementsByTagName("logFreq").item(0);					
								String value = logFreqElement.hasChildNodes() ? logFreqElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										// logFreq comes only from the XML, since GetNewestConfig
										// has no stored key for it.
										m_logFreq = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "can't get logFreq value in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get logFreq value in aj_dynamic_config.xml file");
								}
							}
						}
						
						
						if (element.getElementsByTagName("moreAppHost") != null) {	
							if (element.getElementsByTagName("moreAppHost").getLength() > 0) {	
								Element moreAppHostElement = (Element)element.getElementsByTagName("moreAppHost").item(0);	
								String value = moreAppHostElement.hasChildNodes() ? moreAppHostElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									// The more-app host and port are read independently, so one
									// can be set while the other stays at its default.
									m_moreAppHost = value;
								} else {
									Log.w("AJDynamicConfig", "can't get m_moreAppHost value in aj_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("moreAppPort") != null) {						
							if (element.getElementsByTagName("moreAppPort").getLength() > 0) {			
								Element moreAppPortElement = (Element)element.getElementsByTagName("moreAppPort").item(0);					
								String value = moreAppPortElement.hasChildNodes() ? moreAppPortElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										m_moreAppPort = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "can't get m_moreAppPort value in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig","can't get m_moreAppPort value in aj_dynamic_config.xml file");	
								}
							}
						}
						
						if (element.getElementsByTagName("adHost") != null) {	
							if (element.getElementsByTagName("adHost").getLength() > 0) {	
								Element adHostElement = (Element)element.getElementsByTagName("adHost").item(0);	
								String value = adHostElement.hasChildNodes() ? adHostElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									// Same handling as the other hosts: an untrimmed string,
									// changed only when text is present.
									m_adHost = value;
								} else {
									Log.w("AJDynamicConfig", "can't get adHost value in aj_config.xml file");
								}
							}
						}
						
						if (element.getElementsByTagName("adPort") != null) {						
							if (element.getElementsByTagName("adPort").getLength() > 0) {			
								Element adPortElement = (Element)element.getElementsByTagName("adPort").item(0);					
								String value = adPortElement.hasChildNodes() ? adPortElement.getFirstChild().getNodeValue() : null;
								if (value != null) {
									try {
										// A parse failure here is logged, and m_adPort keeps its
										// earlier value.
										m_adPort = Integer.parseInt(value);
									} catch (NumberFormatException e) {
										Log.w("AJDynamicConfig", "can't get m_adPort value in aj_dynamic_config.xml file");
									}
								} else {
									Log.w("AJDynamicConfig", "can't get m_adPort value in aj_dynamic_config.xml file");	
								}
							}
						}
						
						// Unlike the other tags, a missing centerURL is logged too, through the
						// else branch below.
						if (element.getElementsByTagName("centerURL") != null
								&& element.getElementsByTagName("centerURL").getLength() > 0) {	
							Element centerURLElement = (Element)element.getElementsByTagName("centerURL").item(0);	
							String value = centerURLElement.hasChildNodes() ? centerURLElement.getFirstChild().getNodeValue() : null;
							if (value != null) {
								// Stays null after the resource path if the tag is absent, because
								// nothing else assigns this field.
								m_centerURL = value;
							} else {
								Log.w("AJDynamicConfig", "can't get centerURL value in aj_dynamic_config.xml file");
							}
						}
						else
						{
							Log.w("AJDynamicConfig", "can't get centerURL value in aj_dynamic_config.xml file");
						}
					}
				}
			}
		} catch (Exception e) {
			// Catches parser setup errors, I/O errors and casts that fail. Fields already assigned
			// keep their values, and the remaining tags are not read.
			Log.e("AJDynamicConfig", String.valueOf(e));
		}
	}
	
}
