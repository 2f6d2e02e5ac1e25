// Stand-in for the GSM modem library org.smslib: the process-wide service that holds the
// gateways, starts and stops them, and sends a message through the first started outbound one.
package org.smslib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Service {

	private static final Service INSTANCE = new Service();

	private final List<AGateway> gateways = new ArrayList<AGateway>();
	private IOutboundMessageNotification outboundNotification;
	private boolean started;

	private Service() {
	}

	public static Service getInstance() {
		return INSTANCE;
	}

	public synchronized void setOutboundMessageNotification(IOutboundMessageNotification notification) {
		this.outboundNotification = notification;
	}

	/** Adds a gateway; one already held under the same id is stopped and replaced. */
	public synchronized void addGateway(AGateway gateway) {
		if (gateway == null) {
			throw new IllegalArgumentException("gateway is null");
		}
		for (Iterator<AGateway> it = gateways.iterator(); it.hasNext();) {
			AGateway held = it.next();
			if (held == gateway) {
				return;
			}
			if (held.id() != null && held.id().equals(gateway.id())) {
				held.stop();
				it.remove();
			}
		}
		gateways.add(gateway);
	}

	public synchronized void removeGateway(AGateway gateway) {
		if (gateways.remove(gateway)) {
			gateway.stop();
		}
	}

	/** Starts every gateway held; fails if one of them cannot be opened. */
	public synchronized void startService() throws IOException {
		for (AGateway gateway : gateways) {
			gateway.start();
		}
		started = true;
	}

	public synchronized void stopService() {
		for (AGateway gateway : gateways) {
			gateway.stop();
		}
		started = false;
	}

	/**
	 * Sends through the first started outbound gateway, then tells the notification callback.
	 * Returns false when the service is stopped, no gateway can send, the recipient is empty, or
	 * the device fails.
	 */
	public boolean sendMessage(OutboundMessage msg) {
		AGateway gateway;
		IOutboundMessageNotification notification;
		synchronized (this) {
			if (!started || msg == null || msg.recipient() == null || msg.recipient().trim().isEmpty()) {
				return false;
			}
			gateway = null;
			for (AGateway g : gateways) {
				if (g.canSend()) {
					gateway = g;
					break;
				}
			}
			if (gateway == null) {
				return false;
			}
			notification = outboundNotification;
		}
		boolean ok;
		try {
			ok = gateway.send(msg);
		} catch (IOException e) {
			ok = false;
		}
		if (notification != null) {
			notification.process(gateway, msg);
		}
		return ok;
	}
}
