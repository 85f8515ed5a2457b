/*
 * Inflates the aj_loading layout, sets its message text if one is given, and makes its mask view
 * swallow touches. Callers add the view returned by getView to show it.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJLoadingView  extends View {
		
	private Context context;
	private String loadMsg;
	private View view;
	
	public AJLoadingView(Context _context, String _loadmsg) {
		super(_context);
		context = _context;
		loadMsg = _loadmsg;
		
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(AJTools.GetLayoutByName("aj_loading"), null);
        
        // A null message leaves the layout's own text in aj_loading_textMsg.
        if(loadMsg != null) {
        	TextView loadView_textView = (TextView) view.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_loading_textMsg"));
        	loadView_textView.setText(loadMsg);
        }
        
        // 遮罩层拦截所有触摸事件
        View aj_loading_maskView = view.findViewById(AJTools.GetIDByName("aj_loading_maskView"));
		// Returning true consumes every touch event on the mask, so taps never reach the views
		// beneath it while it is shown.
		aj_loading_maskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
    public View getView() { return view; }
}
