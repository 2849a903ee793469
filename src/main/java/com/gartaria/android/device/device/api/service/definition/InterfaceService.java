/*
 * Declares the host-facing interface endpoints: app identity, host protocols, cloud and MQTT relay
 * settings, network and Wi-Fi parameters, NFC pairing, power optimisation, locking, configuration
 * versions, login and logout, and a batched multi-request. Most settings come in GET/PUT pairs on
 * one path, and the put's @Body converter chooses the encoding, such as string, string_ipv4,
 * integer_uint16 or a model-named converter. Two methods reach paths under /cloud rather than
 * /interface.
 */
package com.gartaria.android.device.device.api.service.definition;

import com.gartaria.android.device.device.api.service.builder.Call;
import com.gartaria.android.device.device.api.service.builder.annotation.Body;
import com.gartaria.android.device.device.api.service.builder.annotation.Get;
import com.gartaria.android.device.device.api.service.builder.annotation.Post;
import com.gartaria.android.device.device.api.service.builder.annotation.Put;
import com.gartaria.android.device.device.impl.model.AvailableFunction;
import com.gartaria.android.device.device.impl.model.CloudConnectionMode;
import com.gartaria.android.device.device.impl.model.HostProtocol;
import com.gartaria.android.device.device.impl.model.InterfaceLock;
import com.gartaria.android.device.device.impl.model.LoginCredential;
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed;
import com.gartaria.android.device.device.impl.model.LowPowerOptimisationLevel;
import com.gartaria.android.device.device.impl.model.MultiRequest;
import com.gartaria.android.device.device.impl.model.MultiResponse;
import com.gartaria.android.device.device.impl.model.NetworkMode;
import com.gartaria.android.device.device.impl.model.NfcPairingMode;
import com.gartaria.android.device.device.impl.model.TapVersion;

import java.util.List;

public interface InterfaceService {

    @Get("/interface/app-name")
    public Call<String> getAppName();

    @Get("/interface/app-path")
    public Call<String> getAppPath();

    @Get("/interface/application-parameters")
    public Call<byte[]> getApplicationParameters();

    /**
     * The authorized list is both read and written as a List of HostProtocol; the put uses the
     * Array<HostProtocol> converter, so the whole list is sent in one body.
     */
    @Get("/interface/authorized-host-protocol")
    public Call<List<HostProtocol>> getAuthorizedHostProtocol();

    /**
     * Available protocols are read-only here; no put is declared for them, only for the authorized
     * list.
     */
    @Get("/interface/available-host-protocols")
    public Call<List<HostProtocol>> getAvailableHostProtocols();

    @Get("/interface/ble/address")
    public Call<String> getBleAddress();

    @Get("/interface/cloud/client-id")
    public Call<String> getCloudClientId();

    @Get("/interface/cloud/connection-mode")
    public Call<CloudConnectionMode> getCloudConnectionMode();

    @Get("/interface/cloud-gateway-url")
    public Call<String> getCloudGatewayUrl();

    @Get("/interface/cloud/login")
    public Call<String> getCloudLogin();

    @Get("/interface/cloud/password")
    public Call<String> getCloudPassword();

    @Get("/interface/cloud/service-name")
    public Call<String> getCloudServiceName();

    /**
     * Two format-version reads exist: this firmware one has no setter, while config-format-version
     * can be written through integer_uint16.
     */
    @Get("/interface/config-format-firmware-version")
    public Call<Integer> getConfigFormatFirmwareVersion();

    @Get("/interface/config-format-version")
    public Call<Integer> getConfigFormatVersion();

    /**
     * The config version is read as a TapVersion model but written by putConfigVersion as a plain
     * integer_uint32, so the two directions use different types.
     */
    @Get("/interface/config-version")
    public Call<TapVersion> getConfigVersion();

    /**
     * Read-only here; no setter is declared for the current group id or the current profile id.
     */
    @Get("/interface/current-group-id")
    public Call<Integer> getCurrentGroupId();

    @Get("/interface/current-host-protocol")
    public Call<HostProtocol> getCurrentHostProtocol();

    @Get("/interface/current-profile/id")
    public Call<Integer> getCurrentProfileId();

    @Get("/interface/functions")
    public Call<AvailableFunction> getFunctions();

