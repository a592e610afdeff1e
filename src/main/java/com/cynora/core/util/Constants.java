/*
 * Declares only string and integer constants, with no behavior: an action name, two request codes
 * and one result code, string keys, a notification id, lowercase flavor identifiers and an
 * instruction count.
 */
package com.cynora.core.util;

public class Constants {


    public static final String ACTION_UPDATE_MENU = "ACTION_UPDATE_MENU";

    /**
     * The two request codes are consecutive and distinct, and the result code sits in a separate
     * range, so they cannot collide with each other.
     */
    public static final int REQUEST_LOGIN = 1000;
    public static final int REQUEST_PLAYER = 1001;

    public static final int RESULT_NEED_UPDATE = 2001;

    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String TICKER_TEXT = "tickerText";
    public static final String ALERT = "alert";
    public static final int NOTIFICATION_ID  = 100;

    /**
     * Every flavor value is a distinct lowercase string, so string equality tells any two of them
     * apart.
     */
    public static final String FLAVOR_HP = "hp";
    public static final String FLAVOR_GOORU = "gooru";
    public static final String FLAVOR_PERIODISTA_DIGITAL = "periodistadigital";
    public static final String FLAVOR_SPIN2016 = "spin2016";
    public static final String FLAVOR_SEK = "sek";
    public static final String FLAVOR_MXA = "mxa";
    public static final String FLAVOR_GOLIVE = "golive";
    public static final String FLAVOR_TEACHSTREAM = "teachstream";
    public static final String FLAVOR_TEC = "tec";
    public static final String FLAVOR_YALE = "yale";
    public static final String FLAVOR_OKDIARIO = "okdiario";
    public static final String FLAVOR_DLA = "dla";

    public static final int INSTRUCCIONES_COUNT = 10;

    public static String Finish_Action="finish.action";

}
