/*
 * Data for one leaderboard row; the fields are plain values read by AJRankCell, and order and
 * score stay 0 until they are set.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * 排行榜中一行的数据，由AJRankCell绘制
 */
public class AJRankResource extends AJResource {

	public String m_userName = null;		//用户名字
	public String m_headImgURL = null;		//头像地址
	public int m_order = 0;					//排名
	public int m_score = 0;					//得分
	public boolean m_showDetail = false;	//是否可查看详细资料

	@Override
	protected Class<? extends AJListCellView> GetCellClass() {
		return AJRankCell.class;
	}
}
