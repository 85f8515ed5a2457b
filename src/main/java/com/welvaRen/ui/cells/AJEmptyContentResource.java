/*
 * Data for the single disabled row shown when a list has nothing in it, carrying the text that
 * AJEmptyContentCell displays.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * 列表无内容时的提示行，由AJEmptyContentCell绘制
 */
public class AJEmptyContentResource extends AJResource {

	public String m_emptyDesc = null;

	public AJEmptyContentResource() {
		// 提示行不可点击
		m_isEnable = false;
	}

	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJEmptyContentCell.class;
	}
}
