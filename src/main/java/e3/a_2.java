/*
 * Binder proxy that sends one Bundle through b and returns the reply Bundle.
 */
package e3;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class a_2 implements android.os.IInterface {

    public IBinder b;

    public final Bundle a(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // The 1 written before the Bundle marks it as present, the usual AIDL layout.
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
            b.transact(1, data, reply, 0);
            reply.readException();
            int intValue = reply.readInt();
            // A zero marker in the reply means no Bundle follows, which gives null.
            return intValue != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    @Override
    public final IBinder asBinder() {
        return b;
    }
}
