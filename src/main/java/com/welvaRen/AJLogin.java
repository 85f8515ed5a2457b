/*
 * Login screen that collects an account and password, checks them locally, and hands them to
 * AJWLogin, choosing the numeric or email route by whether the account is all digits. onCreate
 * resolves the orientation, loads the matching layout and copies the save-password and auto-login
 * flags from AppleJuice. It then finds the views, attaches listeners and fills the fields, in that
 * order because the last two steps use the views found by the first. The checkbox flags stay local
 * until Login writes them back to AppleJuice. The static last-input fields outlive any one
 * instance, so a screen reopened after a failed attempt is prefilled.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaRen.common.AJBasicInfo;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 登录界面：输入帐号密码，通过AJWLogin验证。验证期间显示loading，失败后AppleJuice.ShowLoginView
 * 调用HideLoadingView让用户重试。
 */
public class AJLogin extends Activity {

	/**
	 * 上次输入的帐号密码。平台登录失败重新打开登录界面时用来回填，平台登录成功后由
	 * AJTconndService调用ClearLastInput清除。
	 */
	private static String s_lastAccount = null;
	private static String s_lastPassword = null;

	private EditText aj_login_accountEditText;
	private EditText aj_login_passwordEditText;
	private ImageView aj_login_rememberPassImage;
	private ImageView aj_login_autoLoginImage;
	private View aj_login_loginButton;
	private View aj_login_cancelButton;
	private LinearLayout aj_login_loadingLayout;
	private View aj_login_loadingView = null;

	/**
	 * Both start true but are overwritten in onCreate from AppleJuice before any view shows them.
	 */
	private boolean m_savePassword = true;
	private boolean m_autoLogin = true;

	/**
	 * Only resets the static fields; an open screen keeps the text already shown in its fields.
	 */
	public static void ClearLastInput() {
		s_lastAccount = null;
		s_lastPassword = null;
	}

