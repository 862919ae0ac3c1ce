/*
 * Holds one alarm reading for a vehicle, made up of GPS time, status text, speed, direction,
 * mileage text, coordinates and alarm text, and lets it travel inside a Parcel. writeToParcel and
 * the Parcel constructor are a pair and must handle fields in the same order. The numeric fields
 * are boxed so any of them may be null, and each is preceded by a presence byte in the parcel.
 * CREATOR is the hook Android uses to rebuild instances.
 */
package com.elmelix.sinartrack.sinartrack.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassAlarm implements Parcelable {

    private String mGpsTime, mStatusDes, mMileage, mAlarm;
    private Integer mSpeed, mDirect;
    private Double mLatitude, mLongitude;

    /**
     * Numeric arguments are boxed so any may be null, and the parcel code keeps that null across a
     * round trip. Mileage is stored as text, not as a number.
     */
    public ClassAlarm (String gpstime, String statusdes, Integer speed, Integer direct, String mileage, Double latitude, Double longitude, String alarm){
        super();
        mGpsTime = gpstime;
        mStatusDes = statusdes;
        mSpeed = speed;
        mDirect = direct;
        mMileage = mileage;
        mLatitude = latitude;
        mLongitude = longitude;
        mAlarm = alarm;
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

    public String getmAlarm() {
        return mAlarm;
    }

    public void setmAlarm(String mAlarm) {
        this.mAlarm = mAlarm;
    }

    /**
     * Reads two strings, speed, direction, mileage, latitude, longitude and alarm, exactly as
     * writeToParcel writes them. Changing the order on one side only would shift every later read.
     */
    protected ClassAlarm(Parcel in) {
        mGpsTime = in.readString();
        mStatusDes = in.readString();
        // A 0 byte means the value was null and nothing else follows; any other byte means the int
        // comes next.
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
        mAlarm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGpsTime);
        dest.writeString(mStatusDes);
        // A speed of 40 is written as byte 1 then int 40. A null speed writes only byte 0, which
        // the reading constructor turns back into null.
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
        if (mLongitude == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(mLongitude);
        }
        dest.writeString(mAlarm);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this public static field named CREATOR by reflection when unparceling, so its
     * name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<ClassAlarm> CREATOR = new Parcelable.Creator<ClassAlarm>() {
        @Override
        public ClassAlarm createFromParcel(Parcel in) {
            return new ClassAlarm(in);
        }

        @Override
        public ClassAlarm[] newArray(int size) {
            // Lets Parcel build typed arrays of ClassAlarm.
            return new ClassAlarm[size];
        }
    };


}
