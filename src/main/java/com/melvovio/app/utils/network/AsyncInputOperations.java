/*
 * Carries the input for one background load: an integer identifier, an arbitrary data object and
 * an optional query. It can be written to and read back from a Parcel.
 */
package com.melvovio.app.utils.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Input for a background load: an identifier, a payload and a query. Parcelable.
 */

public class AsyncInputOperations implements Parcelable {
    private int mIdentifier;
    /**
     * volatile so a value set on one thread is seen by the loader thread that reads it.
     */
    private volatile Object mData;
    private String query;

    /**
     * The query stays null until setQuery is called.
     */
    public AsyncInputOperations(int identifier, Object data) {
        this.mIdentifier = identifier;
        this.mData = data;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(int identifier) {
        this.mIdentifier = identifier;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }

    public static final Parcelable.Creator<AsyncInputOperations> CREATOR = new Parcelable.Creator<AsyncInputOperations>() {
        @Override
        public AsyncInputOperations createFromParcel(Parcel source) {
            return new AsyncInputOperations(source);
        }

        @Override
        public AsyncInputOperations[] newArray(int size) {
            return new AsyncInputOperations[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(mIdentifier);
        // The cast means mData must be Parcelable or null whenever the object is parcelled, or a
        // ClassCastException is thrown.
        dest.writeParcelable((Parcelable) mData, flags);
        dest.writeString(query);
    }

    /**
     * Reads the int, the parcelable and the string in the same order writeToParcel writes them;
     * changing one order without the other misreads the fields.
     */
    protected AsyncInputOperations(Parcel in) {
        this.mIdentifier = in.readInt();
        this.mData = in.readParcelable(AsyncInputOperations.class.getClassLoader());
        this.query = in.readString();
    }


    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
