/*
 * Holds a tracked object's id, registration number and GPS time as three strings and makes them
 * Parcelable so they can be passed between Android components. The Parcel constructor reads the
 * strings in the order writeToParcel writes them.
 */
package com.elmelix.sinartrack.sinartrack.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassObject implements Parcelable {

    private String mObjectId, mObjectRegNum, mGpsTime;

    public ClassObject(String objectid, String objectregnum, String gpstime) {
        super();
        mObjectId = objectid;
        mObjectRegNum = objectregnum;
        mGpsTime = gpstime;
    }

    public String getmObjectId() {
        return mObjectId;
    }

    public void setmObjectId(String mObjectId) {
        this.mObjectId = mObjectId;
    }

    public String getmObjectRegNum() {
        return mObjectRegNum;
    }

    public void setmObjectRegNum(String mObjectRegNum) {
        this.mObjectRegNum = mObjectRegNum;
    }

    public String getmGpsTime() {
        return mGpsTime;
    }

    public void setmGpsTime(String mGpsTime) {
        this.mGpsTime = mGpsTime;
    }

    /**
     * No presence flags are needed, because Parcel's string methods carry null values themselves.
     */
    protected ClassObject(Parcel in) {
        mObjectId = in.readString();
        mObjectRegNum = in.readString();
        mGpsTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeString(mObjectRegNum);
        dest.writeString(mGpsTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when an instance is unparceled.
     */
    public static final Parcelable.Creator<ClassObject> CREATOR = new Parcelable.Creator<ClassObject>() {

        @Override
        public ClassObject createFromParcel(Parcel in){
            return new ClassObject(in);
        }

        @Override
        public ClassObject[] newArray(int size) {
            return new ClassObject[size];
        }
    };



}
