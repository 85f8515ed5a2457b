/*
 * Screen that loads the friends of the game named by the appID extra, lets the user tick them and
 * sends one invitation request for the ticked uins. DoRequests clears the list and starts a chain:
 * RequestFriends pages through the friend uins and HandleGetFriends appends each page and asks for
 * the next. RequestFriendNames then fetches names for all collected uins in one batch before
 * ShowFriends refreshes the header and the list. Selection lives in each FriendItem, and
 * UpdateSelectAllState derives the select-all checkbox from it after every change.
 */
package com.welvaRen.invitating;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIGamePlusGetBatchUserRes;
import com.welvaRen.network.protocol.TIGamePlusGetGameLinksRes;
import com.welvaRen.network.protocol.TIgamePlusSendTipsRes;
import com.welvaRen.network.requests.AJFriendRequest;
import com.welvaRen.network.requests.AJInvitateFriendsRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 邀请好友：列出"appID"游戏的好友，勾选后发送邀请(1106)。
 */
public class AJInvitateFriends extends AJActivity {

	private static final int REQ_NUM = 10;

	/**
	 * Read from the intent in onCreate. It is 0 when the extra is missing and is passed as an int
	 * to the friends request.
	 */
	private long m_appID = 0;

	private TextView m_invitateTextView;
	private Button m_batchButton;
	private ListView m_friendsList;
	private Button m_invitateButton;
	private Button m_cancelButton;

	private ArrayList<FriendItem> m_friends = new ArrayList<FriendItem>();
	private FriendsAdapter m_adapter;

	/**
	 * Offset of the next page. It advances by the number of uins the server returned, including
	 * the user's own uin, which the list skips.
	 */
	private int m_startIndex = 0;
	private boolean m_isAllSelected = false;
	/**
	 * Set while an invitation is on its way, so repeated taps on the invite button send only once.
	 */
	private boolean m_isSending = false;

	/**
	 * A row starts with the uin as its name, and HandleGetFriendNames replaces it when the server
	 * returns a name that is not blank.
	 */
	private static class FriendItem {
		public long m_uin;
		public String m_name;
		public boolean m_isSelected = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitatefriends"));
		SetTitle("邀请好友");

		m_appID = getIntent().getLongExtra("appID", 0);

		findViewById();
		setListener();
	}

