/*
 * Shows a web page, with the address taken from AJDynamicConfig, in a full-screen WebView and lets
 * the user browse it in place. onCreate sets the layout, binds the view in InitWidgets and only
 * then loads the URL, because m_webView is null until InitWidgets runs. Links open inside the
 * view, so Back steps through page history before closing the screen. The options menu offers
 * exit, reload and forward.
 */
package com.welvaRen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJCenterActivity extends Activity 
{
	private WebView m_webView = null;
	private String m_url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_center"));
		
		InitWidgets();
		
		m_url = AJDynamicConfig.GetInstance().GetCenterURL();
		m_webView.loadUrl(m_url);
	}

	protected void onResume() 
	{
		super.onResume();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();
		
		if(menuInflater != null)
		{
			menuInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "menu", "aj_center_menu"), menu);
		}
		
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
	    int iItemId = item.getItemId();
	    
		// Item ids are looked up by name each time an item is selected. An id that matches none of
		// the three is ignored but still reported as handled.
		if(iItemId == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_center_menu_exit"))
		{
			finish();
		}
		else if(iItemId == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_center_menu_refresh"))
		{
			m_webView.reload();
		}
		else if(iItemId == AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_center_menu_go"))
		{
			if(m_webView.canGoForward())
			{
				m_webView.goForward();
			}
		}
		
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bConsume = false;
		
		// Back first undoes page navigation and closes the activity only on the first page. The
		// key is consumed in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if(m_webView.canGoBack())
			{
				m_webView.goBack();
			}
			else
			{
				finish();
			}
			bConsume = true;
		}
		else
		{
			bConsume = super.onKeyDown(keyCode, event);
		}
		
		return bConsume;
	}
	
	private void InitWidgets()
	{
		m_webView = (WebView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_center_web_view"));
		
		m_webView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading the link here and returning true keeps navigation inside this WebView.
				// That builds the history that onKeyDown walks back through.
				view.loadUrl(url);				
				return true;
			}
		});
	}
}
