/*
 * Builds a fixed-size banner view and starts the ad order request in its constructor, then
 * requests the image of the first returned order. Each stage either shows the banner or hides it
 * with GONE. m_isClosed, set by closeBanner, turns every later callback into a no-op, and
 * m_requestID holds the pending image request so it can be cancelled.
 */
package com.welvaRen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IImageRequestCallBack;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TCSADOrderInfo;
import com.welvaRen.network.protocol.TCSADRes;
import com.welvaRen.network.protocol.TCSMoreAppPkg;
import com.welvaRen.network.requests.AJBannerRequest;
import com.welvaRen.tools.AJTools;

import java.util.HashMap;

/**
 * 广告条：向广告服务器(30001)取dwLoc位置的广告，显示广告图片，点击打开广告链接。
 * 没有广告时不显示；closeBanner关闭。
 */
public class AJAdBanner extends RelativeLayout implements IImageRequestCallBack {

	private Activity m_activity;
	private ImageView m_adImageView;
	private ImageView m_closeImageView;
	/**
	 * Stays null until an order arrives, so clicks before then do nothing.
	 */
	private TCSADOrderInfo m_orderInfo = null;
	/**
	 * -1 means no image request is pending.
	 */
	private int m_requestID = -1;
	private boolean m_isClosed = false;

	public AJAdBanner(Context context, Activity activity, int width, int height, long uin, long gameId, long dwLoc) {
		super(context);
		m_activity = activity;
		setLayoutParams(new ViewGroup.LayoutParams(width, height));

		m_adImageView = new ImageView(context);
		// FIT_XY stretches the ad image to the banner's exact size, ignoring its aspect ratio.
		m_adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(m_adImageView, new RelativeLayout.LayoutParams(width, height));
		m_adImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenAdLink();
			}
		});

		m_closeImageView = new ImageView(context);
		m_closeImageView.setImageResource(AJTools.GetDrawableByName("cross"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(m_closeImageView, lp);
		m_closeImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeBanner();
			}
		});

		// 广告到达前不显示
		setVisibility(View.INVISIBLE);

		// INVISIBLE keeps the banner's space reserved while this request runs, and failures switch
		// to GONE. The request's return value is not stored, so only m_isClosed stops its result
		// from being used after closing.
		AJBannerRequest.RequestADOrderInfo(uin, gameId, 3L, dwLoc, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleADOrderInfo(retMap);
			}
		});
	}

	private void HandleADOrderInfo(HashMap<String, Object> retMap) {
		if (m_isClosed) {
			return;
		}
		Integer errorNo = (Integer) retMap.get("errorNo");
		// A missing errorNo counts as success; only a non-zero code is a failure.
		if (errorNo != null && errorNo != 0) {
			Log.w("AJAdBanner", "RequestADOrderInfo failed: " + errorNo);
			setVisibility(View.GONE);
			return;
		}

		TCSADRes tCSADRes = new TCSADRes();
		TCSMoreAppPkg tCSMoreAppPkg = (TCSMoreAppPkg) retMap.get("data");
		// Any of these conditions means there is no usable ad: no payload, an unpack error, a
		// server error code, or an empty order list.
		if (tCSMoreAppPkg == null || tCSADRes.UnPack(tCSMoreAppPkg.stBody.szData) != 0
				|| tCSADRes.stResult.iRet != 0 || tCSADRes.dwOrderCount == 0
				|| tCSADRes.astOrderInfo == null || tCSADRes.astOrderInfo.length == 0) {
			// 没有广告
			setVisibility(View.GONE);
			return;
		}

		// Only the first order is used, even when several are returned.
		m_orderInfo = tCSADRes.astOrderInfo[0];
		m_requestID = AJURLService.GetInstance().RequestImage(m_orderInfo.szImgUrl, this);
	}

	private void OpenAdLink() {
		if (m_orderInfo == null || m_orderInfo.szLinkUrl == null || m_orderInfo.szLinkUrl.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_orderInfo.szLinkUrl));
		m_activity.startActivity(intent);
	}

	@Override
	public void DownloadImageSuccess(Bitmap bitmap) {
		// Cleared first so that a later closeBanner does not try to cancel a request that has
		// already finished.
		m_requestID = -1;
		if (m_isClosed) {
			return;
		}
		m_adImageView.setImageBitmap(bitmap);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void DownloadImageFailed() {
		m_requestID = -1;
		if (!m_isClosed) {
			setVisibility(View.GONE);
		}
	}

	public void closeBanner() {
		m_isClosed = true;
		// Cancels an image download that is still running; the m_isClosed checks cover results
		// that arrive anyway.
		if (m_requestID != -1) {
			AJURLService.GetInstance().CancelRequest(m_requestID);
			m_requestID = -1;
		}
		setVisibility(View.GONE);
	}
}
