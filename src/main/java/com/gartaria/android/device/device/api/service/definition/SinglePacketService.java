/*
 * Declares single-packet writes and store info: a small packet is posted whole as bytes and
 * answered with bytes, data can also be posted in SinglePacketPart pieces through the part path,
 * and bspe posts an integer_uint32 value. Methods here omit the public modifier, which is implicit
 * in an interface.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.impl.model.SinglePacketPart;
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo;

public interface SinglePacketService {

    @Post("/single-packet/bspe")
    Call<Void> bspe(@Body(converter = "integer_uint32") Integer value);

    @Get("/single-packet-store/info")
    Call<SinglePacketStoreInfo> getInfo();

    @Post("/single-packet/part")
    Call<Void> writePartialSinglePacket(@Body(converter = "SinglePacketPart") SinglePacketPart part);

    @Post("/single-packet/write")
    Call<byte[]> writeSmallSinglePacket(@Body(converter = "Bytes") byte[] data);
}
