/*
 * Builds an MQTTProtocol for a relay from broker settings, given directly as MqttRelayInfo or read
 * from a GartaRiaDevice's service on the first create. create adds the command subscription topic
 * if it is missing, builds the answer topic from clientId and netKey, connects over tcp to
 * brokerUrl:port and attaches the relay encoder/decoder. The factory and its settings are
 * Parcelable. The device travels as its tag and is looked up again through DeviceManager when
 * unparcelled, so it must be registered there on the receiving side.
 */
package com.gartaria.android.device.relay.mqtt;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient;
import com.gartaria.android.communication.protocol.mqtt.MQTTProtocol;
import com.gartaria.android.device.api.protocol.HostProtocol;
import com.gartaria.android.device.api.protocol.ProtocolFactory;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import java.util.Arrays;

public class MQTTRelayProtocolFactory implements ProtocolFactory<MQTTProtocol> {

    private static final String TAG = "MQTTRelayProtocolFact";
    /**
     * Once set, this cache wins: create no longer reads settings from the device.
     */
    private MqttRelayInfo mqttInfo;
    /**
     * Used only while mqttInfo is still null.
     */
    private GartaRiaDevice gartaRiaDevice;

    public MQTTRelayProtocolFactory(GartaRiaDevice device) {
        this.gartaRiaDevice = device;
    }

    public MQTTRelayProtocolFactory(MqttRelayInfo mqttInfo) {
        this.mqttInfo = mqttInfo;
    }

    public void setMqttInfo(MqttRelayInfo mqttInfo) {
        this.mqttInfo = mqttInfo;
    }

    /**
     * Each setting is unwrapped with get(), and any exception that throws reaches the caller.
     * clientId and netKey are read before fillSubscribeTopics, which derives the topic from both.
     */
    public static MqttRelayInfo exportRelayInfos(GartaRiaDevice device) throws Exception {
        MqttRelayInfo mqttInfo = new MqttRelayInfo();
        mqttInfo.port = device.service.gartaria.getMqttRelayPort().get();
        mqttInfo.brokerUrl = device.service.gartaria.getMqttRelayUrl().get();
        mqttInfo.clientId = device.service.gartaria.getMqttRelayClientId().get();
        mqttInfo.login = device.service.gartaria.getMqttRelayLogin().get();
        mqttInfo.password = device.service.gartaria.getMqttRelayPassword().get();
        mqttInfo.netKey = device.service.gartaria.getMqttRelayNetKey().get();
        fillSubscribeTopics(mqttInfo);
        return mqttInfo;
    }


    @Override
    public MQTTProtocol create(Context context) throws Exception {
        // The first call reads from the device and caches the result. Later calls reuse it, so
        // later changes on the device are not picked up.
        if (mqttInfo == null && gartaRiaDevice != null) {
            mqttInfo = exportRelayInfos(gartaRiaDevice);
        }

        if (mqttInfo == null) {
            throw new IllegalArgumentException("Missing mqtt infos");
        }

        // Info set by hand or read from a parcel may come without topics.
        if (mqttInfo.topics == null) {
            fillSubscribeTopics(mqttInfo);
        }


        AnswerTopicBuilder answerTopicBuilder = new AnswerTopicBuilder(mqttInfo.clientId, mqttInfo.netKey);

        String answerTopic = answerTopicBuilder.buildMessageTopic(null);
        String url = "tcp://" + mqttInfo.brokerUrl + ":" + mqttInfo.port;
        GartaRiaMQTTClient client = new GartaRiaMQTTClient(url, mqttInfo.clientId, answerTopic);
        // Credentials are passed only when both login and password are non-null; with either
        // missing, setCredentials is not called.
        if (mqttInfo.login != null && mqttInfo.password != null) {
            client.setCredentials(mqttInfo.login, mqttInfo.password);
        }
        MQTTProtocol protocol = new MQTTProtocol(client);
        protocol.setEncodingAlgo(new MQTTRelayMessageEncoderDecoder());
        protocol.setTopicResponseBuilder(answerTopicBuilder);
        protocol.subscribeToTopics(mqttInfo.topics);
        return protocol;
    }

