/*
 * Shows a game's honors as flip cards, either for the signed-in user alone or side by side with a
 * friend when a friend is passed in. onCreate picks the mode and the cell template. DoRequests
 * starts one honor request per person and, in compare mode, two avatar requests. Each honor reply
 * goes to HandleHonorInfo, which stores the array and its unlocked flags and reports the reply.
 * AllResponseArrived then rebuilds the list from the user's own honors, pairs in the friend's
 * flags by index, and reloads it.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.common.AJHonorInfo;
import com.welvaRen.common.AJHonorXmlParser;
import com.welvaRen.network.AJURLService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetProfileRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.cells.AJEmptyContentResource;
import com.welvaRen.ui.cells.AJFlipCell;
import com.welvaRen.ui.cells.AJFlipResource;
import com.welvaRen.ui.common.AJImageView;
import com.welvaRen.ui.common.AJListActivity;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

import java.util.HashMap;

/**
 * 荣誉页：游戏（"appID"）的每个荣誉一张卡片，点击翻到背面看说明。
 * 带好友（"Uin"）时为对比模式：顶部显示双方头像，每张卡片显示双方是否获得该荣誉。
 */
public class AJHonorActivity extends AJListActivity
{
	/**
	 * Game whose honors are shown; it is 0 when the intent carries no "appID".
	 */
	private long m_appID = 0;
	/**
	 * -1 is the default when no friend is passed; any value above 0 turns on compare mode.
	 */
	private long m_friendUin = -1;
	/**
	 * Set once in onCreate and read by every later step to choose the request count, the cell type
	 * and the resource type.
	 */
	private boolean m_isCompare = false;
	
	private AJHonorXmlParser.HonorInfo[] m_myHonors = null;			//自己的荣誉
	private AJHonorXmlParser.HonorInfo[] m_friendHonors = null;		//好友的荣誉
	/**
	 * Each flags array is built from the honor array beside it and always has the same length, so
	 * index i in one matches index i in the other.
	 */
	private boolean[] m_myUnlocked = null;							//自己是否获得各荣誉
	private boolean[] m_friendUnlocked = null;						//好友是否获得各荣誉
	
	/**
	 * Only assigned in compare mode by CreateSectionBar; in single mode both stay null and are
	 * never used.
	 */
	private AJImageView m_myAvatar = null;
	private AJImageView m_friendAvatar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		m_appID = getIntent().getLongExtra("appID", 0);
		m_friendUin = getIntent().getLongExtra("Uin", -1);
		// Example: a missing "Uin" gives -1, so compare is false; a "Uin" of 12345 gives compare
		// true.
		m_isCompare = (m_friendUin > 0);
		
