/*
 * Finds picture files in the app's storage folder, groups them by picture id, and decodes a
 * reduced bitmap for the current screen shape. getOutputMediaFile chooses the folder.
 * fillListPictures reads each file name in it and uses getPictureObject to merge the landscape and
 * portrait files of one id into a single entry. getBgPicture later takes such an entry and decodes
 * the file whose orientation matches the given width and height.
 */
package ru.sytalin.pglivewallpaper.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PictureLW;

public final class PicturesCommonFunctional {
    public static File getOutputMediaFile(Context context){
        // Use external storage only when it is mounted, otherwise fall back to internal files dir

        File mediaStorageDir = null;
        // The external path is built as <external root>/Android/data/<package name>/Files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() +
                    "/Android/data/" +
                    context.getPackageName() +
                    "/Files");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()){
                // If the folder can't be created the method returns null, so callers must check
                // for it, as fillListPictures does.
                if (!mediaStorageDir.mkdirs()){
                    mediaStorageDir = null;
                }
            }
        } else {
            // The internal files folder is returned without any existence check.
            mediaStorageDir = context.getFilesDir();
        }

        return mediaStorageDir;
    }

    public static ArrayList<PictureLWImpl> fillListPictures(Context context) throws Exception {
        ArrayList<PictureLWImpl> pictureLWList = new ArrayList<PictureLWImpl>();

        File directory = getOutputMediaFile(context);
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // The trailing slash lets a file name be appended directly to form the full path.
            String dirFiles = directory.getPath() + "/";

            File[] picFiles = directory.listFiles();
            for (int i = 0; i < picFiles.length; i++) {
                String fullFName = picFiles[i].getName();
                String pathFName = dirFiles + fullFName;

                // Only the text before the first dot is parsed, so "12_land.v2.jpg" yields
                // "12_land". Names with no dot are skipped.
                int dotPosition = fullFName.indexOf(".");
                if (dotPosition < 0) continue;
                String fname = fullFName.substring(0, dotPosition);
                // The first underscore-separated token becomes the id and the second the
                // orientation; any further tokens are ignored. For example, "12_land" gives picID
                // "12" and orient "land".
                String[] fnameid = fname.split("_");

                String picID = "";
                String orient = "";
                // md5Hash is never filled from the name, so every entry is created or updated with
                // an empty hash.
                String md5Hash = "";

                int numParam = 0;
                for (String aFnameid : fnameid) {
                    numParam++;
                    if (numParam == 1) {        // id
                        picID = aFnameid;
                    } else if (numParam == 2) { // orientation
                        orient = aFnameid;
                    }
                }

                // Files whose second token is anything other than exactly "land" or "port" are
                // dropped, and so are names with no second token.
                if (picID.length() > 0 && orient.length() > 0 && (orient.equals("land") || orient.equals("port"))) {
                    FileTypes curOrient;
                    if (orient.equals("land")) {
                        curOrient = FileTypes.LAND;
                    } else {
                        curOrient = FileTypes.PORT;
                    }
                    // A second file with an id already in the list, such as 12_port after 12_land,
                    // updates that entry's path for its orientation instead of adding a duplicate.
                    PictureLWImpl pictureLW = getPictureObject(picID, pictureLWList);
                    if (pictureLW == null) {
                        pictureLWList.add(new PictureLWImpl(picID, pathFName, md5Hash, curOrient));
                    } else {
                        pictureLW.setFilePath(pathFName, md5Hash, curOrient);
                    }
                }
            }
        }
        return pictureLWList;
    }

    /**
     * This is a linear scan that returns the first element whose id equals pID, or null when there
     * is none.
     */
    private static <T extends PictureLW> T getPictureObject(String pID, List<T> list) {

        T picObj = null;
        for (T curObj : list) {

            if (curObj.getPictureID().equals(pID)) {

                picObj = curObj;
                break;
            }
        }

        return picObj;
    }

    /**
     * Returns null when there is no picture, no file for the chosen orientation, or the file does
     * not exist or can't be decoded.
     */
    public static Bitmap getBgPicture(PictureLWImpl pictureLW, int width, int height) {
        FileTypes pictureOrientation;
        String picFileName;
        Bitmap resizedBitmap = null;

        if (pictureLW != null) {
            // Square sizes (width == height) are treated as portrait.
            if (width > height) {
                pictureOrientation = FileTypes.LAND;
            } else {
                pictureOrientation = FileTypes.PORT;
            }
            // Picks the path stored for the orientation derived above; if only the other
            // orientation's file exists, this yields no bitmap.
            picFileName = pictureLW.getFilePath(pictureOrientation);
            if (picFileName != null) {
                File file = new File(picFileName);
                if (file.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bmp = BitmapFactory.decodeFile(picFileName, options);
                    if (bmp == null) {
                        return null;
                    }

                    int bmpWidth = bmp.getWidth();
                    int bmpHeight = bmp.getHeight();
                    // The scale is a fixed 0.3 on both axes, whatever width and height are. For
                    // example, a 1000x2000 image becomes about 300x600.
                    float scaleWidth = 0.3f;
                    float scaleHeight = 0.3f;

                    // create a matrix for the manipulation
                    Matrix matrix = new Matrix();
                    // resize the bit map
                    matrix.postScale(scaleWidth, scaleHeight);

                    resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, false);
                }
            }
        }

        return resizedBitmap;
    }
}
