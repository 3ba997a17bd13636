/*
 * Extends the Paho blocking MQTT client with reqPing, which asks the wrapped asynchronous client
 * to check or send a ping on demand. Errors are printed and never reach the caller.
 */
package com.drataro.sdk.push.mqtt;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * mqtt client extends for ping request
 *
 */
public class HumusonMqttClient extends MqttClient {

	public HumusonMqttClient(String serverURI, String clientId,
			MqttDefaultFilePersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
	}
	public void reqPing()  {
		try {
			aClient.checkPing(null, null);
		} catch (MqttException e) {
			e.printStackTrace();	
		}
		
	}
}
