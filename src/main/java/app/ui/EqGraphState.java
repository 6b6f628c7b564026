/*
 * Carries the EQ graph's view state through a Parcel: frequency, gain, bandwidth, peak and limit
 * arrays, plus zoom and offset. A parcel is read by position, so writeToParcel and the Parcel
 * constructor must handle the fields in the same order, after the superclass state. The Parcelable
 * constructor wraps the superclass state only and leaves every field for the view to fill before
 * saving.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class EqGraphState extends View.BaseSavedState {
    public static final Parcelable.Creator<EqGraphState> CREATOR = new SavedStateCreator(21);
    public float[] bandwidths;
    public float[] frequencies;
    public float[] gains;
    public float[] limits;
    public float offset;
    public float[] peaks;
    public float zoom;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Any of the arrays may be null, since writeFloatArray records a null and createFloatArray
        // returns null for it.
        parcel.writeFloatArray(this.frequencies);
        parcel.writeFloatArray(this.gains);
        parcel.writeFloatArray(this.bandwidths);
        // Zoom and offset sit between the arrays, so adding a field means changing both methods at
        // the same position.
        parcel.writeFloat(this.zoom);
        parcel.writeFloat(this.offset);
        parcel.writeFloatArray(this.peaks);
        parcel.writeFloatArray(this.limits);
    }

    public EqGraphState(Parcel parcel) {
        super(parcel);
        // Read back in the order writeToParcel wrote them.
        this.frequencies = parcel.createFloatArray();
        this.gains = parcel.createFloatArray();
        this.bandwidths = parcel.createFloatArray();
        this.zoom = parcel.readFloat();
        this.offset = parcel.readFloat();
        this.peaks = parcel.createFloatArray();
        this.limits = parcel.createFloatArray();
    }

    public EqGraphState(Parcelable parcelable) {
        // Arrays stay null and floats stay zero until the owning view sets them.
        super(parcelable);
    }
}
