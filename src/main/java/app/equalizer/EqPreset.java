/*
 * Mutable record of one graphic-EQ preset: a name, ten band gains, bass and treble values, and a
 * last-update stamp that the sync listeners compare against the server's. toString joins them into
 * one line for logging.
 */
package app.equalizer;

public final class EqPreset {
    public float[] gains = new float[]{0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
    public String name = "";
    public float bassGain = 0f;
    public float trebleGain = 0f;
    public long lastUpdated = 0;

    @Override
    public final String toString() {
        String desc = "GraphEQName: "+name+"; ";
        desc += "EQ Gains:[";
        for (int i=0;i<gains.length;i++) {
            if (i == gains.length-1) {
                desc += gains[i]+"]; ";
            } else {
                desc += gains[i]+", ";
            }
        }
        desc += "Bass Gain: "+bassGain+"; ";
        desc += "Treble Gain: "+trebleGain+";";
        desc += "Last Updated: "+lastUpdated;
        return desc;
    }
}
