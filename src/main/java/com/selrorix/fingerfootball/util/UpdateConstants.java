/*
 * Holds string constants for the payment code: customer-service phone and QQ numbers, an assets
 * path, an SMS number and a subscription URL. The class cannot be instantiated.
 */
package com.selrorix.fingerfootball.util;

public final class UpdateConstants {
	
	//容CCMM失败提示界面电话客服
	public static final String telphoneService = "400-000-0000";
	
	public static final String ASSETS_RES_PATH = "res/";
	public static final String customerServiceQQ="8888 8888";
	public static final String UNIPAYSENDNUM ="10655198003";
	public static final String URL_CS_DATA = "http://billingsdk.vspace.net.cn:8688/csspbillingsdk/fmmsdk?method=ChannelSubscribe";
	
	private UpdateConstants() {
		
	}
}
