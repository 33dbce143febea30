// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: a fix, built from the settings below as no device is rebuilt.
package com.baidu.location;

/**
 * The fix LocationClient reports is read from these system properties each time:
 * <ul>
 * <li>baidu.location.latitude, baidu.location.longitude: the coordinate (both needed for a fix);</li>
 * <li>baidu.location.address: full address, e.g. "广东省深圳市南山区科技园";</li>
 * <li>baidu.location.city: city, e.g. "深圳市";</li>
 * <li>baidu.location.type: the location type to report (default {@link #TypeNetWorkLocation} with
 * a coordinate, {@link #TypeServerError} without one), e.g. 63 to report a network failure.</li>
 * </ul>
 */
public class BDLocation {

    private static final String KEY_LATITUDE = "baidu.location.latitude";
    private static final String KEY_LONGITUDE = "baidu.location.longitude";
    private static final String KEY_ADDRESS = "baidu.location.address";
    private static final String KEY_CITY = "baidu.location.city";
    private static final String KEY_TYPE = "baidu.location.type";

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeOffLineLocationFail = 67;
    public static final int TypeOffLineLocationNetworkFail = 68;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String addrStr;
    private String city;

    private BDLocation() {
    }

    /** The fix given by the settings; the address and city only when withAddress. */
    static BDLocation fromSettings(boolean withAddress) {
        BDLocation location = new BDLocation();
        String lat = System.getProperty(KEY_LATITUDE);
        String lng = System.getProperty(KEY_LONGITUDE);
        boolean hasFix = false;
        try {
            if (lat != null && lng != null) {
                location.latitude = Double.parseDouble(lat.trim());
                location.longitude = Double.parseDouble(lng.trim());
                hasFix = true;
            }
        } catch (NumberFormatException e) {
            location.latitude = Double.MIN_VALUE;
            location.longitude = Double.MIN_VALUE;
        }
        location.locType = hasFix ? TypeNetWorkLocation : TypeServerError;
        String type = System.getProperty(KEY_TYPE);
        if (type != null) {
            try {
                location.locType = Integer.parseInt(type.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        if (hasFix && withAddress) {
            location.addrStr = System.getProperty(KEY_ADDRESS);
            location.city = System.getProperty(KEY_CITY);
        }
        return location;
    }

    /** The location type. */
    public int getLocType() {
        return locType;
    }

    /** The full address, or null. */
    public String getAddrStr() {
        return addrStr;
    }

    /** The city, or null. */
    public String getCity() {
        return city;
    }

    /** The latitude. */
    public double getLatitude() {
        return latitude;
    }

    /** The longitude. */
    public double getLongitude() {
        return longitude;
    }
}
