/*
 * Declares requests about one variable, addressed by the integer id each method takes; the @Path
 * annotation puts that id into the {variableId} part of the path, so variableId 7 gives
 * /variable/7/value. Values travel as raw bytes, and numeric settings go through fixed-width
 * converters.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.ReadWriteRights;

public interface VariableService {

    @Get("/variable/{variableId}/value")
    Call<byte[]> getValue(@Path("variableId") Integer variableId);

    @Put("/variable/{variableId}/value")
    Call<Void> putValue(@Path("variableId") Integer variableId, @Body(converter = "Bytes") byte[] value);

    /**
     * Distinct from putValue: a POST to set-value rather than a PUT to value, though both carry
     * the same raw-byte body.
     */
    @Post("/variable/{variableId}/set-value")
    Call<Void> setValue(@Path("variableId") Integer variableId, @Body(converter = "Bytes") byte[] value);

    @Get("/variable/{variableId}/current-access")
    Call<ReadWriteRights> getCurrentAccess(@Path("variableId") Integer variableId);

    @Get("/variable/{variableId}/address")
    Call<Integer> getAddress(@Path("variableId") Integer variableId);

    /**
     * Address and bundle id use the uint32 converter, while format and element count below use
     * uint8, so those two must fit 0 to 255.
     */
    @Put("/variable/{variableId}/address")
    Call<Void> putAddress(@Path("variableId") Integer variableId, @Body(converter = "integer_uint32") Integer address);

    // TODO improve API

    @Get("/variable/{variableId}/bundle/id")
    Call<Integer> getBundleId(@Path("variableId") Integer variableId);

    @Put("/variable/{variableId}/bundle/id")
    Call<Void> putBundleId(@Path("variableId") Integer variableId, @Body(converter = "integer_uint32") Integer bundleId);

    @Get("/variable/{variableId}/bundle/values")
    Call<byte[]> getBundleValues(@Path("variableId") Integer variableId);

    @Get("/variable/{variableId}/format")
    Call<Integer> getFormat(@Path("variableId") Integer variableId);

    @Put("/variable/{variableId}/format")
    Call<Void> putFormat(@Path("variableId") Integer variableId, @Body(converter = "integer_uint8") Integer format);

    /**
     * Reading and writing the element count share one path and differ only by verb.
     */
    @Get("/variable/{variableId}/number-of-elements")
    Call<Integer> getNumberOfElements(@Path("variableId") Integer variableId);

    @Put("/variable/{variableId}/number-of-elements")
    Call<Void> putNumberOfElements(@Path("variableId") Integer variableId, @Body(converter = "integer_uint8") Integer numberOfElements);
}
