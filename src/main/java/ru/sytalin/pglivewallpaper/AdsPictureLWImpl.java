/*
 * Holds one ad picture: an ID, image and description paths with their MD5 hashes, a link, and a
 * coarse screen position. setFilePath and getFilePath route by FileTypes, with ADS for the image
 * and DESC for the description. setXPlace and setYPlace store a position code of 1, 2 or 3, which
 * getXPlace and getYPlace turn into pixel offsets.
 */
package ru.sytalin.pglivewallpaper;

import android.graphics.Rect;

import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PictureLW;

public class AdsPictureLWImpl implements PictureLW
{
    private String pictureID;
    /**
     * True only after the no-argument constructor; the path-taking constructor sets it to false.
     */
    private boolean isInternalPicture;
    private String md5FilePic = null;
    private String md5FileDesc = null;
    private String filePathPic;
    private String filePathDesc;
    private String linkAds;
    private int xPlace;
    private int yPlace;
    private Rect pictureRect;

    /**
     * An internal picture always gets ID "0" and has no file paths.
     */
    public AdsPictureLWImpl()
    {
        setPictureID("0");
        isInternalPicture = true;
    }

    public AdsPictureLWImpl(String picID, String fPath, String md5Hash, FileTypes fileType)
    {
        setPictureID(picID);
        isInternalPicture = false;
        setFilePath(fPath,md5Hash,fileType);
    }

    public void setPictureID(String picID)
    {
        this.pictureID = picID;
    }

    public String getPictureID()
    {
        return pictureID;
    }

    public boolean getPictureStorageStatus()
    {
        return isInternalPicture;
    }

    /**
     * Only DESC and ADS are stored; any other FileTypes value leaves the object unchanged.
     */
    public void setFilePath(String fPath, String md5Hash, FileTypes pictureOrient)
    {
        if (pictureOrient == FileTypes.DESC)
        {
            filePathDesc = fPath;
            md5FileDesc = md5Hash;
        }
        else
        {
            if (pictureOrient == FileTypes.ADS)
            {
                filePathPic = fPath;
                md5FilePic = md5Hash;
            }
        }
    }

    /**
     * Any type other than DESC returns the image path, so LAND or PORT return it too.
     */
    public String getFilePath(FileTypes pictureOrient)
    {
        if (pictureOrient == FileTypes.DESC)
        {
            return filePathDesc;
        }
        else
        {
            return filePathPic;
        }
    }

    /**
     * Only ADS returns the image hash; every other type returns the description hash.
     */
    public String getMd5File(FileTypes pictureOrient)
    {
        if (pictureOrient.equals(FileTypes.ADS))
        {
            return md5FilePic;
        }
        else
        {
            return md5FileDesc;
        }
    }

    public void setLinkAds(String stringUrl)
    {
        linkAds = stringUrl;
    }

    public String getLinkAds()
    {
        return linkAds;
    }

    /**
     * Any name other than "left" or "middle" becomes 3, the right edge.
     */
    public void setXPlace(String placeName)
    {
        if (placeName.equals("left")) {xPlace = 1;}
        else
            {
                if (placeName.equals("middle")) {xPlace = 2;}
                else
                    {xPlace = 3;}
            }
    }

    public void setYPlace(String placeName)
    {
        if (placeName.equals("top")) {yPlace = 1;}
        else
        {
            if (placeName.equals("middle")) {yPlace = 2;}
            else
            {yPlace = 3;}
        }
    }

    /**
     * With a 1080-pixel screen and a 200-pixel picture, middle gives 540-100=440 and right gives
     * 880; left or unset gives 0.
     */
    public Integer getXPlace(int widthScreen, int widthAdsPic)
    {
        int xValue = 0;
        if (xPlace == 2)
        {
            xValue = (widthScreen/2)-(widthAdsPic/2);
        }
        else
        {
            if (xPlace == 3)
            {
                xValue = widthScreen - widthAdsPic;
            }
        }

        return xValue;
    }

    /**
     * Value 2 centres, value 3 (bottom) gives heightScreen minus heightAdsPic, and 1 or unset gives 0.
     */
    public Integer getYPlace(int heightScreen, int heightAdsPic)
    {
        int yValue = 0;
        if (yPlace == 2)
        {
            // Halves are taken with integer division, so a 1921-pixel screen and a 301-pixel
            // picture give 960-150=810.
            yValue = (heightScreen/2)-(heightAdsPic/2);
        }
        else
        {
            if (yPlace == 3)
            {
                yValue = heightScreen - heightAdsPic;
            }
        }

        return yValue;
    }

}
