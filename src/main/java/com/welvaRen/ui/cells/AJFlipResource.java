/*
 * Base data for flip cards; the only state it adds is the flipped flag.
 */
package com.welvaRen.ui.cells;

import com.welvaRen.ui.common.AJResource;

/**
 * 可翻转cell的数据，记录当前是否已翻到背面，由AJFlipCell子类绘制
 */
public abstract class AJFlipResource extends AJResource {

	public boolean m_hasFliped = false;
}
