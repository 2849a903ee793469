/*
 * Declares the requests that can be made about a connected target, one method per operation, with
 * no code of its own; GartaRiaDeviceServices.create obtains a working instance of it from a
 * ServiceFactory. Each method pairs a verb annotation and a path with a Call whose type argument
 * is the expected reply, Void where no reply data is expected. Each argument marked @Body is
 * encoded by the converter named in its annotation. Several paths are shared by a read method and
 * a write method, so the verb alone selects the operation.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.MemoryInfo;
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo;
import com.gartaria.android.device.device.impl.model.ModbusOptions;
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions;
import com.gartaria.android.device.device.impl.model.TapVersion;
import com.gartaria.android.device.device.impl.model.TargetComStats;
import com.gartaria.android.device.device.impl.model.TargetCoreType;
import com.gartaria.android.device.device.impl.model.TargetProtocol;
import com.gartaria.android.device.device.impl.model.UartSettings;

import java.util.List;

public interface TargetService {

    @Get("/target/protocol")
    Call<TargetProtocol> getProtocol();

    /**
     * The reply type of getProtocol and the body type here are the same, so a protocol that was
     * read can be sent back unchanged.
     */
    @Post("/target/protocol")
    Call<Void> setProtocol(@Body(converter = "TargetProtocol") TargetProtocol protocol);

    @Get("/target/available-protocols")
    Call<List<TargetProtocol>> getAvailableProtocols();

    /**
     * Same path as writeUARTSettings and getUARTSettings; only the verb, POST here and PUT there,
     * tells the two setters apart.
     */
    @Post("/target/uart/settings")
    Call<Void> setUARTSettings(@Body(converter = "UartSettings") UartSettings settings);

    @Put("/target/uart/settings")
    Call<Void> writeUARTSettings(@Body(converter = "UartSettings") UartSettings settings);

    @Get("/target/uart/settings")
    Call<UartSettings> getUARTSettings();

    @Post("/target/connect")
    Call<Void> connect();

    @Post("/target/disconnect")
    Call<Void> disconnect();

    @Post("/target/reset")
    Call<Void> reset();

    /**
     * The uint16 converter implies the voltage must fit 16 unsigned bits, 0 to 65535, unlike the
     * page size below, which goes through the uint32 converter.
     */
    @Put("/target/min-voltage")
    Call<Void> putMinVoltage(@Body(converter = "integer_uint16") Integer voltage);

    @Put("/target/max-voltage")
    Call<Void> putMaxVoltage(@Body(converter = "integer_uint16") Integer voltage);

    @Get("/target/vcc")
    Call<Integer> getVcc();

    @Get("/target/min-voltage")
    Call<Integer> getMinVoltage();

    @Get("/target/max-voltage")
    Call<Integer> getMaxVoltage();

    @Get("/target/firmware-version")
    Call<TapVersion> getFirmwareVersion();

    @Put("/target/firmware-version")
    Call<Void> putFirmwareVersion(@Body(converter = "TapVersion") TapVersion version);

    @Get("/target/com-stats")
    Call<TargetComStats> getComStats();

    /**
     * Shares its path with getComStats; sending a POST with no body is what distinguishes clearing
     * from reading.
     */
    @Post("/target/com-stats")
    Call<Void> clearComStats();

    @Get("/target/core-type")
    Call<TargetCoreType> getCoreType();

    @Put("/target/core-type")
    Call<Void> putCoreType(@Body(converter = "TargetCoreType") TargetCoreType coreType);

    @Get("/target/page-size")
    Call<Integer> getPageSize();

    @Put("/target/page-size")
    Call<Void> putPageSize(@Body(converter = "integer_uint32") Integer pageSize);

    @Get("/target/register-access")
    Call<byte[]> getRegisterAccess();

    @Post("/target/register-access")
    Call<Void> postRegisterAccess(); // TODO body ?

    /**
     * TODO byte order format ?
     */
    @Get("/target/debug-access")
    Call<byte[]> readDebug(@Body(converter = "integer_uint32") Integer address);

    /**
     * TODO byte order format ?
     */
    @Post("/target/debug-access")
    Call<Void> writeDebug();

    /**
     * The MemoryInfo body is sent with a GET, while the matching write below uses POST on the same
     * path with a MemoryWriteInfo body.
     */
    @Get("/target/read-address")
    Call<byte[]> readAddress(@Body(converter = "MemoryInfo") MemoryInfo memoryInfo);

    @Post("/target/read-address")
    Call<Void> writeAddress(@Body(converter = "MemoryWriteInfo") MemoryWriteInfo memoryInfo);

    @Get("/target/transparent/read-bytes")
    Call<byte[]> readBytes();

    /**
     * Unlike the other POST methods, this one expects raw bytes back, so its Call is typed byte[]
     * rather than Void.
     */
    @Post("/target/transparent/send")
    Call<byte[]> send(@Body(converter = "Bytes") byte[] data);

    @Get("/target/transparent/send-receive")
    Call<byte[]> sendReceive(@Body(converter = "Bytes") byte[] data);

    @Post("/target/adp/action")
    Call<Void> postAdpAction(@Body(converter = "Bytes") byte[] data);

    @Get("/target/modbus/sub-protocol")
    Call<byte[]> getModbusSubProtocol();

    @Post("/target/modbus/sub-protocol")
    Call<Void> postModbusSubProtocol(@Body(converter = "Bytes") byte[] data);

    @Get("/target/modbus/read")
    Call<byte[]> modbusRead(@Body(converter = "ModbusOptions") ModbusOptions options);

    @Get("/target/modbus/write")
    Call<Void> modbusWrite(@Body(converter = "ModbusWriteOptions") ModbusWriteOptions options);

    @Post("/target/reset-keep")
    Call<Void> postResetKeep();
}
