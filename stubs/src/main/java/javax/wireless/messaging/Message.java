/*
 * Stand-in for the WMA (JSR 120) type javax.wireless.messaging.Message, which MicroEmulator does
 * not have. Only what the app's SmsSender uses.
 */
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
