// Stand-in for the autobahn (de.tavendo.autobahn) websocket library, which no package registry
// serves: the calls the chat view makes, over Java-WebSocket.
package de.tavendo.autobahn;

public interface WebSocket {

	interface ConnectionHandler {
		void onOpen();

		void onClose(int code, String reason);

		void onTextMessage(String payload);

		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}

	void connect(String wsUri, ConnectionHandler wsHandler) throws WebSocketException;

	void disconnect();

	boolean isConnected();

	void sendTextMessage(String payload);
}
