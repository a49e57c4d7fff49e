/*
 * Adapts the MdidSdkHelper identifier callback to a simple AppIdsUpdater. getDeviceIds starts the
 * SDK with this object as listener, and OnSupport forwards only the OAID string to the stored
 * updater.
 */
package com.torvolio.ad.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater listener) {
        _listener = listener;
    }

    public interface AppIdsUpdater {
        void OnIdsValid(String ids);
    }

    /**
     * The ids arrive later through OnSupport.
     */
    public void getDeviceIds(Context cxt) {
        callInitSdk(cxt);
    }

    private int callInitSdk(Context cxt) {
        // The SDK's return code comes back here but getDeviceIds drops it.
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With a null supplier the updater is never called, so callers waiting on OnIdsValid get
        // nothing.
        if (_supplier == null) {
            return;
        }
        try {
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();
            if (_listener != null) {
                _listener.OnIdsValid(oaid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
