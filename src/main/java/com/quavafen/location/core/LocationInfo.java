/*
 * Mutable result holder filled through setters; of its five fields only city and latLng have
 * getters in this class, and getLatLng stays null until setLatLng is called.
 */
package com.quavafen.location.core;

import com.baidu.location.BDLocation;

/**
 * 定位结果：完整地址、从城市开始的地址、城市名（不带“市”）、坐标和百度定位原始结果。
 */
public class LocationInfo {

    /** 没有定位结果时使用的坐标（北京天安门） */
    private static final LatLng DEFAULT_LAT_LNG = new LatLng(39.908823, 116.39747);

    private String fullAddress;
    private String address;
    private String city;
    private BDLocation bdLocation;
    private LatLng latLng;

    /**
     * Every call returns the same shared instance, which cannot be altered because LatLng's fields
     * are final.
     */
    public static LatLng getDefaultLatLng() {
        return DEFAULT_LAT_LNG;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
