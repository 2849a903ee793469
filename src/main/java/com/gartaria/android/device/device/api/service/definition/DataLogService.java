/*
 * Declares control of the device data log: starting, stopping and flushing it, reading its options
 * and packet counts, taking packets off it one at a time, and setting its options and crypto key.
 * The run command shares its path with the running-status read and is separated from it only by
 * POST versus GET. That status comes back as raw bytes rather than a boolean.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.DataLogOption;
import com.gartaria.android.device.device.impl.model.SinglePacket;

public interface DataLogService {

    @Post("/data-log/flush")
    public Call<Void> flush();

    @Get("/data-log/dequeue-packet")
    public Call<SinglePacket> dequeueOnePacket();

    @Get("/data-log/max-packet-count")
    public Call<Integer> getMaxPacketCount();

    @Get("/data-log/options")
    public Call<DataLogOption> getOptions();

    @Get("/data-log/packet-count")
    public Call<Integer> getPacketCount();

    @Get("/data-log/run")
    public Call<byte[]> isRunning();

    @Put("/data-log/crypto-key")
    public Call<Void> putCryptoKey(@Body(converter = "Bytes") byte[] cryptoKey );

    @Put("/data-log/options")
    public Call<Void> putOptions(@Body(converter = "DataLogOption") DataLogOption options );

    @Post("/data-log/run")
    public Call<Void> run();

    @Post("/data-log/stop")
    public Call<Void> stop();
}
