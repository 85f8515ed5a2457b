/*
 * Plain holder for one row of a game list, filled through setters with no validation; fields keep
 * their defaults (0 for the id, null for the strings) until set.
 */
package com.welvaRen.tools;

/**
 * 游戏列表中一行的数据模型
 */
public class AJGameModel {
	private long gameId;
	private String gameIconUrl;
	private String installState;
	private String gamePubTrade;

	public AJGameModel() {
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	// "installed" 或 ""，来自AJTools.isInstalledApp
	public void setInstallState(String installState) {
		this.installState = installState;
	}

	public String getInstallState() {
		return installState;
	}

	public void setGamePubTrade(String gamePubTrade) {
		this.gamePubTrade = gamePubTrade;
	}
}
