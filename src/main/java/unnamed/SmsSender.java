package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message through the phone's messaging (WMA).
 */
public final class SmsSender {

    private final String number;
    private final String text;

    /**
     * @param type message type; 0 is a text message, the only kind sent
     */
    public SmsSender(byte type, String number, String text) {
        this.number = number;
        this.text = text;
    }

    public final void send() throws java.io.IOException {
        MessageConnection conn = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            conn.send(message);
        } finally {
            conn.close();
        }
    }
}
