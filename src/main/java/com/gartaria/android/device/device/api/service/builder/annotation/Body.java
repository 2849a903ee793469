package com.gartaria.android.device.device.api.service.builder.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sends the argument as the request payload, encoded by the converter this names ("Bytes" sends
 * a byte[] as is).
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Body {

    /**
     * A converter id looked up in the ServiceFactory map; "Bytes" needs a byte[] argument.
     */
    String converter();
}
