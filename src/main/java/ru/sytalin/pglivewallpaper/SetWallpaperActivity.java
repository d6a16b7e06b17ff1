/*
 * Start screen with two actions. One opens the system live-wallpaper chooser with LWService
 * preselected, and the other opens the settings screen bound to the same component. When
 * analyticsOn is set, onCreate configures Google Analytics and stores the instance and tracker in
 * static fields, which each new instance overwrites.
 */
package ru.sytalin.pglivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class SetWallpaperActivity extends Activity {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;


    /**
     * The tracker is created only when this flag is set, and every use of tracker below checks the
     * same flag.
     */
    private boolean analyticsOn = true; //флаг для включения/отключения аналитики гугла

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitylayout);

        if (analyticsOn) {
            //инициализация аналитики
            analytics = GoogleAnalytics.getInstance(this);
            // Hits are batched and sent locally at most every 1800 seconds.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
        }


    }

    public void onClickBtnSetWP(View view) {

        // ACTION_CHANGE_LIVE_WALLPAPER with the component extra opens the system preview for this
        // app's own wallpaper service instead of the general chooser.
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(SetWallpaperActivity.this,
                        LWService.class));
        startActivity(intent);

        // The screen name is set after the chooser starts, so it applies to hits sent after this
        // click.
        if (analyticsOn) tracker.setScreenName("Set wallpaper");
    }

    public void onClickBtnOpnSettings(View view) {
        Intent intent = new Intent(this,SettingsPGWallpaper.class);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(SetWallpaperActivity.this,
                        LWService.class));
        startActivity(intent);

    }
}
