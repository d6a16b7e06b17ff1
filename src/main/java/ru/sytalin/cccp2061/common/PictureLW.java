/*
 * Declares a picture identified by a string ID, plus a storage-status flag.
 */
package ru.sytalin.cccp2061.common;

public interface PictureLW
{
    public void setPictureID(String pictureID);
    public String getPictureID();
    public boolean getPictureStorageStatus();
}
