/*
 * Plain holder whose fields match the WithDraw table columns ID, BillNo, Money and MoneyType.
 */
package com.welvaRen.db;

/**
 * 本地保存的提现单
 */
public class AJWithdrawBillInfo {
	public int m_id;
	public String m_billNo;
	public long m_money;
	public long m_moneyType;
}