    /**
     * Always replaces topics with a single entry of the form
     * GARTARIA_DEV/<clientId>_DEV/<key>/COMMAND, where the key is computed from clientId and
     * netKey. For clientId "R1" this gives GARTARIA_DEV/R1_DEV/<key>/COMMAND.
     */
    private static void fillSubscribeTopics(MqttRelayInfo mqttInfo) {
        String subTopicKey = MQTTRelayMessageEncoderDecoder.computeSubTopicKey(mqttInfo.clientId, mqttInfo.netKey);
        mqttInfo.topics = new String[]{"GARTARIA_DEV/" + mqttInfo.clientId + "_DEV/" + subTopicKey + "/COMMAND"};
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.MQTT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: the info first, then the device tag, or
        // null when there is no device.
        dest.writeParcelable(this.mqttInfo, flags);
        dest.writeString(gartaRiaDevice != null ? gartaRiaDevice.getTag() : null);
    }

    public static final Parcelable.Creator<MQTTRelayProtocolFactory> CREATOR = new Parcelable.Creator<MQTTRelayProtocolFactory>() {
        @Override
        public MQTTRelayProtocolFactory createFromParcel(Parcel in) {
            return new MQTTRelayProtocolFactory(in);
        }

        @Override
        public MQTTRelayProtocolFactory[] newArray(int size) {
            return new MQTTRelayProtocolFactory[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. If the tag names no known device, the error is
     * logged and an InternalError is thrown, so unparcelling fails instead of giving a factory
     * without its device.
     */
    protected MQTTRelayProtocolFactory(Parcel in) {
        this.mqttInfo = in.readParcelable(MqttRelayInfo.class.getClassLoader());
        String deviceTag = in.readString();
        if (deviceTag != null) {
            try {
                this.gartaRiaDevice = DeviceManager.getDefaultInstance().get(deviceTag);
            } catch (UnknownDeviceException e) {
                Log.e(TAG, "Cannot create parcel: " + e.getMessage(), e);
                throw new InternalError(e.getMessage());
            }
        }

    }

    public MqttRelayInfo getRelayInfo() {
        return mqttInfo;
    }

    /**
     * Plain holder of broker settings, with the port kept as text.
     */
    public static class MqttRelayInfo implements Parcelable {

        public MqttRelayInfo() {
        }

        /**
         * Read order must match writeToParcel field for field: port, brokerUrl, clientId, login,
         * password, topics, netKey. Any change on one side must be made on the other.
         */
        protected MqttRelayInfo(Parcel in) {
            this.port = in.readString();
            this.brokerUrl = in.readString();
            this.clientId = in.readString();
            this.login = in.readString();
            this.password = in.readString();
            this.topics = in.createStringArray();
            this.netKey = in.readString();
        }

        public String port;
        public String brokerUrl;
        public String clientId;
        public String login;
        public String password;
        public String[] topics;
        public String netKey;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.port);
            dest.writeString(this.brokerUrl);
            dest.writeString(this.clientId);
            dest.writeString(this.login);
            dest.writeString(this.password);
            dest.writeStringArray(this.topics);
            dest.writeString(this.netKey);
        }

        public static final Creator<MqttRelayInfo> CREATOR = new Creator<MqttRelayInfo>() {
            @Override
            public MqttRelayInfo createFromParcel(Parcel in) {
                return new MqttRelayInfo(in);
            }

            @Override
            public MqttRelayInfo[] newArray(int size) {
                return new MqttRelayInfo[size];
            }
        };

        /**
         * Compares all seven fields. Two nulls count as equal, and topics are compared element by
         * element.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MqttRelayInfo that = (MqttRelayInfo) o;

            if (port != null ? !port.equals(that.port) : that.port != null) return false;
            if (brokerUrl != null ? !brokerUrl.equals(that.brokerUrl) : that.brokerUrl != null)
                return false;
            if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null)
                return false;
            if (login != null ? !login.equals(that.login) : that.login != null) return false;
            if (password != null ? !password.equals(that.password) : that.password != null)
                return false;
            if (!Arrays.equals(topics, that.topics)) return false;
            return netKey != null ? netKey.equals(that.netKey) : that.netKey == null;
        }

        /**
         * Mixes the same fields as equals, with topics hashed by content, so infos that are equal
         * hash the same.
         */
        @Override
        public int hashCode() {
            int result = port != null ? port.hashCode() : 0;
            result = 31 * result + (brokerUrl != null ? brokerUrl.hashCode() : 0);
            result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
            result = 31 * result + (login != null ? login.hashCode() : 0);
            result = 31 * result + (password != null ? password.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(topics);
            result = 31 * result + (netKey != null ? netKey.hashCode() : 0);
            return result;
        }
    }
}
