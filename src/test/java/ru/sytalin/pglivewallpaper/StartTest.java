/*
 * Starts the launcher with the MAIN/LAUNCHER intent, then starts the wallpaper engine on a 480 x
 * 800 surface and checks that the built-in background is scaled to cover it.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as Android makes it: the launcher, then the wallpaper's engine. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensAndEngineHoldsBuiltInBackgroundScaledToTheSurface() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SetWallpaperActivity launcher = Robolectric.buildActivity(SetWallpaperActivity.class, launch).setup().get();
        assertNotNull(launcher.findViewById(R.id.btnSetWP));

        LWService.PictureLWEngine engine = WallpaperEngineTest.startEngine(480, 800);

        // bg1 is 32 x 64: covering 480 x 800 takes the larger factor, 15.
        assertEquals(480, engine.bgPicture.getWidth());
        // The height, 960, overshoots the 800 of the surface by 160, because the factor is the one
        // that covers both sides.
        assertEquals(960, engine.bgPicture.getHeight());
    }
}
