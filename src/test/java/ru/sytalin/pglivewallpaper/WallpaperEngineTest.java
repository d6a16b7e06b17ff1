/*
 * Starts the wallpaper engine as Android does: the service makes it, then it gets a surface size
 * and becomes visible. The tests then put picture, ad and config files in its files folder, or in
 * external storage, and set preferences. They drive frames with onOffsetsChanged, after a short
 * sleep so that intervals of 1 ms are past, and tap with ACTION_DOWN events. They check the scaled
 * background, its x offset, the rotation order, the ad's place and link, and the times config.txt
 * sets.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.sytalin.pglivewallpaper.TestFiles.png;
import static ru.sytalin.pglivewallpaper.TestFiles.text;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine made and driven as Android does, on files in its files folder. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    private Application app;
    private SharedPreferences prefs;
    private File files;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        files = app.getFilesDir();
    }

    /** The engine as Android starts it: made by the service, given its surface, made visible. */
    static LWService.PictureLWEngine startEngine(int width, int height) {
        LWService service = Robolectric.setupService(LWService.class);
        LWService.PictureLWEngine engine = (LWService.PictureLWEngine) service.onCreateEngine();
        // The surface size set here is what the background is scaled to cover; SyncTest and
        // StartTest call this too.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void nextFrame(LWService.PictureLWEngine engine) throws InterruptedException {
        // The 5 ms sleep lets any interval set to 1 ms run out before the frame.
        Thread.sleep(5);
        engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
    }

    private static void tap(LWService.PictureLWEngine engine, int x, int y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void backgroundIsTheActivePicturesFileForTheSurfaceShapeCoveringItCentred() throws Exception {
        png(new File(files, "9_port.png"), 40, 60);
        png(new File(files, "9_land.png"), 60, 40);
        prefs.edit().putString("activePictureID", "9").apply();

        LWService.PictureLWEngine engine = startEngine(300, 600);
        // 40 x 60 covers 300 x 600 at the factor 10; the 100 px too wide are split on both sides.
        assertEquals(Arrays.asList(400, 600, -50),
                Arrays.asList(engine.bgPicture.getWidth(), engine.bgPicture.getHeight(), engine.xBg));

        // On 600 x 300 the land file, 60 x 40, is used: the factors are 10 and 7.5, so 10 gives
        // 600 x 400 and nothing is too wide, so xBg is 0.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 600, 300);
        assertEquals(Arrays.asList(600, 400, 0),
                Arrays.asList(engine.bgPicture.getWidth(), engine.bgPicture.getHeight(), engine.xBg));
    }

    @Test
    public void rotationTakesTheNextPictureThenTheBuiltInOneAndOnlyOneBgHoldsBgId() throws Exception {
        png(new File(files, "1_land.png"), 60, 40);
        png(new File(files, "1_port.png"), 40, 60);
        png(new File(files, "2_land.png"), 60, 30);
        png(new File(files, "2_port.png"), 30, 60);
        LWService.PictureLWEngine engine = startEngine(300, 600);
        // With bgChangeTime at 1, every frame changes the picture.
        prefs.edit().putLong("bgChangeTime", 1L).apply();

        List<String> shown = new ArrayList<String>();
        for (int frame = 0; frame < 3; frame++) {
            nextFrame(engine);
            shown.add(prefs.getString("activePictureID", null));
        }
        // Three frames show entries 1 and 2 of the engine's list and then the built-in picture, id
        // "0", so the rotation wraps.
        assertEquals(Arrays.asList(engine.pictureLWList.get(1).getPictureID(),
                engine.pictureLWList.get(2).getPictureID(), "0"), shown);

        // With only_one_bg set, frames keep bg_id "2" active instead of rotating.
        prefs.edit().putBoolean("only_one_bg", true).putString("bg_id", "2").apply();
        nextFrame(engine);
        nextFrame(engine);
        assertEquals("2", prefs.getString("activePictureID", null));
        // Picture 2's port file, 30 x 60, covers 300 x 600 at the factor 10 on both sides, so the
        // width is exactly 300.
        assertEquals(300, engine.bgPicture.getWidth());
    }

    @Test
    public void aPictureThatCannotBeShownLeavesTheBuiltInBackground() throws Exception {
        png(new File(files, "3_land.png"), 60, 40); // no portrait file
        prefs.edit().putString("activePictureID", "3").apply();
        // Picture 3 has no portrait file, so on a portrait surface the built-in 32 x 64 is used,
        // and 300 / 32 and 600 / 64 are both 9.375, which gives a width of 300.
        assertEquals(300, startEngine(300, 600).bgPicture.getWidth()); // bg1, 32 x 64

        File storage = new File(files.getParentFile(), "storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Picture 6 is found in the Files folder under the app's external storage directory; its
        // 40 x 60 port file scaled by 10 is 400 wide.
        png(new File(storage, "Android/data/" + app.getPackageName() + "/Files/6_port.png"), 40, 60);
        prefs.edit().putString("activePictureID", "6").apply();
        LWService.PictureLWEngine engine = startEngine(300, 600);
        assertEquals(400, engine.bgPicture.getWidth());
        // The storage goes and its folder can't be made again.
        storage.renameTo(new File(files.getParentFile(), "gone"));
        // A plain file now holds the storage path, so no folder can be made there.
        text(storage, "");
        // A new surface reloads the background; with picture 6 unreadable, the built-in one, 300
        // wide, is shown again.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 300, 600);
        assertEquals(300, engine.bgPicture.getWidth());
    }

    private void placeAd() throws Exception {
        png(new File(files, "1_ads.png"), 20, 10);
        // With right and bottom, the 20 x 10 ad sits at 300 - 20 = 280 and 600 - 10 = 590 on a 300
        // x 600 surface.
        text(new File(files, "1_desc.txt"),
                "{\"link\":\"http://ads.example/offer\",\"xPoint\":\"right\",\"yPoint\":\"bottom\"}");
    }

    @Test
    public void adShowsAtItsPlaceHidesAfterAdsHideTimeAndATapOpensItsLink() throws Exception {
        placeAd();
        LWService.PictureLWEngine engine = startEngine(300, 600);
        assertEquals(Arrays.asList(280, 590), Arrays.asList(engine.xAds, engine.yAds));
        // Show and hide times of 1 ms make the ad toggle on each frame.
        prefs.edit().putLong("adsShowTime", 1L).putLong("adsHideTime", 1L).apply();

        nextFrame(engine); // shown
        nextFrame(engine); // hidden again
        // The tap at 290, 595 lies inside the ad's area, but the ad is hidden, so no link is
        // opened.
        tap(engine, 290, 595);
        assertNull(shadowOf(app).getNextStartedActivity());

        nextFrame(engine); // shown
        tap(engine, 290, 595);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/offer", opened.getDataString());
    }

    @Test
    public void hideAdsKeepsTheAdHidden() throws Exception {
        placeAd();
        // hide_ads is set before the engine starts, and the ad stays hidden even when the show
        // time has run out.
        prefs.edit().putBoolean("hide_ads", true).apply();
        LWService.PictureLWEngine engine = startEngine(300, 600);
        prefs.edit().putLong("adsShowTime", 1L).apply();

        nextFrame(engine);
        tap(engine, 290, 595);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void configTxtSetsTheTimesAndAValueUnder1000CountsInDays() throws Exception {
        // adsshow is 2, under 1000, so it counts in days: 2 x 24 x 3600 x 1000 = 172800000 ms;
        // 5000 and 90000 are kept as milliseconds.
        text(new File(files, "config.txt"), "{\"adsshow\": 2, \"adshide\": 5000, \"updatetime\": 90000}");
        startEngine(300, 600);
        assertEquals(2L * 24 * 3600 * 1000, prefs.getLong("adsShowTime", 0));
        assertEquals(5000L, prefs.getLong("adsHideTime", 0));
        assertEquals(90000L, prefs.getLong("scTime", 0));
    }
}
