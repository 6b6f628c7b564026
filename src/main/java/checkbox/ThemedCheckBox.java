package checkbox;

import tint.CompoundButtonTint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.util2.MiscUtils;

import widget.BaseCheckBox;

public final class ThemedCheckBox extends BaseCheckBox {
    /**
     * ColorStateList takes the first matching row, so order matters. A negative id matches when
     * that state is off. Row i pairs with checkBoxColors[i].
     */
    public static final int[][] ENABLED_CHECKED_STATES = {new int[]{16842910, 16842912}, new int[]{16842910, -16842912}, new int[]{-16842910, 16842912}, new int[]{-16842910, -16842912}};
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached, so later theme changes are not picked up.
        if (this.tintList == null) {
            int[] checkBoxColors = new int[4];
            int colorControlActivated = MiscUtils.resolveColor(this, 2130968811);
            int colorSurface = MiscUtils.resolveColor(this, 2130968830);
            int colorControlNormal = MiscUtils.resolveColor(this, 2130968853);
            checkBoxColors[0] = MiscUtils.blendColors(colorControlNormal, 1.0f, colorControlActivated);
            checkBoxColors[1] = MiscUtils.blendColors(colorControlNormal, 0.54f, colorSurface);
            checkBoxColors[2] = MiscUtils.blendColors(colorControlNormal, 0.38f, colorSurface);
            // Slots 2 and 3 match, so both rows with the negated first state share one color
            // whatever the second state is.
            checkBoxColors[3] = MiscUtils.blendColors(colorControlNormal, 0.38f, colorSurface);
            this.tintList = new ColorStateList(ENABLED_CHECKED_STATES, checkBoxColors);
        }
        return this.tintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies only when no tint is set, so a tint set elsewhere is kept.
        if (this.useMaterialThemeColors && CompoundButtonTint.getTint(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonTint.setTint(this, getMaterialThemeColorsTintList());
        } else {
            // Clears any tint, including one this class did not set.
            CompoundButtonTint.setTint(this, null);
        }
    }

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
