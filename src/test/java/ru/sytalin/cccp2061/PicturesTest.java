/*
 * Drives the picture chooser and PicturesCommonFunctional on PNG and text files written under
 * files/pic. The first test checks that only pictures with both a land and a port file are listed,
 * and that a click stores the choice in the default preferences and closes the chooser. The second
 * checks that listing can include incomplete pictures along with their MD5s, and how a bitmap is
 * scaled to cover a size.
 */
package ru.sytalin.cccp2061;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static ru.sytalin.pglivewallpaper.TestFiles.png;
import static ru.sytalin.pglivewallpaper.TestFiles.text;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PicturesCommonFunctional;

/** The cccp2061 chooser and PicturesCommonFunctional, on pictures in files/pic. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
    private Application app;
    private File pictures;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pictures = new File(app.getFilesDir(), "pic");
    }

    @Test
    public void chooserListsOnlyPicturesWithBothFilesAndAClickMakesItTheOnlyBackground() throws Exception {
        png(new File(pictures, "3_land.png"), 60, 40);
        png(new File(pictures, "3_port.png"), 40, 60);
        // Picture 4 has no port file, so the chooser lists only picture 3.
        png(new File(pictures, "4_land.png"), 60, 40);

        ListViewImagesActivity chooser = Robolectric.buildActivity(ListViewImagesActivity.class).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.listVbackgrounds);
        assertEquals(1, list.getCount());
        // The one row is clicked with no view; the preferences below show that the click stores
        // "3" both as bg_id and as activePictureID, and sets only_one_bg.
        list.performItemClick(null, 0, 0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("3", prefs.getString("bg_id", null));
        assertTrue(prefs.getBoolean("only_one_bg", false));
        assertEquals("3", prefs.getString("activePictureID", null));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void fillListPicturesGivesBareNamesWithTheirMd5AndGetResizedBitmapCoversTheSize() throws Exception {
        text(new File(pictures, "5_land.jpg"), "abc");
        png(new File(pictures, "6_port.png"), 40, 60);

        // With true, incomplete pictures are listed too: 5 has only a land file and 6 only a port
        // file, and both are found.
        ArrayList<PictureLWImpl> withMd5 = PicturesCommonFunctional.fillListPictures(app, true);
        PictureLWImpl five = PicturesCommonFunctional.getPictureObject("5", withMd5);
        assertEquals("5_land.jpg", five.getFilePath(FileTypes.LAND));
        // The MD5 is of the three bytes "abc" written above, so it can be checked against a fixed
        // value.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", five.getMd5File(FileTypes.LAND));
        assertNotNull(PicturesCommonFunctional.getPictureObject("6", withMd5));

        png(new File(pictures, "7_land.png"), 20, 10);
        png(new File(pictures, "7_port.png"), 10, 20);
        // With false, only picture 7, which has both files, is kept out of 5, 6 and 7.
        ArrayList<PictureLWImpl> complete = PicturesCommonFunctional.fillListPictures(app, false);
        assertEquals(1, complete.size());
        // The land file, 20 x 10, covers 100 x 40 at the larger factor, 5.
        Bitmap covered = PicturesCommonFunctional.getResizedBitmap(complete.get(0), 100, 40);
        assertEquals(100, covered.getWidth());
        // The height, 50, overshoots the asked 40 by 10, because the larger factor is taken so
        // that both sides are covered.
        assertEquals(50, covered.getHeight());
    }
}
