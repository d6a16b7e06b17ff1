/*
 * Holds the state of one server exchange: three progress flags and a single map from file path or
 * reply key to MD5 string. setServerRequest fills the map from local pictures before a request.
 * setServerResponce later replaces its contents with the server's JSON reply, so the same map
 * holds the outgoing list first and the reply afterwards. getFilesList returns the live map
 * itself, so callers see those replacements.
 */
package ru.sytalin.cccp2061;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytalin.pglivewallpaper.AdsPictureLWImpl;
import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PGControlNetworkCommucation;

public class PGControlNetworkCommunicationImpl implements PGControlNetworkCommucation {
    private boolean statusQueryReceived = false;
    private boolean statusDownloadFiles = false;
    private boolean statusRefillLists = false;
    private HashMap<String, String> filesList = new HashMap<String, String>();

    @Override
    public boolean getResultProcess() {
        // True as soon as any one flag is set; for example, only statusRefillLists being true
        // still gives true.
        return (statusQueryReceived || statusDownloadFiles || statusRefillLists);
    }

    @Override
    public boolean getStatusQueryReceived() {
        return statusQueryReceived;
    }

    @Override
    public boolean getStatusDownloadFiles() {
        return statusDownloadFiles;
    }

    @Override
    public void setStatusQueryReceived(boolean status) {
        statusQueryReceived = status;
    }

    @Override
    public void setStatusDownloadFiles(boolean status) {
        statusDownloadFiles = status;
    }

    @Override
    public void setServerResponce(JSONObject jsonObject) throws JSONException {
        // Clearing first means no key from an earlier request or reply survives. If getString
        // throws part way, the map keeps only the keys read so far.
        filesList.clear();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String fname = iterator.next();
            String md5Val = jsonObject.getString(fname);
            filesList.put(fname, md5Val);
        }
    }

    public void setServerRequest(List<PictureLWImpl> picLW, List<AdsPictureLWImpl> adsLWList) {
        filesList.clear();
        //insert local files path in HashMap and get MD5 hash
        for (PictureLWImpl pictureLW : picLW) {
            // Only pictures whose storage status is false are listed, so the internal picture made
            // by the no-argument PictureLWImpl constructor is skipped. A null path is skipped, but
            // a null MD5 is stored as is, and a path seen twice keeps the last MD5.
            if (!pictureLW.getPictureStorageStatus()) {
                String key = pictureLW.getFilePath(FileTypes.LAND);
                String value = pictureLW.getMd5File(FileTypes.LAND);
                if(key != null) {
                    filesList.put(key, value);
                }
                key = pictureLW.getFilePath(FileTypes.PORT);
                value = pictureLW.getMd5File(FileTypes.PORT);
                if(key != null) {
                    filesList.put(key, value);
                }
            }
        }
        // Ads entries contribute their ADS and DESC files under the same rules.
        for (AdsPictureLWImpl pictureLW : adsLWList) {
            if (!pictureLW.getPictureStorageStatus()) {
                String key = pictureLW.getFilePath(FileTypes.ADS);
                String value = pictureLW.getMd5File(FileTypes.ADS);
                if(key != null) {
                    filesList.put(key, value);
                }
                key = pictureLW.getFilePath(FileTypes.DESC);
                value = pictureLW.getMd5File(FileTypes.DESC);
                if(key != null) {
                    filesList.put(key, value);
                }
            }
        }
    }

    public HashMap<String, String> getFilesList() {
        return filesList;
    }

    public boolean getStatusRefillLists() {
        return statusRefillLists;
    }

    public void setStatusRefillLists(boolean status) {
        statusRefillLists = status;
    }
}
