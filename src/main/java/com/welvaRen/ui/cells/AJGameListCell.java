/*
 * List cell that shows a game's name, company and icon from an AJGameResource. The layout is
 * loaded from a named XML resource, and its views are looked up by resource name. Binding fills in
 * the text and passes the icon URL and resource id to the image view. Fetching the icon is a
 * separate step, started by DownLoadImages and stopped by CancelDownLoadImages.
 */
package com.welvaRen.ui.cells;

import android.content.Context;
import android.widget.TextView;

import com.welvaRen.common.resources.AJGameResource;
import com.welvaRen.network.AJURLService;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameListCell extends AJListCellView {

	//控件
	private TextView m_gameNameTextView = null;							//游戏名称
	private TextView m_companyNameTextView = null;						//公司名称
	private AJImageView m_gameImageView = null;							//游戏图标
	
	public AJGameListCell(Context context) {
		super(context);
		
		//加载XML
		SetContentView("aj_gamelist_cell");
		
		//初始化控件
		m_gameNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_gameName"));
		m_companyNameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_companyName"));
		m_gameImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_gamelist_cell_gameIcon"));
	}

	@Override
	public void OnResouceChanged(AJResource newRes)
	{
		AJGameResource res = (AJGameResource)newRes;
		
		m_gameNameTextView.setText(res.m_gameName);
		m_companyNameTextView.setText(res.m_gameCompany);
		// Binding only hands over the URL and id; the fetch is requested in DownLoadImages.
		m_gameImageView.SetGameURL(res.m_gameIconURL, res.m_resourceID);
	}
	
	@Override
	public void DownLoadImages()
	{
		AJGameResource res = (AJGameResource)m_resource;
		// Reads m_resource, the last bound resource, so a resource must be bound before images are
		// requested.
		m_gameImageView.LoadGameWithURL(res.m_gameIconURL, AJURLService.UpdateStrategy.TIME_INTERVAL, m_resource.m_resourceID);
	}
	
	@Override
	public void CancelDownLoadImages()
	{
		m_gameImageView.StopLoading();
	}
}
