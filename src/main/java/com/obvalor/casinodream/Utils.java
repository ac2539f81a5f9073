/*
 * An Application subclass whose public static fields hold shared values; GCMIntentService sets
 * notiTitle, notiMsg and notificationReceived after it posts a notification.
 */
package com.obvalor.casinodream;

import android.app.Application;

public class Utils extends Application
{
    public static boolean notificationReceived = false;
    public static String GCMSenderId = "YOUR_GCM_SENDER_ID";
	
	public static String notiTitle = "";
	public static String notiType = "";
	public static String notiMsg = "";
	public static String notiUrl = "";
	public static String registrationId = "";
}
