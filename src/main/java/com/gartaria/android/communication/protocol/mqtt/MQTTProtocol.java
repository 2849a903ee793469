package com.gartaria.android.communication.protocol.mqtt;

import android.util.Log;

import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.protocol.AbstractComProtocol;
import com.gartaria.android.device.api.protocol.ConnectionState;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.relay.mqtt.AnswerTopicBuilder;
import com.gartaria.android.device.relay.mqtt.MQTTRelayMessageEncoderDecoder;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Protocol over an MQTT client: the messages of the subscribed topics are decoded and handed to
 * the message listeners (and to read()); write encodes the frame and publishes it on the answer
 * topic.
 */
public class MQTTProtocol extends AbstractComProtocol {
  private static final String TAG = "MQTTProtocol";
  private final GartaRiaMQTTClient client;
  private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<>();
  private MQTTRelayMessageEncoderDecoder encodingAlgo;
  private AnswerTopicBuilder topicResponseBuilder;
  private String[] topics;

  public MQTTProtocol(GartaRiaMQTTClient client) {
    this.client = client;
  }

  public void setEncodingAlgo(MQTTRelayMessageEncoderDecoder encodingAlgo) {
    this.encodingAlgo = encodingAlgo;
  }

  public void setTopicResponseBuilder(AnswerTopicBuilder topicResponseBuilder) {
    this.topicResponseBuilder = topicResponseBuilder;
  }

  /** Topics subscribed on each connect. */
  public void subscribeToTopics(String[] topics) {
    this.topics = topics;
  }

  public String getServerUri() {
    return client.getServerUri();
  }

  @Override
  protected void _connect() throws Exception {
    // The callback is set before connecting and subscribing, so no message of the subscribed
    // topics can arrive without a handler.
    client.setCallback(new MqttCallback() {
      @Override
      public void connectionLost(Throwable cause) {
        Log.w(TAG, "Connection lost: " + cause.getMessage(), cause);
        setConnectionStatus(ConnectionState.DISCONNECTED);
      }

      @Override
      public void messageArrived(String topic, MqttMessage message) {
        // encodingAlgo must be set before connecting, since every arriving message is decoded with
        // it.
        byte[] frame = encodingAlgo.decode(message.getPayload());
        Log.d(TAG, "Message on " + topic + ": 0x" + Helper.ByteArrayToHexString(frame));
        // The queue is unbounded, so add never blocks the client's callback thread; the same frame
        // also goes to the listeners.
        messages.add(frame);
        notifyNewMessage(frame);
      }

      @Override
      public void deliveryComplete(IMqttDeliveryToken token) {
      }
    });
    client.connect();
    // topics is read again on every connect, so subscribeToTopics must be called before connect.
    client.subscribe(topics);
  }

  @Override
  protected void _disconnect() throws Exception {
    // Skipped when the client is not connected, so disconnecting after a lost connection does
    // nothing.
    if (client.isConnected()) {
      client.disconnect();
    }
  }

  /** Messages left unread are dropped, so the next read() gets what comes after this write. */
  @Override
  public void write(byte[] data) throws Exception {
    messages.clear();
    // Clearing before publishing keeps an answer that comes back fast from being dropped.
    client.publish(topicResponseBuilder.buildMessageTopic(null), encodingAlgo.encode(data));
  }

  /** Waits for the next message of the subscribed topics. */
  @Override
  public byte[] read() throws Exception {
    // Blocks with no timeout until a message arrives.
    return messages.take();
  }

  @Override
  public HostProtocol getType() {
    return HostProtocol.MQTT;
  }
}
