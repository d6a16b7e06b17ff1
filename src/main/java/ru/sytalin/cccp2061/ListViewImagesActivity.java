/*
 * Shows the available background pictures in a list and, when one is tapped, stores its ID in the
 * default shared preferences and closes. onCreate loads the pictures through getBackGrounds and
 * hands them to ItemListBaseAdapter. The click listener then reads the tapped PictureLWImpl back
 * from the ListView to write the preferences.
 */
package ru.sytalin.cccp2061;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.sytalin.cccp2061.common.PicturesCommonFunctional;

public class ListViewImagesActivity extends Activity {

    private SharedPreferences prefs;
    /**
     * Created once in onCreate and reused by the click listener, so each tap's puts are committed
     * by the apply call that follows them.
     */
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

        // Assign adapter to ListView
        listView.setAdapter(adapter);
        // ListView Item Click Listener: selecting a picture makes it the only active background
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                PictureLWImpl curPictureLW = (PictureLWImpl) listView.getItemAtPosition(position);
                // The same ID goes into both bg_id and activePictureID, and only_one_bg is set
                // true; apply writes in the background, so finish can follow without waiting.
                prefsEditor.putString("bg_id", curPictureLW.getPictureID());
                prefsEditor.putBoolean("only_one_bg", true);
                prefsEditor.putString("activePictureID", curPictureLW.getPictureID());
                prefsEditor.apply();
                finish();
            }
        });
    }

    /**
     * If fillListPictures throws, the stack trace is printed and null is returned, and that null
     * is what onCreate passes to the adapter.
     */
    private ArrayList<PictureLWImpl> getBackGrounds() {
        ArrayList<PictureLWImpl> pictureLWArrayList = null;
        Context context = getApplicationContext();
        try {
            pictureLWArrayList = PicturesCommonFunctional.fillListPictures(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureLWArrayList;
    }

}
