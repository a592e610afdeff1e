/*
 * Checks the data layer's rules against the categories, roles and seeded rows the application
 * provides under Robolectric. It covers the category and role selection helpers, merging one user
 * into another, parcel round trips of users and videos, the session DataManager stores, the
 * local-copy network check, and saving then reading rows in the SQLite database. The tests read
 * the static lists and handles of CynoraApplication. setUp drops the cached database handles
 * before each test, and the session and local-copy tests put back what they change so later tests
 * start from the same state.
 */
package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.data.DataManager;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.Categoria;
import com.cynora.core.content.obj.Role;
import com.cynora.core.content.obj.User;
import com.cynora.core.content.obj.Video;
import com.cynora.core.db.CynoraData;
import com.cynora.core.util.Database;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the data layer, on the categories and roles the app ships. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * The Robolectric application, a new one for each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Nulling the static handles keeps a database handle opened under an earlier test's
        // application from being reused in this one.
        CynoraApplication.dbWritable = null;
        CynoraApplication.dbReadable = null;
    }

    /**
     * Maps a category list to its ids in the same order, so a whole selection can be checked with
     * one assertEquals; an empty list gives an empty list.
     */
    private static ArrayList<Integer> ids(ArrayList<Categoria> list) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Categoria c : list) ids.add(c.id);
        return ids;
    }

    @Test
    public void categoriesSelectParentsDefaultsSubcategoriesAndAssignables() {
        ArrayList<Categoria> all = CynoraApplication.Categorias;
        // On the shipped categories, passing true keeps only parent 1, while false gives all three
        // parents 1, 2 and 3.
        assertEquals(Arrays.asList(1), ids(Categoria.getAllCategoriesParent(all, true)));
        ArrayList<Categoria> parents = Categoria.getAllCategoriesParent(all, false);
        assertEquals(Arrays.asList(1, 2, 3), ids(parents));
        // For a logged-in user the default parent in the shipped data is 2, not the first parent.
        assertEquals(Integer.valueOf(2), Categoria.getCatParentDefaultLogged(all).id);
        // The position is an index into the list given: id 3 sits at index 2 of [1, 2, 3], and 11
        // is a subcategory, absent from the parents, so the answer is -1.
        assertEquals(2, Categoria.getCatIDPosition(parents, 3));
        assertEquals(-1, Categoria.getCatIDPosition(parents, 11));
        // Subcategories come back as id strings rather than Categoria objects; an unknown parent
        // such as -1 gives an empty list, not null.
        assertEquals(Arrays.asList("21", "22", "23"), Categoria.getAllSubCategories(all, 2));
        assertTrue(Categoria.getAllSubCategories(all, -1).isEmpty());
        // Only subcategories are assignable: all eight of them in id order, with no parent among
        // them.
        assertEquals(Arrays.asList(11, 12, 13, 21, 22, 23, 31, 32), ids(Categoria.getCatsAssignables(all)));
    }

    @Test
    public void rolesGiveDefaultSubrolesAndTellPrivate() {
        // Of the shipped parent roles' subroles only 101 is a default, and it is not private,
        // while the parent roles themselves do include a private one; a null list counts as having
        // none.
        ArrayList<Role> defaults = Role.getAllsubrolesDefaults(CynoraApplication.parentRoles);
        assertEquals(1, defaults.size());
        assertEquals(Integer.valueOf(101), defaults.get(0).id);
        assertFalse(Role.hasPrivate(defaults));
        assertTrue(Role.hasPrivate(CynoraApplication.parentRoles));
        assertFalse(Role.hasPrivate(null));
    }

    @Test
    public void fetchUserKeepsWhatTheOtherLacks() {
        // fetchUser takes each value the other user has and keeps its own where the other has
        // none: the new name replaces the old one, lastname and id survive because the other lacks
        // them, and an explicit false for p_live still replaces true.
        User user = new Gson().fromJson("{\"id\":1,\"name\":\"Ana\",\"lastname\":\"García\",\"p_live\":true}", User.class);
        user.fetchUser(new Gson().fromJson("{\"name\":\"Anabel\",\"p_live\":false}", User.class));
        assertEquals("Anabel", user.name);
        assertEquals("García", user.lastname);
        assertEquals(Integer.valueOf(1), user.id);
        assertFalse(user.p_live);
    }

    /**
     * Writes into a fresh parcel, rewinds it to position 0 so the creator reads from the start
     * instead of after the written data, builds the copy, then recycles the parcel.
     */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void userAndVideoTravelInParcels() {
        // The empty count and notifications objects make nested objects go through the parcel as
        // well.
        User user = new Gson().fromJson("{\"id\":7,\"username\":\"ana\",\"email\":\"ana@cynora.test\",\"p_upload\":true,"
                + "\"count\":{},\"notifications\":{}}", User.class);
        User userCopy = roundTrip(user, User.CREATOR);
        // Comparing Gson output of the original and the copy checks every serialized field at
        // once, nested objects included.
        assertEquals(new Gson().toJson(user), new Gson().toJson(userCopy));

        Video video = new Gson().fromJson("{\"id\":3,\"title\":\"Pleno\",\"plays\":39,\"like\":true,\"number_of_likes\":2,"
                + "\"user\":{\"id\":7,\"username\":\"ana\"},\"category\":{\"id\":11,\"name\":\"Actualidad\",\"parent\":1,\"flags\":5},"
                + "\"tags\":[{\"name\":\"pleno\"}],\"roles\":[{\"id\":103,\"flags\":1,\"subroles\":[]}]}", Video.class);
        Video videoCopy = roundTrip(video, Video.CREATOR);
        assertEquals(new Gson().toJson(video), new Gson().toJson(videoCopy));
        // The copy still reports itself private, so its roles come back through the parcel intact.
        assertTrue(videoCopy.isPrivate());
    }

    @Test
    public void dataManagerKeepsAndClearsTheSession() throws Exception {
        // A fresh application starts without a session.
        assertFalse(CynoraApplication.sessionOpened(context));
        DataManager.sharedManager(context).setSessionToken("tok");
        // A token alone does not open a session; the user must be stored as well.
        assertFalse(CynoraApplication.sessionOpened(context));
        DataManager.sharedManager(context).setSessionUser(new Gson().fromJson("{\"id\":1,\"username\":\"ana\"}", User.class));
        assertTrue(CynoraApplication.sessionOpened(context));

        // Kept across a restart: a new manager reads the stored session
        Field instance = DataManager.class.getDeclaredField("instance");
        // Nulling the private static instance makes the next sharedManager call build a new
        // manager, which has to read the stored session back, as after a restart.
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("ana", DataManager.sharedManager(context).getSessionUser().username);
        assertTrue(CynoraApplication.sessionOpened(context));

        // Clearing both the token and the user closes the session and leaves none for later tests.
        DataManager.sharedManager(context).setSessionToken(null);
        DataManager.sharedManager(context).setSessionUser(null);
        assertFalse(CynoraApplication.sessionOpened(context));
    }

    @Test
    public void localCopyOn3GFollowsTheWifiOnADeviceWithoutAMobileRadio() {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network info, Robolectric's ConnectivityManager looks like a device
        // without a mobile radio.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        CynoraApplication.copiaLocal = "3G";
        try {
            // Under the 3G setting the answer must equal whether wifi is connected or connecting.
            assertEquals(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting(), CynoraApplication.checkCopiaLocal(c));
        } finally {
            // copiaLocal is static, so the finally block puts WIFI back even when the assertion
            // fails.
            CynoraApplication.copiaLocal = "WIFI";
        }
    }

    @Test
    public void databaseSavesUpdatesAndReadsTheLastRows() {
        SQLiteDatabase db = CynoraApplication.getDbWritable(context);
        AppLog log = new AppLog();
        log.setTipo(AppLog.TIPO.EMAIL.toString());
        log.setSession_id("s1");
        // The same AppLog object is saved twice; after the second save, with count 3, getLastLog
        // must return session s1 with count 3.
        Database.saveData(db, log);
        log.setCount(3);
        Database.saveData(db, log);
        AppLog read = CynoraData.getLastLog(context);
        assertEquals("s1", read.session_id);
        assertEquals(3, read.getCount());

        AppLoginCache cache = new AppLoginCache();
        cache.setSession_id("s1");
        cache.setUsername("ana");
        cache.setPassword("ana12345");
        // Saving the same cache again after a password change must make the last login for s1
        // carry the new password, while s2, which has no row, gives null.
        Database.saveData(db, cache);
        cache.setPassword("nueva123");
        Database.saveData(db, cache);
        assertEquals("nueva123", CynoraData.getLastLoginEmail(context, "s1").password);
        assertNull(CynoraData.getLastLoginEmail(context, "s2"));
    }
}
