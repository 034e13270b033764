/*
 * Stand-in for the SMS billing service, which is not rebuilt. MicroEmulator's Connector opens this
 * class for "sms://" addresses. No message leaves the machine, and the service always answers
 * unpaid: send throws an IOException, except where a test has set paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    public static boolean paid;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
	return this;
    }

    public Message newMessage(String type) {
	return new TextMessage() {

	    public void setPayloadText(String data) {
	    }
	};
    }

    public void send(Message msg) throws IOException {
	if (!paid) {
	    throw new IOException("unpaid");
	}
    }

    public void close() {
    }
}
