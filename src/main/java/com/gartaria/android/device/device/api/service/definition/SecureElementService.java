/*
 * Declares raw-byte access to the secure element: reading and writing its config, and a send that
 * carries bytes in a GET body and returns the reply as bytes.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;

public interface SecureElementService {

    @Get("/secure-element/config")
    public Call<byte[]> getConfig();

    @Get("/secure-element/send")
    public Call<byte[]> send(@Body(converter = "Bytes") byte[] config );

    @Put("/secure-element/config")
    public Call<Void> setConfig(@Body(converter = "Bytes") byte[] config );
}
