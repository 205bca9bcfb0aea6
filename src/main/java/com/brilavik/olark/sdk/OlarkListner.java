package com.brilavik.olark.sdk;

public interface OlarkListner {
	/**
	 * This single callback carries the api name ("start_page", "get_point", "use_point",
	 * "echo_exchange_result"), its status and a value such as the points.
	 */
	void OnReceived(OlarkLuncher object, String api, int status, int value);
}
