/*
 * Checks that the game screen hands the saved settings and the love folder path to the native
 * side, by reading the one line logged under the "cocos2dcpp" tag. startGame follows the user's
 * path: it writes a small photo, launches the start screen, presses start and builds GameActivity
 * from the intent that start produced, so it relies on the WelcomeActivityTest helpers. Settings
 * are changed first through the SettingActivityTest helpers, and they reach the game through the
 * app's shared preferences. Each test begins with external storage mounted, and the last one then
 * unmounts it.
 */
package com.rentafen.huajun.shenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Before
    public void mountExternalStorage() {
        // Pressing start with unmounted storage starts no game (WelcomeActivityTest checks this),
        // so without this step startGame would get a null intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the game from the start screen, with one small photo in the love folder. */
    static GameActivity startGame() throws Exception {
        // At 100x100 the photo is under the 300 pixel limit, so start keeps it unchanged, and the
        // folder is not empty, which start needs before it will launch the game.
        WelcomeActivityTest.photo("small.png", 100, 100);
        Intent game = WelcomeActivityTest.pressStart(WelcomeActivityTest.launch().get());
        // setup() runs onCreate, so the native call has already been logged when this returns.
        return Robolectric.buildActivity(GameActivity.class, game).setup().get();
    }

    /** The one line that the native stand-in logged of what it was handed. */
    static String handedToNative() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("cocos2dcpp");
        // Fails if the native side was called twice or not at all, not just if the text differs.
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    @Test
    public void gameHandsSavedSettingsAndPhotoFolderToNativeCode() throws Exception {
        SettingActivity settings = SettingActivityTest.openFromStartScreen();
        // A tap turns a checkbox that was off on; flowerFlicker is not tapped, so it stays 0 in
        // the expected line.
        SettingActivityTest.tap(settings, SettingActivity.KEY_STAR_FLOW);
        SettingActivityTest.tap(settings, SettingActivity.KEY_BACKGROUND_MUSIC);
        SettingActivityTest.enterText(settings, SettingActivity.KEY_WANT_TO_SAY, "I love you");
        SettingActivityTest.enterText(settings, SettingActivity.KEY_SIGN_NAME, "Jun");

        GameActivity game = startGame();

        // Flags are passed as 1 or 0, and photoPath is the love folder itself, not the photo
        // inside it.
        assertEquals("starFlow=1 flowerFlicker=0 backgroundMusic=1 photoPath=" + WelcomeActivityTest.loveFolder()
                + " wantToSay=I love you signName=Jun", handedToNative());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The stub Cocos2dxActivity sets the view from onCreateView as the content, so it is the
        // first child of the content frame.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void gameGetsDefaultsWhenSettingsWereNeverSet() throws Exception {
        startGame();

        // These are the values the game uses when nothing was saved; "unknow" is the exact
        // expected text.
        assertEquals("starFlow=0 flowerFlicker=0 backgroundMusic=0 photoPath=" + WelcomeActivityTest.loveFolder()
                + " wantToSay=unknow signName=your name", handedToNative());
    }

    @Test
    public void gameClosesWithoutNativeCallWhenStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        // Built with no intent from the start screen; a finishing activity with no log line shows
        // that it exits before any native call.
        assertTrue(Robolectric.buildActivity(GameActivity.class).setup().get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("cocos2dcpp").isEmpty());
    }
}
