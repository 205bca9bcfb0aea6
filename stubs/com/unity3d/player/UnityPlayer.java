/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which no registry
 * serves. It renders no game: its view is one solid colour with the word "Unity", the life-cycle
 * calls do nothing, and UnitySendMessage logs what the game would be told under the tag "Unity".
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class UnityPlayer {

	private final TextView view;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		view = new TextView(context);
		view.setText("Unity");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(48);
	}

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
	}

	public View getView() {
		return view;
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public void quit() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
