/*
 * Keeps one DataManager per application context and stores session values, the device udid and
 * video settings in the private cynora_data preferences file; init also fills CynoraApplication's
 * category and role lists from platform.json. Callers get the instance from sharedManager. Getters
 * read preferences directly, except the session user, which is cached after its first read. Writes
 * use apply(), so they return before the data reaches disk.
 */
package com.cynora.core.content.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Device;
import com.cynora.core.content.obj.PropiedadesVideo;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.User;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The session and the settings of the app, kept in SharedPreferences. The session user is read once
 * and shared, so changes made to it are seen by every screen.
 */
public class DataManager {

    private static final String PREFS = "cynora_data";
    private static final String KEY_TOKEN = "session_token";
    private static final String KEY_USER = "session_user";
    private static final String KEY_NAME_ID = "session_name_id";
    private static final String KEY_ID = "session_id";
    private static final String KEY_UDID = "udid";
    private static final String KEY_CALIDAD = "calidad_video";
    private static final String KEY_COMPRESSION = "compression";

    /**
     * Replaced whenever a different application context is passed, and the cached session user is
     * dropped along with it.
     */
    private static DataManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Filled lazily by getSessionUser and replaced by setSessionUser; changing the preferences key
     * by other means does not update it.
     */
    private User sessionUser;

    private DataManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DataManager sharedManager(Context c) {
        // Holding the application context keeps the shared instance from holding on to an
        // Activity.
        Context app = c.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new DataManager(app);
        return instance;
    }

    /**
     * The shape Gson maps platform.json onto; its two fields must match the file's categories and
     * roles keys.
     */
    private static class Platform {
        ArrayList<Categoria> categories;
        ArrayList<Role> roles;
    }

    /**
     * Loads the platform's categories and roles (assets/platform.json) into CynoraApplication.
     */
    public static void init(Context c) {
        sharedManager(c);
        try (Reader reader = new InputStreamReader(c.getAssets().open("platform.json"), "UTF-8")) {
            // Each clear runs before its addAll, so if a list is missing from the file the
            // matching CynoraApplication list is left empty and the call throws.
            Platform platform = new Gson().fromJson(reader, Platform.class);
            CynoraApplication.Categorias.clear();
            CynoraApplication.Categorias.addAll(platform.categories);
            CynoraApplication.parentRoles.clear();
            CynoraApplication.parentRoles.addAll(platform.roles);
        } catch (IOException e) {
            // An open or read failure is rethrown unchecked, so init fails loudly instead of
            // leaving the lists unchanged.
            throw new IllegalStateException("platform.json", e);
        }
    }

    /**
     * Returns null until a token has been stored.
     */
    public String getSessionToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public void setSessionToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public User getSessionUser() {
        if (sessionUser == null) {
            String json = prefs.getString(KEY_USER, null);
            if (json != null)
                sessionUser = gson.fromJson(json, User.class);
        }
        return sessionUser;
    }

    public void setSessionUser(User user) {
        sessionUser = user;
        // putString with null removes the key, so after a restart getSessionUser returns null.
        prefs.edit().putString(KEY_USER, user == null ? null : gson.toJson(user)).apply();
    }

    public String getSessionNameID() {
        return prefs.getString(KEY_NAME_ID, null);
    }

    public void setSessionNameID(String nameId) {
        prefs.edit().putString(KEY_NAME_ID, nameId).apply();
    }

    public String getSessionID() {
        return prefs.getString(KEY_ID, null);
    }

    public void setSessionID(String id) {
        prefs.edit().putString(KEY_ID, id).apply();
    }

    /**
     * This device; its udid is made once and kept.
     */
    public Device getDevice() {
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            // A random UUID is made on the first call and stored, so later calls return the same
            // udid until the app data is cleared.
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        Device device = new Device();
        device.udid = udid;
        // The mask keeps only the size bits of screenLayout, giving one of the SCREENLAYOUT_SIZE_*
        // values.
        device.size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        device.vendor = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.version = Build.VERSION.SDK_INT;
        return device;
    }

    /**
     * The stored quality, MEDIA when none is stored.
     */
    public PropiedadesVideo getPropiedadesVideo() {
        // valueOf throws IllegalArgumentException if the stored name matches no Calidad constant.
        return new PropiedadesVideo(PropiedadesVideo.Calidad.valueOf(
                prefs.getString(KEY_CALIDAD, PropiedadesVideo.Calidad.MEDIA.name())));
    }

    public void setPropiedadesVideo(PropiedadesVideo propiedades) {
        prefs.edit().putString(KEY_CALIDAD, propiedades.getCalidad().name()).apply();
    }

    /**
     * null until it is set.
     */
    public Boolean getCompression() {
        // The default true is never used, because contains is checked first.
        return prefs.contains(KEY_COMPRESSION) ? prefs.getBoolean(KEY_COMPRESSION, true) : null;
    }

    public void setCompression(Boolean compression) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        prefs.edit().putBoolean(KEY_COMPRESSION, compression).apply();
    }
}
