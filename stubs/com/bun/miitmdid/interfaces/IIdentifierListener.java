/*
 * Stand-in for the device OAID service's (MSA) identifier listener; the service is not served.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
