package com.cynora.core.common;

/**
 * Final boolean and String constants are inlined into the classes that read them, so changing one
 * needs those classes rebuilt. The non-final fields can be changed at runtime.
 */
public class Customization {

    // alternar entre modo produccion o desarrollo
    public static final Integer PLATFORM_DEBUG = 26;
    /**
     * Boxed Integer is not a compile-time constant, so these are read at runtime rather than
     * inlined.
     */
    public static final Integer PLATFORM_PRODUCTION = 26;

    // GCM_SENDER_ID para las notificaciones push desde GCM
    public static String    SENDER_GCM_ID = "YOUR_GCM_SENDER_ID";

    // permitir notificaciones push
    public static final boolean PUSH_NOTIFICATIONS = true;

    public static final String PUSHER_ID = "YOUR_PUSHER_APP_KEY";

    // VIDEOS
    // si se requiere mostrar los comentarios relacionados a los videos de la cuenta de usuario
    public static final boolean SHOW_COMMENTS_ON_LIFESTREAM= false;
    // si se requiere mostrar usuario en los videos
    public static final boolean SHOW_TITLE_ON_LIFESTREAM= false;
    // si se requiere mostrar las botones de facebook twiter y compartir en cada uno de los videos
    public static final boolean SHOW_SOCIAL_BUTTONS_ON_LIFESTREAM= false;

    // ROLES DE REPRODUCCION
    public static final boolean ENABLE_ROLES_ON_VIDEOS = false;
    public static final boolean ENABLE_CATEGORIES_ON_VIDEOS = true;
    public static final boolean ENABLE_TAGS_ON_VIDEOS = false;

    // MENU LATERAL
    public static final boolean MENU_LATERAL = true;

    // FEATURES
    /// enable features
    public static final boolean HAS_TUTORIAL = true;
    public static final boolean TITLE_BAR_USE_CUSTOM = false;
    public static final boolean TITLE_BAR_SHOW_LOGO = true;
    // number of frames to show on tutorial
    public static final int TUTORIAL_NUM_PAGES = 4;
    // URL PARA TERMINOS Y CONDICIONES
    public static String    URL_TERMS = "http://terms.example/";

    public static final boolean ENABLE_LOGIN = true;
    public static final boolean ENABLE_SIGNUP = true;

    // SIGN EN
    public static final boolean FORCE_LOGIN = false;

    // HARDCODE WS
    public static final String API_URL_DEV = "https://dev-api.example/v1.0/";
    /**
     * Both base URLs end in "/" and share the version segment. Keep them in the same shape so the
     * same paths work against either one.
     */
    public static final String API_URL_PROD = "https://api.example/v1.0/";

    ///// ESTAS VARIABLES SE DEBERIAN BORRAR
    // EVENTS
    public static final boolean ENABLE_SELECT_VIDEO_EXT = false;
    // BADGE ON PROFILE
    public static final boolean BADGE_ON_PROFILE = false;
    // VIDEO FAVS ON PROFILE
    public static final boolean VIDEO_FAVS_ON_PROFILE = true;
    // BUTTONS ON COMMENTS PAGE
    public static final boolean COMMENTS_ON_VIDEO = false;
    // LIVE STREAM
    public static boolean AUTO_START_STREAM = true;
    /**
     * Not final, so code may switch stream start and stop at runtime.
     */
    public static boolean AUTO_STOP_STREAM = false;
    // recording video
    public static final boolean ENABLE_VIDEO_REC = false;

    // play video on lifestream
    public static final boolean ENABLE_PLAY_VIDEO_HOME = false;
    // view other profiles
    public static final boolean VIEW_OTHER_PROFILES = false;
    // ask comfirmation to logout
    public static final boolean ASK_CONFIRM_LOGOUT = true;
    /**
     * Not final; may be changed at runtime like the stream flags above.
     */
    public static boolean REMOVE_TOOLBAR_ON_LOGIN = true;
    // show fixed button link
    public static final boolean BUTTON_LINK_WEB = false;
    public static String BUTTON_LINK_WEB_URL = "http://www.news-site.example/";


    public static final boolean SHOW_REPORT_VIDEO_ON_TITLE_BAR = false;

    // set a default font
    public static String DEFAULT_FONT = "fonts/OpenSans-Regular.ttf";
}
