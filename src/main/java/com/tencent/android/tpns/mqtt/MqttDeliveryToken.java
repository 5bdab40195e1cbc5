/*
 * Delivery token whose message getter and setter both delegate to the inherited internal token, so
 * they share its state.
 */
package com.tencent.android.tpns.mqtt;

public class MqttDeliveryToken extends MqttToken implements IMqttDeliveryToken {

	public MqttDeliveryToken() {
	}

	public MqttDeliveryToken(String activityToken) {
		super(activityToken);
	}

	@Override
	public MqttMessage getMessage() {
		return internalTok.getMessage();
	}

	protected void setMessage(MqttMessage msg) {
		internalTok.setMessage(msg);
	}
}
