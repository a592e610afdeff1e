package com.cynora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Process;
import android.widget.ListView;

import com.cynora.core.app.activities.MainTabsActivity;
import com.cynora.core.content.obj.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherShowsTheFirstTimelinePageOfTheSeededVideos() throws Exception {
        Activity activity = AppRunner.startLauncher();
        assertEquals(MainTabsActivity.class, activity.getClass());
        final ListView list = activity.findViewById(R.id.home_list);
        AppRunner.waitFor("the home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // Without a session the first anonymous parent (Noticias) lists the 14 of its 15 seeded videos that are not private
        assertEquals(14, list.getAdapter().getCount());
        assertEquals("Noticias", ((MainTabsActivity) activity).getSupportActionBar().getTitle());
        assertEquals("Museo en obras", ((Video) list.getAdapter().getItem(0)).title);

        // Recreated, as after a rotation: the app's process goes on
        activity.recreate();
        AppRunner.waitFor("the recreation", activity::isDestroyed);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
