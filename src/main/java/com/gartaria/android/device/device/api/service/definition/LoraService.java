/*
 * Declares LoRa configuration and id endpoints: the config travels as a LoraConfig model through
 * its named converter, while ids are read and written as raw bytes via Bytes.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.LoraConfig;

public interface LoraService {

    @Get("/lora/config")
    public Call<LoraConfig> getConfig();

    @Get("/lora/ids")
    public Call<byte[]> getIds();

    @Put("/lora/config")
    public Call<Void> putConfig(@Body(converter = "LoraConfig") LoraConfig loraConfig );

    @Put("/lora/ids")
    public Call<Void> putIds(@Body(converter = "Bytes") byte[] loraIds );
}
