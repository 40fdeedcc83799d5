/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, China's Mobile Security Alliance device-id SDK; no
 * registry serves it): what the SDK hands back about the device's ids.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