    @Get("/interface/host-inactivity-period")
    public Call<Integer> getHostInactivityPeriod();

    @Get("/interface/lock")
    public Call<InterfaceLock> getLock();

    /**
     * Among the relay reads only client id and login are deprecated, and neither has a put, unlike
     * net key, password, port and url.
     */
    @Get("/interface/mqtt/relay/client-id")
    @Deprecated
    public Call<String> getMqttRelayClientId();

    @Get("/interface/mqtt/relay/login")
    @Deprecated
    public Call<String> getMqttRelayLogin();

    @Get("/interface/mqtt/relay/net-key")
    public Call<String> getMqttRelayNetKey();

    @Get("/interface/mqtt/relay/password")
    public Call<String> getMqttRelayPassword();

    /**
     * The relay port is carried as a string in both directions, not as an integer.
     */
    @Get("/interface/mqtt/relay/port")
    public Call<String> getMqttRelayPort();

    @Get("/interface/mqtt/relay/url")
    public Call<String> getMqttRelayUrl();

    /**
     * The gateway and infra IP go out through string_ipv4 and the mask through string_ipv4mask,
     * while all three are read back as plain strings.
     */
    @Get("/interface/network/gateway-ip")
    public Call<String> getNetworkGatewayIp();

    @Get("/interface/network/infra-ip")
    public Call<String> getNetworkInfraIp();

    @Get("/interface/network/infra-ip-mask")
    public Call<String> getNetworkInfraIpMask();

    @Get("/interface/network-mode")
    public Call<NetworkMode> getNetworkMode();

    @Get("/interface/nfc/pairing-mode")
    public Call<NfcPairingMode> getNfcPairingMode();

    @Get("/interface/power-optimisation-level")
    public Call<LowPowerOptimisationLevel> getPowerOptimisationLevel();

    @Get("/interface/public-password")
    public Call<String> getPublicPassword();

    @Get("/interface/rand")
    public Call<byte[]> getRand();

    @Get("/interface/universal-link")
    public Call<String> getUniversalLink();

    /**
     * Read as an Integer and written by putUploadPeriod through integer_uint32.
     */
    @Get("/cloud/upload-period")
    public Call<Integer> getUploadPeriod();

    @Get("/interface/wep-key")
    public Call<String> getWepKey();

    /**
     * The hostname is read-only here, while the SSID is paired with putWifiSsid.
     */
    @Get("/interface/wifi/hostname")
    public Call<String> getWifiHostname();

    @Get("/interface/wifi/ssid")
    public Call<String> getWifiSSID();

    /**
     * Keep-alive is issued as a GET and decoded as an Integer, unlike the bodiless commands that
     * return Void.
     */
    @Get("/interface/keep-alive")
    public Call<Integer> keepAlive();

    /**
     * Three login forms exist, each a POST with its own body converter: LoginCredential,
     * LoginCredentialHashed, and raw Bytes for a UID.
     */
    @Post("/interface/login")
    public Call<Void> login(@Body(converter = "LoginCredential") LoginCredential login );

    @Post("/interface/login-with-hash")
    public Call<Void> loginWithHash(@Body(converter = "LoginCredentialHashed") LoginCredentialHashed login );

    @Post("/interface/login-uid")
    public Call<Void> loginWithUID(@Body(converter = "Bytes") byte[] uid );

    @Post("/interface/logout")
    public Call<Void> logout();

    /**
     * Declared as GET, yet it carries a body built by the MultiRequest converter, and the reply is
     * decoded as a MultiResponse.
     */
    @Get("/interface/multi-request")
    public Call<MultiResponse> multiRequest(@Body(converter = "MultiRequest") MultiRequest multiRequest );

    @Put("/interface/app-name")
    public Call<Void> putAppName(@Body(converter = "string") String name);

    @Put("/interface/app-path")
    public Call<Void> putAppPath(@Body(converter = "string") String path);

    @Put("/interface/application-parameters")
    public Call<Void> putApplicationParameters(@Body(converter = "Bytes") byte[] applicationParameters);

    @Put("/interface/authorized-host-protocol")
    public Call<Void> putAuthorizedHostProtocol(@Body(converter = "Array<HostProtocol>") List<HostProtocol> protocols);

    @Put("/interface/cloud/client-id")
    public Call<Void> putCloudClientId(@Body(converter = "string") String cloudClientId);

