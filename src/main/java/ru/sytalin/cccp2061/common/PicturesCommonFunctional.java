/*
 * Finds the picture storage folder and builds PictureLWImpl entries from the file names in it. It
 * also decodes and scales a chosen picture into a Bitmap. getOutputMediaFile picks the folder, and
 * fillListPictures lists that folder, reads each name as id_orientation.ext and groups files by ID
 * through getPictureObject. getBgPicture chooses the landscape or portrait file from the target
 * size, and getResizedBitmap scales that decoded image so it covers the target.
 */
package ru.sytalin.cccp2061.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.sytalin.cccp2061.PictureLWImpl;

public final class PicturesCommonFunctional
{
    /**
     * Returns null when the chosen folder is missing and cannot be created, so callers must check
     * for null.
     */
    public static File getOutputMediaFile(Context cForGetPath)
    {
        File mediaStorageDir = null;

        // External app storage is used only when it is mounted and its pic folder already exists
        // and holds at least one entry; otherwise the internal files folder is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                    + cForGetPath.getPackageName() + "/files/pic");

            boolean existBackgrounds = false;
            if (mediaStorageDir.exists() && mediaStorageDir.isDirectory())
            {
                if (mediaStorageDir.listFiles().length > 0) existBackgrounds = true;
            }

            if (!existBackgrounds)
            {
                mediaStorageDir = new File(cForGetPath.getFilesDir().toString() + "/pic");
            }
        } else
        {
            mediaStorageDir = new File(cForGetPath.getFilesDir().toString() + "/pic");
        }

        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs()) mediaStorageDir = null;
        }

        return mediaStorageDir;
    }

    /**
     * With getMD5 true, each entry gets the file's checksum and only the bare file name instead of
     * the full path.
     */
    public static ArrayList<PictureLWImpl> fillListPictures(Context cForGetPath, boolean getMD5) throws Exception
    {
        ArrayList<PictureLWImpl> pictureLWList = new ArrayList<PictureLWImpl>();

        File directory;
        directory = getOutputMediaFile(cForGetPath);
        // A missing or unusable folder gives an empty list, not an exception.
        if (directory == null) return pictureLWList;
        if (!directory.exists()) return pictureLWList;
        if (!directory.isDirectory()) return pictureLWList;

        String dirFiles = directory.getPath()+"/";

        File[] picFiles = directory.listFiles();
        for (File objFile : picFiles)
        {
            String fullFName = objFile.getName();
            // The first dot ends the base name, so "a.b_land.jpg" yields "a", which has no
            // orientation part and is skipped.
            int dotPosition = fullFName.indexOf(".");
            if (dotPosition < 0) continue;

            String fname = fullFName.substring(0,dotPosition);
            String md5Hash = "";
            int numParam = 0;
            // Only the first two underscore parts count; "42_port_extra.png" gives ID "42" and
            // orientation "port".
            String[] fnameid = fname.split("_");

            String picID = "";
            String orient = "";
            String pathFName = dirFiles+fullFName;

            if (getMD5)
            {
                md5Hash = MD5Checksum.getMD5Checksum(pathFName);
                pathFName = fullFName;
            }

            for (String paramValue : fnameid)
            {
                ++numParam;
                if (numParam == 1)
                {
                    picID = paramValue;
                } else
                {
                    if (numParam == 2) orient = paramValue;
                }
            }

            // Names with an empty ID or orientation, or an orientation other than land, port or
            // quote, add nothing to the list.
            if (picID.length() > 0 && orient.length() > 0)
            {
                if (orient.equals("land") || orient.equals("port") || orient.equals("quote"))
                {
                    FileTypes curOrient;
                    if (orient.equals("land"))
                    {
                        curOrient = FileTypes.LAND;
                    } else
                    {
                        if (orient.equals("port"))
                        {
                            curOrient = FileTypes.PORT;
                        } else
                        {
                            if (orient.equals("quote"))
                            {
                                curOrient = FileTypes.QUOTE;
                            } else
                            {
                                continue;
                            }
                        }
                    }

                    // Files sharing an ID merge into one entry, so "7_land.jpg" and "7_port.jpg"
                    // both go to entry "7".
                    PictureLWImpl pictureLW = getPictureObject(picID, pictureLWList);
                    if (pictureLW == null)
                    {
                        pictureLWList.add(new PictureLWImpl(picID,pathFName,md5Hash,curOrient));
                    }
                    else
                    {
                        pictureLW.setFilePath(pathFName, md5Hash, curOrient);
                    }
                }
            }
        }

        // The loop runs backwards so that a removal does not shift the entries still to be
        // checked.
        for (int ind = pictureLWList.size()-1; ind > -1; ind--)
        {
            PictureLWImpl pictureLW = pictureLWList.get(ind);

            if (pictureLW.getFilePath(FileTypes.LAND) == null || pictureLW.getFilePath(FileTypes.PORT) == null)
            {
                // Entries whose LAND or PORT path is null are dropped only when getMD5 is false;
                // when it is true, they stay in the list.
                if (!getMD5) pictureLWList.remove(ind);
            }
        }

        return pictureLWList;
    }

    /**
     * Linear search that returns the first element whose ID equals pID, or null if none matches.
     */
    public static <T extends PictureLW> T getPictureObject(String pID, List<T> list) {
        T picObj = null;
        for(T curObj : list) {
            if (curObj.getPictureID().equals(pID)) {
                picObj = curObj;
                break;
            }
        }
        return picObj;
    }

    /**
     * Returns null if pictureLW is null, the chosen path is null, the file does not exist, or
     * decoding fails.
     */
    public static Bitmap getBgPicture(PictureLWImpl pictureLW, int width, int height, boolean smallPic)
    {
        Bitmap mBitmap = null;
        if (pictureLW != null)
        {

            FileTypes pictureOrientation;
            // A square target such as 1080x1080 is not wider than it is tall, so it takes the PORT
            // file.
            if (width>height)
            {
                pictureOrientation = FileTypes.LAND;
            }
            else
            {
                pictureOrientation = FileTypes.PORT;
            }

            String picFileName = pictureLW.getFilePath(pictureOrientation);

            if (picFileName!=null)
            {
                File file = new File(picFileName);
                if (file.exists())
                {
                    if (smallPic)
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // A sample size of 4 decodes about a quarter of each dimension, so a
                        // 1080x1920 file becomes about 270x480.
                        options.inSampleSize = 4;
                        mBitmap = BitmapFactory.decodeFile(picFileName, options);
                    }
                    else
                    {
                        mBitmap = BitmapFactory.decodeFile(picFileName);
                    }
                }
            }
        }

        return mBitmap;
    }

    /**
     * The full-size image is decoded before scaling; the file's orientation is chosen from the
     * target size.
     */
    public static Bitmap getResizedBitmap(PictureLWImpl pictureLW, int width, int height)
    {
        Bitmap bm = getBgPicture(pictureLW, width, height, false);

        if (bm!=null)
        {

            int bmpWidth = bm.getWidth();
            int bmpHeight = bm.getHeight();

            float scaleWidth = ((float) width) / bmpWidth;
            float scaleHeight = ((float) height) / bmpHeight;

            // Taking the larger factor keeps the aspect ratio and makes both sides at least as
            // large as the target. For a 1080x1920 target and a 2000x2000 bitmap, the factors are
            // 0.54 and 0.96, so 0.96 is used and the result is 1920x1920.
            if (scaleWidth > scaleHeight)
                scaleHeight = scaleWidth;
            else
                scaleWidth = scaleHeight;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);
            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bm, 0, 0, bmpWidth, bmpHeight, matrix, false);
            return resizedBitmap;
        }
        else
        {
            return null;
        }
    }
}
