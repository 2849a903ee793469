/*
 * Declares per-bundle endpoints for access rights, the data log period and current values, each
 * addressed by a bundle id filled into the path template. Getters and putters share paths, so a
 * read and a write of the same setting differ only by verb and by the body that the put carries.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.ReadWriteRights;

public interface BundleService {

    @Get("/bundle/{bundleId}/acl/{groupId}")
    public Call<Void> getAclgroupId(@Path("bundleId") Integer bundleId, @Path("groupId") Integer groupId);

    @Get("/bundle/{bundleId}/data-log-period")
    public Call<Integer> getDataLogPeriod(@Path("bundleId") Integer bundleId);

    @Get("/bundle/{bundleId}/values")
    public Call<byte[]> getValues(@Path("bundleId") Integer bundleId);

    @Put("/bundle/{bundleId}/acl/{groupId}")
    public Call<Void> putAclgroupId(@Path("bundleId") Integer bundleId, @Path("groupId") Integer groupId, @Body(converter = "ReadWriteRights") ReadWriteRights acl );

    /**
     * The period goes out through the converter named integer_uint32, while the GET above decodes
     * the same setting as an Integer.
     */
    @Put("/bundle/{bundleId}/data-log-period")
    public Call<Void> putDataLogPeriod(@Path("bundleId") Integer bundleId, @Body(converter = "integer_uint32") Integer dataLogPeriod );
}
