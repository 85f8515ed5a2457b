/*
 * Data for the load-more row; setting m_isLoading and redrawing swaps the row between its static
 * text and its loading text with progress.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * 列表末尾的“载入更多”行，由AJLoadMoreCell绘制
 */
public class AJLoadMoreResource extends AJResource {

	public String m_staticDesc = null;		//未载入时的文字
	public String m_loadingDesc = null;		//载入中的文字
	public boolean m_isLoading = false;		//是否正在载入

	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJLoadMoreCell.class;
	}
}
