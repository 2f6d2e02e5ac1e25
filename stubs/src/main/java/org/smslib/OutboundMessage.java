// Stand-in for the GSM modem library org.smslib: a text message to one recipient.
package org.smslib;

public class OutboundMessage {

	private final String recipient;
	private final String text;

	public OutboundMessage(String recipient, String text) {
		this.recipient = recipient;
		this.text = text;
	}

	String recipient() {
		return recipient;
	}

	String text() {
		return text;
	}
}
