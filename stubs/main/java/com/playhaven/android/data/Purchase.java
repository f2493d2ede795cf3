package com.playhaven.android.data;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the PlayHaven SDK's purchase (the SDK cannot be had): what a purchase is known by. */
public class Purchase implements Parcelable {
    public enum Result {
        Owned, Bought
    }

    private String sku;
    private String title;
    private String store;
    private String orderId;
    private String payload;
    private Result result;

    public Purchase() {
    }

    public Purchase(String sku, String title) {
        this.sku = sku;
        this.title = title;
    }

    public String getSKU() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public void setSKU(String sku) {
        this.sku = sku;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return sku + " " + result + " in " + store + " order " + orderId + " payload " + payload;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sku);
        out.writeString(title);
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in.readString(), in.readString());
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
