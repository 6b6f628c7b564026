/*
 * Completion callback for a server request about one product address: status code 100 marks that
 * address as registered in the owner's registeredProducts map, and any other status leaves the map
 * unchanged.
 */
package sxfi.device;

import com.fennolor.sxfireadyhostsdk.SXFIServerErrorInfo;
import com.fennolor.sxfireadyhostsdk.interfaces.OnCompleteListener;

public final class ServerCompleteListener implements OnCompleteListener {
    public final String address;
    public final DeviceManager owner;

    public ServerCompleteListener(DeviceManager owner, String address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public final void onComplete(int statusCode, SXFIServerErrorInfo error) {
        DeviceManager manager = owner;
        if (statusCode == 100) {
            manager.registeredProducts.put(address, Boolean.TRUE);
        }
    }
}
