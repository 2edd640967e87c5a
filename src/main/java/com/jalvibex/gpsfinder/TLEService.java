/*
 * Fetches orbital element sets for a list of satellite IDs from a SOAP server in the background
 * and broadcasts each result to the rest of the app. onStartCommand picks the IDs, either from the
 * start intent's extras or from every row of the TLE content provider, and hands them with the
 * server address to a single TLELookupTask. The task posts one SOAP request and pulls Satellite
 * objects out of the XML reply while updating an ongoing progress notification. Back on the main
 * thread it broadcasts one intent per satellite, then a completion intent, then stops the service.
 * Only one lookup runs at a time, and requests that arrive while one is in progress are dropped.
 */
package com.jalvibex.gpsfinder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalvibex.library.SatFinderObjects.Orbit;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TLEService extends Service{
	//Constants for TLPs
	public static final String TLE_GETTLPSRESULT = "GetTLPsResult";
    public static final String TLE_CYSPACEVEHICLE = "CySpaceVehicle";

    /**
     * Boolean extra key; when true in the start intent the ID list is ignored and every stored ID
     * is fetched.
     */
    public static final String TLE_UPDATEALL = "UpdateAll";
    
    /**
     * String-array extra key holding the satellite IDs to fetch when UpdateAll is not set.
     */
    public static final String TLE_OBJECTIDS = "ObjectIDs";
    public static final String TLE_OBJECTID = "ObjectID";
    
    //Orbit Variables
	public static final String TLE_ORBIT = "mOrbit";
    
    //Broadcast Constants
    public static final String TLE_UPDATE = "com.jalvibex.GPSFinder.action.TLE_Update";
    /**
     * Sent once per parsed satellite, with that Satellite's bundle as extras.
     */
    public static final String TLE_RETURNED = "com.jalvibex.GPSFinder.action.TLE_Returned";
    /**
     * Sent once at the end of every lookup, whether or not any satellites came back.
     */
    public static final String TLE_UPDATE_COMPLETE = "com.jalvibex.GPSFinder.action.TLE_Update_Complete";

    /**
     * Shared by onProgressUpdate, announceTLEs and onDestroy so they all post and cancel the same
     * notification.
     */
    public static final int NOTIFICATION_ID = 2;    
    
    private Notification newTLENotification;
    /**
     * Assigned in onStartCommand before any task is created, so the task callbacks and onDestroy
     * can rely on it.
     */
    NotificationManager notificationManager;
      
    /**
     * XML element names matched case-insensitively by parseTLPsXMLResponse.
     */
    public static final String TLE_NAME = "Name";
	public static final String TLE_EPOCH = "Epoch";
	public static final String TLE_MM1 = "MeanMotion1stDer";
	public static final String TLE_MM2 = "MeanMotion2ndDer";
	public static final String TLE_BSTAR = "Bstar";
	public static final String TLE_INC = "Inclination";
	public static final String TLE_RA = "RightAscension";
	public static final String TLE_ECC = "Eccentricity";
	public static final String TLE_AOP = "ArgumentOfPerigee";
	public static final String TLE_MA = "MeanAnomaly";
	public static final String TLE_MM = "MeanMotion";
	public static final String TLE_INTLDES = "InternationalDesignator";
	public static final String TLE_ID = "ID";
	
    boolean autoTLEUpdate = false;
    AlarmManager alarms;
    PendingIntent alarmIntent;
    
    /**
     * The only lookup this service tracks; onStartCommand checks it to refuse overlapping runs and
     * onDestroy cancels it.
     */
    TLELookupTask lastLookup = null;
    
    @Override
    public void onCreate() { 
		long when = System.currentTimeMillis();
		
		// The notification is built once here but only posted on the first progress update, so
		// nothing shows until the first vehicle is parsed.
		newTLENotification = new Notification(R.drawable.cystatus48_9, 
				this.getResources().getString(R.string.tle_update), when);
		
		// The ongoing flag keeps the progress notification from being dismissed by the user;
		// announceTLEs or onDestroy removes it.
		newTLENotification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		//Progress view shown while the update runs
		newTLENotification.contentView = new RemoteViews(this.getPackageName(), R.layout.update_notification);
		newTLENotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.cystatus48_9);
		
		// Tapping the notification opens TabLayout.
		Intent intent = new Intent(this, TabLayout.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		newTLENotification.contentIntent = pendingIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String[] satIDsToRetrieve;
    	
		// A START_STICKY restart can deliver a null intent; that case falls through to fetching
		// every stored ID.
		Bundle satIDs = intent != null ? intent.getExtras() : null;
		
    	//Use the given IDs unless none are provided or all are requested
    	if(satIDs != null && !(satIDs.getBoolean(TLE_UPDATEALL))){
    		satIDsToRetrieve = satIDs.getStringArray(TLE_OBJECTIDS);
    	}
    	else{
    		satIDsToRetrieve = this.getAllTLEIDs();
    	}
    	
    	// getAllTLEIDs returns null when the provider has no rows; an empty array still launches
    	// the task, whose doInBackground then returns null, so the toast, completion broadcast and
    	// stopSelf still happen.
    	if(satIDsToRetrieve == null){
    		satIDsToRetrieve = new String[0];
    	}
    	
		this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	    	
		//Check for running tasks 
		if(this.lastLookup != null && !(lastLookup.getStatus().equals(AsyncTask.Status.FINISHED))){	    		
    		// The new request is discarded, not queued; the running lookup keeps its own ID list.
    		return START_STICKY;
		}
		
		this.lastLookup = new TLELookupTask();
		// Slot 0 carries the server address and the IDs follow, e.g. IDs {"25544","20580"} become
		// {server, "25544", "20580"}; doInBackground and getTLPs rely on this layout.
		String[] inputs = new String[satIDsToRetrieve.length + 1];
		
		inputs[0] = this.getString(R.string.tlp_server);
		
		for(int i = 0; i < satIDsToRetrieve.length; i++){
			inputs[i + 1] = satIDsToRetrieve[i];
		}
		
		this.lastLookup.execute(inputs);		

    	return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {      
		// Cancels a lookup that is still running when the service is destroyed before
		// onPostExecute, and its progress notification with it.
		if(this.lastLookup != null && !lastLookup.isCancelled()){
			this.lastLookup.cancel(true);
			// notificationManager is non-null here because lastLookup is only set after
			// onStartCommand assigns it. After a normal finish, cancelling the completed task has
			// no effect.
			notificationManager.cancel(NOTIFICATION_ID);
		}
    }
    
    /**
     * Reads column 0 of each provider row as an int and returns the values as strings in cursor
     * order, e.g. rows 25544 and 20580 give {"25544","20580"}; returns null when the query yields
     * no cursor or no rows.
     */
    public String[] getAllTLEIDs(){
    	//Create a local content resolver
		ContentResolver cr = this.getContentResolver();
		
		//Create & execute a cursor to find all TLE ids stored in the database
		Cursor c = cr.query(GPSFinderApp.TLE_URI, null, null, null, null);
		
		if(c != null && c.moveToFirst()){
			String[] ids = new String[c.getCount()];
			
			// moveToFirst already positioned the cursor on the first row, so it is read before the
			// moveToNext loop.
			ids[0] = String.valueOf(c.getInt(0));
			
			int i = 1;
			while(c.moveToNext()){
				ids[i++] = String.valueOf(c.getInt(0));
			}
			
			c.close();
			return ids;
		}
		
		if(c != null)
			c.close();
		return null;
    }
  
    
    /**
     * Network and parsing run on a background thread; progress and results come back on the main
     * thread through onProgressUpdate and onPostExecute.
     */
    private class TLELookupTask extends AsyncTask<String, String, ArrayList<Satellite>>{       
    	/**
    	 * Set by getTLPs to params.length, one more than the ID count, and used as the progress
    	 * bar maximum.
    	 */
    	int numSats = 0;
    	URI uri = null;
    	
		@Override
		protected ArrayList<Satellite> doInBackground(String... params) {	
			ArrayList<Satellite> satellites = null;
			
			// Fewer than two params means no IDs were given, so no request is sent and null is
			// returned.
			if(params.length >= 2){
		    	try {
					this.uri = new URI(params[0]);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					return null;
				}
		    	
				satellites = this.getTLPs(uri, params);
			}
			
			return satellites;
		}
		
	    @Override
	    protected void onProgressUpdate(String... status) {
	        super.onProgressUpdate(status);
	        
	        // status is {max, current, name} as published by parseTLPsXMLResponse, so slots 0 and
	        // 1 are always digit strings.
	        int max = Integer.parseInt(status[0]);
	        int cur = Integer.parseInt(status[1]);
	        
	        newTLENotification.contentView.setTextViewText(R.id.status_con_text, status[2]);
	        
	        newTLENotification.contentView.setProgressBar(R.id.status_con_progress, max, cur, false);

    		// Reposting under the same ID replaces the notification in place, so the bar advances
    		// instead of stacking notifications.
    		notificationManager.notify(NOTIFICATION_ID, newTLENotification);	        
	    }
	    
	    @Override
	    protected void onPostExecute(ArrayList<Satellite> result) {
	        super.onPostExecute(result);

	        this.announceTLEs(result);
	        
	        // Stops the service after every lookup, which in turn runs onDestroy.
	        stopSelf();
	    }    
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    
	    /**
	     * A null result (no IDs, a failed request or URI, or a parse error) shows a toast; an
	     * empty list broadcasts nothing and shows no toast. Either way the completion broadcast is
	     * sent and the progress notification removed.
	     */
	    private void announceTLEs(ArrayList<Satellite> result){
	    	if(result != null){     
				for(int i = 0; i < result.size(); i++){
					if(result.get(i) != null){
						Intent intent = new Intent(TLE_RETURNED);
						Bundle bundle = result.get(i).getBundle();
						
						intent.putExtras(bundle);
						sendBroadcast(intent);
					}
				}		
        	}
        	else{
	    		Toast.makeText(getApplicationContext(), R.string.no_returned_sats_toast, Toast.LENGTH_SHORT).show();        	
        	}
	    	
	    	//Notify application, all TLEs have completed 
			Intent intent = new Intent(TLEService.TLE_UPDATE_COMPLETE);
			sendBroadcast(intent);  	    	
        	
    		notificationManager.cancel(NOTIFICATION_ID);
        	
	    }
	    
		/**
		 * Builds the SOAP body by inserting one int element per ID between the two fixed halves,
		 * posts it and parses the reply. The listed network, URI and XML exceptions are printed
		 * and leave the result null.
		 */
		public ArrayList<Satellite> getTLPs(URI fullURI, String[] params){
			ArrayList<Satellite> satellites = null;
			
			String soapRequestXML1="<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + 
	           "                  xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" + 
	           "                  xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">\n" +
	           "    <soap12:Body>\n" +
	           "        <GetTLPs xmlns=\"http://orbitview.example/\">\n" +
	           "\t\t\t  <SatIDs>";
	
			String soapRequestXML2="</SatIDs>\n" + 
	           "        </GetTLPs>\n" +
	           "\t  </soap12:Body>\n"+
	           "</soap12:Envelope>"; 
			
	
			try{		
				// The target is the tlp_server resource, the same string onStartCommand placed in
				// params[0].
				String tle_server = TLEService.this.getString(R.string.tlp_server);
				URI url = new URI(tle_server);
	
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				
				numSats = params.length;
				
				// Starts at 1 to skip the server address; for {server, "25544", "20580"} it
				// appends <int>25544</int> and <int>20580</int>.
				for(int i = 1; i < numSats; i++){
					soapRequestXML1 += "<int>" + params[i] + "</int>\n";					
				}
				
				soapRequestXML1 += soapRequestXML2;
				
				StringEntity reqEntity = new StringEntity(soapRequestXML1);
				
				reqEntity.setContentType("application/soap+xml; charset=utf-8");
				httppost.setEntity(reqEntity);
				
				HttpResponse response = httpclient.execute(httppost);
												
				HttpEntity entity = response.getEntity();
								
				if(entity != null){
					satellites = this.parseTLPsXMLResponse(entity);
				}
				// Releases the client's connections once the response has been parsed.
				httpclient.getConnectionManager().shutdown();
				 						
			} catch(MalformedURLException e1){		
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(IllegalStateException e2){
				e2.printStackTrace();
			} catch (URISyntaxException e3) {
				e3.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
				
			return satellites;	
		}
		
		/**
		 * Parse the GetTLPs SOAP response into satellites
		 * 
		 * @param entity
		 *            - response entity holding the xml
		 * @throws IOException 
		 * @throws XmlPullParserException 
		 * @throws IllegalStateException 
		 */
		private ArrayList<Satellite> parseTLPsXMLResponse(HttpEntity entity) throws IllegalStateException, XmlPullParserException, IOException {
			// Stays null unless a GetTLPsResult start tag is seen, so a reply without that element
			// yields null.
			ArrayList<Satellite> satellites = null;
			Satellite sat;
			
			// Each flag is set on its element's start tag and cleared on its end tag, so a TEXT
			// event is routed to the element currently open.
			boolean inName = false;
			boolean inObjectID = false;
			boolean inIntlDes = false;
			boolean inID = false;
			boolean inEpoch = false;
			boolean inMM1 = false;
			boolean inMM2 = false;
			boolean inBstar = false;
			boolean inInc = false;
			boolean inRA = false;
			boolean inEcc = false;
			boolean inArgP = false;
			boolean inMA = false;
			boolean inMM = false;		
			
			// These values are not reset between vehicles, so a field missing from one vehicle
			// keeps the value read for the vehicle before it.
			int objID = 0;
			
			double Epoch = 0;
			double MM1 = 0;
			double MM2 = 0;
			double Bstar = 0;
			double Inc = 0;
			double RA = 0;
			double Ecc = 0;
			double ArgP = 0;
			double MA = 0;
			double MM = 0;
			
			String Name = "";
			String ObjectID = "";
			String IntlDes = "";	
			
			int counter = 0;
			
			String[] notificationStr = new String[3];
									
			// numSats stays fixed for the whole parse; only slots 1 and 2 change per vehicle.
			notificationStr[0] = String.valueOf(this.numSats);
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 

			XmlPullParser parser = factory.newPullParser();

			Orbit orbitTemp = null;
			
			parser.setInput(entity.getContent(), null);  
			
			int eventType = parser.getEventType();
						
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String title = parser.getName();
					
					if(title.equalsIgnoreCase(TLE_NAME)){
						inName = true;
					}
					else if(title.equalsIgnoreCase(TLE_OBJECTID)){
						inObjectID = true;
					}
					else if(title.equalsIgnoreCase(TLE_INTLDES)){
						inIntlDes = true;
					}
					else if(title.equalsIgnoreCase(TLE_GETTLPSRESULT)){
						satellites = new ArrayList<Satellite>();
					}
					else if(title.equalsIgnoreCase(TLE_ID)){
						inID = true;
					}
					else if(title.equalsIgnoreCase(TLE_EPOCH)){
						inEpoch = true;						
					}
					else if(title.equalsIgnoreCase(TLE_MM1)){
						inMM1 = true;
					}
					else if(title.equalsIgnoreCase(TLE_MM2)){
						inMM2 = true;
					}
					else if(title.equalsIgnoreCase(TLE_BSTAR)){
						inBstar = true;
					}
					else if(title.equalsIgnoreCase(TLE_INC)){
						inInc = true;
					}
					else if(title.equalsIgnoreCase(TLE_RA)){
						inRA = true;
					}
					else if(title.equalsIgnoreCase(TLE_ECC)){
						inEcc = true;
					}
					else if(title.equalsIgnoreCase(TLE_AOP)){
						inArgP = true;
					}
					else if(title.equalsIgnoreCase(TLE_MA)){
						inMA = true;
					}
					else if(title.equalsIgnoreCase(TLE_MM)){
						inMM = true;
					}					
					break;
				case XmlPullParser.END_TAG:
					title = parser.getName();
					
					if(title.equalsIgnoreCase(TLE_NAME)){
						inName = false;
					}
					else if(title.equalsIgnoreCase(TLE_OBJECTID)){
						inObjectID = false;
					}
					else if(title.equalsIgnoreCase(TLE_INTLDES)){
						inIntlDes = false;
					}
					else if(title.equalsIgnoreCase(TLE_ORBIT)){
						// The Orbit is built from the values read so far and kept in orbitTemp
						// until the enclosing CySpaceVehicle ends.
						orbitTemp = new Orbit(Name, ObjectID, Epoch, MM1, MM2, Bstar, Inc, RA, Ecc, ArgP, MA, MM);
					}
					else if(title.equalsIgnoreCase(TLE_CYSPACEVEHICLE)){
						// counter is published before it is incremented, so for a two-ID request
						// the first vehicle reports {"3","0",name}.
						notificationStr[1] = String.valueOf(counter);			
						notificationStr[2] = Name;
						
						counter++;
						
						// publishProgress delivers the array later on the main thread, so a copy
						// is sent; passing notificationStr itself would let the next vehicle
						// overwrite it before it is shown.
						this.publishProgress(notificationStr.clone());
									
						// The Satellite takes the int read from the ID element, while the ObjectID
						// string goes into the Orbit.
						sat = new Satellite(Name, objID, IntlDes, "", orbitTemp);
						satellites.add(sat);				
					}
					else if(title.equalsIgnoreCase(TLE_ID)){
						inID = false;
					}
					else if(title.equalsIgnoreCase(TLE_EPOCH)){
						inEpoch = false;						
					}
					else if(title.equalsIgnoreCase(TLE_MM1)){
						inMM1 = false;
					}
					else if(title.equalsIgnoreCase(TLE_MM2)){
						inMM2 = false;
					}
					else if(title.equalsIgnoreCase(TLE_BSTAR)){
						inBstar = false;
					}
					else if(title.equalsIgnoreCase(TLE_INC)){
						inInc = false;
					}
					else if(title.equalsIgnoreCase(TLE_RA)){
						inRA = false;
					}
					else if(title.equalsIgnoreCase(TLE_ECC)){
						inEcc = false;
					}
					else if(title.equalsIgnoreCase(TLE_AOP)){
						inArgP = false;
					}
					else if(title.equalsIgnoreCase(TLE_MA)){
						inMA = false;
					}
					else if(title.equalsIgnoreCase(TLE_MM)){
						inMM = false;
					}					
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					
					// In this else-if chain, only the first open flag in this order receives the
					// text.
					if(inName){
						Name = text;
					}
					else if(inObjectID){
						ObjectID = text;
					}
					else if(inIntlDes){
						IntlDes = text;
					}
					else if(inID){
						objID = Integer.valueOf(text);
					}
					else if(inEpoch){
						Epoch = Double.valueOf(text);						
					}
					else if(inMM1){
						MM1 = Double.valueOf(text);
					}
					else if(inMM2){
						MM2 = Double.valueOf(text);
					}
					else if(inBstar){
						Bstar = Double.valueOf(text);
					}
					else if(inInc){
						Inc = Double.valueOf(text);
					}
					else if(inRA){
						RA = Double.valueOf(text);
					}
					else if(inEcc){
						Ecc = Double.valueOf(text);
					}
					else if(inArgP){
						ArgP = Double.valueOf(text);
					}
					else if(inMA){
						MA = Double.valueOf(text);
					}
					else if(inMM){
						MM = Double.valueOf(text);
					}					
					break;
				}
				
				// next() advances to the following event, and END_DOCUMENT ends the loop.
				eventType = parser.next();
			}
			
			return satellites;
		}    	
    }
}
