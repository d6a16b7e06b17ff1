/*
 * Runs the launcher, the settings screen and the background chooser it opens. clickPreference
 * finds a preference's row in the settings list by key and clicks it, as a user would. The tests
 * follow launcher buttons to the intents they start, check what each settings change writes to the
 * default preferences, and follow the bg_id preference to the chooser, which lists pictures from
 * the files folder and saves the one clicked.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.sytalin.pglivewallpaper.TestFiles.png;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ru.sytalin.cccp2061.PictureLWImpl;

/** The launcher, the settings and the background chooser they open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        // Every row whose key matches is clicked, with its position also passed as the id; a key
        // that no row has clicks nothing.
        for (int position = 0; position < list.getCount(); position++) {
            // Each row is cast to Preference, so every item in the settings list has to be one.
            if (key.equals(((Preference) list.getItemAtPosition(position)).getKey())) {
                list.performItemClick(null, position, position);
            }
        }
    }

    @Test
    public void launcherButtonsOpenThePickerOnThisWallpaperAndTheSettings() {
        SetWallpaperActivity launcher = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();

        launcher.findViewById(R.id.btnSetWP).performClick();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
        assertEquals(new ComponentName(launcher, LWService.class),
                picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));

        launcher.findViewById(R.id.btnOpnSettings).performClick();
        assertEquals(SettingsPGWallpaper.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSaveTheIntervalAsALongSendTheAdsEventAndMoveBgIdToTheActivePicture() {
        SettingsPGWallpaper settings = Robolectric.buildActivity(SettingsPGWallpaper.class).setup().get();

        ((ListPreference) settings.findPreference("timeout_bgexchange")).setValue("60000");
        // The list value is the string "60000", but it is read back as a long under another key,
        // bgChangeTime.
        assertEquals(60000L, prefs.getLong("bgChangeTime", 0));

        clickPreference(settings, "hide_ads");
        assertTrue(prefs.getBoolean("hide_ads", false));
        // The first hit logged under the Tracker tag carries category=ads, so the click sends an
        // ads event.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("category=ads"));

        prefs.edit().putString("activePictureID", "7").putString("bg_id", "3").apply();
        // Clicking only_one_bg replaces bg_id, "3", with the active picture, "7".
        clickPreference(settings, "only_one_bg");
        assertEquals("7", prefs.getString("bg_id", null));
    }

    @Test
    public void choosingABackgroundToastsWithNoPicturesElseListsThemAndSavesTheClickedOne() throws Exception {
        SettingsPGWallpaper settings = Robolectric.buildActivity(SettingsPGWallpaper.class).setup().get();
        // No pictures exist yet, so the click shows the no_backgrounds toast and starts nothing.
        clickPreference(settings, "bg_id");
        assertEquals(app.getString(R.string.no_backgrounds), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        for (String id : new String[] {"1", "2"}) {
            // These pictures go straight into the files folder, not into pic.
            png(new File(app.getFilesDir(), id + "_land.png"), 60, 40);
            png(new File(app.getFilesDir(), id + "_port.png"), 40, 60);
        }
        clickPreference(settings, "bg_id");
        Intent chooserIntent = shadowOf(settings).getNextStartedActivity();
        // Opening the chooser also finishes the settings screen.
        assertTrue(settings.isFinishing());

        // The chooser is built from the intent the settings started, so it gets whatever that
        // intent carries.
        ListViewImagesActivity chooser = Robolectric.buildActivity(ListViewImagesActivity.class, chooserIntent).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.listVbackgrounds);
        assertEquals(2, list.getCount());
        // The list's order is not fixed, so the position of picture 2 is looked up: it is 0 if the
        // first row is 2, else 1.
        int position = ((PictureLWImpl) list.getItemAtPosition(0)).getPictureID().equals("2") ? 0 : 1;
        // Passing a null convertView makes the adapter inflate a new row and fill its thumbnail.
        View row = list.getAdapter().getView(position, null, list);
        ImageView thumbnail = (ImageView) row.findViewById(R.id.bgThumbnail);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        // Clicking picture 2 saves it and sets only_one_bg, then the chooser finishes and starts
        // the settings again.
        list.performItemClick(row, position, position);
        assertEquals("2", prefs.getString("bg_id", null));
        assertTrue(prefs.getBoolean("only_one_bg", false));
        assertTrue(chooser.isFinishing());
        assertEquals(SettingsPGWallpaper.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
