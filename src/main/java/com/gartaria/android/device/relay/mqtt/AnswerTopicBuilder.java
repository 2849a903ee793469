package com.gartaria.android.device.relay.mqtt;

/**
 * Builds the topics on which the relay publishes toward the cloud:
 * "GARTARIA_DEV/{clientId}_DEV/{subTopicKey}/{messageType}", beside the relay's ".../COMMAND"
 * subscription.
 */
public class AnswerTopicBuilder {
  private static final String DEFAULT_MESSAGE_TYPE = "ANSWER";
  private final String baseTopic;

  public AnswerTopicBuilder(String clientId, String netKey) {
    // Fixed at construction: another client id or network key needs a new builder.
    baseTopic = "GARTARIA_DEV/" + clientId + "_DEV/"
        + MQTTRelayMessageEncoderDecoder.computeSubTopicKey(clientId, netKey);
  }

  /** @param messageType last topic level; null gives "ANSWER", the topic of device answers. */
  public String buildMessageTopic(String messageType) {
    // Only null falls back to ANSWER; any other value is used unchanged as the last level.
    return baseTopic + "/" + (messageType == null ? DEFAULT_MESSAGE_TYPE : messageType);
  }
}
