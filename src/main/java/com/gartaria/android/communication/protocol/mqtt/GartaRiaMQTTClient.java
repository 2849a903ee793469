package com.gartaria.android.communication.protocol.mqtt;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT client (Paho, blocking calls, in-memory persistence) bound to a broker, a client id and
 * its own publishing topic.
 */
public class GartaRiaMQTTClient {
  private static final String TAG = "GartaRiaMQTTClient";
  private final MqttClient client;
  private final String topic;
  /**
   * These options are passed on every connect, so credentials set once also apply to later
   * connects.
   */
  private final MqttConnectOptions options = new MqttConnectOptions();

  /**
   * @param serverUri broker URI, e.g. "tcp://host:1883"
   * @param topic the topic {@link #publish(byte[])} publishes on
   */
  public GartaRiaMQTTClient(String serverUri, String clientId, String topic) throws MqttException {
    // With MemoryPersistence, in-flight QoS 1 messages live only in memory and are lost when the
    // process ends.
    this.client = new MqttClient(serverUri, clientId, new MemoryPersistence());
    this.topic = topic;
  }

  /** User name and password sent on the next connect. */
  public void setCredentials(String userName, String password) {
    options.setUserName(userName);
    // password must be non-null, since toCharArray is called on it.
    options.setPassword(password.toCharArray());
  }

  /** Receives the messages of the subscribed topics and the loss of the connection. */
  public void setCallback(MqttCallback callback) {
    client.setCallback(callback);
  }

  public void connect() throws MqttException {
    Log.d(TAG, "Connecting to " + getServerUri() + " as " + client.getClientId());
    // Blocks until the broker accepts the connection or throws MqttException.
    client.connect(options);
  }

  public void disconnect() throws MqttException {
    client.disconnect();
  }

  public boolean isConnected() {
    return client.isConnected();
  }

  public void subscribe(String[] topics) throws MqttException {
    // Paho's subscribe with topics alone uses QoS 1 for each topic.
    client.subscribe(topics);
  }

  /** Publishes on this client's own topic. */
  public void publish(byte[] payload) throws MqttException {
    publish(topic, payload);
  }

  public void publish(String topic, byte[] payload) throws MqttException {
    // QoS 1 is at least once, so receivers may get duplicates. The message is not retained, so
    // later subscribers never see it.
    client.publish(topic, payload, 1, false);
  }

  public String getServerUri() {
    return client.getServerURI();
  }
}
