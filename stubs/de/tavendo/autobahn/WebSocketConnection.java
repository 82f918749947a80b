// Stand-in for the autobahn (de.tavendo.autobahn) websocket library, which no package registry
// serves: a thin client over Java-WebSocket that hands every event to the main thread.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

public class WebSocketConnection implements WebSocket {

	private final Handler main = new Handler(Looper.getMainLooper());
	private WebSocketClient client;

	@Override
	public void connect(String wsUri, final ConnectionHandler handler) throws WebSocketException {
		if (isConnected()) throw new WebSocketException("already connected");
		final URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid websocket URI: " + wsUri);
		}
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onBinaryMessage(payload);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				main.post(new Runnable() {
					@Override
					public void run() {
						// Passes Java-WebSocket's close code (a WebSocket status such as 1000 or
						// 1006), not autobahn's own small codes such as CLOSE_NORMAL or
						// CLOSE_CONNECTION_LOST.
						handler.onClose(code, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				// Java-WebSocket reports the closing through onClose after an error.
			}
		};
		client.connect();
	}

	@Override
	public void disconnect() {
		if (client != null) client.close();
	}

	@Override
	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	@Override
	public void sendTextMessage(String payload) {
		if (isConnected()) client.send(payload);
	}
}
