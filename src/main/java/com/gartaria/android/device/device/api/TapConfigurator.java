package com.gartaria.android.device.device.api;

/**
 * Applies a configuration to a device, such as GartaRiaDevice.configure(configurator).
 */
public interface TapConfigurator<T> {

    /**
     * Receives the device itself and changes it in place; nothing is returned.
     */
    void configure(T device);
}
