package com.gartaria.android.device.device.api.service.builder.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Minimum GartaRia firmware version required to call the annotated method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MinGartaRiaFirmwareVersion {

    /**
     * The version string is kept at runtime, so it can be read by reflection when the method is
     * called.
     */
    String value();
}
