/*
 * Only isFocused is overridden. A TextView still scrolls only when its ellipsize is set to
 * marquee, and this class does not set that itself.
 */
package com.welvaRen.customItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文本：始终视为有焦点，不需要获得焦点也能滚动
 */
public class AJMarqueeText extends TextView {

	public AJMarqueeText(Context context) {
		super(context);
	}

	public AJMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AJMarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
