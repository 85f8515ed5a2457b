/*
 * Shows a loading screen while the AppleJuice singleton is logging in, authorising or checking the
 * blog status, and lets the back key cancel that work. onCreate loads the layout through a
 * reflected resource id and applies the screen orientation from AJConfig. It then picks the
 * loading text from the intent extras and only then adds the loading view. That order matters
 * because getData may replace the text and showLoading needs the layout found first. onResume
 * closes the screen once none of the watched states is still in progress.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJAutoLogin extends Activity {

	private View aj_AutoLogin_loadingView = null;
	
	private LinearLayout aj_Login_loadingLayout;
	
	private String showText = null;
	private int showTextFlag = 0;
	
	@Override      
	public void onCreate(Bundle savedInstanceState) {      
	        super.onCreate(savedInstanceState);      
	        setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_login_autologin"));   
	        
	        	//设置横竖屏显示
    			String screenOrientTag = AJConfig.GetInstance().getOrientation();
    			// Any other value, including null when the config has no authViewOrientation tag,
    			// leaves the orientation unchanged.
    			if ("portrait".equals(screenOrientTag))
    			{
    				//设置为竖屏
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    			}else if ("landscape".equals(screenOrientTag))
    			{
    				//设置为横屏
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			}
        
	        // Default text, set before getData so that getData can replace it.
	        showText = "平台登录中...";
	        
	        this.getData();
	        this.findViewById();       
            
	        this.showLoading();
	}

	/**
	 * A missing showTextFlag key makes getInt return 0, so only an explicit 1 switches to the
	 * second text.
	 */
	private void getData(){
		
		Bundle b = this.getIntent().getExtras();
		if (null != b)
		{
			showTextFlag = b.getInt("showTextFlag");
			if (showTextFlag == 1){
				showText = "身份验证中...";
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		
		// Finishes when none of the four in-progress states holds. Otherwise this instance becomes
		// AJGlobalInfo.currentActivity for other code to reach.
		if (AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateAuthoring
				&& AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateReauthoring
				&& AppleJuice.GetInstance().GetLoginState() != AppleJuice.AJLoginState.AJLoginStateConnecting
				&& AppleJuice.GetInstance().GetBlogStatus() != AppleJuice.AJBlogStatus.AJBlogCheck)
		{
			Log.w("AJAutoLogin", "AJAutoLogin has already been closed");
			finish();
		}else
		{
			AJGlobalInfo.currentActivity = this;
		}
	}
	
	private void findViewById(){
		
		aj_Login_loadingLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_autologin_loadinglayout"));
	}
	
	private void showLoading(){
  		
  		// Created and added once per instance, so a repeat call only makes the layout visible and
  		// never adds a second view.
  		if (null == aj_AutoLogin_loadingView)
  		{
  			aj_AutoLogin_loadingView = new AJLoadingView(this, showText).getView();
  			
  			aj_Login_loadingLayout.addView(aj_AutoLogin_loadingView);
  		}

  		aj_Login_loadingLayout.setVisibility(View.VISIBLE);
  	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Runs each time the screen leaves view, including when it finishes.
		AppleJuice.GetInstance().CheckApplicationActive();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK)   
		{  
			// A login still connecting is cancelled through AJTconndService, and any other
			// not-yet-authorised state through AJWLogin. The key is then passed to super either
			// way, whose default back handling closes the screen.
			if(AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnecting)
			{
				AJTconndService.GetInstance().HandleLoginCancelled();
			}
			else if(AppleJuice.GetInstance().GetAuthState() != AppleJuice.AJAuthState.AJAuthStateAuthorized)
			{
				AJWLogin.GetInstance().HandleLoginCancelled();
			}
		    
		}
		
		return super.onKeyDown(keyCode, event);   
	}
}
