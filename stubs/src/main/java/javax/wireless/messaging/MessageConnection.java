/*
 * Stand-in for the WMA (JSR 120) type javax.wireless.messaging.MessageConnection, which
 * MicroEmulator does not have. Only what the app's SmsSender uses; the device side is
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** What Connector.open("sms://number") gives. */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
