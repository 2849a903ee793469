/*
 * Declares per-group settings addressed by a group id filled into each path: password changes,
 * alias, name, SCRAM iteration count and salt, and session lifetime. Each readable setting has a
 * matching put on the same path, and the put's converter sets the encoding: alias and session
 * lifetime use integer_uint16, the SCRAM values integer_uint32, and name a string. Passwords are
 * only written, by POST, either as a string or as raw bytes through the Bytes converter.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;

public interface GroupService {

    @Post("/group/{groupId}/password")
    public Call<Void> changePassword(@Path("groupId") Integer groupId, @Body(converter = "string") String password );

    @Post("/group/{groupId}/password-key")
    public Call<Void> changePasswordKey(@Path("groupId") Integer groupId, @Body(converter = "Bytes") byte[] password);

    @Get("/group/{groupId}/alias")
    public Call<Integer> getAlias(@Path("groupId") Integer groupId);

    @Get("/group/{groupId}/name")
    public Call<String> getName(@Path("groupId") Integer groupId);

    /**
     * The same SCRAM iteration and salt paths are also declared in ScramService, so either
     * interface reaches the same device values.
     */
    @Get("/group/{groupId}/scram-user-iteration")
    public Call<Integer> getScramUserIteration(@Path("groupId") Integer groupId);

    @Get("/group/{groupId}/scram-user-salt")
    public Call<Integer> getScramUserSalt(@Path("groupId") Integer groupId);

    @Get("/group/{groupId}/session-lifetime")
    public Call<Integer> getSessionLifetime(@Path("groupId") Integer groupId);

    @Put("/group/{groupId}/alias")
    public Call<Void> putAlias(@Path("groupId") Integer groupId, @Body(converter = "integer_uint16") Integer alias );

    @Put("/group/{groupId}/name")
    public Call<Void> putName(@Path("groupId") Integer groupId, @Body(converter = "string") String name );

    @Put("/group/{groupId}/scram-user-iteration")
    public Call<Void> putScramUserIteration(@Path("groupId") Integer groupId, @Body(converter = "integer_uint32") Integer scramUserIteration );

    /**
     * The salt is read and written as an Integer through integer_uint32, not as a byte array.
     */
    @Put("/group/{groupId}/scram-user-salt")
    public Call<Void> putScramUserSalt(@Path("groupId") Integer groupId, @Body(converter = "integer_uint32") Integer scramUserSalt );

    @Put("/group/{groupId}/session-lifetime")
    public Call<Void> putSessionLifetime(@Path("groupId") Integer groupId, @Body(converter = "integer_uint16") Integer sessionLifetime );
}
