/*
 * Implements SelrorixPayCallBack with an empty handler that ignores the reported state.
 */
package com.selrorix.fingerfootball.util;

public class payCallback implements SelrorixPayCallBack {
	@Override
	public void selrorixPayCallBack(int PayState) 
	{
		// PayState:付费状态返回值
	}
}