    @Put("/interface/cloud/connection-mode")
    public Call<Void> putCloudConnectionMode(@Body(converter = "CloudConnectionMode") CloudConnectionMode mode);

    @Put("/interface/cloud-gateway-url")
    public Call<Void> putCloudGatewayUrl(@Body(converter = "string") String url);

    @Put("/interface/cloud/login")
    public Call<Void> putCloudLogin(@Body(converter = "string") String login);

    @Put("/interface/cloud/password")
    public Call<Void> putCloudPassword(@Body(converter = "string") String password);

    @Put("/interface/cloud/service-name")
    public Call<Void> putCloudServiceName(@Body(converter = "string") String serviceName);

    /**
     * Config format version is written as integer_uint16 while config version is integer_uint32,
     * so picking the wrong setter sends the wrong width.
     */
    @Put("/interface/config-format-version")
    public Call<Void> putConfigFormatVersion(@Body(converter = "integer_uint16") Integer value);

    @Put("/interface/config-version")
    public Call<Void> putConfigVersion(@Body(converter = "integer_uint32") Integer version);

    @Put("/interface/current-host-protocol")
    public Call<Void> putCurrentHostProtocol(@Body(converter = "HostProtocol") HostProtocol hostProtocol);

    /**
     * The inactivity period is sent through integer_uint16, narrower than the integer_uint32 used
     * for the upload period.
     */
    @Put("/interface/host-inactivity-period")
    public Call<Void> putHostInactivityPeriod(@Body(converter = "integer_uint16") Integer hostInactivityPeriod);

    /**
     * Lock state uses the InterfaceLock model for both the GET and this PUT.
     */
    @Put("/interface/lock")
    public Call<Void> putLock(@Body(converter = "InterfaceLock") InterfaceLock lock);

    @Put("/interface/mqtt/relay/net-key")
    public Call<Void> putMqttRelayNetKey(@Body(converter = "string") String netKey);

    @Put("/interface/mqtt/relay/password")
    public Call<Void> putMqttRelayPassword(@Body(converter = "string") String password);

    @Put("/interface/mqtt/relay/port")
    public Call<Void> putMqttRelayPort(@Body(converter = "string") String port);

    @Put("/interface/mqtt/relay/url")
    public Call<Void> putMqttRelayUrl(@Body(converter = "string") String url);

    @Put("/interface/network/gateway-ip")
    public Call<Void> putNetworkGatewayIp(@Body(converter = "string_ipv4") String gateway);

    @Put("/interface/network/infra-ip")
    public Call<Void> putNetworkInfraIp(@Body(converter = "string_ipv4") String ip);

    @Put("/interface/network/infra-ip-mask")
    public Call<Void> putNetworkInfraIpMask(@Body(converter = "string_ipv4mask") String mask);

    @Put("/interface/network-mode")
    public Call<Void> putNetworkMode(@Body(converter = "NetworkMode") NetworkMode networkMode);


    /**
     * NFC pairing mode and network mode each use a model-named converter matching their GET result
     * type.
     */
    @Put("/interface/nfc/pairing-mode")
    public Call<Void> putNfcPairingMode(@Body(converter = "NfcPairingMode") NfcPairingMode nfcPairingMode);

    /**
     * The power optimisation level uses the LowPowerOptimisationLevel model for both reading and
     * writing.
     */
    @Put("/interface/power-optimisation-level")
    public Call<Void> putPowerOptimisationLevel(@Body(converter = "LowPowerOptimisationLevel") LowPowerOptimisationLevel level);

    @Put("/interface/universal-link")
    public Call<Void> putUniversalLink(@Body(converter = "string") String link);

    @Put("/cloud/upload-period")
    public Call<Void> putUploadPeriod(@Body(converter = "integer_uint32") Integer period);

    @Put("/interface/wep-key")
    public Call<Void> putWepKey(@Body(converter = "string") String wepKey);

    @Put("/interface/wifi/ssid")
    public Call<Void> putWifiSsid(@Body(converter = "string") String ssid);

    /**
     * This POST to the config-version path is distinct from the PUT above; it sends no body and
     * returns nothing.
     */
    @Post("/interface/config-version")
    public Call<Void> reloadConfig();
}
