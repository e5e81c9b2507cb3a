/*
 * Holds a compile-time switch for the SIM activation preview, set to false.
 */
package com.tg.app.helper;

public final class ServiceActivationPreviewConfig {
    public static final boolean ENABLE_SIM_ACTIVATION_PREVIEW = false;
}
