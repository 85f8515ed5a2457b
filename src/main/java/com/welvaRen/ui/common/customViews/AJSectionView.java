/*
 * Section header bar with a cached image as background and one title text, vertically centred at
 * its left, set through SetTitle.
 */
package com.welvaRen.ui.common.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.ui.common.AJImageCache;

public class AJSectionView extends RelativeLayout {

	private TextView m_sectionTitle = null;

	public AJSectionView(Context context) {
		super(context);

		Bitmap bg = AJImageCache.GetInstance().LoadImage("aj_section_bar_bg");
		setBackgroundDrawable(new BitmapDrawable(bg));

		m_sectionTitle = new TextView(context);
		m_sectionTitle.setTextSize(16);
		m_sectionTitle.setShadowLayer(0.5f, 0.0f, 1.0f, Color.WHITE);
		// The title stays empty until SetTitle is called.
		m_sectionTitle.setTextColor(Color.rgb(64, 33, 38));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// These margins are raw pixels, not scaled by density as in the tab bar, so their visual
		// size differs between screens.
		lp.setMargins(20, 5, 0, 5);
		addView(m_sectionTitle, lp);
	}

	public void SetTitle(String title) {
		m_sectionTitle.setText(title);
	}

}
