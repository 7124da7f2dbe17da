/*
 * Holds the five nullable strings that registration collects. Being Parcelable lets the object go
 * into an Intent extra and be rebuilt in the next screen.
 */
package com.cymevik.scoop.models.registration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the registration steps collect, carried from step to step as the "regInfo" extra.
 */
public class RegInfo implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    private String cellNumber;
    private String paymentId;

    public RegInfo() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, because a Parcel is
     * positional. A field added to one method but not the other shifts every value after it.
     */
    protected RegInfo(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
        cellNumber = in.readString();
        paymentId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(cellNumber);
        dest.writeString(paymentId);
    }

    @Override
    public int describeContents() { return 0; }

    /**
     * CREATOR is the static field Android looks up by name to rebuild a RegInfo from a Parcel.
     */
    public static final Creator<RegInfo> CREATOR = new Creator<RegInfo>() {
        @Override public RegInfo createFromParcel(Parcel in) { return new RegInfo(in); }
        @Override public RegInfo[] newArray(int size) { return new RegInfo[size]; }
    };

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setEmail(String email) { this.email = email; }

    public String getCellNumber() { return cellNumber; }
    public void setCellNumber(String cellNumber) { this.cellNumber = cellNumber; }

    public String getPaymentId() { return paymentId; }
}
