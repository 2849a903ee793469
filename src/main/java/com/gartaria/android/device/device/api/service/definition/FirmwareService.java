/*
 * Declares the firmware update endpoints: reading the state and the update result, a CRC check
 * whose body is built by the CrcCheckBody converter and whose reply is raw bytes, and posting the
 * package and triggering the update. Every method carries @Deprecated, so each use draws a
 * compile-time warning.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.impl.model.CrcCheckBody;
import com.gartaria.android.device.device.impl.model.FirmwareState;
import com.gartaria.android.device.device.impl.model.FirmwareUpdateResult;

public interface FirmwareService {

    @Get("/firmware/state")
    @Deprecated
    public Call<FirmwareState> getState();

    @Get("/firmware/update-result")
    @Deprecated
    public Call<FirmwareUpdateResult> getUpdateResult();

    @Post("/firmware/crc-check")
    @Deprecated
    public Call<byte[]> postCrcCheck(@Body(converter = "CrcCheckBody") CrcCheckBody body );

    @Post("/firmware/package")
    @Deprecated
    public Call<Void> postPackage();

    @Post("/firmware/update")
    @Deprecated
    public Call<Void> postUpdate();
}
