/*
 * Single callback that receives a status code, a device list and a new-device flag.
 */
package com.fennolor.sxfireadyhostsdk;

import java.util.ArrayList;

public interface OnDevicesListener
{

    void onDevicesResult(int statusCode, ArrayList sxfiDevices, boolean isNewDevAdded);
}
