/*
 * Stand-in for a phone's SMS device in MicroEmulator (which has none): Connector.open("sms://N")
 * finds this class by its protocol name. send() appends "number<TAB>text" as one line to the file
 * named by system property "stub.sms.out" (default target/sms-out.txt).
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/** The "sms" protocol: a MessageConnection to one number that writes sent texts to a file. */
public class Connection implements ConnectionImplementation, MessageConnection {
    private String number;
    private boolean closed;

    /** A text message made by newMessage. */
    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String n = name.substring(name.indexOf("://") + 3);
        if (n.length() == 0) {
            throw new IllegalArgumentException("no number: " + name);
        }
        Connection c = new Connection();
        c.number = n;
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        String text = ((Text) msg).text;
        if (text == null) {
            throw new NullPointerException("no payload");
        }
        File out = new File(System.getProperty("stub.sms.out", "target/sms-out.txt"));
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        synchronized (Connection.class) {
            Writer w = new OutputStreamWriter(new FileOutputStream(out, true), "UTF-8");
            try {
                w.write(number + "\t" + text.replace("\r", "").replace("\n", "\\n") + "\n");
            } finally {
                w.close();
            }
        }
    }

    public void close() {
        closed = true;
    }
}
