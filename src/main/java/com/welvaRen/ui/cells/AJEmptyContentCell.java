/*
 * List placeholder that shows one line of text, size 20, dark grey, vertically centred with a left
 * margin. The text starts as a built-in default and is replaced from an AJEmptyContentResource
 * whenever a resource is bound. The cell clears m_canSelect after setting itself up.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJEmptyContentCell extends AJListCellView {

	protected TextView m_emptyDescTextView = null;
	
	public AJEmptyContentCell(Context context) {
		super(context);
		m_emptyDescTextView = new TextView(context);
		m_emptyDescTextView.setTextSize(20);
		m_emptyDescTextView.setTextColor(0xFF303030);
		m_emptyDescTextView.setText("无内容");
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins are raw pixels: 25 on the left and 40 above and below the text.
		lp.setMargins(25, 40, 0, 40);
		this.addView(m_emptyDescTextView, lp);
		
		m_canSelect = false;		
	}

	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		// The cast throws ClassCastException if any other resource type is bound to this cell.
		AJEmptyContentResource res = (AJEmptyContentResource)newRes;
		m_emptyDescTextView.setText(res.m_emptyDesc);
	}
}