	private void findViewById() {
		m_invitateTextView = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_invitateTextView"));
		m_batchButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_batchButton"));
		m_friendsList = (ListView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_list"));
		m_invitateButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_invitateButton"));
		m_cancelButton = (Button) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_cancelButton"));

		m_adapter = new FriendsAdapter(this);
		m_friendsList.setAdapter(m_adapter);
	}

	private void setListener() {
		// The checkbox button and the layout around it share one listener, so tapping either
		// switches between selecting all and clearing all.
		View.OnClickListener selectAllListener = new View.OnClickListener() {
			public void onClick(View v) {
				SelectAll(!m_isAllSelected);
			}
		};
		findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitateFriends_selectLayout")).setOnClickListener(selectAllListener);
		m_batchButton.setOnClickListener(selectAllListener);

		m_friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < m_friends.size()) {
					FriendItem item = m_friends.get(position);
					item.m_isSelected = !item.m_isSelected;
					// A toggle may complete or break the full selection, so the select-all
					// checkbox is recomputed before the redraw.
					UpdateSelectAllState();
					m_adapter.notifyDataSetChanged();
				}
			}
		});

		m_invitateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendInvitation();
			}
		});

		m_cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 与返回键相同
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
	}

	@Override
	public void DoRequests() {
		// Clearing first means a repeated DoRequests rebuilds the list instead of appending to the
		// old one.
		m_friends.clear();
		m_startIndex = 0;
		m_isAllSelected = false;
		UpdateSelectAllState();
		m_adapter.notifyDataSetChanged();

		// The chain below always ends with exactly one call to ResponseArrived or RequestFailed,
		// however many page and name requests it makes.
		BeginRequest(1);
		RequestFriends();
	}

	/**
	 * 分页取好友，每页REQ_NUM个，直到取完。
	 */
	private void RequestFriends() {
		// m_startIndex is this page's offset: 0, then 10, 20 and so on while pages come back full.
		AddRequest(AJInvitateFriendsRequest.DoRequestsForFriends(AppleJuice.GetInstance().m_Uin, m_startIndex, REQ_NUM, (int) m_appID, 0, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetFriends(retMap);
			}
		}));
	}

	private void HandleGetFriends(HashMap<String, Object> retMap) {
		TIGamePlusGetGameLinksRes stGetGameLinksRes = new TIGamePlusGetGameLinksRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetGameLinksRes);
		// On a page error the friends already collected are shown with their uins as names, and no
		// name batch is sent.
		if (ret != 0) {
			RequestFailed(ret);
			ShowFriends();
			return;
		}

		for (int i = 0; i < stGetGameLinksRes.iRetNum; i++) {
			long uin = stGetGameLinksRes.UinArray[i];
			// 不邀请自己
			if (uin == AppleJuice.GetInstance().m_Uin)
				continue;
			FriendItem item = new FriendItem();
			item.m_uin = uin;
			item.m_name = Long.toString(uin);
			m_friends.add(item);
		}
		// The offset counts every returned uin, the skipped own uin too, so it stays aligned with
		// the server's positions.
		m_startIndex += stGetGameLinksRes.iRetNum;

		// Example: with iTotal 25 the pages start at 0, 10 and 20. After the third page the offset
		// is 25, which is not below 25, so the chain moves on to the names. An empty page also
		// ends paging, so a total the server never reaches does not keep the chain going.
		if (stGetGameLinksRes.iRetNum > 0 && m_startIndex < stGetGameLinksRes.iTotal) {
			RequestFriends();
		} else if (m_friends.size() > 0) {
			RequestFriendNames();
		} else {
			// With no friends at all there is nothing to name, so the chain ends here.
			ResponseArrived();
			ShowFriends();
		}
	}

	/**
	 * 好友列表只有号码，名字再用批量用户信息取。
	 */
	private void RequestFriendNames() {
		// All uins go into one batch request, so its size grows with the number of friends.
		long[] uins = new long[m_friends.size()];
		for (int i = 0; i < uins.length; i++) {
			uins[i] = m_friends.get(i).m_uin;
		}
		AddRequest(AJFriendRequest.RequestBatchUser(AppleJuice.GetInstance().m_Uin, uins.length, uins, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetFriendNames(retMap);
			}
		}));
	}

	private void HandleGetFriendNames(HashMap<String, Object> retMap) {
		TIGamePlusGetBatchUserRes stGetBatchUserRes = new TIGamePlusGetBatchUserRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetBatchUserRes);
		// 取不到名字时仍显示号码
		if (ret == 0) {
			for (int i = 0; i < stGetBatchUserRes.iUserNum; i++) {
				long uin = stGetBatchUserRes.astUserInfoArray[i].dwUin;
				String name = stGetBatchUserRes.astUserInfoArray[i].szName;
				// A blank name would leave an empty row, so the uin stays instead.
				if (name == null || name.trim().equals(""))
					continue;
				// Every row with that uin is updated; a uin repeated across pages appears as
				// separate rows.
				for (int j = 0; j < m_friends.size(); j++) {
					if (m_friends.get(j).m_uin == uin) {
						m_friends.get(j).m_name = name;
					}
				}
			}
		}
		// Ends the chain even when the name batch failed, because rows that show uins can still be
		// ticked and invited.
		ResponseArrived();
		ShowFriends();
	}

	private void ShowFriends() {
		if (m_friends.size() == 0) {
			m_invitateTextView.setText("还没有可以邀请的好友");
		} else {
			m_invitateTextView.setText("选择要邀请的好友");
		}
		UpdateSelectAllState();
		m_adapter.notifyDataSetChanged();
	}

	private void SelectAll(boolean select) {
		for (int i = 0; i < m_friends.size(); i++) {
			m_friends.get(i).m_isSelected = select;
		}
		UpdateSelectAllState();
		m_adapter.notifyDataSetChanged();
	}

	private void UpdateSelectAllState() {
		// An empty list never counts as all selected, so the checkbox shows unchecked when there
		// are no friends.
		boolean allSelected = m_friends.size() > 0;
		for (int i = 0; i < m_friends.size(); i++) {
			if (!m_friends.get(i).m_isSelected) {
				allSelected = false;
				break;
			}
		}
		m_isAllSelected = allSelected;
		m_batchButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
				m_isAllSelected ? "aj_checkbox_checked" : "aj_checkbox_unchecked"));
	}

	private void SendInvitation() {
		if (m_isSending) {
			return;
		}
		ArrayList<Long> selected = new ArrayList<Long>();
		for (int i = 0; i < m_friends.size(); i++) {
			if (m_friends.get(i).m_isSelected) {
				selected.add(m_friends.get(i).m_uin);
			}
		}
		// These checks run before m_isSending is set, so a rejected tap leaves the screen ready
		// for another try.
		if (selected.size() == 0) {
			AJTools.makeText(this, "请选择要邀请的好友", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!AJTools.IsNetworkAvailable()) {
			AJTools.makeText(this, "您的网络状况不稳定，请检查网络配置", Toast.LENGTH_SHORT).show();
			return;
		}

		long[] uins = new long[selected.size()];
		for (int i = 0; i < uins.length; i++) {
			uins[i] = selected.get(i);
		}
		m_isSending = true;
		AddRequest(AJInvitateFriendsRequest.DoRequestsForInvitateFriends(uins.length, 0, uins, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleInvitateFriends(retMap);
			}
		}));
	}

	private void HandleInvitateFriends(HashMap<String, Object> retMap) {
		m_isSending = false;
		TIgamePlusSendTipsRes stSendTipsRes = new TIgamePlusSendTipsRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSendTipsRes);
		if (ret != 0) {
			AJTools.makeText(this, "邀请发送失败，请稍候再试", Toast.LENGTH_SHORT).show();
		} else {
			AJTools.makeText(this, "邀请已发送", Toast.LENGTH_SHORT).show();
			// After a successful send all ticks are cleared, so another tap on the invite button
			// asks for a new selection instead of sending again.
			SelectAll(false);
		}
	}

	/**
	 * 好友列表的Adapter，每行一个勾选框和名字。
	 */
	class FriendsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		class ViewHolder {
			public ImageView m_checkIcon;
			public TextView m_nameTextView;
		}

		public FriendsAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_friends.size();
		}

		@Override
		public Object getItem(int position) {
			return m_friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when the list supplies none, and the
			// holder kept in its tag spares repeated id lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitatefriendslist_item"), null);
				holder = new ViewHolder();
				holder.m_checkIcon = (ImageView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitatefriendsList_checkIcon"));
				holder.m_nameTextView = (TextView) convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_invitatefriendsList_friendsNameTextView"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Name and check icon are set on every call, because a recycled row still shows the
			// previous friend's state.
			FriendItem item = m_friends.get(position);
			holder.m_nameTextView.setText(item.m_name);
			holder.m_checkIcon.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
					item.m_isSelected ? "aj_checkbox_checked" : "aj_checkbox_unchecked"));
			return convertView;
		}
	}
}
