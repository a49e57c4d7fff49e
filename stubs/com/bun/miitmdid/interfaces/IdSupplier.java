/*
 * Stand-in for the device OAID service's (MSA) id supplier; the service is not served.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
