/*
 * Lists the available background pictures and, when one is tapped, makes it the single wallpaper
 * background. onCreate loads the pictures through PicturesCommonFunctional.fillListPictures and
 * hands them to ItemListBaseAdapter. The click handler writes the chosen picture's id to default
 * shared preferences under "bg_id" and sets "only_one_bg" to true. It then closes this screen and
 * opens a new settings screen bound to LWService.
 */
package ru.sytalin.pglivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.sytalin.cccp2061.ItemListBaseAdapter;
import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.pglivewallpaper.common.PicturesCommonFunctional;

public class ListViewImagesActivity extends Activity {

    /**
     * Default shared preferences, which the settings screen also reads, so keys written here are
     * visible there.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        ArrayList<PictureLWImpl> backGrounds = getBackGrounds();
        final ListView listView = (ListView) findViewById(R.id.listVbackgrounds);

        ItemListBaseAdapter adapter = new ItemListBaseAdapter(this, backGrounds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // The adapter holds PictureLWImpl items, so the row at the tapped position casts
                // directly to the picture that was chosen.
                PictureLWImpl curPictureLW = (PictureLWImpl) listView.getItemAtPosition(position);

                //сохраним ссылку на текущий выбранный фоновый рисунок
                prefsEditor.putString("bg_id", curPictureLW.getPictureID());
                // "bg_id" is written before "only_one_bg" is turned on, so any code reacting to
                // the flag already finds the new id.
                prefsEditor.apply();

                //установим что показываем только один фон
                prefsEditor.putBoolean("only_one_bg", true);
                prefsEditor.apply();

                //переход по стеку обратно в настройки
                ListViewImagesActivity.this.finish();
                Intent intent = new Intent(ListViewImagesActivity.this, SettingsPGWallpaper.class);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(ListViewImagesActivity.this,
                                LWService.class));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns null, not an empty list, when loading throws; the exception is only printed.
     */
    private ArrayList<PictureLWImpl> getBackGrounds() {

        Context appContext = getApplicationContext();

        ArrayList<PictureLWImpl> pictureLWArrayList = null;
        try {
            pictureLWArrayList = PicturesCommonFunctional.fillListPictures(appContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureLWArrayList;
    }

}
