/*
 * Holds one history point for a vehicle, made up of GPS time, status text, speed, direction,
 * mileage text and coordinates, and can be written to and rebuilt from a Parcel. It carries the
 * same fields as ClassAlarm without the alarm text, using the same parcel layout up to that point.
 * The Parcel constructor must read in the order writeToParcel writes, and a null numeric field
 * travels as a single 0 byte.
 */
package com.elmelix.sinartrack.sinartrack.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassHistory implements Parcelable {

    private String mGpsTime, mStatusDes, mMileage;
    private Integer mSpeed, mDirect;
    private Double mLatitude, mLongitude;

    /**
     * Boxed numbers let a point with no speed or position store null instead of a made-up zero.
     */
    public ClassHistory (String gpstime, String statusdes, Integer speed, Integer direct, String mileage, Double latitude, Double longitude){
        super();
        mGpsTime = gpstime;
        mStatusDes = statusdes;
        mSpeed = speed;
        mDirect = direct;
        mMileage = mileage;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public String getmGpsTime() {
        return mGpsTime;
    }

    public void setmGpsTime(String mGpsTime) {
        this.mGpsTime = mGpsTime;
    }

    public String getmStatusDes() {
        return mStatusDes;
    }

    public void setmStatusDes(String mStatusDes) {
        this.mStatusDes = mStatusDes;
    }

    public Integer getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(Integer mSpeed) {
        this.mSpeed = mSpeed;
    }

    public Integer getmDirect() {
        return mDirect;
    }

    public void setmDirect(Integer mDirect) {
        this.mDirect = mDirect;
    }

    public String getmMileage() {
        return mMileage;
    }

    public void setmMileage(String mMileage) {
        this.mMileage = mMileage;
    }

    public Double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(Double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public Double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(Double mLongitude) {
        this.mLongitude = mLongitude;
    }

    /**
     * Reads gpsTime, statusDes, speed, direct, mileage, latitude and longitude in that order,
     * mirroring writeToParcel; adding a field on only one side would misalign every later value.
     */
    protected ClassHistory(Parcel in) {
        mGpsTime = in.readString();
        mStatusDes = in.readString();
        if (in.readByte() == 0) {
            mSpeed = null;
        } else {
            mSpeed = in.readInt();
        }
        if (in.readByte() == 0) {
            mDirect = null;
        } else {
            mDirect = in.readInt();
        }
        mMileage = in.readString();
        // A null latitude was written as a lone 0 byte, so the next read moves straight on to the
        // longitude flag.
        if (in.readByte() == 0) {
            mLatitude = null;
        } else {
            mLatitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            mLongitude = null;
        } else {
            mLongitude = in.readDouble();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGpsTime);
        dest.writeString(mStatusDes);
        if (mSpeed == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mSpeed);
        }
        if (mDirect == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mDirect);
        }
        dest.writeString(mMileage);
        if (mLatitude == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mLatitude);
        }
        // Each nullable Double gets a flag byte before its value: 1 for present and 0 for null.
        if (mLongitude == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mLongitude);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Must remain public, static and named exactly CREATOR, because Android looks it up by that
     * name when restoring the object.
     */
    public static final Parcelable.Creator<ClassHistory> CREATOR = new Parcelable.Creator<ClassHistory>() {

        @Override
        public ClassHistory createFromParcel(Parcel in){
            return new ClassHistory(in);
        }

        @Override
        public ClassHistory[] newArray(int size) {
            return new ClassHistory[size];
        }
    };


}
