/*
 * Declares a single GET of the ADP status path, returning its reply as raw bytes.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;

public interface AdpService {

    @Get("/target/adp/status")
    public Call<byte[]> getAdpStatus();
}
