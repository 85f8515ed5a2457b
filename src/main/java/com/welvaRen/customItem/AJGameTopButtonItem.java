/*
 * Builds a two-button switch from an inflated layout and hands that layout to callers through
 * getView, while the class itself extends View. The constructor looks up the layout, both buttons
 * and their drawables by name through AJTools.reflectResouce against
 * AJGlobalInfo.game_R_className. It sets optional labels and uses gameType to choose which side
 * starts with the pressed drawable. Touch listeners then move the pressed drawable to whichever
 * button receives ACTION_DOWN.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJGameTopButtonItem extends View{
	
	private String butonStr;
	private String butonStr1;
	/**
	 * 0 starts with the left side pressed and 1 with the right; any other value keeps the layout's
	 * own backgrounds until the first touch.
	 */
	private byte gameType;
	private Button leftButton;
	private Button rightButton;
	
	private Context context;
	private View view;
	
	public AJGameTopButtonItem(Context _context, String _butonStr, String _buttonStr1,byte _gameType){
		super(_context);
		this.context = _context;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"layout","aj_game_topbutton"),null);
		
		leftButton = (Button)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameTopButton_button"));
		rightButton = (Button)view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"id","aj_gameTopButton_button1"));
		
		this.butonStr = _butonStr;
		this.butonStr1 = _buttonStr1;
		this.gameType = _gameType;
		
		
		// A null label keeps whatever text the layout defines.
		if(butonStr != null)
		{
			leftButton.setText(butonStr);
		}
		if(butonStr1 != null)
		{
			rightButton.setText(butonStr1);
		}
		
		if(this.gameType == 0)
		{
			leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbuttonpressed_left"));
			rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbutton_right"));
			
		}
		else if(this.gameType == 1)
		{
			leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbutton_left"));
			rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbuttonpressed_right"));
		}

		
		// Listeners are attached after the starting backgrounds are set, so a later touch
		// overrides the gameType choice.
		setListener();
	}
	
	
	private void setListener(){
		
		
		if(leftButton != null && rightButton != null){
			leftButton.setOnTouchListener(new OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbuttonpressed_left"));
						rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbutton_right"));
					}
					// Returning false leaves the event unconsumed, so the Button still runs its
					// own press handling and any click listener a caller attached through
					// getLeftButton.
					return false;
				}
				
			});
			
			rightButton.setOnTouchListener(new OnTouchListener(){

				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						leftButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbutton_left"));
						rightButton.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className,"drawable","aj_selectbuttonpressed_right"));
					}
					return false;
				}
				
			});
		}
	}

	public View getView(){
		return view;
	}
	
	/**
	 * Touch listeners are not called on a disabled view, so while disabled the selection drawables
	 * stay as they were.
	 */
	public void EnableSwitch(boolean enbale) {
		leftButton.setEnabled(enbale);
		rightButton.setEnabled(enbale);
	}
	
	
	/**
	 * Callers attach their click handling through these getters; the listeners above only change
	 * appearance.
	 */
	public Button getLeftButton(){
		return leftButton;
	}
	
	public Button getRightButton(){
		return rightButton;
	}
}
