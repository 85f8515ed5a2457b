/*
 * Draws the load-more row from an AJLoadMoreResource. The constructor inflates the layout and
 * finds the text and progress views. Each change of resource then switches both views between the
 * loading look and the static look.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJLoadMoreCell extends AJListCellView {

	//控件
	private TextView m_descTextView = null;			//提示文字
	private ProgressBar m_progressBar = null;		//载入进度

	public AJLoadMoreCell(Context context) {
		super(context);

		//加载XML
		SetContentView("aj_loadmore_cell");

		//初始化控件
		m_descTextView = (TextView)findViewById(AJTools.GetIDByName("aj_loadmore_description"));
		m_progressBar = (ProgressBar)findViewById(AJTools.GetIDByName("aj_loadmore_progress"));
	}

	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		// The cast relies on the list pairing this cell only with resources whose GetCellClass
		// returns AJLoadMoreCell, which AJLoadMoreResource does.
		AJLoadMoreResource res = (AJLoadMoreResource)newRes;

		// 载入中显示进度和载入文字，否则显示静态文字
		m_descTextView.setText(res.m_isLoading ? res.m_loadingDesc : res.m_staticDesc);
		m_progressBar.setVisibility(res.m_isLoading ? View.VISIBLE : View.GONE);
	}
}
