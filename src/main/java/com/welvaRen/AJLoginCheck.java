/*
 * Verification-code screen that shows a captcha image and sends the typed code back along one of
 * two paths, chosen by which intent extra arrived. Image bytes go through AJWLogin. A URL is
 * downloaded through AJURLService and the code is checked through AJMconnService. Whether
 * m_imageByte is non-null decides every later branch: submit, refresh, back and destroy. On the
 * byte path this activity registers with AJWLogin and unregisters in onDestroy. On the URL path it
 * tracks at most one pending download by m_requestID.
 */
package com.welvaRen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.AJWLogin;
import com.welvaRen.network.IImageRequestCallBack;
import com.welvaRen.network.IRefreshVerifyCode;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 验证码界面。图片来自"IMAGEBYTE"（登录SDK给出的图片数据，经AJWLogin验证）或"IMAGEURL"
 * （AJMconnService给出的图片地址）。点击图片刷新验证码。
 */
public class AJLoginCheck extends Activity implements IRefreshVerifyCode, IImageRequestCallBack {

	private TextView aj_logincheck_showText;
	private TextView aj_logincheck_checkText;
	private ImageView aj_logincheck_checkImageView;
	private EditText aj_logincheck_checkEditText;
	private ProgressBar aj_logincheck_progressBar;
	private View aj_logincheck_okButton;
	private LinearLayout aj_logincheck_loadingLayout;
	private View aj_logincheck_loadingView = null;

