/*
 * Carries a slider's level, preset index, band index and flags through a Parcel, written after the
 * superclass state.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SliderSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SliderSavedState> CREATOR = new SavedStateCreator(22);
    public int bandIndex;
    public int flags;
    public float level;
    public int presetIndex;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The float comes first, then the three ints; a change here needs the same change in the
        // Parcel constructor.
        parcel.writeFloat(this.level);
        parcel.writeInt(this.presetIndex);
        parcel.writeInt(this.bandIndex);
        parcel.writeInt(this.flags);
    }

    public SliderSavedState(Parcel parcel) {
        super(parcel);
        // Read back in the order writeToParcel wrote them.
        this.level = parcel.readFloat();
        this.presetIndex = parcel.readInt();
        this.bandIndex = parcel.readInt();
        this.flags = parcel.readInt();
    }

    public SliderSavedState(Parcelable parcelable) {
        // Fields start at zero until the view sets them before writing.
        super(parcelable);
    }
}
