/*
 * Builds the settings screen from R.xml.setting; its entries store values in the default shared
 * preferences under the public keys that GameActivity reads. Two listeners are in play.
 * onPreferenceChange accepts new values for the five known keys and refuses any other key. The
 * shared-preferences listener copies the saved text of the two text entries into their titles, so
 * the screen shows what was typed. onCreate does the same for text saved in an earlier session,
 * and the registration made there is undone in onDestroy.
 */
package com.rentafen.huajun.shenqi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

public class SettingActivity extends PreferenceActivity implements 
	Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	// Preference keys
    public static final String KEY_PHOTO_PATH = "photo_path";
    public static final String KEY_FLOWER_FLICKER = "flower_flicker";
    public static final String KEY_STAR_FLOW = "star_flow";
    public static final String KEY_BACKGROUND_MUSIC = "background_music";
    public static final String KEY_WANT_TO_SAY = "want_to_say";
    public static final String KEY_SIGN_NAME = "sign_name";

    /**
     * Filled in onCreate and read later by both listener callbacks.
     */
    CheckBoxPreference flowerFlickerPreference;
    CheckBoxPreference starFlowPreference;
    CheckBoxPreference backmusicPreference;
    EditTextPreference wantToSayPreference;
	EditTextPreference signNamePreference;

    String TAG = "SettingActivity";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
		// This listener is registered on the same SharedPreferences the screen writes to;
		// onDestroy unregisters it.
		getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

		// The XML must declare each key with a matching type. A missing key gives null, and the
		// listener calls below would then throw; a different type fails the cast.
		flowerFlickerPreference = (CheckBoxPreference)findPreference(KEY_FLOWER_FLICKER);
		starFlowPreference = (CheckBoxPreference)findPreference(KEY_STAR_FLOW);
		backmusicPreference = (CheckBoxPreference) findPreference(KEY_BACKGROUND_MUSIC);
		wantToSayPreference = (EditTextPreference) findPreference(KEY_WANT_TO_SAY);
		signNamePreference = (EditTextPreference) findPreference(KEY_SIGN_NAME);

		flowerFlickerPreference.setOnPreferenceChangeListener(this);
		starFlowPreference.setOnPreferenceChangeListener(this);
		wantToSayPreference.setOnPreferenceChangeListener(this);
		signNamePreference.setOnPreferenceChangeListener(this);
		backmusicPreference.setOnPreferenceChangeListener(this);

		// getText is null when nothing has been saved yet, and the title from the XML then stays.
		String wantToSayTxt = wantToSayPreference.getText();
		String signNameTxt = signNamePreference.getText();
		if(wantToSayTxt != null) 
			wantToSayPreference.setTitle(wantToSayTxt);
		if(signNameTxt != null) 
			signNamePreference.setTitle(signNameTxt);
    }

    @Override
    protected void onDestroy() {
    	getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d(TAG, "onPreferenceChange newValue = " + newValue);
		if(preference.getKey().equals(KEY_FLOWER_FLICKER)) {
			Log.d(TAG, "onPreferenceChange KEY_FLOWER_FLICKER ");
		} else if(preference.getKey().equals(KEY_STAR_FLOW)) {
			Log.d(TAG, "onPreferenceChange KEY_STAR_FLOW ");
		} else if(preference.getKey().equals(KEY_WANT_TO_SAY)) {
			Log.d(TAG, "onPreferenceChange KEY_WANT_TO_SAY ");
		} else if(preference.getKey().equals(KEY_BACKGROUND_MUSIC)) {
			Log.d(TAG, "onPreferenceChange KEY_BACKGROUND_MUSIC ");
		} else if(preference.getKey().equals(KEY_SIGN_NAME)) {
			Log.d(TAG, "onPreferenceChange KEY_SIGN_NAME ");
		} else {
			// A key not in the list is refused, so its value is not saved.
			return false;
		}
		return true;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// This runs after the value is stored, so getText already returns the new text.
		if(key.equals(KEY_WANT_TO_SAY)) {
			String wantToSayTxt = wantToSayPreference.getText();
			Log.d(TAG, "wantToSayTxt = " + wantToSayTxt +" , key = " + key);
			wantToSayPreference.setTitle(wantToSayTxt);
		} else if(key.equals(KEY_SIGN_NAME)) {
			String signNameTxt = signNamePreference.getText();
			Log.d(TAG, "signNameTxt = " + signNameTxt +" , key = " + key);
			signNamePreference.setTitle(signNameTxt);
		}
	}
}
