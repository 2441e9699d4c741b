/*
 * Tests the start screen and holds helpers that the other tests use: launch opens the launcher
 * activity from the manifest, photo writes test images into the love folder, size reads an image's
 * dimensions, and pressStart clicks start and then lets one second pass on the main looper. The
 * tests show what start does: it replaces images larger than 300 pixels with scaled copies named
 * IMAGE_n and deletes the originals, then starts GameActivity after a delay; with no photos or no
 * storage it shows a tip and no game starts. NATIVE graphics mode makes Bitmap encoding and
 * decoding real, so the measured sizes are true.
 */
package com.rentafen.huajun.shenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    @Before
    public void mountExternalStorage() {
        // Start reads this state when it is pressed; a test can change it partway through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the manifest's launcher activity as a launcher does, through the PackageManager. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // The class is taken from the manifest's launcher entry, so the tests follow any change to
        // the manifest. There is no null check, so a package with no launcher entry fails with a
        // NullPointerException here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.rentafen.huajun.shenqi");
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** The folder in external storage that the start button scans and the game is handed. */
    static File loveFolder() {
        // Only a path: the folder exists only after photo or the start button creates it.
        return new File(Environment.getExternalStorageDirectory(), "love");
    }

    /** Writes a PNG of the given size into the love folder. */
    static File photo(String name, int width, int height) throws IOException {
        File file = new File(loveFolder(), name);
        // Creates the love folder on first use; if it already exists, nothing changes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file always holds PNG bytes, whatever its name's extension, so "wide.jpg" and
            // "notes.txt" both contain PNG data.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static String size(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read, which fills outWidth and outHeight
        // without keeping a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        return options.outWidth + "x" + options.outHeight;
    }

    /** Presses start and waits one second; returns the game's intent, or null if none started. */
    static Intent pressStart(Activity start) {
        start.findViewById(R.id.strt_btn).performClick();
        // The click alone must start nothing, because the game starts only from delayed work. If
        // that delay were longer than one second, this helper would return null.
        assertNull(shadowOf(start).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(start).getNextStartedActivity();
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

    @Test
    public void startFitsLargePhotosInto300PixelsThenStartsTheGame() throws Exception {
        // The longer side ends at 300 and the other side keeps the ratio: 1200x900 becomes
        // 300x225, and 400x800 becomes 150x300.
        File wide = photo("wide.jpg", 1200, 900);
        File tall = photo("tall.png", 400, 800);

        Intent game = pressStart(launch().get());

        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The originals are deleted once their scaled copies are written.
        assertFalse(wide.exists());
        assertFalse(tall.exists());
        Set<String> sizes = new HashSet<>();
        for (File copy : wide.getParentFile().listFiles()) {
            assertTrue(copy.getName().startsWith("IMAGE_"));
            sizes.add(size(copy));
        }
        // A set is used because the order of listFiles is not fixed.
        assertEquals(Set.of("300x225", "150x300"), sizes);
    }

    @Test
    public void startWithNoPhotosOrNoStorageShowsTipWithoutGame() throws Exception {
        Activity start = launch().get();

        // With an empty folder, start makes no game but still creates the folder (checked on the
        // next line).
        assertNull(pressStart(start));
        assertTrue(loveFolder().isDirectory());
        assertEquals(start.getString(R.string.photo_no_content), ShadowToast.getTextOfLatestToast());

        photo("small.png", 100, 100);
        // Clears the first tip so that the next assert must see a new toast.
        ShadowToast.reset();
        // A photo is now present, yet unmounted storage gives the same tip, so the storage check
        // comes before the scan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(pressStart(start));
        assertEquals(start.getString(R.string.photo_no_content), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startKeepsEarlierCopiesAndSkipsUnreadableImages() throws Exception {
        File earlier = photo("IMAGE_1.jpg", 100, 100); // a copy from an earlier run of the app
        File broken = new File(loveFolder(), "broken.jpg");
        Files.writeString(broken.toPath(), "not an image");
        photo("wide.jpg", 1200, 900);

        assertNotNull(pressStart(launch().get()));
        // The earlier IMAGE_1 is not overwritten, so the new copy is named IMAGE_2; the unreadable
        // file stays and does not stop the game from starting.
        assertEquals(Set.of("IMAGE_1.jpg", "IMAGE_2.jpg", "broken.jpg"), Set.of(loveFolder().list()));
        assertEquals("100x100", size(earlier));
        assertEquals("300x225", size(new File(loveFolder(), "IMAGE_2.jpg")));
    }

    @Test
    public void startKeepsPhotoWhoseCopyCannotBeWritten() throws Exception {
        File wide = photo("wide.jpg", 1200, 900);
        // The copy's name leads into a folder that is not there, so it cannot be created.
        Files.createSymbolicLink(new File(loveFolder(), "IMAGE_1.jpg").toPath(), Path.of("missing", "x.jpg"));

        assertNotNull(pressStart(launch().get()));
        // The copy could not be written, but the original keeps its full size and the game still
        // starts.
        assertEquals("1200x900", size(wide));
    }

    @Test
    public void startLeavesSmallImagesAndOtherFilesAsTheyAre() throws Exception {
        File small = photo("small.png", 200, 100);
        // Image bytes under a non-image extension are not touched, so the name decides what gets
        // scanned, not the content.
        File notes = photo("notes.txt", 1200, 900); // an image's bytes under another name

        assertNotNull(pressStart(launch().get()));
        // At 200x100 the photo is under the 300 limit, so it keeps its name and size.
        assertEquals(Set.of("small.png", "notes.txt"), Set.of(small.getParentFile().list()));
        assertEquals("200x100", size(small));
        assertEquals("1200x900", size(notes));
    }

    @Test
    public void extensionNameAndSampleSizeRules() throws Exception {
        // The extension is the text after the dot with its case kept; with no dot, the whole
        // string comes back.
        assertEquals("JPG", WelcomeActivity.getExtension("a/b.JPG"));
        assertEquals("a/b", WelcomeActivity.getExtension("a/b"));

        WelcomeActivity start = (WelcomeActivity) launch().get();
        // mCount is set directly; getName joins it with the source's extension, so count 3 and
        // "x.png" give "IMAGE_3.png".
        start.mCount = 3;
        assertEquals("IMAGE_3.png", start.getName("x.png"));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1200;
        options.outHeight = 900;
        // A 1200x900 image sampled toward 300x300 takes every fourth pixel, which gives the
        // 300x225 seen on the copies. An image already under the target gets 1, which means full
        // size.
        assertEquals(4, WelcomeActivity.calculateInSampleSize(options, 300, 300));
        options.outWidth = 200;
        options.outHeight = 100;
        assertEquals(1, WelcomeActivity.calculateInSampleSize(options, 300, 300));
    }
}
