/* Stand-in for JSR-120's MessageConnection (see Message.java). */
package javax.wireless.messaging;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);
}
