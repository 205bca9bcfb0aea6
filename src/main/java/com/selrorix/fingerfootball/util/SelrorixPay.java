package com.selrorix.fingerfootball.util;

import android.content.Context;
import android.os.Handler;

public class SelrorixPay {
	
	/**
	 * 进入付费接口入口函数
	 * @param context：当前对话框的上下文
	 * @param PutChannelID，渠道名称标记
	 * @param AppName，游戏名称标记
	 * @param PropsName，道具名称，没有的话直接赋null值
	 * @param AppId，计费游戏ID，特指三网渠道通联者
	 * @param PayId，计费渠道号，同一个游戏可能对应很多渠道，如移动男，移动女，联通
	 * @param PayPrice，多渠道，付费价格不同
	 * @param paycallback，支付回调函数
	 */
	public void pay(Context context, String PutChannelID, String AppName, String PropsName, String AppId, int PayId, 
			int PayPrice, SelrorixPayCallBack paycallback) {
		SelrorixPayNet paynet = new SelrorixPayNet();
		paynet.startCheck(context, PutChannelID, AppName, PropsName, AppId, PayId, PayPrice, paycallback);
	}
	
	/**
	 * 进入余额付费接口入口函数
	 * @param context：当前对话框的上下文
	 * @param PutChannelID，渠道名称标记
	 * @param AppName，游戏名称标记
	 * @param PropsName，道具名称，没有的话直接赋null值
	 * @param AppId，计费游戏ID，特指三网渠道通联者
	 * @param PayId，计费渠道号，同一个游戏可能对应很多渠道，如移动男，移动女，联通
	 * @param CMCCAppId，移动appId
	 * @param CMCCPayId，移动payId
	 * @param Exdata，扩展数据
	 * @param PayPrice，多渠道，付费价格不同
	 * @param paycallback，支付回调
	 */
	public void payBalance(Context context, String PutChannelID, String AppName, String PropsName, 
			String AppId, String PayId, String CMCCAppId, String CMCCPayId,
			String Exdata, int PayPrice, Handler paycallback) {
		SelrorixPayNet paynet = new SelrorixPayNet();
		paynet.setOnlyContext(context, PutChannelID, AppName, PropsName, AppId, PayId, CMCCAppId, CMCCPayId, Exdata,
				PayPrice, paycallback);
	}

}
