package com.gartaria.android.device.device.api.service.builder.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fills the "{name}" placeholder of the route's LwM2M path with the argument.
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Path {

    /**
     * The name between the braces: "objectId" fills every "{objectId}" in the path.
     */
    String value();
}