	/**
	 * Filled from the intent extras; m_requestID is -1 whenever no URL download is pending.
	 */
	private String m_imageURL = null;
	private byte[] m_imageByte = null;
	private int m_requestID = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean landscape = AJLogin.SetOrientation(this);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout",
				landscape ? "aj_login_checkimage_landscape" : "aj_login_checkimage_portrait"));

		// getData must run first because the branch below and RequestImage read the extras it
		// stores. If both extras are absent, RequestImage returns at once and no image ever
		// appears.
		getData();
		findViewById();
		setListener();

		if (m_imageByte != null) {
			// Registers this screen with AJWLogin as the IRefreshVerifyCode receiver, which is
			// what the refresh callbacks below implement.
			AJWLogin.GetInstance().SetInterface(this);
			ShowImage(m_imageByte);
		} else {
			RequestImage();
		}
	}

	private void getData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Either key may be missing, and the getter then returns null; a null byte array
			// selects the URL path, or no image at all.
			m_imageByte = b.getByteArray("IMAGEBYTE");
			m_imageURL = b.getString("IMAGEURL");
		}
	}

	private void findViewById() {
		aj_logincheck_showText = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_showText"));
		aj_logincheck_checkText = (TextView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkText"));
		aj_logincheck_checkImageView = (ImageView) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkImageView"));
		aj_logincheck_checkEditText = (EditText) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkEditText"));
		aj_logincheck_progressBar = (ProgressBar) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_progressBar"));
		// The submit button reuses the login screen's aj_login_loginImage id name.
		aj_logincheck_okButton = findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_loginImage"));
		aj_logincheck_loadingLayout = (LinearLayout) findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_loadinglayout"));

		// The prompt texts are read from AJGlobalInfo once, at creation; later changes there are
		// not shown.
		aj_logincheck_showText.setText(AJGlobalInfo.loginCheckShow);
		aj_logincheck_checkText.setText(AJGlobalInfo.loginCheckClickShow);
		aj_logincheck_loadingLayout.setVisibility(View.GONE);
	}

	private void setListener() {
		aj_logincheck_checkImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RefreshImage();
			}
		});

		aj_logincheck_okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckCode();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AJGlobalInfo.currentActivity = this;
	}

	@Override
	public void onStop() {
		super.onStop();

		AppleJuice.GetInstance().CheckApplicationActive();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only on the byte path, matching the registration in onCreate. A pending URL
		// download is cancelled and its id reset.
		if (m_imageByte != null) {
			AJWLogin.GetInstance().SetInterface(null);
		}
		if (m_requestID != -1) {
			AJURLService.GetInstance().CancelRequest(m_requestID);
			m_requestID = -1;
		}
	}

	private void CheckCode() {
		// Unlike the login password, the code is trimmed before it is checked for emptiness and
		// sent.
		String code = aj_logincheck_checkEditText.getText().toString().trim();
		if (code.length() == 0) {
			AJTools.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AJTools.IsNetworkAvailable()) {
			AJTools.makeText(this, "您的网络状况不稳定，请检查", Toast.LENGTH_SHORT).show();
			return;
		}

		showLoading();
		// The byte path sends the code as bytes in the platform default charset; the URL path
		// sends the string itself.
		if (m_imageByte != null) {
			AJWLogin.GetInstance().AuthWithVerifyCode(code.getBytes());
		} else {
			AJMconnService.GetInstance().AuthWithVerifyCode(code);
		}
	}

	private void RefreshImage() {
		// Clearing first drops any code typed for the old picture.
		aj_logincheck_checkEditText.setText("");
		if (m_imageByte != null) {
			// The spinner is hidden again by RefreshSuccess through ShowImage, or by
			// RefreshFailed.
			aj_logincheck_progressBar.setVisibility(View.VISIBLE);
			AJWLogin.GetInstance().RefreshImage();
		} else {
			RequestImage();
		}
	}

	/**
	 * Cancels any earlier download before starting a new one, so rapid taps leave only one request
	 * and m_requestID names the latest.
	 */
	private void RequestImage() {
		if (m_imageURL == null) {
			return;
		}
		if (m_requestID != -1) {
			AJURLService.GetInstance().CancelRequest(m_requestID);
		}
		aj_logincheck_progressBar.setVisibility(View.VISIBLE);
		m_requestID = AJURLService.GetInstance().RequestImage(m_imageURL, this);
	}

	/**
	 * Null data and bytes that BitmapFactory cannot decode both end with a null bitmap. Either way
	 * the old picture stays and a toast asks for a tap to refresh.
	 */
	private void ShowImage(byte[] data) {
		aj_logincheck_progressBar.setVisibility(View.GONE);
		Bitmap bitmap = null;
		if (data != null) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		if (bitmap != null) {
			aj_logincheck_checkImageView.setImageBitmap(bitmap);
		} else {
			AJTools.makeText(this, "验证码获取失败，请点击图片刷新", Toast.LENGTH_SHORT).show();
		}
	}

	private void showLoading() {
		// loading界面只创建一次，之后只改变可见性
		if (null == aj_logincheck_loadingView) {
			aj_logincheck_loadingView = new AJLoadingView(this, "正在验证...").getView();
			aj_logincheck_loadingLayout.addView(aj_logincheck_loadingView);
		}
		aj_logincheck_loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 验证码错误时由AppleJuice.ShowLoginCheckView调用：收起loading，清空输入。
	 */
	public void closeLoading() {
		// The input is cleared as well, so a wrong code is not resubmitted unchanged.
		aj_logincheck_loadingLayout.setVisibility(View.GONE);
		aj_logincheck_checkEditText.setText("");
	}

	// IRefreshVerifyCode：验证码错误，需要新图片
	public void Refresh() {
		// closeLoading hides the overlay and clears the input, then a new picture is fetched along
		// whichever path is active.
		closeLoading();
		AJTools.makeText(this, "输入验证码有误，请重试", Toast.LENGTH_SHORT).show();
		RefreshImage();
	}

	public void RefreshSuccess(byte[] pictureData) {
		// The new bytes replace the stored ones, and the non-null value keeps every branch on the
		// byte path.
		m_imageByte = pictureData;
		ShowImage(pictureData);
	}

	public void RefreshFailed() {
		aj_logincheck_progressBar.setVisibility(View.GONE);
		AJTools.makeText(this, "验证码刷新失败，请点击图片重试", Toast.LENGTH_SHORT).show();
	}

	// IImageRequestCallBack：图片地址方式
	public void DownloadImageSuccess(Bitmap image) {
		// Resetting the id marks no download as pending, so onDestroy and the next RequestImage do
		// not cancel a request that has already finished.
		m_requestID = -1;
		aj_logincheck_progressBar.setVisibility(View.GONE);
		aj_logincheck_checkImageView.setImageBitmap(image);
	}

	public void DownloadImageFailed() {
		m_requestID = -1;
		aj_logincheck_progressBar.setVisibility(View.GONE);
		AJTools.makeText(this, "验证码获取失败，请点击图片刷新", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 取消本次验证，回到登录界面
			if (m_imageByte != null) {
				// Each path cancels through the same service that handles its verification.
				AJWLogin.GetInstance().HandleLoginCancelled();
			} else {
				AJMconnService.GetInstance().HandleLoginCancelled();
			}
			// finish runs only when this screen is the current one; the back key is consumed
			// either way.
			if (AJGlobalInfo.currentActivity == this) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
