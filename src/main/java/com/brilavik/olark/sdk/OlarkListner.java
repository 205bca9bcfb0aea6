package com.brilavik.olark.sdk;

public interface OlarkListner {
	/**
	 * This single callback carries a file path plus two int codes.
	 */
	void OnReceived(OlarkLuncher object, String filePath, int classType, int type);
}
