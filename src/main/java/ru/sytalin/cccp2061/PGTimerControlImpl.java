/*
 * Keeps four last-event times, for background change, ads show, ads hide and server connect, and
 * answers whether a given interval has passed since each. The constructor starts all four at the
 * same time. Each set method restarts one timer, and each status method compares against it
 * without changing it.
 */
package ru.sytalin.cccp2061;

import ru.sytalin.cccp2061.common.PGTimerControl;

public class PGTimerControlImpl implements PGTimerControl {
    private Long lastTimeToBGChange;
    private Long lastTimeToAdsShow;
    private Long lastTimeToAdsHide;
    private Long lastTimeToServerConnect;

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
        // Elapsed time is curTime minus the stored time; for example, stored 1000, curTime 1600
        // and timerValue 500 give a delta of 600, so the result is true. A delta exactly equal to
        // timerValue also counts, and a null argument or stored value throws on unboxing.
        Long delta = curTime - lastTimeToBGChange;
        return (delta >= timerValue);
    }

    @Override
    public boolean getAdsShowStatus(Long curTime, Long timerValue) {
        Long delta = curTime - lastTimeToAdsShow;
        return (delta >= timerValue);
    }

    @Override
    public boolean getAdsHideStatus(Long curTime, Long timerValue) {
        Long delta = curTime - lastTimeToAdsHide;
        return (delta >= timerValue);
    }

    @Override
    public boolean getServerConnectStatus(Long curTime, Long timerValue) {
        Long delta = curTime - lastTimeToServerConnect;
        return (delta >= timerValue);
    }
}
