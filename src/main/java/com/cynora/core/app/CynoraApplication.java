/*
 * Application subclass that sets up the crash-reporting, Twitter, image-loading, data and font
 * libraries at startup. It also acts as a global holder of static state shared across the app:
 * cached database handles, session checks, network-based gating of local copies, the selected API
 * environment, cached typefaces and assorted flags. The static helpers take a Context or Activity
 * from the caller and keep no per-instance state. onCreate fills the Twitter key and typeface
 * statics once per process. A nested receiver passes incoming push intents on to GCMIntentService.
 */
package com.cynora.core.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.cynora.core.GCMIntentService;
import com.cynora.core.R;
import com.cynora.core.common.Customization;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.VideoViewHolder;
import com.cynora.core.db.TyngoSQLiteHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CynoraApplication extends MultiDexApplication {
    public static ProgressDialog dialog;
    public static SQLiteDatabase dbWritable=null;
    public static SQLiteDatabase dbReadable=null;
    public static String REG_ID;
    public static ArrayList<Role>parentRoles=new ArrayList<Role>();
    public static ArrayList<Categoria> Categorias=new ArrayList<Categoria>();
    public  static TyngoPantalla pantallaReferer=null;
    public static HashMap<Integer,VideoViewHolder>viewHolderList;
    public static int sampleAudioRateInHz=44100;
    public static String cameraOrientation="landscape";
    /**
     * Local-copy network policy; checkCopiaLocal compares it against the literal strings "WIFI"
     * and "3G", and any other value makes that check return false.
     */
    public static String copiaLocal="WIFI";
    public static String language="";
    public static String country="";
    public static String ffmpeg_link="rtmp://";
    public static String urlTyngoLink="rtsp://media.streaming.example:1935/origin";
    /**
     * Currently selected environment, starting as PRODUCCION.
     */
    public static Entorno appEntorno=Entorno.PRODUCCION;
    public static Boolean isFirstInApp=true;
    public static long startTime = 0;
    public static Boolean recording=false;
    public static Boolean showMenuTabLifeStream=true;
    public static Boolean isShowingMenuTabLifeStream=false;
    public static int Device_Type_Android=1;

    public static Typeface openSansRegular;
    public static Typeface openSansLight;
    public static Typeface openSansItalic;

    private static String twitterConsumerKey;
    private static String twitterConsumerSecret;

    /**
     * Each constant bundles a display description, a base API path ending in a slash, and a
     * platform id taken from Customization.
     */
    public enum Entorno {
        TEST("Test","http://dev-api.streaming.example/v1.0/",Customization.PLATFORM_DEBUG),
        PRODUCCION("Producci\u00f3n","https://api.streaming.example/v1.0/",Customization.PLATFORM_PRODUCTION);
        public final String descripcion;
        public final String ruta;
        public final Integer platform;

        Entorno(String pDescripcion, String pRuta,Integer pPlatform) {
            this.descripcion = pDescripcion;
            this.ruta = pRuta;
            this.platform=pPlatform;
        }
    }

    public TyngoPantalla pantallaToLoad;
    /**
     * Opens the writable database lazily, once per process, and caches it in a static; later calls
     * return the cached handle and ignore the context passed in.
     */
    public static SQLiteDatabase getDbWritable(Context contexto){
        if(dbWritable==null){
            TyngoSQLiteHelper helper = new TyngoSQLiteHelper(contexto);
            dbWritable = helper.getWritableDatabase();
        }
        return dbWritable;
    }
    /**
     * Caches in the same way as getDbWritable, but for a separate readable handle built from its
     * own TyngoSQLiteHelper instance.
     */
    public static SQLiteDatabase getDbReadable(Context contexto){
        if(dbReadable==null){
            TyngoSQLiteHelper helper = new TyngoSQLiteHelper(contexto);
            dbReadable = helper.getReadableDatabase();
        }
        return dbReadable;
    }
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so when nothing has focus the keyboard is
        // left as it is.
        View view=activity.getCurrentFocus();
        if(view!=null)
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
    }
    /**
     * A session counts as open only when the stored token is non-empty and a session user exists;
     * if either is missing the result is false.
     */
    public static Boolean sessionOpened(Context c){
        return(!TextUtils.isEmpty(DataManager.sharedManager(c).getSessionToken())&&DataManager.sharedManager(c).getSessionUser()!=null);
    }

    public static Boolean checkCopiaLocal(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With "WIFI" the result is simply whether Wi-Fi is connected or connecting. With "3G",
        // mobile or Wi-Fi activity is enough, so on mobile data with Wi-Fi off "3G" gives true
        // while "WIFI" gives false. The mobile info is null-checked because getNetworkInfo returns
        // null for a network type the device lacks.
        return (CynoraApplication.copiaLocal.equals("WIFI") && mWifi.isConnectedOrConnecting())? true : ((CynoraApplication.copiaLocal.equals("WIFI") && !mWifi.isConnectedOrConnecting())? false : ((CynoraApplication.copiaLocal.equals("3G") && ((mMobile != null && mMobile.isConnectedOrConnecting()) || mWifi.isConnectedOrConnecting())? true : false)));
    }
    /**
     * Redirects each received intent to GCMIntentService by setting its component, and starts the
     * service through startWakefulService so a wake lock is held while it launches.
     */
    public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Explicitly specify that GCMIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            // Reports RESULT_OK back to the sender of an ordered broadcast.
            setResultCode(Activity.RESULT_OK);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The keys must be read before the auth config is built, because Fabric's Twitter kit is
        // initialised with that config two lines below.
        twitterConsumerKey = getString(R.string.twitter_consumer_key);
        twitterConsumerSecret = getString(R.string.twitter_consumer_secrect);

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        Fabric.with(this, new Crashlytics(), new TweetComposer(), new Twitter(authConfig));

        // ImageLoader must be initialised before any code calls it; here it gets the builder's
        // default settings.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
        DataManager.init(getApplicationContext());

        // Sets the app-wide default font path and the layout attribute Calligraphy reads for
        // per-view fonts.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(Customization.DEFAULT_FONT)
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Typefaces are loaded from assets once and shared through statics, so views can reuse
        // them without reading the files again.
        openSansRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        openSansItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Italic.ttf");
    }
}
