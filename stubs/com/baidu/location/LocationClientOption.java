// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: only the scan span and the address option are acted on.
package com.baidu.location;

/**
 * Only the scan span and whether a fix carries its address and city are acted on; e, d, c, j and i
 * (boolean) and the location mode are taken and not acted on here, as no device is rebuilt.
 */
public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;
    boolean needAddress;

    public LocationClientOption() {
    }

    LocationClientOption(LocationClientOption other) {
        scanSpan = other.scanSpan;
        needAddress = other.needAddress;
    }

    /**
     * In the Baidu SDK the mode chooses the positioning sources; this stub ignores it.
     */
    public void setLocationMode(LocationMode mode) {
    }

    /** Milliseconds between fixes while started; below 1000 one fix per start or request. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    /** Whether a fix carries its address and city. */
    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void e(boolean value) {
    }

    public void d(boolean value) {
    }

    public void c(boolean value) {
    }

    public void j(boolean value) {
    }

    public void i(boolean value) {
    }
}
