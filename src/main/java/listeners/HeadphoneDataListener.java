package listeners;

/**
 * Marks the equalizer's callback that EqEffectManager holds while the equalizer screen is shown;
 * GetAppDataListener reaches the screen through it when the headphone's EQ data arrives.
 */
public interface HeadphoneDataListener {
}
