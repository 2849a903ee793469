/*
 * Declares the SCRAM exchange endpoints: initialize, login with ScramLoginParams returning a
 * ScramLoginResponseBody, a byte-array login proof, a byte-array send/receive channel and a
 * hash-it request, plus the per-group iteration and salt settings. Three of these are GETs that
 * still carry a @Body, so the request payload does not depend on the verb. The group paths
 * duplicate those in GroupService.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Path;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.ScramLoginParams;
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody;

public interface ScramService {

    @Get("/scram/scram/hash-it")
    public Call<Void> getScramHashIt();

    @Get("/group/{groupId}/scram-user-iteration")
    public Call<Integer> getScramUserIteration(@Path("groupId") Integer groupId);

    @Get("/group/{groupId}/scram-user-salt")
    public Call<Integer> getScramUserSalt(@Path("groupId") Integer groupId);

    /**
     * Initialize takes no body and returns raw bytes.
     */
    @Get("/scram/initialize")
    public Call<byte[]> initialize();

    @Get("/scram/login")
    public Call<ScramLoginResponseBody> login(@Body(converter = "ScramLoginParams") ScramLoginParams scramLogin );

    @Get("/scram/login-proof")
    public Call<byte[]> loginProof(@Body(converter = "Bytes") byte[] scramData );

    @Put("/group/{groupId}/scram-user-iteration")
    public Call<Void> putScramUserIteration(@Path("groupId") Integer groupId, @Body(converter = "integer_uint32") Integer scramUserIteration );

    @Put("/group/{groupId}/scram-user-salt")
    public Call<Void> putScramUserSalt(@Path("groupId") Integer groupId, @Body(converter = "integer_uint32") Integer scramUserSalt );

    @Get("/scram/com-send-receive")
    public Call<byte[]> send(@Body(converter = "Bytes") byte[] scramData );
}
