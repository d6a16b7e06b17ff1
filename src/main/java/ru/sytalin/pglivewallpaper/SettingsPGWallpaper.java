/*
 * Preference screen for the wallpaper that reacts to changes in default shared preferences.
 * onCreate loads the preference XML, registers this activity as a change listener and, when
 * analyticsOn is set, creates the analytics tracker. onResume attaches the handler for the "bg_id"
 * preference, which opens ListViewImagesActivity and then finishes this screen. The listener turns
 * the string timeout setting into the long "bgChangeTime", reports ads toggles to analytics, and
 * when "only_one_bg" is switched on lines up "bg_id" with "activePictureID". onDestroy unregisters
 * the listener.
 */
package ru.sytalin.pglivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

public class SettingsPGWallpaper extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private boolean analyticsOn = true; //флаг для включения/отключения аналитики гугла

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The preferences must be loaded before onResume looks up "bg_id" in the preference
        // screen.
        addPreferencesFromResource(R.xml.pref_simple);

        //регистрируем прослушку изменения настроечных параметров (в том числе привязка к аналитике)
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);

        prefsEditor = prefs.edit();

        if (analyticsOn) {
            //инициализация аналитики
            analytics = GoogleAnalytics.getInstance(this);
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.setScreenName("Settings");

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume, so the click handler is in place whenever the screen becomes
        // visible.
        showListBGChoose();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equalsIgnoreCase("timeout_bgexchange")) { //обновление значения таймаута обновления обоев
            // The default of 60000*60 equals the preference default "3600000", one hour in
            // milliseconds.
            Long bgChangeTime = prefs.getLong("bgChangeTime", 60000*60);

            String val = sharedPreferences.getString("timeout_bgexchange", "3600000");
            //переведем считанное значение в лонга
            Long newValue = Long.parseLong(val);

            // The value is written only when it changes. The write calls this listener again with
            // key "bgChangeTime", which matches no branch, so it does not loop.
            if (!newValue.equals(bgChangeTime)) {
                prefsEditor.putLong("bgChangeTime", newValue);
                prefsEditor.apply();
            }

        } else if (key.equalsIgnoreCase("hide_ads")) { //если включаем/отключаем рекламу
            if (analyticsOn)
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ads")
                                .setAction("click")
                                .setLabel("submit")
                                .build()
                );
        } else if (key.equalsIgnoreCase("only_one_bg")) {
            Boolean flagOneBG = sharedPreferences.getBoolean("only_one_bg", false);

            // Only switching the flag on does anything; switching it off sends nothing and changes
            // nothing.
            if (flagOneBG) {
                String activePictureID = prefs.getString("activePictureID", "");
                String bgID = prefs.getString("bg_id", "");
                //проверим установлен ли список обоев, если нет, то игнорируем
                if (!activePictureID.equals("") && !bgID.equals("") && !bgID.equals(activePictureID)) {
                    //сохраним ссылку на текущий выбранный фоновый рисунок
                    prefsEditor.putString("bg_id", activePictureID);
                    prefsEditor.apply();
                    // Keeps the local copy in step so the analytics label below reports the id
                    // that was just saved.
                    bgID = activePictureID;
                }

                if (analyticsOn) tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("one background")
                                .setAction("click")
                                .setLabel(bgID)
                                .build()
                );
            }

        }
    }

    private void showListBGChoose() {
        // Returns null if the preference XML has no "bg_id" entry; in that case no handler is
        // attached.
        Preference pr = getPreferenceScreen().findPreference("bg_id");
        if (pr != null) {
            pr.setOnPreferenceClickListener(getBgChooseListener());
        }
    }


    Preference.OnPreferenceClickListener getBgChooseListener() {
        return new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Pictures are loaded again on each click. A failure leaves the list null, which
                // is handled the same way as an empty list.
                ArrayList<PictureLWImpl> pictureLWArrayList = null;
                try {
                    pictureLWArrayList = PicturesCommonFunctional.fillListPictures(SettingsPGWallpaper.this.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if ( (pictureLWArrayList == null) || (pictureLWArrayList.size() <= 0) ) {
                    Toast.makeText(SettingsPGWallpaper.this, SettingsPGWallpaper.this.getResources().getString(R.string.no_backgrounds), Toast.LENGTH_LONG).show();
                } else {
                    //переход по стеку
                    final Intent intent = new Intent(SettingsPGWallpaper.this, ListViewImagesActivity.class);
                    startActivity(intent);

                    // Settings is closed after the list is opened; the list's click handler starts
                    // a new settings screen.
                    SettingsPGWallpaper.this.finish();

                }
                // Returning true marks the click as handled in both branches, so the preference
                // does no default action.
                return true;
            }
        };
    }

}
