/*
 * Declares four timers for background change, ad showing, ad hiding and server connection. Each
 * has a setter and a boolean check that takes the current time and an interval.
 */
package ru.sytalin.cccp2061.common;

public interface PGTimerControl
{
    public boolean getBGChangeStatus(Long currTime, Long visibleTime);
    public boolean getAdsShowStatus(Long currTime, Long visibleTime);
    public boolean getAdsHideStatus(Long currTime, Long visibleTime);
    public boolean getServerConnectStatus(Long currTime, Long callingTimer);

    public void setBGChangeTimer(Long changeTimer);
    public void setAdsShowTimer(Long changeTimer);
    public void setAdsHideTimer(Long changeTimer);
    public void setServerConnectTimer(Long changeTimer);
}
