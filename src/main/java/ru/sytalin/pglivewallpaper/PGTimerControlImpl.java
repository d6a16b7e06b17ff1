/*
 * Keeps four independent "last time" marks, for background change, ads show, ads hide and server
 * connect, all set to the same starting value by the constructor. Each get...Status method reports
 * whether at least timerValue has passed since its own mark. For example, a mark of 1000 with
 * curTime 4600 and timerValue 3600 gives 3600 >= 3600, which is true. All arguments are unboxed
 * Longs, so a null value throws NullPointerException.
 */
package ru.sytalin.pglivewallpaper;

import ru.sytalin.cccp2061.common.PGTimerControl;

public class PGTimerControlImpl implements PGTimerControl {

    private Long lastTimeToBGChange;
    private Long lastTimeToAdsShow;
    private Long lastTimeToAdsHide;
    private Long lastTimeToServerConnect;

    /**
     * All four marks start equal, so every timer first fires once timerValue has passed after
     * lastTimeControl.
     */
    public PGTimerControlImpl(Long lastTimeControl) {
        setBGChangeTimer(lastTimeControl);
        setAdsShowTimer(lastTimeControl);
        setAdsHideTimer(lastTimeControl);
        setServerConnectTimer(lastTimeControl);
    }

    @Override
    public void setBGChangeTimer(Long lastTimeControl) {
        lastTimeToBGChange = lastTimeControl;
    }

    @Override
    public void setAdsShowTimer(Long lastTimeControl) {
        lastTimeToAdsShow = lastTimeControl;
    }

    @Override
    public void setAdsHideTimer(Long lastTimeControl) {
        lastTimeToAdsHide = lastTimeControl;
    }

    @Override
    public void setServerConnectTimer(Long lastTimeControl) {
        lastTimeToServerConnect = lastTimeControl;
    }

    @Override
    public boolean getBGChangeStatus(Long curTime, Long timerValue) {
        return curTime - lastTimeToBGChange >= timerValue;
    }

    @Override
    public boolean getAdsShowStatus(Long curTime, Long timerValue) {
        return curTime - lastTimeToAdsShow >= timerValue;
    }

    @Override
    public boolean getAdsHideStatus(Long curTime, Long timerValue) {
        return curTime - lastTimeToAdsHide >= timerValue;
    }

    @Override
    public boolean getServerConnectStatus(Long curTime, Long timerValue) {
        return curTime - lastTimeToServerConnect >= timerValue;
    }
}
