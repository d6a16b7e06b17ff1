/*
 * Backs a list view with the given pictures: each row is inflated from listview_item, or a
 * recycled row is reused, and its bgThumbnail image gets the bitmap that
 * PicturesCommonFunctional.getBgPicture builds for that picture. The screen's width and height are
 * read once, at construction, and passed to every getBgPicture call. The list is held by
 * reference, not copied, so counts and items always come from the caller's current list.
 */
package ru.sytalin.cccp2061;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.sytalin.cccp2061.common.PicturesCommonFunctional;

/**
 * One row a picture, showing its thumbnail in the file that suits the screen's orientation.
 */
public class ItemListBaseAdapter extends BaseAdapter {
    private ArrayList<PictureLWImpl> pictureLWList;
    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;

    public ItemListBaseAdapter(Context context, ArrayList<PictureLWImpl> pictures) {
        pictureLWList = pictures;
        inflater = LayoutInflater.from(context);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getCount() {
        return pictureLWList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureLWList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a picture if the list's order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row with no recycled view is inflated; a reused row still gets its thumbnail
        // replaced below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
        }
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.bgThumbnail);
        thumbnail.setImageBitmap(PicturesCommonFunctional.getBgPicture(pictureLWList.get(position),
                displayMetrics.widthPixels, displayMetrics.heightPixels, true));
        return convertView;
    }
}
