/*
 * Holds one star band for a sentence score and lets it cross Android Parcels, so it can be put in
 * a Bundle or Intent extra. The Parcel constructor reads the five fields in exactly the order
 * writeToParcel writes them: four floats, then the int star.
 */
package com.sybelio.library.oralcommunication.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** The star a sentence gets when its integrity and pronunciation scores lie in these ranges. */
public class ScoreLevel implements Parcelable {

    public float integrityMinScore;
    public float integrityMaxScore;
    public float pronunciationMinScore;
    public float pronunciationMaxScore;
    public int star;

    public ScoreLevel() {
    }

    /**
     * The field order is the parcel format. A new field has to go at the same position in both
     * this constructor and writeToParcel, or every later value is read from the wrong bytes.
     */
    protected ScoreLevel(Parcel in) {
        integrityMinScore = in.readFloat();
        integrityMaxScore = in.readFloat();
        pronunciationMinScore = in.readFloat();
        pronunciationMaxScore = in.readFloat();
        star = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(integrityMinScore);
        dest.writeFloat(integrityMaxScore);
        dest.writeFloat(pronunciationMinScore);
        dest.writeFloat(pronunciationMaxScore);
        dest.writeInt(star);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreLevel> CREATOR = new Creator<ScoreLevel>() {
        @Override
        public ScoreLevel createFromParcel(Parcel in) {
            return new ScoreLevel(in);
        }

        @Override
        public ScoreLevel[] newArray(int size) {
            return new ScoreLevel[size];
        }
    };
}
