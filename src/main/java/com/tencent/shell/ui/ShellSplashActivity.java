/*
 * Shows a splash image that is picked by screen height and initializes the Shell singleton. After
 * two seconds it opens ShellMainActivity and finishes itself, and it ignores the back key in the
 * meantime.
 */
package com.tencent.shell.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.tencent.shell.R;
import com.tencent.shell.Shell;
import com.tencent.shell.tools.ShellGlobalInfo;
import com.tencent.shell.tools.ShellLog;

public class ShellSplashActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "ShellSplashActivity";
	
	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private final long SPLASH_DISPLAY_TIME = 2000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_splash_activity);
		
		ShellLog.i(TAG, "onCreate");
		
		Shell.getInstance().initialize(this);

		initWidgets();
		
		splashDisplay();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = true;
		
		switch(keyCode) {
			// Back is consumed with no action, because ret stays true, so the splash cannot be
			// left early.
			case KeyEvent.KEYCODE_BACK: {
			
			}
			
			break;
		
			default: {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		
		return ret;
	}

	private void initWidgets() {
		
		ImageView ivMain;
		
		ivMain = (ImageView)findViewById(R.id.shell_splash_iv_main);
		// Only a height of exactly 854 gets the 854 image; every other height, larger or smaller,
		// gets the 800 image.
		if(ShellGlobalInfo.ScreenHeight == 854) {
			ivMain.setBackgroundResource(R.drawable.shell_splash_854);
		}
		else {
			ivMain.setBackgroundResource(R.drawable.shell_splash_800);
		}
	}
	
	private void splashDisplay() {
		
		// The Handler is created on the UI thread, so the runnable runs there after the delay.
		new Handler().postDelayed(new Runnable() {
            public void run() {
                /* Start the main activity and close the splash screen. */
                Intent mainIntent = new Intent(ShellSplashActivity.this, ShellMainActivity.class);
                ShellSplashActivity.this.startActivity(mainIntent);
                // Finishing the splash means that back from the main screen does not return to it.
                ShellSplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_TIME);
	}
}
