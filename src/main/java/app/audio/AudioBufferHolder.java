package app.audio;

/**
 * Holder the playback manager builds with its kind (1) and keeps for the audio buffer state of the
 * software SXFI path.
 */
public final class AudioBufferHolder {
    public final int kind;

    public AudioBufferHolder(int kind) {
        this.kind = kind;
    }
}
