package com.learning.englisheveryday;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @BeforeClass
    public static void feed() throws Exception {
        feed.FeedServer.ensureRunning();
    }

    @Test
    public void home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.home_list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(50);
        }
        System.out.println("rows " + (list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount()));
        assertTrue(list.getAdapter().getCount() == 10);
    }
}
