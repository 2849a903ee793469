/*
 * Builds MQTT clients either from an explicit server URI, client id and topic, or from the cloud
 * settings stored on a device. The device-based overloads assemble the broker URI and the data-log
 * topic. They then delegate to the explicit overload and attach credentials to the client it
 * returns.
 */
package com.gartaria.android.device.mqtt;

import android.net.Uri;
import android.util.Log;

import com.gartaria.android.communication.client.impl.GartaRiaClient;
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

import org.eclipse.paho.client.mqttv3.MqttException;

public class DataLogMqttClientFactory {

	private static final String TAG = "DataLogMqttClientFactory";

	private static final String BC_PROVIDER_ID = "BC";

 	private static final String TLS_VERSION = "TLSv1.2";

	private static final String TOPIC_GENERAL = "GARTARIA_CLOUD";

	private static final String GARTARIA_TOPIC_HEADER = "GartaRia";

	private static final String SUBTOPIC_LOGGING = "/DATALOG";

	private static final String SUBTOPIC_EVENT = "/EVENTLOG";

	private static final String AWS_IOT_ROOT_CA_KEYSTORE = "/caKeyStore";

	private static final String AWS_IOT_CLIENT_KEY_KEYSTORE = "/clientKeyStore";

	public static final String PATH_ASSET = "AWS";

	public static GartaRiaMQTTClient create(String serverUri, String clientId, String topic) throws MqttException {
		Log.d(TAG, "Creating mqtt client to " + serverUri + " with client id: " + clientId);
		return new GartaRiaMQTTClient(serverUri, clientId, topic);
	}

	public static GartaRiaMQTTClient create(GartaRiaDevice dev, String mqttProtocol) throws MqttException {
		try {
			String url = dev.service.gartaria.getCloudGatewayUrl().get();
			String port = dev.service.gartaria.getCloudServiceName().get();
			String clientId = dev.service.device.getSerialNumber().get();
			String password = dev.service.gartaria.getCloudPassword().get();
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(mqttProtocol);
			builder.encodedAuthority(url + ":" + port);

			// Topic is built from the device serial, e.g. serial "ABC" gives
			// "GARTARIA_CLOUD/ABC/DATALOG".
			String topic = TOPIC_GENERAL + "/" + dev.getSerialNumber() + SUBTOPIC_LOGGING;
			GartaRiaMQTTClient client = create(builder.toString(), clientId, topic);
			// The serial number read from the device service serves as both the client id and the
			// user name.
			client.setCredentials(clientId, password);
			return client;
		} catch (Exception e) {
			throw new MqttException(e);
		}
	}

	/**
	 * Same as the two-argument overload, using the plain "tcp" scheme.
	 */
	public static GartaRiaMQTTClient create(GartaRiaDevice dev) throws MqttException {
		return create(dev, "tcp");
	}

	void configureForDevice(GartaRiaClient client) {

	}

}
