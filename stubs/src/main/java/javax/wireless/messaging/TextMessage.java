/*
 * Stand-in for the WMA (JSR 120) type javax.wireless.messaging.TextMessage, which MicroEmulator
 * does not have. Only what the app's SmsSender uses.
 */
package javax.wireless.messaging;

/** A text SMS. */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
