package com.drataro.sdk.push.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttPingReq;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * mqtt client extends for ping request
 *
 */
public class HumusonMqttClient extends MqttClient {

	public HumusonMqttClient(String serverURI, String clientId,
			MqttDefaultFilePersistence persistence) {
		super(serverURI, clientId, persistence);
	}
	public void reqPing()  {
		try {
			MqttDeliveryToken token = new MqttDeliveryToken(getClientId());
			MqttPingReq req = new MqttPingReq();
			aClient.comms.sendNoWait(req, token);
		} catch (MqttException e) {
			e.printStackTrace();	
		}
		
	}
}
