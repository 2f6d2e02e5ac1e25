// Stand-in for the GSM modem library org.smslib: base of a gateway (device) that messages go out
// through. Subclasses say how a started gateway opens and how it transmits one message.
package org.smslib;

import java.io.IOException;

public abstract class AGateway {

	private final String gatewayId;
	private boolean inbound;
	private boolean outbound;
	private boolean started;

	protected AGateway(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public void setInbound(boolean inbound) {
		this.inbound = inbound;
	}

	public void setOutbound(boolean outbound) {
		this.outbound = outbound;
	}

	/** Opens the device; throws when it cannot be used. */
	protected abstract void open() throws IOException;

	/** Hands one message to the device. */
	protected abstract void transmit(String recipient, String text) throws IOException;

	final String id() {
		return gatewayId;
	}

	final boolean canSend() {
		return started && outbound;
	}

	final synchronized void start() throws IOException {
		if (!started) {
			open();
			started = true;
		}
	}

	final synchronized void stop() {
		started = false;
	}

	final synchronized boolean send(OutboundMessage msg) throws IOException {
		if (!canSend()) {
			return false;
		}
		transmit(msg.recipient(), msg.text());
		return true;
	}
}
