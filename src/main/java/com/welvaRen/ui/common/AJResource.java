/*
 * Base for every list row's data: each subclass names the cell class that draws it, and it carries
 * a shared id and an enabled flag.
 */
package com.welvaRen.ui.common;

/**
 * 列表数据基类：每行数据对应一个AJListCellView子类，由AJListActivity按GetCellClass反射创建
 */
public abstract class AJResource {

	// 资源ID，好友为Uin，游戏为GameId
	public long m_resourceID = 0;

	// 该行是否可点击，默认可点击
	public boolean m_isEnable = true;

	public AJResource() {
	}

	// 绘制这一行的cell类，必须是public且只有一个(Context)构造函数
	protected abstract Class<? extends AJListCellView> GetCellClass();
}
