/*
 * Carries one vehicle's state as the server reports it: every field is set once in the constructor
 * and read back through getters, with no setters, so an instance does not change after it is
 * built.
 */
package com.elmelix.sinartrack.sinartrack.model;

import java.io.Serializable;

/**
 * A vehicle's latest state. It travels as the ASSET_LIST extra, so it is Serializable.
 */
public class ClassTrack implements Serializable {

    /**
     * All held as text, mileage included, so it is not a number at this level.
     */
    private String mObjectId, mObjectRegNum, mGpsTime, mStatusDes, mMileage, mType, mAlarm, mGroup;
    /**
     * Boxed, so either can hold null if the caller passes one.
     */
    private Integer mSpeed, mDirect;
    private Double mLatitude, mLongitude;

    /**
     * type is the numeric type code (15 motorbike, 13/14 truck, 11/12 bus, else car) and group the
     * vehicle's group name.
     */
    public ClassTrack(String objectid, String objectregnum, String gpstime, String statusdes, Integer speed, Integer direct,
                      String mileage, Double latitude, Double longitude, String type, String alarm, String group) {
        super();
        // Arguments are stored without checks, in the parameter order, where speed and direction
        // sit between status and mileage; swapping two String arguments would still compile.
        mObjectId = objectid;
        mObjectRegNum = objectregnum;
        mGpsTime = gpstime;
        mStatusDes = statusdes;
        mSpeed = speed;
        mDirect = direct;
        mMileage = mileage;
        mLatitude = latitude;
        mLongitude = longitude;
        mType = type;
        mAlarm = alarm;
        mGroup = group;
    }

    public String getmObjectId() {
        return mObjectId;
    }

    public String getmObjectRegNum() {
        return mObjectRegNum;
    }

    public String getmGpsTime() {
        return mGpsTime;
    }

    public String getmStatusDes() {
        return mStatusDes;
    }

    public Integer getmSpeed() {
        return mSpeed;
    }

    public Integer getmDirect() {
        return mDirect;
    }

    public String getmMileage() {
        return mMileage;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public String getmType() {
        return mType;
    }

    public String getmGroup() {
        return mGroup;
    }
}
