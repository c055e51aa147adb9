/*
 * Runs a Faye client as a background Android service and turns its push messages into in-app
 * broadcasts. Each start command reads the server URL and channel from the intent extras, replaces
 * any running client and connects, and destroying the service disconnects it. Incoming JSON
 * messages are matched on their command field. Check-in and transaction types are then parsed with
 * Gson and broadcast to this app's own package under one shared action.
 */
package com.teldatro.fayeclient;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.cloudmessaging.CheckinCloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessageTypes;
import com.zenmevo.servercommunication.cloudmessaging.TransactionCloudMessageData;

import java.net.URI;

import org.json.JSONObject;

/**
 * FayeService.java
 * 
 * This is a Service that ensures the Faye client stays running in the background.
 * 
 */
public class FayeService extends Service {
	
	private String webSocketUrl;
	private String channel;
		
	// Handler / Listener
	private Handler handler = new Handler(Looper.getMainLooper()) {        
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	// If a message is received from the Faye server, publish it to the app
	private FayeClient.FayeListener listener = new FayeClient.FayeListener() {
		
		@Override
        public void onSubscribed(String channel) {
			PaijLog.logVerbose( this, "SUBSCRIBED TO CHANNEL: " + channel);
        }
        
        // The command field picks the payload class, but the whole message, not just one field, is
        // parsed into it. A message with no command field makes getString throw JSONException,
        // which the catch below prints like any other failure.
        @Override
        public void onMessage(JSONObject message) {
        	PaijLog.logVerbose( FayeService.class, "Received message: " + message.toString());
        	try
        	{
	        	Gson gson = new Gson();
	        	String command = message.getString("command");
	        	CloudMessageTypes cloudMessageType = CloudMessageTypes.fromCommand(command);
	        	
	        	if (null == cloudMessageType)
	        	{
	        		PaijLog.logVerbose( FayeService.class, "Command is empty skip further process.");
	        		return;
	        	}
	        	Intent intent = new Intent("com.zenmevo.android.RECEIVE_ALL_CLOUDMESSAGE_ACTION");
	        	// Limiting the broadcast to this package keeps other apps from receiving the
	        	// check-in and transaction data.
	        	intent.setPackage(getPackageName());
	        	switch (cloudMessageType)
	        	{
	        		case CHECKIN_THROWNOUT:
	        		case CHECKIN_PLEASE_PAY:
			        	CheckinCloudMessageData checkin = gson.fromJson(message.toString(), CheckinCloudMessageData.class);
			        	intent.putExtra("data", checkin);
			        	sendBroadcast(intent);
			        	break;
			        	
	        		case TRANSACTION_ASSUME:
	        		case TRANSACTION_CREATED:
	        		case TRANSACTION_CANCELED:
	        		case TRANSACTION_PAID:
	        		case TRANSACTION_SUCCESS:
	        			TransactionCloudMessageData transaction = gson.fromJson(message.toString(), TransactionCloudMessageData.class);
			        	intent.putExtra("data", transaction);
			        	sendBroadcast(intent);
	        			break;
	        			
	        		// Recognised command types not listed above broadcast nothing.
	        		default:
	        			break;
	        	}
        	}
        	catch (Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }

        @Override
        public void onDisconnected() {
        	PaijLog.logVerbose( FayeService.class, "DISCONNECTED FROM SERVER");        	
        }

		@Override
		public void onConnected() {
			PaijLog.logVerbose( FayeService.class, "CONNECTED TO SERVER");
        }
	
    };
    
    // Faye Socket Client
    private FayeClient fayeClient;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PaijLog.logVerbose( FayeService.class, "Stopping FayeService");
		stopClient();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		
		PaijLog.logVerbose( FayeService.class, "Faye-Service started");
		
		// A null intent arrives when the system restarts this START_STICKY service after killing
		// it. With no extras to rebuild the URL and channel, the service stops itself instead.
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			
			webSocketUrl = extras.getString("FAYE_SERVICE_URL_KEY");
			// Change to the correct protocol for this Web Socket connection
			webSocketUrl = webSocketUrl.replace("https://", "wss://");
			
			// Get the channel information
			channel = String.format("/paij/%s", String.format(extras.getString("key_faye_channel"), extras.getString("FAYE_SUB_CHANNEL")));

			// The sub channel fills the placeholder in the key_faye_channel template, and the
			// result is then prefixed. For example, template "user_%s" with sub channel "42" gives
			// "/paij/user_42".
			PaijLog.logVerbose( FayeService.class, "Starting Web Socket: " + webSocketUrl + channel);
			startClient();
		}
		else
		{			
			// If no intent was passed into the service, stop!
			this.stopSelf();
		}

		return START_STICKY;
	}
	
	/**
	 * The previous client is disconnected first, so repeated start commands never leave two
	 * connections open. A malformed URL makes URI.create throw IllegalArgumentException, and the
	 * catch then leaves fayeClient null.
	 */
	private void startClient() {
		stopClient();
		try {
			fayeClient = new FayeClient(this, this.handler, URI.create(webSocketUrl), channel);
			fayeClient.setFayeListener(listener);
			fayeClient.connectToServer(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopClient();
		}
	}

	/**
	 * Clearing the field after disconnecting lets onDestroy and startClient both call this without
	 * disconnecting the same client twice.
	 */
	private void stopClient() {
		if (fayeClient != null)
		{
			fayeClient.disconnectFromServer();
			fayeClient = null;
		}
	}
}
