/*
 * Immutable region record holding a display name, a country ISO code and a dial code, which can
 * travel in a Parcel.
 */
package app.registration;

import android.os.Parcel;
import android.os.Parcelable;

public final class RegionInfo implements Parcelable {
    public static final Creator<RegionInfo> CREATOR = new Creator<RegionInfo>() {
        @Override
        public RegionInfo createFromParcel(Parcel in) {
            // Read in the order writeToParcel writes: name, ISO code, dial code.
            return new RegionInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public RegionInfo[] newArray(int size) {
            return new RegionInfo[size];
        }
    };
    public final String displayName;
    public final String dialCode;
    public final String countryIso;

    /**
     * Argument order is name, ISO code, dial code, the same order CREATOR reads. Swapping the last
     * two would silently exchange them.
     */
    public RegionInfo(String displayName, String countryIso, String dialCode) {
        this.displayName = displayName;
        this.dialCode = dialCode;
        this.countryIso = countryIso;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the constructor call in CREATOR.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.countryIso);
        dest.writeString(this.dialCode);
    }
}
