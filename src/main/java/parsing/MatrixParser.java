/*
 * Reads lines until the data list closes, taking rows and cols from the lines before it and
 * collecting the comma-separated numbers of the bracketed list, which may span several lines. When
 * both rows and cols were seen the result is cut to rows * cols values; otherwise every parsed
 * value is returned.
 */
package parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the body of an OpenCV YAML matrix ("!!opencv-matrix": rows, cols, dt, data: [ ... ]) from
 * the line after its header, as a flat float array (rows * cols values, row by row).
 */
public final class MatrixParser {

    private MatrixParser() {
    }

    public static float[] parse(BufferedReader reader) throws IOException {
        ArrayList<Float> values = new ArrayList<>();
        int rows = -1;
        int cols = -1;
        boolean inData = false;
        String line;
        while ((line = reader.readLine()) != null) {
            String text = line.trim();
            if (!inData) {
                if (text.startsWith("rows:")) {
                    rows = Integer.parseInt(text.substring(5).trim());
                } else if (text.startsWith("cols:")) {
                    cols = Integer.parseInt(text.substring(5).trim());
                } else if (text.startsWith("data:")) {
                    inData = true;
                    text = text.substring(5).trim();
                    if (text.startsWith("[")) {
                        text = text.substring(1);
                    }
                }
            }
            // This also runs on the line that opened the list, so numbers written after "data: ["
            // on that line are kept.
            if (inData) {
                boolean end = text.contains("]");
                if (end) {
                    text = text.substring(0, text.indexOf(']'));
                }
                for (String item : text.split(",")) {
                    // Skips the empty pieces a trailing comma leaves, e.g. "1.5, 2," gives "1.5",
                    // " 2" and "".
                    if (!item.trim().isEmpty()) {
                        values.add(Float.parseFloat(item.trim()));
                    }
                }
                if (end) {
                    break;
                }
            }
        }
        // With rows 2 and cols 3, seven values give 6 and four values give 4.
        int count = rows >= 0 && cols >= 0 ? Math.min(rows * cols, values.size()) : values.size();
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
