/*
 * Drives the start screen. The settings button opens SettingActivity. The start button scans the
 * "love" folder on external storage and rewrites each JPG, JPEG, PNG or GIF larger than 300 on a
 * side as a smaller JPEG copy, deleting the original once the copy is written whole. GameActivity
 * then starts through a mHandler message delayed by one second after the scan. mCount is shared by
 * checkPhoto and getName and only grows, so copy names keep counting up across presses. Back must
 * be pressed twice to leave.
 */
package com.rentafen.huajun.shenqi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	ProgressDialog progressDialog;
	String TAG = "WelcomeActivity";
	/**
	 * Set by the first back press and cleared in onCreate and onResume, so returning from another
	 * screen needs two presses again.
	 */
	boolean mSecondBack = false;
	/**
	 * The number used in copy names; it is never reset while the activity lives.
	 */
	int mCount = 0;
	/**
	 * The limits are floats so that the scale divisions below are done in float.
	 */
	final float MAX_WIDTH = 300;
	final float MAX_HEIGHT = 300;
	public final int MSG_SHOW_DIALOG = 2;
	public final int MSG_HIDE_DIALOG = 4;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        ImageView settingBtn = findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(this);
        ImageView startBtn = findViewById(R.id.strt_btn);
        startBtn.setOnClickListener(this);

        mSecondBack = false;
    }

	@Override
	protected void onResume() {
		super.onResume();
        mSecondBack = false;
	}

	@Override
	public void onBackPressed() {
		if(mSecondBack) {
			super.onBackPressed();
			System.exit(0);
		}
		mSecondBack = true;
		Toast.makeText(this, getText(R.string.back_tip), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        	case R.id.strt_btn:
        		checkPhoto();
				break;
			case R.id.setting_btn:
	           	Intent intent = new Intent(this, SettingActivity.class);
	            startActivity(intent);
				break;
        }
    }

    /**
     * Created with no arguments while the activity is being built, so it handles messages on the
     * main thread.
     */
    Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            	case MSG_SHOW_DIALOG:
            		showDialog();
            		break;
            	case MSG_HIDE_DIALOG:
            		// obj carries the flag from checkPhoto, autoboxed to Boolean, telling whether
            		// a show message was sent.
            		boolean hide = (Boolean)msg.obj;
            		if(hide)
            			hideDialog();
            		// The game starts after every scan that reaches this message, whether or not a
            		// dialog was shown.
            		startGame();
            		break;
            	default:
            		break;
            }
		}
    };

    public void startGame() {
    	Intent gameIntent = new Intent(this, GameActivity.class);
		startActivity(gameIntent);
    }

    public void showDialog() {
    	progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.tip_photo_msg));
		progressDialog.setCancelable(true);
		progressDialog.show();
    }

    public void hideDialog() {
    	// The null check lets this be called when no dialog is up.
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }

    /**
     * Returns the text after the last dot, e.g. "JPG" for "a/b.JPG". With no dot, lastIndexOf
     * gives -1 and the whole path comes back.
     */
    public static String getExtension(String path) {
    	int idx = path.lastIndexOf(".");
  		return path.substring(idx+1, path.length());
    }

    /**
     * Keeps the source extension, e.g. mCount 3 with "x.png" gives "IMAGE_3.png".
     */
    public String getName(String path) {
    	String ext = getExtension(path);
    	return "IMAGE_" + mCount +"."+ext;
    }

   	/**
   	 * Writes a scaled copy into the source file's folder at JPEG quality 100. Returns true only
   	 * when the copy was written whole.
   	 */
   	public boolean saveBitmap(String filePath, int width, int height) {
   		//获得缩放后的图片
   		Bitmap saveBitmap = Bitmap.createScaledBitmap(
   			BitmapFactory.decodeFile(filePath), width, height, true);

   		FileOutputStream out = null;
   		boolean saved = false;
	 	File file = new File(filePath);
	 	File outFile = new File(file.getParent(), getName(filePath));
	 	Log.d(TAG, "saveBitmap, outFile = " + outFile +" ,width = " + width + " , height = " + height);
		try {
			out = new FileOutputStream(outFile);
			// compress returns false if encoding or writing fails.
			saved = saveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	// A failed flush or close also makes the result false, so the caller keeps the original
    	// file.
    	if(out != null) {
    		try {
    			out.flush();
    		} catch (IOException e) {
    			e.printStackTrace();
    			saved = false;
    		}
    	}
    	if(out != null) {
    		try {
    			out.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    			saved = false;
    		}
    	}
    	return saved;
   	}

    /**
     * The options must already hold the source size in outWidth and outHeight. The larger rounded
     * ratio wins: 1200x900 against 300x300 gives ratios 4 and 3, so 4. A source within both limits
     * gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        //原图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

		if(height > reqHeight || width > reqWidth) {
			//计算出实际高宽和目标高宽的比率
			final int heightRatio = Math.round((float)height/(float)reqHeight);
			final int widthRatio = Math.round((float)width/(float)reqWidth);
			//选择高宽中最大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio; 
		}
	return inSampleSize;
	}

    public void checkPhoto() {
        File sdDir = null;
      	boolean sdCardExist = Environment.getExternalStorageState()   
                        .equals(android.os.Environment.MEDIA_MOUNTED); 
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
        } else {
      		// Without mounted storage, a toast is shown and the game is not started.
      		Toast.makeText(this, getString(R.string.photo_no_content), Toast.LENGTH_LONG).show();
      		return;
        }
        String root = sdDir.getPath();

      	File photoDir = new File(root, "love");
      	if(!photoDir.exists()) {
      		Log.d(TAG, " mkdir : " + photoDir.getPath());
      		photoDir.mkdirs();
      	}
      	// listFiles is null if the path is not a readable folder; null and empty both end here
      	// without starting the game.
      	File[] photos = photoDir.listFiles();
      	if(photos == null || photos.length < 1) {
      		Toast.makeText(this, getString(R.string.photo_no_content), Toast.LENGTH_LONG).show();
      		return;
      	}

    	boolean hide = false;
    	String ext = null;
    	if(photoDir.exists() && photos != null && photos.length > 0) {
			for(int i = 0; i < photos.length; i++) {
				File p = photos[i];
				String path = p.getPath();
				int idx = path.lastIndexOf(".");
	  			ext = path.substring(idx+1, path.length());
	  			// True only when the count is exactly 1 at the top of an iteration, e.g. on the
	  			// first press after one large photo became IMAGE_1. Once the count has passed 1,
	  			// later scans send no show message.
	  			if(mCount == 1 && !hide) {
		   			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		   			hide = true;
	  			}
	  			// The match ignores case; files with other extensions are skipped.
	  			if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || 
	  				ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("gif")) {

	  				Bitmap bitmap = BitmapFactory.decodeFile(p.getPath());
	  				// Files that cannot be decoded are skipped.
	  				if(bitmap == null)
	  					continue;
	  				int width = bitmap.getWidth();
	  				int height = bitmap.getHeight();

	  				//check is large image or not
	  				boolean isScale = false;
	  				// The check is strict, so 300x300 is kept as it is. Copies come out at most
	  				// 300 on each side, so a later scan leaves them alone.
	  				if(width > MAX_WIDTH || height > MAX_HEIGHT){
	  					isScale = true;	  				
					}

	  				float scale;
	  				if(isScale) {
	  					float fwidth = width;
	  					float fheight = height;
	  					float scaleWidth;
	  					float scaleHeight;
						// Fits the longer side to 300 and keeps the aspect ratio, e.g. 1200x900
						// gives scale 0.25 and a 300x225 copy.
						if(width > height) {
							scale = MAX_WIDTH / fwidth;
							scaleWidth = MAX_WIDTH;
							scaleHeight = scale * fheight;
						} else {
							// Square and tall images fit the height instead, e.g. 800x1600 gives
							// scale 0.1875 and a 150x300 copy.
							scale = MAX_HEIGHT / fheight;
							scaleHeight = MAX_HEIGHT;
							scaleWidth = scale * fwidth;
						}

	  					// Incremented before saveBitmap so the new file takes the new count in its
	  					// name, past names that a copy from an earlier run already holds.
	  					do {
	  						mCount++;
	  					} while(new File(p.getParent(), getName(path)).exists());
	  					Log.d(TAG, " photo"+i +" : " + p.getPath() +" , width = " + width+ " , height = " + height);
	  					// saveBitmap builds the same name from the same folder and mCount, so it
	  					// writes the name just found free. The casts truncate, e.g. 225.6 becomes
	  					// 225. The original is deleted only when the write succeeded.
	  					if(saveBitmap(path, (int) scaleWidth, (int) scaleHeight))
	  						p.delete();
	  				} else {
	  					Log.d(TAG, " photo is not large image! ");
	  				}
	  			}
			}
			// Sent once after the loop and handled one second later on the main thread.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_HIDE_DIALOG;
			msg.obj = hide;
			mHandler.sendMessageDelayed(msg, 1000);
		}
    }
}
