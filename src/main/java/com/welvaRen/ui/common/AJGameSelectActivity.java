/*
 * Shows a pop-up list of game names passed in the intent and lets the user tick one. Each row is
 * built in code from a template row's background, and a check mark on the right becomes visible
 * for the tapped row only. OK finishes with the selected index as the result code, and Cancel
 * finishes with RESULT_OK.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvaRen.tools.AJTools;

import java.util.Vector;

/**
 * 选择游戏的activity
 */
public class AJGameSelectActivity extends Activity {
	/**
	 * Check marks in row order, so a row's index is also its position in this list.
	 */
	private Vector<ImageView> m_checkImageList = new Vector<ImageView>();
	/**
	 * Stays -1 until a row is tapped.
	 */
	private int m_selectIndex = -1;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(AJTools.GetLayoutByName("aj_game_select"));
		RelativeLayout contentView = (RelativeLayout)findViewById(AJTools.GetIDByName("aj_popupMenu_contentView"));
		
		ScrollView gameSelectScrollView = (ScrollView)View.inflate(this,
				AJTools.GetLayoutByName("aj_game_select_view"), null);
		LinearLayout gameSelectLinearView =  (LinearLayout)gameSelectScrollView.findViewById(AJTools.GetIDByName("aj_homePage_content_linearlayout"));
		gameSelectScrollView.setVerticalScrollBarEnabled(false);
		// The template row is used only for its background drawable and is then removed, so only
		// the rows built below appear.
		RelativeLayout template = (RelativeLayout)gameSelectScrollView.findViewById(AJTools.GetIDByName("aj_game_select_template"));
		Drawable bg = template.getBackground();
		gameSelectLinearView.removeView(template);
		
		Bundle extradata = this.getIntent().getExtras();
		// The launching intent must carry a gameList string array; without extras or the array,
		// the code below throws a NullPointerException.
		String[] gameList = extradata.getStringArray("gameList");
		
		
		
		for (int i=0; i<gameList.length; ++i)
		{
			//创建
			RelativeLayout newGameItem = new RelativeLayout(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			newGameItem.setBackgroundDrawable(bg);
			gameSelectLinearView.addView(newGameItem, llp);
			
			TextView text = new TextView(this);
			text.setText(gameList[i]);
			text.setTextColor(0xff303030);
			text.setTextSize(20.0f);
			// The row index is stored as the text's tag, so the click listener can find the
			// matching check mark.
			text.setTag(i);
			text.setOnClickListener(m_gameListClickListener);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.setMargins(25, 0, 0, 0);
			newGameItem.addView(text, lp);
			
			ImageView checkImage = new ImageView(this);
			checkImage.setImageBitmap(AJImageCache.GetInstance().LoadImage("aj_check"));
			checkImage.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp1.setMargins(0, 0, 25, 0);
			lp1.addRule(RelativeLayout.CENTER_VERTICAL);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			newGameItem.addView(checkImage, lp1);
			
			m_checkImageList.add(checkImage);
		}
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// More than four games caps the scroll view at 300 pixels. For example, six games scroll
		// inside 300 pixels, while three games wrap their content.
		if(gameList.length>4)
			llp.height = 300;
		contentView.addView(gameSelectScrollView, llp);
		
		
		Button okbtn = (Button) findViewById(AJTools.GetIDByName("aj_popupMenu_ok_button"));
		// Tags 1 and 0 tell the shared listener whether OK or Cancel was pressed.
		okbtn.setTag(1);
		okbtn.setOnClickListener(m_OkClickListener);
		
		Button cancelbtn = (Button) findViewById(AJTools.GetIDByName("aj_popupMenu_cancel_button"));
		cancelbtn.setTag(0);
		cancelbtn.setOnClickListener(m_OkClickListener);
		
	}
	
	/**
	 * Records the tapped index and shows its check mark while hiding all the others, so at most
	 * one row is ticked.
	 */
	private View.OnClickListener m_gameListClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer index = (Integer) v.getTag();
            m_selectIndex = index;
            for (int i=0; i<m_checkImageList.size(); ++i)
            {
            	m_checkImageList.get(i).setVisibility(i==m_selectIndex?View.VISIBLE:View.INVISIBLE);
            }
		}
	};
	
	private View.OnClickListener m_OkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Integer index = (Integer) v.getTag();
            // Example: after tapping the third row, OK finishes with result code 2.
            if (index == 0) {
                // 取消
                setResult(RESULT_OK);
            } else {
                // 确定，返回选中的游戏序号
            	setResult(m_selectIndex);
            }
            finish();
		}
	};
	
}
