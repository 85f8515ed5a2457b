/*
 * Runs the app's main menu screen, which opens content pages and a login-gated forum page in
 * ShellWebActivity. onCreate sets up the widgets first and then registers two callback objects
 * with the AppleJuice services and opens the auth view. A successful auth stores the uin and the
 * web signature, shows the greeting row, and goes on to the forum when the forum button started
 * that auth. A logout callback clears the signature and hides the row again, so the forum button
 * asks for auth once more. The back key asks for confirmation before finishing, and destroying the
 * activity kills the process.
 */
package com.tencent.shell.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AJInviteService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.api.IAuthServiceCallBack;
import com.tencent.shell.R;
import com.tencent.shell.tools.ShellGlobalInfo;
import com.tencent.shell.tools.ShellLog;

import java.util.HashMap;

public class ShellMainActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "ShellMainActivity";
	
	@SuppressWarnings("unused")
	private IAuthServiceCallBack mAuthDeleget;
	@SuppressWarnings("unused")
	private IAppleJuiceCallBack mAJDeleget;
	/**
	 * Says whether a successful auth should go on to the forum; the forum button sets forum, while
	 * startup and the invite button set normal.
	 */
	private enum LaunchAuthViewMode{normal, forum};
	private LaunchAuthViewMode mLaunchMode;
	private RelativeLayout mRlLogout;
	/**
	 * Null until an auth success fills it from the "stWebSig" entry, and set back to null by the
	 * logout callback; the forum button reads null as "not signed in".
	 */
	private byte[] mSTWebSig;
	private long mUin;
	
	private static final int DIALOG_ID_FINISH = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_main_activity);
		
		ShellLog.i(TAG, "onCreate");
		
		// Zero turns off window animations for this activity's window.
		getWindow().setWindowAnimations(0);
		
		// Widgets come first so that mRlLogout is already assigned when an auth callback makes it
		// visible.
		initWidgets();
		initAppleJuice();
	}
	
	@Override
	protected void onDestroy() {

		ShellLog.i(TAG, "onDestroy");
		
		// Ends the whole app process whenever this activity is destroyed, which includes the
		// finish() from the exit dialog.
		android.os.Process.killProcess(android.os.Process.myPid());

		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Back opens the exit confirmation instead of leaving, and returning true consumes
				// the key; every other key goes to the default handling.
				showDialog(DIALOG_ID_FINISH);
				ret = true;
			}
			
			break;
		}
		
		if(!ret) {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		
		switch(id) {
			case DIALOG_ID_FINISH: {
				// The dialog cannot be cancelled, so only its buttons close it: the positive one
				// finishes the activity and the negative one just dismisses it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("警告")
				       .setMessage("确认是否退出掌上英雄联盟")
				       .setCancelable(false)
				       .setPositiveButton("是",
				    		   new DialogInterface.OnClickListener() {
				    	   
				    	   @Override
				    	   public void onClick(DialogInterface dialog, int which) {
				    		   finish();
				    	   }
				       })
				       .setNegativeButton("否",
				    		   new DialogInterface.OnClickListener() {
				    	   
				    	   @Override
				    	   public void onClick(DialogInterface dialog, int which) {
				    		   dialog.cancel();
				    	   }
				       });
				
				dialog = builder.create();
			}
			
			break;
		}
		
		return dialog;
	}
	
	private void initAppleJuice() {
		
		mAuthDeleget = new IAuthServiceCallBack() {
			@Override
			public void LoginServiceSuccess() {
			}
			
			@Override
			public void AuthServiceSuccess(long uin,
					HashMap<String, Object> userAllInfoMap) {
				
				// Kept for the forum link, which puts the uin into its query as a decimal number.
				mUin = uin;
				
				if(userAllInfoMap != null) {
					// A map without "stWebSig" leaves the field null, so the forum still asks for
					// auth.
					mSTWebSig= (byte[])userAllInfoMap.get("stWebSig");
				}
				
				TextView tvLogout = (TextView)findViewById(R.id.shell_main_tv_logout);
				tvLogout.setText("你好，" + uin);
				mRlLogout.setVisibility(View.VISIBLE);
				
				// Continues the forum request that triggered this auth; launchForum does nothing
				// if the signature is still null.
				if(mLaunchMode == LaunchAuthViewMode.forum) {
					launchForum();
				}
			}
			
			@Override
			public void AuthServiceCancelled() {
			}
		};
		
		mAJDeleget = new IAppleJuiceCallBack() {
			
			@Override
			public void AppleJuiceException(HashMap<String, Object> arg0) {
			}

			@Override
			public void AppleJuiceLogout() {
				// Clearing the signature makes the next forum click launch the auth view again.
				mSTWebSig = null;
				mRlLogout.setVisibility(View.GONE);
			}
			
			@Override
			public void AppleJuiceActivityWillDisappear() {
			}
			
			@Override
			public void AppleJuiceActivityWillAppear() {
			}
		};
		
		// The service is initialized before the delegates are set and before the auth view is
		// launched.
		AppleJuiceService.Initialize(getApplicationContext());
		
		AJAuthService.SetDelegate(mAuthDeleget);
		AppleJuiceService.SetDelegate(mAJDeleget);
		
		// Startup auth runs in normal mode, so on success it only updates the greeting row.
		mLaunchMode = LaunchAuthViewMode.normal;
		AJAuthService.LaunchAuthView(true, 0x10L, true, AJAuthService.ST_WEB_SIG);
	}
	
	private void initWidgets() {
				
		RelativeLayout rlMain;
		
		rlMain = (RelativeLayout)findViewById(R.id.shell_main_rl_main);
		// The thresholds stack: a height of 854 changes only the background, while 960 also sets
		// 20-pixel top and bottom margins on the logo.
		if(ShellGlobalInfo.ScreenHeight > 800) {
			rlMain.setBackgroundResource(R.drawable.shell_main_bg_854);
		}
		
		if(ShellGlobalInfo.ScreenHeight > 920) {
			ImageView ivLogo;
			RelativeLayout.LayoutParams params;
			
			ivLogo = (ImageView)findViewById(R.id.shell_main_iv_logo);
			params = (RelativeLayout.LayoutParams)ivLogo.getLayoutParams();
			params.setMargins(0, 20, 0, 20);
			ivLogo.setLayoutParams(params);
		}
		
		mRlLogout = (RelativeLayout)findViewById(R.id.shell_main_rl_logout);
		// Stays hidden until an auth success shows it.
		mRlLogout.setVisibility(View.GONE);
		
		ImageButton btnC = (ImageButton)findViewById(R.id.shell_main_ib_champions);
		btnC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShellMainActivity.this, 
						ShellWebActivity.class);
				
				// Each content button sends ShellWebActivity a fixed address under the "url"
				// extra, which is the key that activity reads.
				intent.putExtra("url", "http://lol.qq.com/app/hero.shtml");
				startActivity(intent);
			}
		});
		
		ImageButton btnI = (ImageButton)findViewById(R.id.shell_main_ib_items);
		btnI.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShellMainActivity.this, 
						ShellWebActivity.class);
				
				intent.putExtra("url", "http://lol.qq.com/app/prop.shtml");
				startActivity(intent);
			}
		});
		
		ImageButton btnS = (ImageButton)findViewById(R.id.shell_main_ib_strategres);
		btnS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShellMainActivity.this, 
						ShellWebActivity.class);
				
				intent.putExtra("url", "http://lol.qq.com/app/art.shtml");
				startActivity(intent);
			}
		});
		
		ImageButton btnE = (ImageButton)findViewById(R.id.shell_main_ib_event);
		btnE.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ShellMainActivity.this, 
						ShellWebActivity.class);
				
				intent.putExtra("url", "http://lol.qq.com/app/act.shtml");
				startActivity(intent);
			}
		});
		
		ImageButton btnF = (ImageButton)findViewById(R.id.shell_main_ib_forum);
		btnF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no signature, the click marks forum mode and starts auth, and the success
				// callback then opens the forum.
				if(mSTWebSig == null) {
					mLaunchMode = LaunchAuthViewMode.forum;
					AJAuthService.LaunchAuthView(true, 0x10L, true, AJAuthService.ST_WEB_SIG);
				}
				else {
					launchForum();
				}
			}
		});
		
		ImageButton btnInv = (ImageButton)findViewById(R.id.shell_main_ib_invite);
		btnInv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the mode so that an auth started from the invite flow does not end on the
				// forum.
				mLaunchMode = LaunchAuthViewMode.normal;
				AJInviteService.LaunchInviteView();
			}
		});
		
		ImageButton btnL = (ImageButton)findViewById(R.id.shell_main_ib_logout);
		btnL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This handler changes no fields itself; the signature and the logout row are
				// cleared only in AppleJuiceLogout.
				AppleJuice.GetInstance().Logout(true);
			}
		});
	}

	private void launchForum() {
		
		if(mSTWebSig != null) {
			
			String url;
			Intent intent = new Intent(ShellMainActivity.this, 
					ShellWebActivity.class);
			
			// The link carries the uin and the signature as hex in its query, with the forum page
			// as the jump target.
			url = "https://ptlogin2.qq.com/jump?keyindex=19&clientuin=" + 
					mUin + "&clientkey=" + bytesToHexString(mSTWebSig) +
					"&u1=http://lol.gamebbs.qq.com/forum.php";
			
			intent.putExtra("url", url);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Converts bytes to lowercase hex with two characters for each byte.
	 */
	public static String bytesToHexString(byte[] src) {
	    StringBuilder stringBuilder = new StringBuilder("");
	    // Both null and an empty array give null, not "".
	    if (src == null || src.length <= 0) {
	        return null;
	    }
	    for (int i = 0; i < src.length; i++) {
	        // The mask undoes sign extension: byte -1 becomes 255 and gives "ff".
	        int v = src[i] & 0xFF;
	        String hv = Integer.toHexString(v);
	        if (hv.length() < 2) {
	            // Pads single digits, so byte 5 gives "05" rather than "5" and every byte keeps a
	            // fixed width.
	            stringBuilder.append(0);
	        }
	        stringBuilder.append(hv);
	    }
	    return stringBuilder.toString();
	}
}
