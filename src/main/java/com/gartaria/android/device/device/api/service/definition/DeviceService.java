/*
 * Declares device-level reads of identity, clock, power, free memory and the last error code, plus
 * reset, reboot and clock-setting commands. No method takes a parameter, so every request is fully
 * described by its verb and path; the current-time put is declared without any body argument. The
 * last-error-code path is shared by a GET and a POST, while clearing the code goes to its own
 * reset path.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.AvailablePowerSource;

public interface DeviceService {

    @Post("/device/factory-reset")
    public Call<Void> factoryReset();

    @Get("/device/available-power-source")
    public Call<AvailablePowerSource> getAvailablePowerSource();

    @Get("/device/current-time")
    public Call<String> getCurrentTime();

    @Get("/device/firmware-version")
    public Call<String> getFirmwareVersion();

    @Get("/device/last-error-code")
    public Call<Integer> getLastErrorCode();

    @Get("/device/manufacturer")
    public Call<String> getManufacturer();

    @Get("/device/memory-free")
    public Call<Integer> getMemoryFree();

    @Get("/device/model-name")
    public Call<String> getModelName();

    @Get("/device/power-source-voltage")
    public Call<Integer> getPowerSourceVoltage();

    @Get("/device/serial-number")
    public Call<String> getSerialNumber();

    @Post("/device/last-error-code")
    public Call<Void> postLastErrorCode();

    @Put("/device/current-time")
    public Call<Void> putCurrentTime();

    @Post("/device/reboot" )
    public Call<Void> reboot();

    @Post("/device/reset-last-error-code")
    public Call<Void> resetLastErrorCode();
}
