/*
 * A parcelable pair of a name and a version, where the version comes from explicitVersion unless
 * that holds -1, in which case the int version is used. The CREATOR reads fields 1 to 3 in any
 * order and skips unknown ones, and writeToParcel writes the same three fields. equals, hashCode
 * and toString all work on the name and the resolved version rather than on the raw fields.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class ClientVersion extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ClientVersion> CREATOR = new Parcelable.Creator<ClientVersion>() {
        @Override
        public ClientVersion createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String name = null;
            int version = 0;
            // -1 marks field 3 as absent, so a parcel without it resolves through getVersion to
            // the int version.
            long explicitVersion = -1L;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: name = SafeParcelReader.createString(parcel, header); break;
                    case 2: version = SafeParcelReader.readInt(parcel, header); break;
                    case 3: explicitVersion = SafeParcelReader.readLong(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header); break;
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ClientVersion(version, explicitVersion, name);
        }

        @Override
        public ClientVersion[] newArray(int size) {
            return new ClientVersion[size];
        }
    };

    public final String name;

    public final long explicitVersion;

    public final int version;

    /**
     * These defaults resolve to version 1: explicitVersion is 1, so the -1 in version is not
     * consulted by getVersion.
     */
    public ClientVersion() {
        this.name = "CLIENT_TELEMETRY";
        this.explicitVersion = 1L;
        this.version = -1;
    }

    public ClientVersion(int version, long explicitVersion, String name) {
        this.name = name;
        this.version = version;
        this.explicitVersion = explicitVersion;
    }

    /**
     * Example: ClientVersion(7, -1L, n) resolves to 7, while ClientVersion(7, 12L, n) resolves to
     * 12.
     */
    public final long getVersion() {
        long explicit = this.explicitVersion;
        return explicit == -1 ? this.version : explicit;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equals;
        if (obj instanceof ClientVersion) {
            ClientVersion clientVersion = (ClientVersion) obj;
            String str = this.name;
            // Names match when they are equal strings or both null. Two objects with different raw
            // fields still compare equal when their resolved versions agree, such as (7, -1L, n)
            // and (0, 7L, n).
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
        // Hashes the same name and resolved version that equals compares, so equal objects get
        // equal hash codes.
        return Arrays.hashCode(new Object[]{this.name, Long.valueOf(getVersion())});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("name", this.name);
        toStringHelper.add("version", Long.valueOf(getVersion()));
        return toStringHelper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // When read back through CREATOR, the resolved value lands in explicitVersion, so
        // getVersion returns the same number after a round trip.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.name, false);
        SafeParcelWriter.writeInt(parcel, 2, this.version);
        // Field 3 carries the resolved version rather than the raw explicitVersion, so -1 is
        // written there only when version is also -1.
        long versionValue = getVersion();
        SafeParcelWriter.writeLong(parcel, 3, versionValue);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
