/*
 * A Key that also turns one z_2 resource into another, given a Context and a width and height.
 */
package app.image;

import android.content.Context;

import c1.z_2;

public interface Transformation extends Key {
   z_2 transform(Context context, z_2 resource, int width, int height);
}
