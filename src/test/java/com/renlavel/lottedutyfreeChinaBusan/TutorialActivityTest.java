/*
 * Checks that the main screen starts the tutorial on a first run and that the tutorial's pager
 * holds two pages, one of which destroyItem takes off the pager.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen opens the tutorial on the first run; its pager shows two pages. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Test
    public void firstRunOpensTwoPageTutorialThatRemovesADestroyedPage() {
        // Clearing "pref" removes the tutorialShown flag, so the main screen treats this as a
        // first run.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().commit();
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // Running the looper lets the pager add its page views, so both pages are children.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.pager;
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, pager.getChildCount());

        View page = pager.getChildAt(0);
        // destroyItem detaches the page: the child count drops from 2 to 1 and the view loses its
        // parent.
        pager.getAdapter().destroyItem(pager, 0, page);
        assertEquals(1, pager.getChildCount());
        assertEquals(null, page.getParent());
    }
}
