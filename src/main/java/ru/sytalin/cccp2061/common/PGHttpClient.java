/*
 * Declares one operation that sends a map of string parameters by POST.
 */
package ru.sytalin.cccp2061.common;

import java.util.Map;

public interface PGHttpClient
{
    public void postData(Map<String, String> postParameters);
}
