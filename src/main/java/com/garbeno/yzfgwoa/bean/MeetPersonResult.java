/*
 * Wraps the Parcelable Person type, so attendee ids and names can be written into and read back
 * from a Parcel. Person has no public constructor and no setters, so instances come only from
 * CREATOR or a subclass.
 */
package com.garbeno.yzfgwoa.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择参会人员的结果
 */
public class MeetPersonResult {

    /**
     * 参会人员，经 Intent 的 "personList" 传回
     */
    public static class Person implements Parcelable {

        private String id;
        private String user_name;

        /**
         * Reads the fields in the same order writeToParcel writes them, id then user_name.
         * Changing one order without the other swaps the two values.
         */
        protected Person(Parcel in) {
            id = in.readString();
            user_name = in.readString();
        }

        public String getId() {
            return id;
        }

        public String getUser_name() {
            return user_name;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(user_name);
        }

        /**
         * Android reads this static CREATOR field to rebuild Person objects and arrays from a
         * Parcel.
         */
        public static final Creator<Person> CREATOR = new Creator<Person>() {
            @Override
            public Person createFromParcel(Parcel in) {
                return new Person(in);
            }

            @Override
            public Person[] newArray(int size) {
                return new Person[size];
            }
        };
    }
}
