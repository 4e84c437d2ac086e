/*
 * Carries the lesson's stone list between Android components as a Parcelable.
 */
package com.sybelio.library.oralcommunication.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The lesson: its stones in order. */
public class OralMainDoInfo implements Parcelable {

    public List<Stone> stone_list;

    public OralMainDoInfo() {
    }

    protected OralMainDoInfo(Parcel in) {
        // Reading has to mirror writeToParcel: one typed list of Stone, read with Stone.CREATOR. A
        // new field must be added in both places, in the same order.
        stone_list = in.createTypedArrayList(Stone.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as length -1, which createTypedArrayList reads back as
        // null.
        dest.writeTypedList(stone_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OralMainDoInfo> CREATOR = new Creator<OralMainDoInfo>() {
        @Override
        public OralMainDoInfo createFromParcel(Parcel in) {
            return new OralMainDoInfo(in);
        }

        @Override
        public OralMainDoInfo[] newArray(int size) {
            return new OralMainDoInfo[size];
        }
    };
}
