/*
 * Holds the state of one exchange with the picture server: three status flags and a shared map
 * from file path to MD5. setServerRequest fills the map with the files that are not stored yet,
 * and setServerResponce replaces the contents of the same map with the server's answer. Because
 * both calls clear and reuse one map, and getFilesList returns that live map, a caller must read
 * the request list before it stores the response.
 */
package ru.sytalin.pglivewallpaper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytalin.cccp2061.PictureLWImpl;
import ru.sytalin.cccp2061.common.FileTypes;
import ru.sytalin.cccp2061.common.PGControlNetworkCommucation;

public class PGControlNetworkCommunicationImpl implements PGControlNetworkCommucation {

    private boolean statusQueryReceived;  //получен ответ по запросу определения новых файлов
    private boolean statusDownloadFiles;  //получен ответ по загрузке файлов
    private boolean statusRefillLists;
    /**
     * Path to MD5 map, used for the outgoing request and then for the server's reply.
     */
    private HashMap<String, String> filesList;


    public PGControlNetworkCommunicationImpl() {
        statusQueryReceived = false;
        statusDownloadFiles = false;
        statusRefillLists = false;
        filesList = new HashMap<String, String>();
    }

    @Override
    public boolean getResultProcess() {
        // True as soon as any one of the three stages has reported.
        return statusQueryReceived || statusDownloadFiles || statusRefillLists;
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

    /**
     * функция для проверки ответа сервера и заполнения списка файлов к закачке
     * @param jsonObject - ответ сервера
     * @throws JSONException - может вызывать ошибку при преобразовании из json к HashMap
     */
    @Override
    public void setServerResponce(JSONObject jsonObject) throws JSONException {
        // Each key of the reply becomes a path and its string value becomes the MD5. If getString
        // throws partway through, the map keeps only the entries copied before the failure.
        filesList.clear();

        Iterator<String> i = jsonObject.keys();
        while(i.hasNext()) {
            String fname = i.next();
            String md5Val = jsonObject.getString(fname);
            filesList.put(fname, md5Val);
        }

    }

    /**
     * функция для формирования запроса серверу для проверки какие файлы уже есть, а каких нет
     */
    public void setServerRequest(List<PictureLWImpl> picLW, List<AdsPictureLWImpl> adsLW) {
        String filePath;
        String md5File;

        // Pictures already in storage are skipped; every other picture adds two entries, land and
        // port for backgrounds and ads and desc for ads. For example, one unstored background and
        // one unstored ad give four entries. If two entries share a path, the later one replaces
        // the earlier.
        filesList.clear();

        for (PictureLWImpl pictureLW: picLW) {
            if (!pictureLW.getPictureStorageStatus()) {
                filePath = pictureLW.getFilePath(FileTypes.LAND);
                md5File = pictureLW.getMd5File(FileTypes.LAND);
                filesList.put(filePath, md5File);

                filePath = pictureLW.getFilePath(FileTypes.PORT);
                md5File = pictureLW.getMd5File(FileTypes.PORT);
                filesList.put(filePath, md5File);

            }
        }

        for (AdsPictureLWImpl pictureLW: adsLW) {
            if (!pictureLW.getPictureStorageStatus()) {
                filePath = pictureLW.getFilePath(FileTypes.ADS);
                md5File = pictureLW.getMd5File(FileTypes.ADS);
                filesList.put(filePath, md5File);

                filePath = pictureLW.getFilePath(FileTypes.DESC);
                md5File = pictureLW.getMd5File(FileTypes.DESC);
                filesList.put(filePath, md5File);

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
