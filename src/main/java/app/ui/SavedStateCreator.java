package app.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of the saved states of this package's views, chosen by kind: 21 EqGraphState,
 * 22 SliderSavedState.
 */
public final class SavedStateCreator implements Parcelable.Creator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 21:
                return new EqGraphState(parcel);
            default:
                return new SliderSavedState(parcel);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 21:
                return new EqGraphState[size];
            default:
                return new SliderSavedState[size];
        }
    }
}
