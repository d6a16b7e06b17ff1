/*
 * Describes one background picture by ID, with optional landscape and portrait files that each
 * carry a path and an MD5 string. The no-argument constructor makes the internal picture with ID 0
 * and no files. The other constructor marks the picture external and fills one orientation, and
 * setFilePath can add the other.
 */
package ru.sytalin.cccp2061;

import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PictureLW;

public class PictureLWImpl implements PictureLW {
    private String pictureID;
    private String filePathLand = null;
    private String filePathPort = null;
    private String md5FileLand = null;
    private String md5FilePort = null;
    private boolean isInternalPicture;

    public PictureLWImpl() {
        setPictureID("0");
        isInternalPicture = true;
    }

    public PictureLWImpl(String picID, String fPath, String md5Hash, FileTypes pictureOrient) {
        setPictureID(picID);
        isInternalPicture = false;
        setFilePath(fPath, md5Hash, pictureOrient);
    }

    @Override
    public String getPictureID() {
        return pictureID;
    }

    @Override
    public void setPictureID(String picID) {
        pictureID = picID;
    }

    @Override
    public boolean getPictureStorageStatus() {
        return isInternalPicture;
    }

    public void setFilePath(String fPath, String md5Hash, FileTypes pictureOrient) {
        if (pictureOrient == FileTypes.LAND) {
            filePathLand = fPath;
            md5FileLand = md5Hash;
        } else if (pictureOrient == FileTypes.PORT) {
            filePathPort = fPath;
            md5FilePort = md5Hash;
        }
    }

    public String getFilePath(FileTypes pictureOrient) {
        // Any orientation other than LAND, including null, returns the portrait path.
        return (pictureOrient == FileTypes.LAND) ? filePathLand : filePathPort;
    }

    public String getMd5File(FileTypes pictureOrient) {
        // Unlike getFilePath, this calls equals, so a null orientation throws
        // NullPointerException; any other non-LAND value returns the portrait MD5.
        return (pictureOrient.equals(FileTypes.LAND)) ? md5FileLand : md5FilePort;
    }
}
