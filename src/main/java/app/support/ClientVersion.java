package app.support;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.k_2;

import app.parcelable.AbstractSafeParcelable;
import app.parcelwriter.SafeParcelWriter;
import com.fennolor.sxfireadyhostsdk.ToStringHelper;

import java.util.Arrays;

public final class ClientVersion extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ClientVersion> CREATOR = new k_2(18);

    public final String name;

    public final long explicitVersion;

    public final int version;

    /**
     * Gives getVersion() 1, because explicitVersion is not -1.
     */
    public ClientVersion() {
        this.name = "CLIENT_TELEMETRY";
        this.explicitVersion = 1L;
        this.version = -1;
    }

    /**
     * The argument order differs from the field declaration order.
     */
    public ClientVersion(int version, long explicitVersion, String name) {
        this.name = name;
        this.version = version;
        this.explicitVersion = explicitVersion;
    }

    /**
     * -1 in explicitVersion means "use version". For example, (5, -1, name) yields 5, and (5, 7,
     * name) yields 7.
     */
    public final long getVersion() {
        long explicit = this.explicitVersion;
        return explicit == -1 ? this.version : explicit;
    }

    /**
     * Compares the resolved version, so (3, 7, "a") equals (9, 7, "a"). hashCode uses the same two
     * values to stay consistent.
     */
    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        if (obj instanceof ClientVersion) {
            ClientVersion clientVersion = (ClientVersion) obj;
            String str = this.name;
            if ((str != null && str.equals(clientVersion.name)) || (str == null && clientVersion.name == null)) {
                if (getVersion() == clientVersion.getVersion()) {
                    equals = true;
                    return equals;
                }
            }
            equals = false;
            return equals;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.name, Long.valueOf(getVersion())});
    }

    @Override
    public final String toString() {
        ToStringHelper toStringHelper = new ToStringHelper(this);
        toStringHelper.add(this.name, "name");
        toStringHelper.add(Long.valueOf(getVersion()), "version");
        return toStringHelper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel, 20293);
        SafeParcelWriter.writeString(parcel, 1, this.name);
        SafeParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.version);
        // Field 3 carries the resolved version rather than the raw explicitVersion, so -1 is
        // written there only when version is also -1. Header sizes 4 and 8 match the int and long
        // that follow.
        long versionValue = getVersion();
        SafeParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeLong(versionValue);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
