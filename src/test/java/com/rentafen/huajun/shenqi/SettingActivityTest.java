/*
 * Drives the settings screen as a user does: it opens the screen with the start screen's settings
 * button, taps rows in its list and types into the text dialogs. GameActivityTest reuses these
 * static helpers to save settings before the game starts, because both screens read the app's
 * default SharedPreferences. The tests check the stored values, check that entered text becomes
 * the row's title, and check that onPreferenceChange refuses a key it does not handle.
 */
package com.rentafen.huajun.shenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Opens the settings screen with the start screen's settings button. */
    static SettingActivity openFromStartScreen() throws Exception {
        WelcomeActivity start = (WelcomeActivity) WelcomeActivityTest.launch().get();
        start.findViewById(R.id.setting_btn).performClick();
        // This takes the intent off the recorded queue; the assert makes sure the button really
        // targets SettingActivity before a screen is built from it.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Each call builds a new instance, so a second call sees what an earlier one saved.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** Taps the preference's row in the settings list, as a user does. */
    static void tap(SettingActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        // Rows are matched by identity, because the adapter's items are the Preference objects
        // themselves. A key with no row taps nothing, and the loop does not stop at the first
        // match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // The clicked view is passed as null; the list's item click reaches the
                // preference's own click, which toggles a checkbox or opens a text dialog.
                list.performItemClick(null, i, i);
            }
        }
    }

    static void enterText(SettingActivity settings, String key, String text) {
        tap(settings, key);
        // The tap opened this dialog, and ShadowDialog records the last one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditTextPreference) settings.findPreference(key)).getEditText().setText(text);
        // OK closes the dialog as accepted, which saves the text and calls the change listener;
        // typing alone does not save anything.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted to the main thread, so callers read finished results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreSavedUnderTheGameKeysAndTextsBecomeTitles() throws Exception {
        SettingActivity settings = openFromStartScreen();

        tap(settings, SettingActivity.KEY_STAR_FLOW);
        enterText(settings, SettingActivity.KEY_WANT_TO_SAY, "I love you");

        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(settings);
        assertTrue(saved.getBoolean(SettingActivity.KEY_STAR_FLOW, false));
        // Defaulting to true means this passes only if a false value is actually stored for a row
        // that was never tapped.
        assertFalse(saved.getBoolean(SettingActivity.KEY_FLOWER_FLICKER, true));
        assertEquals("I love you", saved.getString(SettingActivity.KEY_WANT_TO_SAY, null));
        // The title shows the new text right after saving, so the change listener updates titles.
        assertEquals("I love you", settings.findPreference(SettingActivity.KEY_WANT_TO_SAY).getTitle());

        // Opened again later, the saved text is the title from the start.
        SettingActivity reopened = openFromStartScreen();
        assertEquals("I love you", reopened.findPreference(SettingActivity.KEY_WANT_TO_SAY).getTitle());
    }

    @Test
    public void neverSetTextKeepsItsTitleAndUnknownKeysAreRefused() throws Exception {
        SettingActivity settings = openFromStartScreen();

        // Null here means the sign name was never stored, and in that case the title stays the
        // resource string.
        assertNull(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(SettingActivity.KEY_SIGN_NAME, null));
        assertEquals(settings.getString(R.string.sign_name_title),
                settings.findPreference(SettingActivity.KEY_SIGN_NAME).getTitle());

        Preference unknown = new Preference(settings);
        unknown.setKey(SettingActivity.KEY_PHOTO_PATH);
        // A key the listener does not handle gives false, so the change is refused; a handled key
        // such as the sign name gives true.
        assertFalse(settings.onPreferenceChange(unknown, "/sdcard"));
        assertTrue(settings.onPreferenceChange(settings.findPreference(SettingActivity.KEY_SIGN_NAME), "me"));
    }
}
