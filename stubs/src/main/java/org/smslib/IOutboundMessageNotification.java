// Stand-in for the GSM modem library org.smslib: callback told about each outbound message
// after a gateway has tried to send it.
package org.smslib;

public interface IOutboundMessageNotification {

	void process(AGateway gateway, OutboundMessage msg);
}