		// CreateSectionBar assigns the avatar views that DoRequests later hands to RequestAvatar,
		// so in compare mode it has to run before any request round.
		if(m_isCompare)
		{
			SetTitle("荣誉对比");
			CreateSectionBar();
			SetTemplateCells(AJHonorCompareCell.class);
		}
		else
		{
			SetTitle("荣誉");
			SetTemplateCells(AJHonorCell.class);
		}
	}
	
	// 对比模式的顶部栏：标题、自己和好友的头像
	private void CreateSectionBar()
	{
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Layout, ids and drawables are all looked up by name through AJTools, the drawable
		// through the class named in AJGlobalInfo.game_R_className.
		View sectionBar = layoutInflater.inflate(AJTools.GetLayoutByName("aj_honor_compare_section_bar"), null);
		sectionBar.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_honor_compare_sectionbar_bg"));
		
		TextView titleTextView = (TextView)sectionBar.findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_title"));
		String appName = getIntent().getStringExtra("appName");
		// Falls back to the generic title when the caller passed no "appName".
		titleTextView.setText(appName != null ? appName : "荣誉对比");
		
		m_myAvatar = (AJImageView)sectionBar.findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_avatar1"));
		m_friendAvatar = (AJImageView)sectionBar.findViewById(AJTools.GetIDByName("aj_honor_compare_section_bar_avatar2"));
		
		// 根布局带有id，列表才能排在它下面
		AddSectionBar(sectionBar);
	}
	
	public void DoRequests()
	{
		// Clearing both arrays first makes AllResponseArrived wait for this round's replies
		// instead of building cards from the previous round's data.
		m_myHonors = null;
		m_friendHonors = null;
		
		long myUin = AppleJuice.GetInstance().m_Uin;
		
		// Two replies are expected in compare mode and one otherwise; each successful
		// HandleHonorInfo reports one through ResponseArrived, while an error goes to
		// RequestFailed instead.
		BeginRequest(m_isCompare ? 2 : 1);
		
		// The false passed to HandleHonorInfo marks this reply as the user's own.
		AJHonorInfo.GetInstance().RequestHonorInfo(m_appID, myUin, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				HandleHonorInfo(retMap, false);
			}
		});
		
		if(m_isCompare)
		{
			AJHonorInfo.GetInstance().RequestHonorInfo(m_appID, m_friendUin, new IRequestCallBack()
			{
				public void RequestFinished(HashMap<String, Object> retMap)
				{
					HandleHonorInfo(retMap, true);
				}
			});
			
			// 头像只用于顶部栏，不计入请求数
			RequestAvatar(myUin, m_myAvatar);
			RequestAvatar(m_friendUin, m_friendAvatar);
		}
	}
	
	/**
	 * Looks up one user's profile and points the given avatar view at its logo; the request is
	 * added through AddRequest, outside the BeginRequest count.
	 */
	private void RequestAvatar(final long uin, final AJImageView avatar)
	{
		AddRequest(AJFriendRequest.RequestUserProfile(uin, new IRequestCallBack()
		{
			public void RequestFinished(HashMap<String, Object> retMap)
			{
				TIgamePlusGetProfileRes stGetProfileRes = new TIgamePlusGetProfileRes();
				// ProccessRetMap fills stGetProfileRes from the reply, and only a return of 0 is
				// treated as success.
				int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetProfileRes);
				// 失败时保留默认头像
				if(ret == 0)
				{
					String url = stGetProfileRes.stUserInfo.szLogourl;
					// The same url and uin go to SetFriendURL first and then to the load, which
					// uses the TIME_INTERVAL update strategy.
					avatar.SetFriendURL(url, uin);
					avatar.LoadFriendWithURL(url, AJURLService.UpdateStrategy.TIME_INTERVAL, uin);
				}
			}
		}));
	}
	
	/**
	 * Handles one honor reply, for the user or for the friend. An "errorNo" entry goes straight to
	 * RequestFailed and leaves that side's array null, so AllResponseArrived builds no cards for
	 * this round.
	 */
	private void HandleHonorInfo(HashMap<String, Object> retMap, boolean isFriend)
	{
		Integer errorNo = (Integer)retMap.get("errorNo");
		if(errorNo != null)
		{
			RequestFailed(errorNo);
			return;
		}
		
		AJHonorXmlParser.HonorInfo[] honors = (AJHonorXmlParser.HonorInfo[])retMap.get("honors");
		// A reply without "honors" counts as a game with no honors, so the empty-content row can
		// still be shown.
		if(honors == null)
		{
			honors = new AJHonorXmlParser.HonorInfo[0];
		}
		
		// 获得状态在回调时就取出，两次请求可能返回同一组对象
		if(isFriend)
		{
			m_friendHonors = honors;
			m_friendUnlocked = GetUnlocked(honors);
		}
		else
		{
			m_myHonors = honors;
			m_myUnlocked = GetUnlocked(honors);
		}
		
		ResponseArrived();
	}
	
	/**
	 * Copies each honor's m_hasUnlocked into a parallel array of equal length; an empty input
	 * gives an empty array.
	 */
	private static boolean[] GetUnlocked(AJHonorXmlParser.HonorInfo[] honors)
	{
		boolean[] unlocked = new boolean[honors.length];
		for(int i = 0; i < honors.length; ++i)
		{
			unlocked[i] = honors[i].m_hasUnlocked;
		}
		return unlocked;
	}
	
	/**
	 * 所有荣誉请求返回后生成卡片
	 */
	@Override
	public void AllResponseArrived()
	{
		// Returns early while the user's own reply, or in compare mode the friend's, is still
		// missing, for example after a failed request.
		if(m_myHonors == null || (m_isCompare && m_friendHonors == null))
			return;
		
		// Clearing first keeps a later round from appending to the old cards.
		ClearResources();
		
		// Cards follow the user's own list, so friend honors beyond its length are never shown.
		for(int i = 0; i < m_myHonors.length; ++i)
		{
			AJHonorXmlParser.HonorInfo honor = m_myHonors[i];
			if(m_isCompare)
			{
				AJHonorCompareResource res = new AJHonorCompareResource();
				res.m_resourceID = honor.m_id;
				res.m_name = honor.m_name;
				res.m_description = honor.m_description;
				res.m_point = honor.m_point;
				res.m_myUnlocked = m_myUnlocked[i];
				// 两份荣誉来自同一游戏的配置，顺序一致
				res.m_friendUnlocked = (i < m_friendUnlocked.length) && m_friendUnlocked[i];
				AddResouce(res);
			}
			else
			{
				AJHonorResource res = new AJHonorResource();
				res.m_resourceID = honor.m_id;
				res.m_name = honor.m_name;
				res.m_description = honor.m_description;
				res.m_iconURL = honor.m_iconURL;
				res.m_point = honor.m_point;
				res.m_hasUnlocked = m_myUnlocked[i];
				AddResouce(res);
			}
		}
		
		// An empty own list still gets one disabled row, so the page never ends up blank.
		if(m_myHonors.length == 0)
		{
			AJEmptyContentResource emptyResource = new AJEmptyContentResource();
			emptyResource.m_emptyDesc = "该游戏暂无荣誉，敬请期待！";
			AddResouce(emptyResource);
		}
		
		Reload();
	}
	
	/**
	 * 单人荣誉卡片的数据
	 */
	public static class AJHonorResource extends AJFlipResource
	{
		public String m_name;
		public String m_description;
		public String m_iconURL;
		public int m_point;
		public boolean m_hasUnlocked;
		
		@Override
		protected Class<? extends AJListCellView> GetCellClass()
		{
			return AJHonorCell.class;
		}
	}
	
	/**
	 * 对比卡片的数据
	 */
	public static class AJHonorCompareResource extends AJFlipResource
	{
		public String m_name;
		public String m_description;
		public int m_point;
		/**
		 * The points count as earned only on the side whose flag is true; the other side shows 0.
		 */
		public boolean m_myUnlocked;
		public boolean m_friendUnlocked;
		
		@Override
		protected Class<? extends AJListCellView> GetCellClass()
		{
			return AJHonorCompareCell.class;
		}
	}
	
	/**
	 * 单人荣誉卡片：正面图标、名称、获得状态和荣誉值，背面说明
	 */
	public static class AJHonorCell extends AJFlipCell
	{
		private AJImageView m_logoImageView = null;
		private TextView m_nameTextView = null;
		private ImageView m_detailImageView = null;
		private Button m_pointButton = null;
		private TextView m_descTextView = null;
		private Button m_pointButton2 = null;
		
		public AJHonorCell(Context context)
		{
			super(context);
			
			SetContentView("aj_honor_cell");
			
			// These are the two faces AJFlipCell switches between; the back gets the honor-box
			// background.
			m_positiveContentView = findViewById(AJTools.GetIDByName("aj_honor_cell_positive"));
			m_negativeContentView = findViewById(AJTools.GetIDByName("aj_honor_cell_negative"));
			m_negativeContentView.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_detail_honor_box"));
			
			m_logoImageView = (AJImageView)findViewById(AJTools.GetIDByName("aj_honor_cell_logoImage"));
			m_nameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_cell_name"));
			m_detailImageView = (ImageView)findViewById(AJTools.GetIDByName("aj_honor_cell_detailImage"));
			m_pointButton = (Button)findViewById(AJTools.GetIDByName("aj_honor_cell_pointButton"));
			m_descTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_cell_description"));
			m_pointButton2 = (Button)findViewById(AJTools.GetIDByName("aj_honor_cell_pointButton2"));
		}
		
		@Override
		public void OnResouceChanged(AJResource newRes)
		{
			AJHonorResource res = (AJHonorResource)newRes;
			
			m_nameTextView.setText(res.m_name);
			m_descTextView.setText(res.m_description);
			m_pointButton.setText(Integer.toString(res.m_point));
			// The second point button carries the unlocked text rather than a number.
			m_pointButton2.setText(res.m_hasUnlocked ? "已获得" : "未获得");
			
			// 已获得和未获得用不同的边框，未获得的名称为灰色
			m_detailImageView.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
					res.m_hasUnlocked ? "aj_unlock_honor_box" : "aj_lock_honor_box"));
			// Colors are ARGB with full alpha; a locked honor also gets its icon drawn at 40%
			// alpha, an unlocked one fully opaque.
			m_nameTextView.setTextColor(res.m_hasUnlocked ? 0xff425128 : 0xff909090);
			m_logoImageView.setAlpha(res.m_hasUnlocked ? 1.0f : 0.4f);
			
			// 荣誉图标不存SD卡，只按URL缓存在内存中
			m_logoImageView.SetURL(res.m_iconURL, -1, 0);
			
			super.OnResouceChanged(newRes);
		}
		
		@Override
		public void DownLoadImages()
		{
			// Reads m_resource, the resource last applied to this cell, so it is expected to be an
			// AJHonorResource; the icon is loaded with FORCE_UPDATE.
			AJHonorResource res = (AJHonorResource)m_resource;
			m_logoImageView.LoadWithURL(res.m_iconURL, AJURLService.UpdateStrategy.FORCE_UPDATE, -1, 0);
		}
		
		@Override
		public void CancelDownLoadImages()
		{
			m_logoImageView.StopLoading();
		}
	}
	
	/**
	 * 对比卡片：正面名称和双方是否获得，背面说明和双方得到的荣誉值
	 */
	public static class AJHonorCompareCell extends AJFlipCell
	{
		private TextView m_nameTextView = null;
		private Button m_positiveButton1 = null;
		private Button m_positiveButton2 = null;
		private TextView m_descTextView = null;
		private Button m_negativeButton1 = null;
		private Button m_negativeButton2 = null;
		
		public AJHonorCompareCell(Context context)
		{
			super(context);
			
			SetContentView("aj_honor_compare_cell");
			
			m_positiveContentView = findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive"));
			m_negativeContentView = findViewById(AJTools.GetIDByName("aj_honor_compare_cell_negative"));
			
			m_nameTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_name"));
			m_positiveButton1 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive_pointButton1"));
			m_positiveButton2 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_positive_pointButton2"));
			m_descTextView = (TextView)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_description"));
			m_negativeButton1 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_negative_pointButton1"));
			m_negativeButton2 = (Button)findViewById(AJTools.GetIDByName("aj_honor_compare_cell_negative_pointButton2"));
		}
		
		/**
		 * 对比卡片使用专用的奇偶背景
		 */
		protected void CreateBackground()
		{
			// Replaces the odd and even row backgrounds with drawables used only by the compare
			// card.
			m_evenBgDrawable = this.getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_honorcompare_bg_even"));
			m_oddBgDrawable = this.getResources().getDrawable(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_honorcompare_bg_odd"));
		}
		
		@Override
		public void OnResouceChanged(AJResource newRes)
		{
			AJHonorCompareResource res = (AJHonorCompareResource)newRes;
			
			m_nameTextView.setText(res.m_name);
			m_descTextView.setText(res.m_description);
			
			// The front shows each side's unlocked text and box; the back shows the points each
			// side earned.
			SetState(m_positiveButton1, res.m_myUnlocked);
			SetState(m_positiveButton2, res.m_friendUnlocked);
			// Example: with m_point 20, the user unlocked and the friend not, the back shows 20
			// and 0.
			m_negativeButton1.setText(Integer.toString(res.m_myUnlocked ? res.m_point : 0));
			m_negativeButton2.setText(Integer.toString(res.m_friendUnlocked ? res.m_point : 0));
			
			super.OnResouceChanged(newRes);
		}
		
		private void SetState(Button button, boolean unlocked)
		{
			button.setText(unlocked ? "已获得" : "未获得");
			button.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
					unlocked ? "aj_unlock_honor_box" : "aj_lock_honor_box"));
		}
	}
}
