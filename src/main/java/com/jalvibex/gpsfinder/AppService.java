package com.jalvibex.gpsfinder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalvibex.library.SatFinderObjects.CyAppConstellation;
import com.jalvibex.library.SatFinderObjects.CyAppConstellationConfig;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// This service class requests the app's constellation list and its constellations from the server
// and broadcasts the returned config to the other parts of the app.
public class AppService extends Service
{	
	// Constants for the service.
	public static final String APP_UPDATE = "com.jalvibex.GPSFinder.action.APP_Update";
	public static final String APP_RETURNED = "com.jalvibex.GPSFinder.action.APP_Returned";
	public static final String APP_UPDATE_COMPLETE = "com.jalvibex.GPSFinder.action.APP_Update_Complete";
	
	public static final String APP_CYAPPCON = "CyAppConstellation";
	public static final String APP_CYCON = "CyConstellation";
	public static final String APP_CYCONSAT ="CyConstellationSat";
	
	public static final String APP_NAME = "Name";
	public static final String APP_DESC = "Description";
	public static final String APP_FILENAME = "fileName";
	public static final String APP_DATE = "date";
	public static final String APP_OBJECTID = "ObjectID";
	public static final String APP_INTLDES = "InternationalDesignator";	
	public static final String APP_GETAPPLISTRES = "GetAppListResult";	
	public static final String APP_GETCONRES = "GetConstellationResult";	
	
	// Notification ID and status.
	public static final int NOTIFICATION_ID = 3;
	/**
	 * One notification object is reused for every progress update; each update changes its
	 * RemoteViews and posts it again under NOTIFICATION_ID.
	 */
	private Notification newAPPNotification;
	
	// App Service
		// Notification attributes.
		AlarmManager alarms;
		PendingIntent alarmIntent;
		NotificationManager notificationManager;
		boolean autoAPPUpdate = false;
		AppLookupTask lastLookup = null;
		
	int conCount =0;
	
	/* 
	 * 
	onCreate will be called on the first start of the service
	 */
	@Override
	public void onCreate()
	{
		// set up the notification with the time it was set and the text ticker, and the picture
		long when = System.currentTimeMillis();
		// The notification is built once per service instance; the progress layout and icon set
		// here stay for every later update.
		newAPPNotification = new Notification(R.drawable.cystatus48_9,getResources().getString(R.string.app_update), when);
		
		//  - set up the notification as an ongoing event
		newAPPNotification.flags = newAPPNotification.flags | Notification.FLAG_ONGOING_EVENT;
		
		// - set the view to the notification progress view
		newAPPNotification.contentView = new RemoteViews(getPackageName() , R.layout.update_notification);
		
		// setup the images and text to the current constellation
		newAPPNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.cystatus48_9);
		
