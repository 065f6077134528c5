// Stand-in for the Barcode result class of Google Play Services vision
// (com.google.android.gms.vision.barcode), written for this project from the calls its code
// makes; not the library's code. A plain value object for one read barcode, Parcelable so that it
// can travel in an Intent extra.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {
    /** The barcode's value as encoded. */
    public String rawValue;
    /** The value in a form fit to show to the user. */
    public String displayValue;
    /** The barcode's corners in the camera image. */
    public Point[] cornerPoints;

    public Barcode() {
    }

    protected Barcode(Parcel in) {
        rawValue = in.readString();
        displayValue = in.readString();
        cornerPoints = in.createTypedArray(Point.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawValue);
        dest.writeString(displayValue);
        dest.writeTypedArray(cornerPoints, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
