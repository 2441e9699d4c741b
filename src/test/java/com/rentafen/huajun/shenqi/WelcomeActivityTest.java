package com.rentafen.huajun.shenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Starts the manifest's launcher activity as a launcher does, through the PackageManager. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rentafen.huajun.shenqi");
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void appStartsAtStartScreenWithBothButtonsClickable() throws Exception {
        Activity activity = launch().get();

        assertTrue(activity instanceof WelcomeActivity);
        for (int id : new int[] {R.id.strt_btn, R.id.setting_btn}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.isClickable());
        }
    }

    @Test
    public void backPressOnlyShowsTipUntilPressedAgainWithoutLeaving() throws Exception {
        ActivityController<? extends Activity> start = launch();
        String tip = start.get().getString(R.string.back_tip);

        start.get().onBackPressed();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(start.get().isFinishing());

        // Leaving and coming back (onResume) makes the next press a first one again.
        ShadowToast.reset();
        start.pause().resume();
        start.get().onBackPressed();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(start.get().isFinishing());
    }
}
