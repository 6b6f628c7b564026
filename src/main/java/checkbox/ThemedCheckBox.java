/*
 * A check box that can tint its button with colours taken from the current theme. When checked and
 * enabled, it shows the activated colour at full strength. Its other states blend the surface
 * colour over the normal control colour at 54% or 38% opacity. The tint list is built lazily and
 * cached. onAttachedToWindow reapplies it when the flag is on but no tint is set.
 */
package checkbox;

import androidx.core.widget.CompoundButtonCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.color.MaterialColors;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class ThemedCheckBox extends AppCompatCheckBox {
    /**
     * Matched by position with the four colours built in getMaterialThemeColorsTintList; a negated
     * id means that state must be absent.
     */
    public static final int[][] ENABLED_CHECKED_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    /**
     * Built on first use and then reused, so later theme changes do not rebuild it.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {
            int[] checkBoxColors = new int[4];
            int colorControlActivated = MaterialColors.getColor(this, 2130968811);
            int colorSurface = MaterialColors.getColor(this, 2130968830);
            int colorControlNormal = MaterialColors.getColor(this, 2130968853);
            // With alpha 1.0, layering yields the activated colour unchanged.
            checkBoxColors[0] = MaterialColors.layer(colorControlNormal, colorControlActivated, 1.0f);
            checkBoxColors[1] = MaterialColors.layer(colorControlNormal, colorSurface, 0.54f);
            checkBoxColors[2] = MaterialColors.layer(colorControlNormal, colorSurface, 0.38f);
            checkBoxColors[3] = MaterialColors.layer(colorControlNormal, colorSurface, 0.38f);
            this.tintList = new ColorStateList(ENABLED_CHECKED_STATES, checkBoxColors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied only when no button tint is present, so a tint set while detached is kept.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off removes the tint but keeps the cached list for reuse.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
