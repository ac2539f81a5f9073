package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's UnityPlayer: a plain View. Each message sent to the game's
 * scripts is logged (tag "Unity") as object.method(text), so runs and tests can read it.
 */
public class UnityPlayer extends View {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String obj, String method, String text) {
		Log.i("Unity", obj + "." + method + "(" + text + ")");
	}
}
