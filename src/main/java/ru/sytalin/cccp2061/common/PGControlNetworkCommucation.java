/*
 * Declares the state of one server exchange: whether a query was received, the processing result,
 * the JSON response to apply, and whether files are being downloaded.
 */
package ru.sytalin.cccp2061.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface PGControlNetworkCommucation
{
    public boolean getStatusQueryReceived();
    public void setStatusQueryReceived(boolean statusQueryReceived);
    public boolean getResultProcess();
    public void setServerResponce(JSONObject objectJSON) throws JSONException;
    public boolean getStatusDownloadFiles();
    public void setStatusDownloadFiles(boolean statusDownloadFiles);
}
