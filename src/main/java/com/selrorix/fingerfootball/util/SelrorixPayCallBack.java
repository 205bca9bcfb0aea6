/*
 * Single-method callback through which a pay flow reports an integer state.
 */
package com.selrorix.fingerfootball.util;

public interface SelrorixPayCallBack { 

	void selrorixPayCallBack(int PayState);
	
}
