// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the options are kept, the scan span and address ones are acted on.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;
    private boolean locationNotify;
    private boolean isNeedLocationDescribe;
    private boolean ignoreKillProcess = true;
    private boolean enableSimulateGps;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        locationMode = other.locationMode;
        scanSpan = other.scanSpan;
        isNeedAddress = other.isNeedAddress;
        openGps = other.openGps;
        locationNotify = other.locationNotify;
        isNeedLocationDescribe = other.isNeedLocationDescribe;
        ignoreKillProcess = other.ignoreKillProcess;
        enableSimulateGps = other.enableSimulateGps;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    /** Milliseconds between fixes while started; below 1000 one fix per start or request. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setLocationNotify(boolean notify) {
        locationNotify = notify;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        isNeedLocationDescribe = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        enableSimulateGps = enable;
    }
}
