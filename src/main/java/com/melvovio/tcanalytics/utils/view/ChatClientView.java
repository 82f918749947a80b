package com.melvovio.tcanalytics.utils.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.tcanalytics.R;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChatClientView extends FrameLayout implements WebSocket.ConnectionHandler, View.OnClickListener {

	@NonNull
	private WebSocketConnection connection = new WebSocketConnection();
	private String deviceid;
	private String bundleid;
	private EditText message;
	private ListView list;

	// Set while a message is being sent, so no second send starts meanwhile
	private volatile boolean sending;

	public ChatClientView(@NonNull Context context) {
		super(context);
		init();
	}

	public ChatClientView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatClientView(@NonNull Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_chatclient,this);
		message = (EditText) findViewById(R.id.message);
		list = (ListView) findViewById(android.R.id.list);
		findViewById(R.id.send).setOnClickListener(this);
	}

	public void connect(String deviceid, String bundleid) {
		this.deviceid = deviceid;
		this.bundleid = bundleid;
		try {
			connection.connect(getContext().getString(R.string.chat_socket_url), this);
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		send();
	}

	public void send() {
		if(message.getText().length() <= 0 || sending) return;
		sending = true;
		new SendMessage().start();
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
	}

	@Override
	public void onClose(int code, String reason) {
	}

	@Override
	public void onOpen() {
		connection.sendTextMessage("taptargetdeviceid="+deviceid);
		loadMessages();
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
	}

	@Override
	public void onTextMessage(String payload) {
		loadMessages();
	}

	private class Message{
		public boolean fromServer;
		public String message;
		public String time;

		public Message(JSONObject json){
			fromServer = json.optString("from_userid").equals("0");
			message = json.optString("message");
			time = json.optString("ctime");
		}
	}

	private void setupList(@NonNull List<Message> msgs){
		final MessageAdapter adapter = new MessageAdapter(getContext(), msgs);
		list.setAdapter(adapter);
		list.post(new Runnable() {
			@Override
			public void run() {
				list.setSelection(adapter.getCount() - 1);
			}
		});
	}

	private class MessageAdapter extends ArrayAdapter<Message> {

		private LayoutInflater li;

		public MessageAdapter(@NonNull Context context,@NonNull List<Message> msgs) {
			super(context, 0, msgs);
			li = LayoutInflater.from(context);
		}

		@SuppressLint("InflateParams")
		@NonNull
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message msg = getItem(position);
			View v;
			if (msg.fromServer) {
				v = li.inflate(R.layout.cell_message_server, parent, false);
			} else {
				v = li.inflate(R.layout.cell_message_user, parent, false);
			}
			TextView tvMessage = (TextView) v.findViewById(R.id.message);
			TextView tvTime = (TextView) v.findViewById(R.id.time);
			tvMessage.setText(msg.message);
			tvTime.setText(msg.time);
			return v;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}

	private class LoadMessages extends Thread{
		@NonNull
		List<Message> messages = new ArrayList<>();
		@Override
		public void run() {
			try {
				HttpPost post = new HttpPost(getContext().getString(R.string.api_url) + "0.1/messagingservice/getChatForDevice");
				List<NameValuePair> urlParameters = new ArrayList<>();
				urlParameters.add(new BasicNameValuePair("bundle", bundleid));
				urlParameters.add(new BasicNameValuePair("deviceid", deviceid));
				post.setEntity(new UrlEncodedFormEntity(urlParameters,"UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String resp = EntityUtils.toString(response.getEntity());
					JSONObject json = new JSONObject(resp);
					JSONArray mes = json.getJSONArray("messages");
					int len = mes.length();
					for (int i = 0; i < len; i++) {
						Message m = new Message(mes.getJSONObject(i));
						messages.add(m);
					}
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupList(messages);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	private class SendMessage extends Thread{
		@Override
		public void run() {
			try {
				HttpPost post = new HttpPost(getContext().getString(R.string.api_url) + "0.1/messagingservice/sendToServer");
				List<NameValuePair> urlParameters = new ArrayList<>();
				urlParameters.add(new BasicNameValuePair("bundle", bundleid));
				urlParameters.add(new BasicNameValuePair("from_deviceid", deviceid));
				urlParameters.add(new BasicNameValuePair("message", message.getText().toString()));
				post.setEntity(new UrlEncodedFormEntity(urlParameters,"UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					loadMessages();
					((Activity)getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							message.setText("");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sending = false;
			super.run();
		}
	}

	private void loadMessages() {
		new LoadMessages().start();
	}
}
