/*
 * Reads the five settings that SettingActivity stores from the default shared preferences and
 * turns the three switches into 0 or 1. It sends them, together with the path of the "love"
 * folder, to native code through nativeSetConfig. The static block loads the cocos2dcpp library
 * when the class is first initialized, which is before onCreate can make that call. onCreateView
 * builds the GL surface that the native side draws on.
 */
package com.rentafen.huajun.shenqi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Cocos2d-x host activity. Each time it is created, it passes the saved settings and the photo
 * folder path to native code; with external storage not mounted it closes instead.
 */
public class GameActivity extends Cocos2dxActivity {
	String TAG = "HelloWorld";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
    File sdDir = null;
  	boolean sdCardExist = Environment.getExternalStorageState()   
                    .equals(android.os.Environment.MEDIA_MOUNTED); 
	if (sdCardExist) {
		sdDir = Environment.getExternalStorageDirectory();
    } else {
		// The return is needed: without it, sdDir stays null and getPath below would throw.
		finish();
		return;
    }
    String root = sdDir.getPath();

	File photoDir = new File(root, "love");
	if(!photoDir.exists()) {
		Log.d(TAG, " mkdir : " + photoDir.getPath());
		// mkdirs also creates any missing parent folders.
		photoDir.mkdirs();
	}

    String photoDirPath = photoDir.getPath();
    SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
    //当设置界面未创建时，默认值是fale
    boolean starFlow = sharedPreference.getBoolean(SettingActivity.KEY_STAR_FLOW, false);
    boolean flowerFlicker = sharedPreference.getBoolean(SettingActivity.KEY_FLOWER_FLICKER, false);
    boolean bgmusic = sharedPreference.getBoolean(SettingActivity.KEY_BACKGROUND_MUSIC, false);
    // These defaults apply until the user saves text on the settings screen.
    String wantToSay = sharedPreference.getString(SettingActivity.KEY_WANT_TO_SAY, "unknow");
    String signName = sharedPreference.getString(SettingActivity.KEY_SIGN_NAME, "your name");

    // The native side takes ints, so the switches are converted: star flow on with the other two
    // off gives 1, 0, 0.
    nativeSetConfig(this, starFlow ? 1 : 0, flowerFlicker ? 1 : 0, bgmusic ? 1 : 0, photoDirPath, wantToSay, signName);
    Log.d(TAG, "starFlow = " + starFlow +" , flowerFlicker = " + flowerFlicker + " , photoPath = " + photoDir);
  }

  @Override
  public Cocos2dxGLSurfaceView onCreateView() {
    // The chooser asks for RGB565 colour with no alpha, a 16-bit depth buffer and the 8-bit
    // stencil.
    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    // request an 8-bit stencil buffer
    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    return glSurfaceView;
  }

  static {
        // Runs once at class initialization, so the library is present before any native call.
        System.loadLibrary("cocos2dcpp");
  }
  /**
   * Implemented in the cocos2dcpp library; each of the three flags is 0 or 1.
   */
  public static native void nativeSetConfig(Context context, int starFlow, int flowerFlicker, int backgroundMusic, String photoPath, String wantToSay, String signName);
}
