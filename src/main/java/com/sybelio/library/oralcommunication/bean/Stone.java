/*
 * Models a lesson step and its per-subject flags, and lets both cross Android Parcels. Stone
 * writes its scalars, then its StoneSubject list through StoneSubject's own CREATOR, then its two
 * flags, then question_info as JSON text. The Parcel constructor reads them back in that same
 * order. StoneSubject packs its five flags as one byte each.
 */
package com.sybelio.library.oralcommunication.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/** One step of the lesson and its per-subject progress flags. */
public class Stone implements Parcelable {

    public String stone_id;
    public String stone_type;
    public String stone_type_name;
    public String thumb_url;
    public boolean is_finished;
    public int star;
    public List<StoneSubject> stone_subject;
    public boolean isTagFinish;
    public boolean isInteractiveFirst;
    /** The stone's content, which its screens get as their "question_info" extra. */
    public JsonObject question_info;

    public Stone() {
    }

    protected Stone(Parcel in) {
        stone_id = in.readString();
        stone_type = in.readString();
        stone_type_name = in.readString();
        thumb_url = in.readString();
        // Each boolean is stored as a byte, 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        is_finished = in.readByte() != 0;
        star = in.readInt();
        // Rebuilds the list with StoneSubject.CREATOR, pairing with writeTypedList in
        // writeToParcel. A null list written there comes back as null, not as an empty list.
        stone_subject = in.createTypedArrayList(StoneSubject.CREATOR);
        isTagFinish = in.readByte() != 0;
        isInteractiveFirst = in.readByte() != 0;
        // A JsonObject cannot go into a Parcel directly, so it travels as its JSON string and is
        // parsed back here. A null string keeps question_info null rather than an empty object.
        // The text must hold a JSON object, because getAsJsonObject fails on anything else;
        // writeToParcel only ever writes an object.
        String info = in.readString();
        question_info = info == null ? null : JsonParser.parseString(info).getAsJsonObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stone_id);
        dest.writeString(stone_type);
        dest.writeString(stone_type_name);
        dest.writeString(thumb_url);
        dest.writeByte((byte) (is_finished ? 1 : 0));
        dest.writeInt(star);
        // This must stay between star and the two flags to match the read order in the Parcel
        // constructor.
        dest.writeTypedList(stone_subject);
        dest.writeByte((byte) (isTagFinish ? 1 : 0));
        dest.writeByte((byte) (isInteractiveFirst ? 1 : 0));
        dest.writeString(question_info == null ? null : question_info.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stone> CREATOR = new Creator<Stone>() {
        @Override
        public Stone createFromParcel(Parcel in) {
            return new Stone(in);
        }

        @Override
        public Stone[] newArray(int size) {
            return new Stone[size];
        }
    };

    /** One part of a stone (e.g. watch, practise) and how far it has got. */
    public static class StoneSubject implements Parcelable {
        public boolean isTagOpen;
        public boolean isInteractiveProcess;
        public boolean isShowLearnGoals;
        public boolean isShowLookVideo;
        public boolean isShowKeyWords;

        public StoneSubject() {
        }

        /**
         * Reads the five flags in the order writeToParcel writes them. The two methods must change
         * together.
         */
        protected StoneSubject(Parcel in) {
            isTagOpen = in.readByte() != 0;
            isInteractiveProcess = in.readByte() != 0;
            isShowLearnGoals = in.readByte() != 0;
            isShowLookVideo = in.readByte() != 0;
            isShowKeyWords = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isTagOpen ? 1 : 0));
            dest.writeByte((byte) (isInteractiveProcess ? 1 : 0));
            dest.writeByte((byte) (isShowLearnGoals ? 1 : 0));
            dest.writeByte((byte) (isShowLookVideo ? 1 : 0));
            dest.writeByte((byte) (isShowKeyWords ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StoneSubject> CREATOR = new Creator<StoneSubject>() {
            @Override
            public StoneSubject createFromParcel(Parcel in) {
                return new StoneSubject(in);
            }

            @Override
            public StoneSubject[] newArray(int size) {
                return new StoneSubject[size];
            }
        };
    }
}
