/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: the members SmsSender calls.
 * MicroEmulator's Connector has no sms: scheme, so no connection is ever made at run time.
 */
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);
}
