/*
 * Immutable coordinate pair; toString prints latitude then longitude joined by '#', so (39.9,
 * 116.4) gives "39.9#116.4".
 */
package com.quavafen.location.core;

/**
 * 经纬度坐标
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "#" + longitude;
    }
}