	/**
	 * 设置横竖屏显示，未配置时按当前屏幕方向选布局；返回是否横屏
	 */
	static boolean SetOrientation(Activity activity) {
		// Putting the literal on the left keeps a null config value from throwing; null or any
		// other string falls through to the current configuration, and the requested orientation
		// is left unchanged.
		String screenOrientTag = AJConfig.GetInstance().getOrientation();
		if ("portrait".equals(screenOrientTag)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return false;
		} else if ("landscape".equals(screenOrientTag)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return true;
		}
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout name depends on the returned orientation, so SetOrientation must run before
		// setContentView.
		boolean landscape = SetOrientation(this);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
				landscape ? "aj_login_landscape" : "aj_login_portrait"));

		// m_authAuth is the global auto-login flag; the local copies let the user toggle freely,
		// and they are written back only when Login passes all its checks.
		m_savePassword = AppleJuice.GetInstance().m_savePassword;
		m_autoLogin = AppleJuice.GetInstance().m_authAuth;

		// Order matters: setListener and setData both use the view fields that findViewById
		// stores.
		findViewById();
		setListener();
		setData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering as current lets Cancel tell whether this screen is still the one in front.
		AJGlobalInfo.currentActivity = this;
	}

	@Override
	public void onStop() {
		super.onStop();

		AppleJuice.GetInstance().CheckApplicationActive();
	}

	/**
	 * Every id is resolved by name at run time from the game's R class through reflectResouce, not
	 * from compile-time constants.
	 */
	private void findViewById() {
		aj_login_accountEditText = (EditText) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_edit_account"));
		aj_login_passwordEditText = (EditText) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_edit_password"));
		aj_login_rememberPassImage = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_rememberPassImage"));
		aj_login_autoLoginImage = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_autoLoginImage"));
		aj_login_loginButton = findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_loginImage"));
		// The view with id aj_login_registImage serves as the cancel button.
		aj_login_cancelButton = findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_registImage"));
		aj_login_loadingLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_loadinglayout"));
		// Hidden until ShowLoadingView; the loading view inside it is created on first use.
		aj_login_loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * A value from the last attempt wins over the saved account: after typing 12345 and failing,
	 * the screen reopens with 12345 even if AppleJuice holds another account. The password field
	 * is filled only from the last attempt, never from AppleJuice.
	 */
	private void setData() {
		// 优先回填上次输入，否则显示保存的帐号
		String account = s_lastAccount != null ? s_lastAccount : AppleJuice.GetInstance().m_account;
		if (account != null) {
			aj_login_accountEditText.setText(account);
		}
		if (s_lastPassword != null) {
			aj_login_passwordEditText.setText(s_lastPassword);
		}
		UpdateCheckImages();
	}

	private void setListener() {
		aj_login_loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login();
			}
		});

		aj_login_cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cancel();
			}
		});

		// Together the two toggles keep one rule: auto-login implies save-password. Clearing save
		// also clears auto, and setting auto also sets save.
		aj_login_rememberPassImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_savePassword = !m_savePassword;
				// 不保存密码就不能自动登录
				if (!m_savePassword) {
					m_autoLogin = false;
				}
				UpdateCheckImages();
			}
		});

		aj_login_autoLoginImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_autoLogin = !m_autoLogin;
				// 自动登录需要保存密码
				if (m_autoLogin) {
					m_savePassword = true;
				}
				UpdateCheckImages();
			}
		});
	}

	/**
	 * Redraws both boxes from the flags; it runs after every toggle, so the images always match
	 * the state.
	 */
	private void UpdateCheckImages() {
		aj_login_rememberPassImage.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"drawable", m_savePassword ? "aj_login_checked" : "aj_login_check"));
		aj_login_autoLoginImage.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,
				"drawable", m_autoLogin ? "aj_login_checked" : "aj_login_check"));
	}

	private void Login() {
		// Only the account is trimmed; spaces in the password are kept as typed.
		String account = aj_login_accountEditText.getText().toString().trim();
		String password = aj_login_passwordEditText.getText().toString();

		if (account.length() == 0) {
			AJTools.makeText(this, "请输入帐号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.length() == 0) {
			AJTools.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AJTools.IsNetworkAvailable()) {
			AJTools.makeText(this, "您的网络状况不稳定，请检查", Toast.LENGTH_SHORT).show();
			return;
		}

		// Stored before the request so that a failed auth can reopen this screen with the same
		// input; they stay until ClearLastInput.
		s_lastAccount = account;
		s_lastPassword = password;

		// 验证成功时AJSQLLite.SaveUserInfo保存这两个选项
		AppleJuice.GetInstance().m_savePassword = m_savePassword;
		AppleJuice.GetInstance().m_authAuth = m_autoLogin;

		// Loading stays visible until HideLoadingView is called; Login itself never hides it.
		ShowLoadingView();

		// StartLog resets the sign-in record, so MconnTotalTime is measured from this tap.
		AJBasicInfo.GetInstance().StartLog();
		AJBasicInfo.GetInstance().StartTiming("MconnTotalTime");

		// 纯数字为号码，其余按邮箱帐号登录
		long uin = GetUin(account);
		if (uin > 0) {
			AJWLogin.GetInstance().AuthWithAccount(uin, password);
		} else {
			AJWLogin.GetInstance().AuthWithEmailAccount(account, password);
		}
	}

	/**
	 * Returns 0 for anything but a plain digit string that fits a long. A letter or sign fails the
	 * loop, and twenty nines make parseLong throw. A string of zeros such as "000" also yields 0
	 * and so takes the email route. An empty account never reaches here because Login rejects it.
	 */
	private long GetUin(String account) {
		for (int i = 0; i < account.length(); i++) {
			if (!Character.isDigit(account.charAt(i))) {
				return 0;
			}
		}
		try {
			return Long.parseLong(account);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 取消登录；不允许取消时什么都不做。
	 */
	private void Cancel() {
		// When cancelling is not allowed, both back and the cancel button do nothing, so the
		// screen cannot be left.
		if (!AJGlobalInfo.s_canCancel) {
			return;
		}
		// The login layer is told first. currentActivity is cleared only if it still points here,
		// so a newer screen's registration is not wiped.
		AJWLogin.GetInstance().HandleAuthCancelled();
		if (AJGlobalInfo.currentActivity == this) {
			AJGlobalInfo.currentActivity = null;
		}
		finish();
	}

	private void ShowLoadingView() {
		// loading界面只创建一次，之后只改变可见性
		if (null == aj_login_loadingView) {
			aj_login_loadingView = new AJLoadingView(this, "正在登录...").getView();
			aj_login_loadingLayout.addView(aj_login_loadingView);
		}
		aj_login_loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 验证失败时由AppleJuice.ShowLoginView调用，收起loading让用户重新输入。
	 */
	public void HideLoadingView() {
		// The null check covers a call that arrives before findViewById has run.
		if (aj_login_loadingLayout != null) {
			aj_login_loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed even when Cancel does nothing, so it never reaches the default
		// finishing behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
