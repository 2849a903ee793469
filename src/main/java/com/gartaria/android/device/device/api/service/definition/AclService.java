/*
 * Declares the calls on the access control list of an object. ServiceFactory turns each method
 * into a Call whose route has its {objectId} placeholder filled with the argument.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.AclEntries;

/**
 * Access control lists, one instance of object 2 per objectId given in the path.
 */
public interface AclService {

    /**
     * Calling the method sends nothing; the returned Call sends its command each time execute() or
     * get() runs.
     */
    @Get("/acl/{objectId}/object-id")
    public Call<Integer> getObjectId(@Path("objectId") Integer objectId);

    @Get("/acl/{objectId}/instance-id")
    public Call<Integer> getInstanceId(@Path("objectId") Integer objectId);

    @Get("/acl/{objectId}/list")
    public Call<AclEntries> getList(@Path("objectId") Integer objectId);

    @Get("/acl/{objectId}/owner")
    public Call<Integer> getOwner(@Path("objectId") Integer objectId);

    /**
     * The list is encoded by the converter registered under "AclEntries".
     */
    @Put("/acl/{objectId}/list")
    public Call<Void> putList(@Path("objectId") Integer objectId, @Body(converter = "AclEntries") AclEntries list);

    /**
     * The owner is encoded by the converter registered as "integer_uint16".
     */
    @Put("/acl/{objectId}/owner")
    public Call<Void> putOwner(@Path("objectId") Integer objectId, @Body(converter = "integer_uint16") Integer owner);
}
