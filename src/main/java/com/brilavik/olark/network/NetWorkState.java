/*
 * Reports connectivity by querying ConnectivityManager for the Wi-Fi and mobile network types
 * only. Each method fetches the service again and returns false when the service is unavailable or
 * the queried type has no connected network.
 */
package com.brilavik.olark.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkState {

	Context mContext = null;
	
	public NetWorkState(Context context) {
		mContext = context;
	}
	
	/**
	 * Checks Wi-Fi first and checks mobile only when Wi-Fi is not connected, so a device with both
	 * connected returns true after the first lookup. Other transports, such as Ethernet or VPN,
	 * never make this true.
	 */
	public boolean IsNetWorkConnected() {
		
		boolean bConnected = false;
		ConnectivityManager Connectivity = null;
		
		Connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Connectivity == null) {
			return false;
		}
		
		NetworkInfo networkWifi = Connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkWifi != null) {
			if (networkWifi.isConnected()) {
				bConnected = true;
			}
		}
		
		if (bConnected == false) {
			NetworkInfo networkMobile = Connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkMobile != null) {
				if (networkMobile.isConnected()) {
					bConnected = true;
				}	
			}
		}	
		
		return bConnected;
	}	

	/**
	 * True only when a Wi-Fi network is connected; a null NetworkInfo counts as disconnected.
	 */
	public boolean IsNetWorkContectedWifi() {
		
		boolean bWifiConnected = false;
		ConnectivityManager Connectivity = null;
		
		Connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Connectivity == null) {
			return false;
		}
		NetworkInfo networkWifi = Connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkWifi != null) {
			if (networkWifi.isConnected()) {
				bWifiConnected = true;
			}
		}
		
		return bWifiConnected;
	}	
	
	/**
	 * True only when a mobile network is connected, regardless of Wi-Fi state.
	 */
	public boolean IsNetWorkConnectedMobile() {
		
		boolean bMobileConnected = false;
		ConnectivityManager Connectivity = null;
		
		Connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (Connectivity == null) {
			return false;
		}
		NetworkInfo networkMobile = Connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkMobile != null) {
			if (networkMobile.isConnected()) {
				bMobileConnected = true;
			}
		}
		
		return bMobileConnected;
	}	
}
