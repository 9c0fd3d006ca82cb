/*
 * Holds billing and trial settings as public static fields with no methods, so any class can read
 * them or overwrite them at run time. Most start as null or -1.
 */
package com.brabetix.billing.midp;

public class MasUrl
{
	/**
	 * Public and not final, so this starting value of 1 can be replaced by any class.
	 */
	public static int IS_ACTIVE = 1;

    public static String BILLING_DESC = "ONE_TIME_DOWNLOAD#12.0%0";

	/**
	 * The URL contains the literal tokens {KEY} and {APPID}, which are left unsubstituted in this
	 * class.
	 */
	public static String MAS_ACTIVERUN_URL = "http://mbox.monternet.com/4g/w?d=NOKIA6610&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DTrialActiveRun%26key%3D{KEY}%26appid%3D{APPID}";

	//Modules related with running times
	public static int MAS_EXPIRATION_LAUNCHES = 1; 

	/**
	 * Like the -1 try counts below, -1 is only the starting value here.
	 */
	public static long MAS_EXPIRATION_DATE = -1;

	public static String DISPLAY_MESSAGE = null;

	public static String OTA_NOTIFICATION_URL = null;

	public static String OTA_NOTIFICATION_RECORD_STORE = null;

	//Modules related with subscription
	public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;

	//Modules related with single packet
	public static String MAS_PACKET_BASE_BILLING_URL = null;

	public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;

	public static int MAS_PRELOAD_APP_TRY_TIMES = -1;

	public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;

	public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;

	public static String MAS_OVERSTEP_DOWNLOAD_BY_DAYS_BILLING_URL = null;

	public static int MAS_OVERSTEP_DOWNLOAD_BY_DAYS_TRY_DAYS = -1;

	//Modules related with client timed purchase
	public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
	public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;
	public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
	public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
}
