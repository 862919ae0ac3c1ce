/*
 * Holds one POI read from the server: name, coordinates and icon are fixed at construction, and
 * only the vehicle count can change later, through its setter.
 */
package com.elmelix.sinartrack.sinartrack.model;

/**
 * A point of interest with its icon name and the number of vehicles counted near it.
 */
public class ClassPoi {

    private String mPoiName, mIcon;
    private Double mLatitude, mLongitude;
    private Integer mCountAsset;

    /**
     * Boxed parameters are stored as given, so a null argument comes back as null from the
     * matching getter.
     */
    public ClassPoi(String poiname, Double latitude, Double longitude, String icon, Integer countasset) {
        super();
        mPoiName = poiname;
        mLatitude = latitude;
        mLongitude = longitude;
        mIcon = icon;
        mCountAsset = countasset;
    }

    public String getmPoiName() {
        return mPoiName;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public String getmIcon() {
        return mIcon;
    }

    public Integer getmCountAsset() {
        return mCountAsset;
    }

    public void setmCountAsset(Integer mCountAsset) {
        this.mCountAsset = mCountAsset;
    }
}
