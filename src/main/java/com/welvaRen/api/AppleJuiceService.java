package com.welvaRen.api;

import android.content.Context;

import com.welvaRen.AppleJuice;

public class AppleJuiceService
{
	/**
	 * Each option maps to one AppleJuice.AJLaunchRootViewOption in LaunchMainView.
	 */
	public enum AJLaunchViewOption
	{
		AJMainView,
		AJHonorView,
		AJRankView,
		AJInviteView,
	}
	
	/**
	 * 初始化 AppleJuice SDK 功能。
	 * @param context 当前应用的 Context 实例。 
	 */	
	public static void Initialize(Context context)
	{
		AppleJuice.Initialized(context);
	}

	/**
	 * 设置 AppleJuice 委托回调。此接口同于设置 AppleJuice 各个事件
	 * 通知的委托回调。
	 * @param _targetDelegate 委托回调对象。
	 */
	public static void SetDelegate(IAppleJuiceCallBack _targetDelegate)
	{
		AppleJuice.GetInstance().SetDelegate(_targetDelegate);
	}
	
	/// <summary>
	/// 获取当前游戏在 AppleJuice 平台中的游戏 id。此接口返回当前游戏
	/// 在 AppleJuice 游戏平台中的ID编号。
	/// </summary>
	public static long GetGameID()
	{
		return AppleJuice.GetInstance().m_gameID;
	}
	
	/**
	 * 打开游戏社区主界面。此接口弹出 AppleJuice 游戏社区界面。
	 */
	public static void LaunchMainView()
	{
		// The no-argument form opens the same view as passing AJMainView.
		AppleJuiceService.LaunchMainView(AJLaunchViewOption.AJMainView);
	}
	
	/**
	 * 打开游戏社区界面。可以打开指定的社区界面。此接口通过 launchOption 选项指定要打开的界面。
	 */
	public static void LaunchMainView(AJLaunchViewOption launchOption)
	{
		// Each option maps to exactly one root view option. A null option matches no branch, and
		// neither does a constant added without its own branch, so nothing opens.
		if(launchOption == AJLaunchViewOption.AJMainView)
		{
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJMainView);
		}
		else if(launchOption == AJLaunchViewOption.AJInviteView)
		{
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJMainViewAndInvite);
		}
		else if(launchOption == AJLaunchViewOption.AJHonorView)
		{
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJMainViewAndHonor);
		}
		else if(launchOption == AJLaunchViewOption.AJRankView)
		{
			AppleJuice.GetInstance().LaunchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJMainViewAndRank);
		}
	}
	
	/**
	 * 检测主界面是否已经被弹出。此接口检测当前 AppleJuice 游戏社区主界面
	 * 是否已经通过调用 LaunchMainView 接口弹出。
	 */
	public static boolean IsMainViewDisplaying()
	{
		return AppleJuice.GetInstance().m_isMainViewDisplaying;
	}
	
	/**
	 * 注销用户授权内容。此接口注销当前授权用户的信息。
	 * @param _isWithUI 是否清除账户信息。 
	 */
	public static void Logout(boolean _isWithUI)
	{
		AppleJuice.GetInstance().Logout(_isWithUI);
	}
	
	
}
