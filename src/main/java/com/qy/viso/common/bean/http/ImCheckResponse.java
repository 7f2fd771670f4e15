/*
 * Wraps an ImCheck record of coin, price, income, message and verification values, and lets both
 * the wrapper and the record travel through an Android Parcel. The wrapper writes and reads only
 * its data field through writeParcelable and readParcelable, which hand off to ImCheck's
 * writeToParcel and CREATOR. ImCheck writes its eleven fields in one fixed order that its Parcel
 * constructor and readFromParcel both replay.
 */
package com.qy.viso.common.bean.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.qy.viso.common.net.HttpBaseResponse;

public class ImCheckResponse extends HttpBaseResponse  implements Parcelable {


    private ImCheck data;

    /**
     * Kept because declaring the Parcel constructor removes the implicit no-argument one; leaves
     * data null.
     */
    public ImCheckResponse() {}

    /**
     * Restores only data, matching writeToParcel, which writes no HttpBaseResponse state; passing
     * ImCheck's class loader lets the nested Parcelable type be resolved while unmarshalling.
     */
    protected ImCheckResponse(Parcel in) {
        data = in.readParcelable(ImCheck.class.getClassLoader());
    }

    /**
     * Parcelable needs this public static CREATOR; Android calls createFromParcel to rebuild a
     * parceled response and newArray to allocate arrays of them.
     */
    public static final Creator<ImCheckResponse> CREATOR = new Creator<ImCheckResponse>() {
        @Override
        public ImCheckResponse createFromParcel(Parcel in) {
            return new ImCheckResponse(in);
        }

        @Override
        public ImCheckResponse[] newArray(int size) {
            return new ImCheckResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors; ImCheck returns the same.
        return 0;
    }

    public ImCheck getData() {
        return data;
    }

    /**
     * Refills an existing instance from a parcel positioned where writeToParcel began, replacing
     * data outright.
     */
    public void readFromParcel(Parcel in) {
        data = in.readParcelable(ImCheck.class.getClassLoader());
    }

    public void setData(ImCheck data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null data is written as a null marker and read back as null, so a response without
        // data survives a round trip.
        dest.writeParcelable(data, flags);
    }

    /**
     * Getter and setter names keep the fields' underscores as written, as in get_mycoin and
     * getLowbal_line.
     */
    public static class ImCheck implements Parcelable {

        /**
         * Starts at -1 rather than 0, so an instance built with the no-argument constructor and
         * never set can be told apart from a real value of 0; the value is parceled as is, so -1
         * survives a round trip.
         */
        private int _mycoin = -1;
        private int price;
        private String price_txt;
        private String free;
        private int income;
        private String _hangup_msg;
        private String rt_id;
        private int illegal;
        private int realpersonverify;
        private int realpersoncomplete;
        /**
         * lowbal_line is written to the parcel last, after realpersoncomplete.
         */
        private String lowbal_line;
        public ImCheck() {

        }

        /**
         * Read order must match writeToParcel field for field: int, int, String, String, int,
         * String, String, int, int, int, String. A field added or moved must change here, in
         * readFromParcel and in writeToParcel together.
         */
        protected ImCheck(Parcel in) {
            _mycoin = in.readInt();
            price = in.readInt();
            price_txt = in.readString();
            free = in.readString();
            income = in.readInt();
            _hangup_msg = in.readString();
            rt_id = in.readString();
            illegal = in.readInt();
            realpersonverify = in.readInt();
            realpersoncomplete = in.readInt();
            lowbal_line = in.readString();
        }

        /**
         * The outer class's readParcelable call reaches this CREATOR, which rebuilds ImCheck
         * through the Parcel constructor.
         */
        public static final Creator<ImCheck> CREATOR = new Creator<ImCheck>() {
            @Override
            public ImCheck createFromParcel(Parcel in) {
                return new ImCheck(in);
            }

            @Override
            public ImCheck[] newArray(int size) {
                return new ImCheck[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public String getFree() {
            return free;
        }

        public int getIllegal() {
            return illegal;
        }

        public int getIncome() {
            return income;
        }

        public String getLowbal_line() {
            return lowbal_line;
        }

        public int getPrice() {
            return price;
        }

        public String getPrice_txt() {
            return price_txt;
        }

        public int getRealpersoncomplete() {
            return realpersoncomplete;
        }

        public int getRealpersonverify() {
            return realpersonverify;
        }

        public String getRt_id() {
            return rt_id;
        }

        public String get_hangup_msg() {
            return _hangup_msg;
        }

        public int get_mycoin() {
            return _mycoin;
        }

        /**
         * Overwrites all eleven fields in place, so anything set earlier on this object, including
         * the -1 default of _mycoin, is replaced by what the parcel holds.
         */
        public void readFromParcel(Parcel source) {
            _mycoin = source.readInt();
            price = source.readInt();
            price_txt = source.readString();
            free = source.readString();
            income = source.readInt();
            _hangup_msg = source.readString();
            rt_id = source.readString();
            illegal = source.readInt();
            realpersonverify = source.readInt();
            realpersoncomplete = source.readInt();
            lowbal_line = source.readString();
        }

        public void setFree(String free) {
            this.free = free;
        }

        public void setIllegal(int illegal) {
            this.illegal = illegal;
        }

        public void setIncome(int income) {
            this.income = income;
        }

        public void setLowbal_line(String lowbal_line) {
            this.lowbal_line = lowbal_line;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setPrice_txt(String price_txt) {
            this.price_txt = price_txt;
        }

        public void setRealpersoncomplete(int realpersoncomplete) {
            this.realpersoncomplete = realpersoncomplete;
        }

        public void setRealpersonverify(int realpersonverify) {
            this.realpersonverify = realpersonverify;
        }

        public void setRt_id(String rt_id) {
            this.rt_id = rt_id;
        }

        public void set_hangup_msg(String _hangup_msg) {
            this._hangup_msg = _hangup_msg;
        }

        public void set_mycoin(int _mycoin) {
            this._mycoin = _mycoin;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is what both readers rely on. lowbal_line comes last.
            dest.writeInt(_mycoin);
            dest.writeInt(price);
            // writeString accepts null and readString returns null for it, so unset String fields
            // come back as null rather than empty.
            dest.writeString(price_txt);
            dest.writeString(free);
            dest.writeInt(income);
            dest.writeString(_hangup_msg);
            dest.writeString(rt_id);
            dest.writeInt(illegal);
            dest.writeInt(realpersonverify);
            dest.writeInt(realpersoncomplete);
            dest.writeString(lowbal_line);
        }
    }
}
