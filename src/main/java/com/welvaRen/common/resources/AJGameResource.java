/*
 * Carries a game's icon URL, name, company and a rank flag as one list entry, and returns the
 * game-list cell class used to draw it.
 */
package com.welvaRen.common.resources;

import com.welvaRen.ui.cells.AJGameListCell;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

public class AJGameResource extends AJResource
{
	public String	m_gameIconURL	= null;
	public String	m_gameName		= null;
	public String	m_gameCompany	= null;
	public boolean	m_hasRank		= false;

	@Override
	protected Class<? extends AJListCellView> GetCellClass()
	{
		return AJGameListCell.class;
	}
}
