// Stand-in for the autobahn (de.tavendo.autobahn) websocket library, which no package registry
// serves: the connect failure.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