		// - apply the terms and notification settings.
		Intent notificationIntent = new Intent(this, TabLayout.class);
		// Tapping the progress notification opens TabLayout.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		newAPPNotification.contentIntent = contentIntent;
		
	}
	
	

	/*
	 * 
	 * onDestroy will be called when the service is stopping. 
	 * 
	 */
	@Override
	public void onDestroy()
	{
		// if the app lookup is working, let's wrap this up.
		if (lastLookup != null) {
			// cancel(true) may interrupt the network thread. A cancelled task gets onCancelled
			// instead of onPostExecute, so announceConfig and its broadcasts are skipped.
			if (!lastLookup.isCancelled())
				lastLookup.cancel(true);
		}
		
	}



	/*
	 * Binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent arg0)
	{
		// The service is only started, never bound.
		return null;
	}
	
	/*
	 * onStartCommand
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// define notification manager for notifications/
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// If the lastlookup hasn't been started, start one.
		if ((lastLookup == null) || (lastLookup.getStatus().equals(AppLookupTask.Status.FINISHED))) {
			
			// AsyncTask instances run only once, so a new task is made only when none exists or
			// the last one has FINISHED. A PENDING or RUNNING lookup is left alone, so repeated
			// start requests never run two lookups at once.
			lastLookup = new AppLookupTask();
			
			// start the satellite lookup.
			lastLookup.execute(getString(R.string.tlp_server));	
		}

		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not read here, so a restart with a null intent takes the same path.
		return START_STICKY;
	}
		
	/*
	 * announceConfig - 
	 * 
	 */
	private void announceConfig(CyAppConstellationConfig config)
	{		
		// Send the returned config in a broadcast so the views can update.
		// lastly, broadcast a finish message to the app selection and tab frag
		if (config != null) {
			// create a new intent to return the config.
			Intent intent = new Intent(APP_RETURNED);
			// The config travels only as its Bundle, so receivers of APP_RETURNED rebuild it from
			// the extras.
			Bundle bundle = config.getBundle();
			intent.putExtras(bundle);		// put the bundle into the extras
					
			sendBroadcast(intent);
		}
		else
			Toast.makeText(getApplicationContext(), R.string.no_returned_config_toast, Toast.LENGTH_SHORT).show();
		
		// APP_UPDATE_COMPLETE is sent whether or not a config arrived, so listeners always learn
		// the lookup ended.
		Intent intent = new Intent(APP_UPDATE_COMPLETE);
		
		sendBroadcast(intent);
		
		// Removes the progress notification posted by onProgressUpdate under the same ID.
		notificationManager.cancel(NOTIFICATION_ID);
		return;
	}
	
	
	/*
	 *
	 * AppLookupTask - asynctask that requests the app constellation list and its constellations from the server
	 */
	private class AppLookupTask extends AsyncTask<String, String, CyAppConstellationConfig>
	{	
		/**
		 * Set from the task parameter in doInBackground.
		 */
		URI uri = null;
		// comfort constructor 
		AppLookupTask() {}
		
		/*
		 * doInBackground(String...) - take the server address and request the app config from it. 
		 */
		@Override
		protected CyAppConstellationConfig doInBackground(String... params)
		{
		
			// Stays null unless exactly one address is passed and it parses as a URI; a null
			// result makes announceConfig show the no-config toast.
			CyAppConstellationConfig config = null;
			
			// see if a server address was passed along.
			if (params.length == 1) {
				// define a URI with the passed string
				try {
					// the first part of the request string is the TLE URI passed into the TAsk
					uri = new URI(params[0]);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return config;
				}

				// let's go and grab the config file
				config = getAppConstellations(uri);
				
			}
			// return the config.
			return config;
		}
		
		/**
		 * Runs on the UI thread. values must be {max, current, label}, with the first two
		 * parseable as ints, e.g. {"4", "1", name} shows one quarter filled.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// the first index is the max value
			int max = Integer.parseInt(values[0]);
			// the 2nd index is the value to set
			int cur = Integer.parseInt(values[1]);						
			// the last index is the string update
			newAPPNotification.contentView.setTextViewText(R.id.status_con_text, values[2]);		// new constellation getting information
			newAPPNotification.contentView.setProgressBar(R.id.status_con_progress, max, cur, false);
			notificationManager.notify(NOTIFICATION_ID, newAPPNotification);
		}
		   
		@Override
		protected void onPostExecute(CyAppConstellationConfig config) {
			super.onPostExecute(config);
			
			// announce the config
			announceConfig(config);			
			// The service stops after every lookup, whatever the outcome; the next start command
			// creates a fresh task.
			stopSelf();						// stop the service
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		
		}
		
		/**
		 * Fetches the app list, then one constellation file per entry. The server address comes
		 * from R.string.tlp_server, not from the uri argument. Any failure returns null for the
		 * whole config.
		 */
		public CyAppConstellationConfig getAppConstellations(URI uri)
		{
			CyAppConstellationConfig config = null;
			ArrayList<CyConstellation> conList = null;
			
			// take the request and explode, then rebuild with the SOAP XML
			String[] requestSplit = new String[2];
			// SOAP 1.2 envelope split around the app name. The name is inserted as raw text, so it
			// must not contain XML markup characters such as < or &.
			requestSplit[0] = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +					// this is the prefix for the required SOAP XML doc.
					  "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
					          "                  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
					          "                  xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
					  "    <soap12:Body>\n" +
					  "        <GetAppList xmlns=\"http://service.example/\">\n" +
					  "\t\t\t  <appName>";
			requestSplit[1] = "</appName>\n" + 	// this is the postfix of the needed SOAP XML doc.
					"        </GetAppList>\n" +
					"\t  </soap12:Body>\n" +
					"</soap12:Envelope>";
			
			//send a request and get a response from the server.
			String mURI = getString(R.string.tlp_server);
			String appName = getString(R.string.app_cy_name);		// grab the  name for the cy library of apps.
			
			URI cURI;
			try {
				cURI = new URI(mURI);
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(cURI );
			
				String fullRequest = requestSplit[0];

				fullRequest = fullRequest + appName;					// name of the application.
				fullRequest = fullRequest + requestSplit[1];

				StringEntity entityPost = new StringEntity(fullRequest);
				// SOAP 1.2 is sent as application/soap+xml; the charset here matches the encoding
				// declared in the envelope.
				entityPost.setContentType("application/soap+xml; charset=utf-8");
				httpPost.setEntity(entityPost);

				HttpResponse response = httpclient.execute(httpPost);
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// A response was received.
					// Try to parse the results.
					// A good response will have the APP config file usually or a fault.
					config = parseAppXMLResponse(entity);		
					
					// Each listed file is requested in turn on this background thread, so the
					// total time grows with the number of files.
					Iterator<CyAppConstellation> tIter = config.getConFiles().iterator();
					CyAppConstellation tAppCon;
					
					// Loop across the constellation files and grab the downloaded files. 
					while (tIter.hasNext()) {
						tAppCon = tIter.next();
						// The fileName read from the app list is the name sent to
						// GetConstellation.
						String fileName = tAppCon.getFileName();
						// request the constellations in this thread
						conList = getConstellations(cURI, fileName);
						
						// pull out the content of the conlist and stuff into the app constellation
						for (int i=0; i < conList.size(); i++) 
							tAppCon.addConstellation(conList.get(i));
					}
				}
				httpclient.getConnectionManager().shutdown();
				
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (URISyntaxException e2) {
				e2.printStackTrace();
				return null;
			} catch (Exception e3) {			// any other exception, e.g. from the pull parser
				e3.printStackTrace();
				return null;
			}
			
			
			return config;
		}
		
		/**
		 * Requests one constellation file by name. It posts to R.string.tlp_server, not to the uri
		 * argument, and returns null on any exception.
		 */
		public ArrayList<CyConstellation> getConstellations(URI uri, String conName)
		{
			ArrayList<CyConstellation> conList = null;
			
			// take the request and explode, then rebuild with the SOAP XML
			String[] requestSplit = new String[2];
			requestSplit[0] = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +					// this is the prefix for the required SOAP XML doc.
					  "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
					          "                  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
					          "                  xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
					  "    <soap12:Body>\n" +
					  "        <GetConstellation xmlns=\"http://service.example/\">\n" +
					  "\t\t\t  <conName>";
			// conName goes between the two halves unescaped, like the app name above.
			requestSplit[1] = "</conName>\n" + 	// this is the postfix of the needed SOAP XML doc.
					"        </GetConstellation>\n" +
					"\t  </soap12:Body>\n" +
					"</soap12:Envelope>";
			
			//send a request and get a response from the server.
			String mURI = getString(R.string.tlp_server);
			URI cURI;
			try {
				cURI = new URI(mURI);
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(cURI);

				String fullRequest = requestSplit[0];

				fullRequest = fullRequest +  conName;
				fullRequest = fullRequest + requestSplit[1];

				StringEntity entityPost = new StringEntity(fullRequest, "UTF-8");
				entityPost.setContentType("application/soap+xml; charset=utf-8");

				httpPost.setEntity(entityPost);

				HttpResponse response = httpclient.execute(httpPost);
				
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// A response was received.
					conList = parseConXMLResponse(entity);							
				}
				httpclient.getConnectionManager().shutdown();
				
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				return null;
			} catch (URISyntaxException e2) {
				e2.printStackTrace();
				return null;
			} catch (Exception e3) {			// any other exception, e.g. from the pull parser
				e3.printStackTrace();
				return null;
			}
			
			
			return conList;
		}

		/*
		 * parseAppXMLResponse - parse the app list response into a config.
		 */
		private CyAppConstellationConfig parseAppXMLResponse(HttpEntity entity) throws IllegalStateException, 
			XmlPullParserException, IOException
		{
			// Flags mark which leaf element the next TEXT event belongs to. Tag names are matched
			// case-insensitively.
			boolean inAppCon = false;
			boolean inName = false;
			boolean inDesc = false;
			boolean inDate = false;
			boolean inFileName = false;
			int counter = 0;
			
			// create a pull parser to get the XML on the fly.
			XmlPullParserFactory tempFactory = XmlPullParserFactory.newInstance();
			XmlPullParser tempXPP = tempFactory.newPullParser();
			String notifRes[] = new String[3];

			// grab the parser and create the objects
			int eventType;
			CyAppConstellationConfig tConFile = null;
			CyAppConstellation tAppCon = null;
			
			//attach the input string and start looping the responses.
			tempXPP.setInput(entity.getContent(), null);
			
			// loop the file and pick off the pieces. 
			eventType = tempXPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType == XmlPullParser.START_TAG) {
					String TagName = tempXPP.getName();
					
					// loop through the config file and pick out what the module needs.
					if (TagName.equalsIgnoreCase(APP_NAME)) {
						inName = true;
					}
					else if(TagName.equalsIgnoreCase(APP_DESC)) {
						inDesc = true;
					}
					else if(TagName.equalsIgnoreCase(APP_DATE)) {
						inDate = true;
					}
					else if(TagName.equalsIgnoreCase(APP_FILENAME)) {
						inFileName = true;
					}
					// This is a separate if from the chain above; the names differ, so at most one
					// branch of either chain matches.
					if (TagName.equalsIgnoreCase(APP_CYAPPCON)) {
						inAppCon = true;
						counter++;								//grab how many constellations are being read
						tAppCon = new CyAppConstellation();		// get a new app con in there.
					}
					else if (TagName.equalsIgnoreCase(APP_GETAPPLISTRES)){
						// The config exists only once GetAppListResult opens. The method returns
						// null if that element never appears.
						tConFile = new CyAppConstellationConfig();	// create a new config file since a new one is going to be loaded.
					}
					
				}
				else if (eventType == XmlPullParser.END_TAG) {
					String TagName = tempXPP.getName();
					
					// loop through the config file and pick out what the module needs.
					if (TagName.equalsIgnoreCase(APP_NAME)) {
						inName = false;
					}
					else if(TagName.equalsIgnoreCase(APP_DESC)) {
						inDesc = false;
					}
					else if(TagName.equalsIgnoreCase(APP_DATE)) {
						inDate = false;
					}
					else if(TagName.equalsIgnoreCase(APP_FILENAME)) {
						inFileName = false;						
					}
					else if (TagName.equalsIgnoreCase(APP_CYAPPCON)) {
						// set up the temp notification and send it off.
						inAppCon = false;		// end of the appcon file
						// Progress wraps in steps of four, e.g. entries 1 to 5 show 1, 2, 3, 0, 1
						// of 4.
						notifRes[0] = "4";						// four steps for full
						notifRes[1] = String.valueOf(counter % 4);		// this is the one that is coming up 
						notifRes[2] = tAppCon.getName();
						publishProgress(notifRes);
						
						
						// end of an app con reading, stick it in the list of con names.
						tConFile.getConFiles().add(tAppCon);
					}

				}
				else if (eventType == XmlPullParser.TEXT) {
					// Text is stored only while a leaf flag is set, so whitespace between elements
					// is dropped.
					String TagValue = tempXPP.getText();
					
					// now look at the right tag and add to the right spot.
					if (inName) {
						// Name, Description and date inside CyAppConstellation belong to that
						// entry; outside it, they belong to the config itself.
						if (inAppCon)		//Name of the app con
							tAppCon.setName(TagValue);
						else				// name of the con config file itself
							tConFile.setName(TagValue);
					}
					else if (inDesc) {
						if (inAppCon)		// description of the app con
							tAppCon.setDescription(TagValue);
						else				// descrpiton of the config file
							tConFile.setDescription(TagValue);
					}
					else if (inDate) {
						if (inAppCon) 		// date of the app con
							tAppCon.setDate(TagValue);
						else				// date of the config file (creation)
							tConFile.setDate(TagValue);
					}
					else if (inFileName) {	// filename value within the app con
						tAppCon.setFileName(TagValue);
					}
				}
				// grab the next event type in the file
				eventType = tempXPP.next();
			}
			
			return tConFile;
		}
		
		/*
		 * parseConXMLResponse - parse the constellation response into a list of constellations.
		 */
		private ArrayList<CyConstellation> parseConXMLResponse(HttpEntity entity) throws IllegalStateException, 
			XmlPullParserException, IOException
		{
			// Parses GetConstellationResult into constellations, each holding the satellites
			// nested in it.
			boolean inConSat = false;
			boolean inName = false;
			boolean inDesc = false;
			boolean inObjectID = false;
			boolean inIntlDes = false;
			int counter = 0;
			
			// create a pull parser to get the XML on the fly.
			XmlPullParserFactory tempFactory = XmlPullParserFactory.newInstance();
			XmlPullParser tempXPP = tempFactory.newPullParser();
			String notifRes[] = new String[3];
			
			// grab the parser and create the objects
			int eventType;
			CyConstellation tCon = null;
			CyConstellationSat tConSat = null;
			ArrayList<CyConstellation> conList = null;
				
			//attach the input string and start looping the responses.
			tempXPP.setInput(entity.getContent(), null);
			
			// loop the file and pick off the pieces. 
			eventType = tempXPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType == XmlPullParser.START_TAG) {
					String TagName = tempXPP.getName();
					
					// loop through the config file and pick out what the module needs.
					if (TagName.equalsIgnoreCase(APP_NAME)) {
						inName = true;
					}
					else if(TagName.equalsIgnoreCase(APP_DESC)) {
						inDesc = true;
					}					
					else if(TagName.equalsIgnoreCase(APP_OBJECTID)) {
						inObjectID = true;
					}
					else if(TagName.equalsIgnoreCase(APP_INTLDES)) {
						inIntlDes = true;
					}					
					else if (TagName.equalsIgnoreCase(APP_CYCONSAT)) {
						inConSat = true;
						tConSat = new CyConstellationSat();
					}
					else if (TagName.equalsIgnoreCase(APP_CYCON)){
						// this is a new constellation.
						counter++;
						tCon = new CyConstellation();		// get a new con in there.
					}
					else if (TagName.equalsIgnoreCase(APP_GETCONRES)) {
						// this is a new constellation, new file.
						conList = new ArrayList<CyConstellation>();	// get the con list in there.
					}
						
				}
				else if (eventType == XmlPullParser.END_TAG) {
					String TagName = tempXPP.getName();
					
					// loop through the config file and pick out what the module needs.
					if (TagName.equalsIgnoreCase(APP_NAME)) {
						inName = false;
					}
					else if(TagName.equalsIgnoreCase(APP_DESC)) {
						inDesc = false;
					}
					else if(TagName.equalsIgnoreCase(APP_OBJECTID)) {
						inObjectID = false;						
					}
					else if(TagName.equalsIgnoreCase(APP_INTLDES)) {
						inIntlDes = false;						
					}
					else if (TagName.equalsIgnoreCase(APP_CYCONSAT)) {
						// end of a constellation sat reading, stick it in the constellation
						inConSat = false;					// end of the con
						// A satellite is attached when its element closes, to the constellation
						// currently open, so CyConstellationSat must sit inside CyConstellation.
						tCon.addSatellite(tConSat);
					}
					else if (TagName.equalsIgnoreCase(APP_CYCON)) {						
						// new con being pulled into memory
						// set up the temp notification and send it off.
						notifRes[0] = "4";						// four steps for full
						// Offset by one from the app list, e.g. constellations 1 to 4 show 2, 3,
						// 0, 1 of 4.
						notifRes[1] = String.valueOf((counter + 1) % 4);		// this is the one that is coming up 
						notifRes[2] = tCon.getName();
						publishProgress(notifRes);																		
						
						// Every parsed constellation starts out active.
						tCon.setActive(true);					// setup that this con is currently active
						// end of a constellation, stick it in the list of con names.
						conList.add(tCon);
					}							

				}
				else if (eventType == XmlPullParser.TEXT) {
					String TagValue = tempXPP.getText();
					
					// now look at the right tag and add to the right spot.
					if (inName) {
						// Name inside CyConstellationSat goes to the satellite; otherwise it goes
						// to the constellation. Description always goes to the constellation.
						if (inConSat)				//Name of the con sat
							tConSat.setName(TagValue);
						else						// name of the constellation itself
							tCon.setName(TagValue);
					}
					else if (inDesc) {
						tCon.setDescription(TagValue);
					}
					else if (inObjectID) {
						// ObjectID and InternationalDesignator are stored only on the current
						// satellite.
						tConSat.setObjectID(TagValue);
					}
					else if (inIntlDes) {								
						tConSat.setInternationalDesignator(TagValue);	// InternationalDesignator value within the con sat
					}					
				}
				// grab the next event type in the file
				eventType = tempXPP.next();
			}

			// Null if no GetConstellationResult element was seen.
			return conList;
		}		
	}
}
