/*
 * Integer codes for events and for the AlarmType extra read by AlarmReceiver and set by
 * setWelComeWeekAlarm.
 */
package com.obvalor.casinodream;

public interface IEventType {
	public static final int EVENT_INAPP_RES 		= 1;
	public static final int EVENT_INAPP_REQ 		= 2;
	public static final int EVENT_APK_UPDATE 		= 3;

	public static final int ALRAM_TYPE_DAILY				= 5;
	public static final int ALRAM_TYPE_WELCOMEBACK			= 6;
	public static final int ALRAM_TYPE_PREMIUMMEMBERSHIP	= 7;
	public static final int ALRAM_TYPE_SUPERIORMEMBERSHIP	= 8;
	public static final int ALRAM_TYPE_TOURNAMENT_RESERVATION	= 9;
	
	/**
	 * ALRAM_TYPE_TIME is declared last but has the lowest alarm value; all values are distinct, so
	 * switch cases cannot collide.
	 */
	public static final int ALRAM_TYPE_TIME			= 4;
}
