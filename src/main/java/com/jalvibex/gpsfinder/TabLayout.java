/*
 * Hosts three tabs (ground map, sky dome and finder), each backed by its own activity, and pushes
 * shared state into whichever tab is showing. That state is the chosen satellite ID, the
 * constellations and satellites held by the application object, and the observer's location. Fixes
 * from LocationManager replace the observer, and each fix starts a background reverse-geocode
 * whose text returns as a broadcast. An update runs as a chain: a config request to AppService,
 * whose reply AppReceiver handles and may turn into a prompt; then a TLE request to TLEService,
 * whose per-satellite broadcasts TLEReceiver collects into tleArray. A completion broadcast then
 * lets SatsReceiver apply the satellites and write them to a content provider off the main thread.
 * Location receivers are registered in onResume, request receivers by each request, and all are
 * released in onPause or when the chain completes.
 */
package com.jalvibex.gpsfinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.jalvibex.library.SatFinderActivities.DomeTrack;
import com.jalvibex.library.SatFinderActivities.FinderTrack;
import com.jalvibex.library.SatFinderActivities.GroundTrack;
import com.jalvibex.library.SatFinderObjects.CyAppConstellationConfig;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.GroundObserver;
import com.jalvibex.library.SatFinderObjects.Satellite;
import com.jalvibex.library.SatFinderViews.DomeView;
import com.jalvibex.library.SatFinderViews.FinderView;
import com.jalvibex.library.SatFinderViews.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabLayout extends TabActivity implements TabHost.TabContentFactory,
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Dialog IDs passed to showDialog and matched in onCreateDialog and onPrepareDialog; they only
	 * need to differ from one another.
	 */
	private static final int ABOUT_DIALOG = 5;
	/**
	 * Action of the broadcast that GeoCoderLookupTask sends with the formatted address and that
	 * AddressReceiver is registered for in onResume.
	 */
	public static final String ADDRESS_RETURNED = "com.jalvibex.GPSFinder.action.Address_Returned";
	private static final int DOWNLOAD_WARNING_DIALOG = 3;
	private static final int HELP_DIALOG = 6;

	/**
	 * Menu item IDs offset from Menu.FIRST; onOptionsItemSelected matches on them, so each must
	 * stay distinct.
	 */
	private static final int MENU_ABOUT = (Menu.FIRST + 4);	
	private static final int MENU_HELP = (Menu.FIRST + 5);	
	private static final int MENU_PREF = (Menu.FIRST + 3);
	private static final int MENU_SELECTCON = Menu.FIRST;
	private static final int MENU_SELECTSAT = Menu.FIRST + 1;
	private static final int MENU_UPDATE = Menu.FIRST + 2;
	private static final int SELECTCON_DIALOG = 1;
	private static final int SELECTSAT_DIALOG = 2;
	/**
	 * Request code for the preferences screen; onActivityResult rereads preferences only for
	 * results carrying this code.
	 */
	private static final int SHOW_PREFERENCES = 10;
	/**
	 * Extra key the address text is sent under; AddressReceiver reads the literal "Address", so
	 * the two must stay equal.
	 */
	public static final String TAB_ADDRESS = "Address";

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for the selection.
	 */
	public static final String TAB_SELECTEDCONS = "SelectedCons";
	public static final String TAB_SELECTEDSAT = "SelectedSatID";
	/**
	 * Tags of the three tabs in the order they are added; updateLocations and setSats switch on
	 * the tab index 0 to 2, not on these tags.
	 */
	public static final String TAB_TAB1 = "Tab1";
	
	public static final String TAB_TAB2 = "Tab2";
	public static final String TAB_TAB3 = "Tab3";
	private static final int UPDATE_AVAILABLE_DIALOG = 4;
	/**
	 * Intents last used to start the services; they are only handed to startService.
	 */
	Intent addressIntent;
	Intent appIntent;
	Intent tleIntent;
	/**
	 * Satellites gathered by TLEReceiver during one TLE request; getSatsFromServer empties or
	 * creates it before each request, and SatsReceiver applies its contents when the completion
	 * broadcast arrives.
	 */
	private ArrayList<Satellite> tleArray = null;
	/**
	 * Set when the user confirms a manual update so AppReceiver goes on to fetch satellites even
	 * if checkConfigChanged reports no change; cleared after each config reply and after each
	 * completed satellite update.
	 */
	private boolean updateApp = false;

	/**
	 * Loaded by updateFromPreferences: autoUpdate triggers a config check in onCreate,
	 * autoConfigUpdate applies a changed config without asking, and autoTLEUpdate fetches
	 * satellites even when the user declines a config update.
	 */
	private boolean autoUpdate = false;

	private boolean autoConfigUpdate = false;

	private boolean autoTLEUpdate = false;

	/**
	 * Receivers for the broadcast chain; null means not registered, which onPause and
	 * getSatsFromServer check before unregistering.
	 */
	SatsReceiver satsReceiver = null;
	MapReceiver mapReceiver = null;
	LocationManager locationManager = null;
	TLEReceiver tleReceiver = null;
	AppReceiver appReceiver = null;

	AddressReceiver addressReceiver = null;

	/**
	 * Reverse-geocode task last started; a new one starts only once this has finished, so rapid
	 * fixes do not queue lookups.
	 */
	GeoCoderLookupTask lastLookup = null;
	
	/**
	 * Background task writing satellites to the content provider; getSatsFromServer cancels it
	 * before starting a new request.
	 */
	ProviderUpdateTask cPtask = null;

	/**
	 * Zero means no satellite chosen; every push into the views and the application object first
	 * checks selectedSatID > 0.
	 */
	private int selectedSatID = 0;
	private ArrayList<String> selectedConstellationNames = new ArrayList<String>();
	/**
	 * Observer at 0,0,0 with an empty label until a last known location or a fix replaces it.
	 */
	private GroundObserver myLoc = new GroundObserver(0,0,0,"");
	/**
	 * Config last received by AppReceiver, kept so the update-available dialog's Yes button can
	 * save it later.
	 */
	private CyAppConstellationConfig config = null;
	
	public int getSelectedSatID() {
		return selectedSatID;
	}
	public void setSelectedSat(int selectedSat) {
		selectedSatID = selectedSat;
	}
	/**
	 * Required by TabContentFactory; every tab here gets its content from an activity intent, so
	 * this factory is not consulted by the tabs set up in onCreate.
	 */
	public View createTabContent(String tag) {
		return null;
	}
	/**
	 * Runs after onCreate and onRestoreInstanceState, when the current tab's activity view exists,
	 * so the views can be filled with satellites and location.
	 */
	@Override
	protected void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
		setSats();
		updateLocations();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onResume later reloads selectedSatID from preferences, which onPause saved, so the two
		// sources normally agree.
		selectedSatID = savedInstanceState.getInt(TAB_SELECTEDSAT);
		selectedConstellationNames = savedInstanceState.getStringArrayList(TAB_SELECTEDCONS);
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(TAB_SELECTEDSAT, selectedSatID);
		outState.putStringArrayList(TAB_SELECTEDCONS,
				selectedConstellationNames);
		super.onSaveInstanceState(outState);
	}


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        final TabHost tabHost = getTabHost();
        // The main layout is inflated into the tab content area before any tab is added.
        LayoutInflater.from(this).inflate(R.layout.main, tabHost.getTabContentView(), true);
        TabHost.TabSpec ts1;
        TabHost.TabSpec ts2;
        TabHost.TabSpec ts3;
        // Each tab runs its own activity; updateLocations and setSats later reach it by casting
        // the current view's context to that activity class.
        ts1 = tabHost.newTabSpec(TAB_TAB1)
        		.setIndicator(getResources().getString(R.string.tab_ground_label),
        				getResources().getDrawable(R.drawable.tab_ground_icon))
        		.setContent(new Intent(this, GroundTrack.class));
        tabHost.addTab(ts1);
        ts2 = tabHost.newTabSpec(TAB_TAB2)
        		.setIndicator(getResources().getString(R.string.tab_sky_label),
        				getResources().getDrawable(R.drawable.tab_sky_icon))
        		.setContent(new Intent(this, DomeTrack.class));
        tabHost.addTab(ts2);

        ts3 = tabHost.newTabSpec(TAB_TAB3)
				.setIndicator(getResources().getString(R.string.tab_finder_label),
				getResources().getDrawable(R.drawable.tab_finder_icon))
				.setContent(new Intent(this, FinderTrack.class));
        tabHost.addTab(ts3);
        // Only the visible tab is ever updated, so switching tabs refreshes the newly shown one
        // with current satellites and location.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
					setSats();
					updateLocations();
			}
        });
        
		Context mContext = getApplicationContext();
		// The listener registered here does nothing, so preference changes take effect only when
		// onResume or onActivityResult rereads them.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		pref.registerOnSharedPreferenceChangeListener(this);

        // Flags must be read before deciding whether to request the config at startup.
        updateFromPreferences();
        if (autoUpdate)
        	CheckAppConfig();
    }

    /**
     * Clears the manual-update flag so AppReceiver acts only if the config actually changed.
     */
    private void CheckAppConfig() {
    	updateApp = false;
    	getConfigFromServer();
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 a runtime receiver must say whether it is exported; these are registered not
		// exported, so broadcasts from other apps are not delivered to them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}


	/**
	 * A null location (provider disabled) keeps the previous observer but still refreshes the
	 * visible tab, and starts no lookup.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			myLoc = new GroundObserver(location);
		}
		updateLocations();
		// reverse geocode only when there is a location to look up
		if (location != null && (lastLookup == null || lastLookup.getStatus().equals(GeoCoderLookupTask.Status.FINISHED))){
			// Each AsyncTask instance can run only once, so a new task is made per lookup; the
			// input is latitude then longitude, matching params[0] and params[1] in
			// doInBackground.
			lastLookup = new GeoCoderLookupTask();
			Double[] input = {location.getLatitude(), location.getLongitude()};
			lastLookup.execute(input);
		}
		
	}
	/**
	 * Pushes myLoc into the visible tab only; indexes follow the add order in onCreate: 0 ground
	 * map, 1 sky dome, 2 finder.
	 */
	private void updateLocations() {
		final TabHost tabHost = getTabHost();
		switch (tabHost.getCurrentTab()) {
		case 0:  //MapView
			MapView map = (MapView) tabHost.getCurrentView().findViewById(R.id.GroundView01);
			map.setGroundLoc(myLoc);
			
			break;
		case 1:  //Dome View
			DomeView dome = (DomeView) tabHost.getCurrentView().findViewById(R.id.DomeView01);
			dome.setGroundLoc(myLoc);
			// The view's context is the tab's activity, so this cast reaches DomeTrack to pass it
			// the observer's address label.
			DomeTrack dTrack = (DomeTrack) dome.getContext();
			dTrack.updateLocation(myLoc.getGeoLocation());
			break;
		case 2:  //finder view
			FinderView finder = (FinderView) tabHost.getCurrentView().findViewById(R.id.finderView);
			finder.setGroundLoc(myLoc);
			FinderTrack fTrack = (FinderTrack) finder.getContext();
			fTrack.updateLocationTextView(myLoc.getGeoLocation());
			break;
		default:
			break;
		}
	}
	/**
	 * Copies constellations and satellites from the application object into the visible tab's
	 * view, plus the chosen satellite when one is set.
	 */
	private void setSats() {
		final TabHost tabHost = getTabHost();
		if (selectedSatID > 0){
			((GPSFinderApp)(getApplication())).setSelectedSat(selectedSatID);
		}
			switch (tabHost.getCurrentTab()) {
			case 0:  //MapView
				MapView map = (MapView) tabHost.getCurrentView().findViewById(R.id.GroundView01);
				map.setCons(((GPSFinderApp)(getApplication())).getConstellations());
				map.setSats(((GPSFinderApp)(getApplication())).getSats());
				if (selectedSatID > 0)
					map.setSelectedSatID(selectedSatID);
				break;
			case 1:  //DomeView
				DomeView dome = (DomeView) tabHost.getCurrentView().findViewById(R.id.DomeView01);
				dome.setCons(((GPSFinderApp)(getApplication())).getConstellations());
				dome.setSats(((GPSFinderApp)(getApplication())).getSats());
				if (selectedSatID > 0)
					dome.setSelectedSatID(selectedSatID);
				DomeTrack dTrack = (DomeTrack) dome.getContext();
				dTrack.updateLocation(null);
				break;
			case 2:  //Finder View
				FinderView finder = (FinderView) tabHost.getCurrentView().findViewById(R.id.finderView);
				finder.setCons(((GPSFinderApp)(getApplication())).getConstellations());
				finder.setSats(((GPSFinderApp)(getApplication())).getSats());
				if (selectedSatID > 0)
					finder.setSelectedSatID(selectedSatID);
				FinderTrack fTrack = (FinderTrack) finder.getContext();
				fTrack.updateSatToFind();
				break;
			default:
				break;
			}
	}
	/**
	 * Saves the selection, then drops receivers and location updates so nothing arrives while
	 * paused; request receivers are set to null so the next request registers new ones.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		saveToPreferences();
		unregisterReceiver(mapReceiver);
		unregisterReceiver(addressReceiver);
        if (locationManager != null)
        	locationManager.removeUpdates(locationListener);
        if (tleReceiver != null){
        	unregisterReceiver(tleReceiver);
        	tleReceiver = null;
        }
        if (satsReceiver != null){
        	unregisterReceiver(satsReceiver);
        	satsReceiver = null;
        }
        if (appReceiver != null){
        	unregisterReceiver(appReceiver);
        	appReceiver = null;
        }
	}
	@Override
	protected void onResume() {

		// Receives a satellite picked in a view, broadcast under this action, and handled by
		// MapReceiver.
		IntentFilter mapFilt = new IntentFilter("com.jalvibex.mapview.Sat_Selected");
		mapReceiver = new MapReceiver();
		registerLocalReceiver(mapReceiver, mapFilt);
		
		IntentFilter addressFilt = new IntentFilter(ADDRESS_RETURNED);
		addressReceiver = new AddressReceiver();
		registerLocalReceiver(addressReceiver, addressFilt);
		
		
		// Reloads the selection and flags, including the selection onPause stored.
		updateFromPreferences();

	    String context = Context.LOCATION_SERVICE;
	    locationManager = (LocationManager) getSystemService(context);

	    // Define the criteria for selecting the location provider
	    Criteria criteria = new Criteria();
	    // Fine accuracy with no altitude or bearing and cost allowed; getBestProvider with
	    // enabledOnly true returns an enabled provider or null.
	    criteria.setAccuracy(Criteria.ACCURACY_FINE);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(true);

		if (locationManager != null){
		    // Get the name of the best provider
		    String provider = locationManager.getBestProvider(criteria, true);
	
		    if (provider != null){
		    	if (!provider.contains("gps")) { // warn when the best provider is not GPS
		    		Toast.makeText(getBaseContext(),
		    				getResources().getString(R.string.no_gps_toast) + provider, 
		    				Toast.LENGTH_LONG).show();
		    	} 
	    		    	
		    	// Initialize the location fields
		    	Location location = locationManager.getLastKnownLocation(provider);
	
		    	// The last known fix shows a position at once instead of waiting for the first
		    	// update.
		    	if (location != null) {
		    		updateWithNewLocation(location);
		    	} else {
		    		Toast.makeText(getBaseContext(),R.string.no_old_location_toast,
		    				Toast.LENGTH_LONG).show();
		    	}
		    	// Updates arrive at least 5000 ms and 10 m apart, go to locationListener, and are
		    	// removed in onPause.
		    	locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
		    }else {
		    	Toast.makeText(getBaseContext(),R.string.no_location_toast,
		    			Toast.LENGTH_LONG).show();
		    }
		}    
		super.onResume();
	}
	
	/**
	 * Starts the config request; AppService's reply comes back as an APP_Returned broadcast
	 * handled by AppReceiver.
	 */
	private void getConfigFromServer(){
		
        IntentFilter filt = new IntentFilter("com.jalvibex.GPSFinder.action.APP_Returned");
        // A receiver left from an earlier request is replaced, not kept firing beside the new one.
        if (appReceiver != null)
        	unregisterReceiver(appReceiver);
    	appReceiver = new AppReceiver();
    	this.registerLocalReceiver(appReceiver, filt);

        
		appIntent = new Intent(
				this.getApplicationContext(), AppService.class);
		this.getApplicationContext().startService(appIntent);
	}
	/**
	 * Starts a TLE request for the given IDs. Both receivers are replaced first so a reply to an
	 * earlier request is not gathered twice; per-satellite TLE_Returned broadcasts go to
	 * TLEReceiver and the final TLE_Update_Complete to SatsReceiver.
	 */
	private void getSatsFromServer(String[] satIDs){
        IntentFilter tleFilt = new IntentFilter("com.jalvibex.GPSFinder.action.TLE_Returned");
        if (tleReceiver != null)
        	unregisterReceiver(tleReceiver);
        if (satsReceiver != null)
        	unregisterReceiver(satsReceiver);
        tleReceiver = new TLEReceiver();
        this.registerLocalReceiver(tleReceiver,tleFilt);
        IntentFilter satsFilt = new IntentFilter("com.jalvibex.GPSFinder.action.TLE_Update_Complete");
        satsReceiver = new SatsReceiver();
        this.registerLocalReceiver(satsReceiver,satsFilt);
        // A provider write still running from the previous update is cancelled, since a new set is
        // written when this request completes.
        if (cPtask != null){
        	if (cPtask.isCancelled() == false)
        		cPtask.cancel(true);
        	cPtask = null;
        }

        // Emptied so only results from this request are applied.
        if (tleArray != null){
        	tleArray.clear();
        }else{
        	tleArray = new ArrayList<Satellite>();
        }

    	tleIntent = new Intent(
										this.getApplicationContext(), TLEService.class);

   		// The services receive the ID list under the "ObjectIDs" extra.
   		tleIntent.putExtra("ObjectIDs", satIDs);

    	this.getApplicationContext().startService(tleIntent);
	}
	/**
	 * Builds the ID list for a TLE request. With no constellations it asks for every satellite's
	 * TLE ID; otherwise it asks for each constellation member's object ID once, matched
	 * case-insensitively. Example: constellations A {1,2} and B {2,3} give 1, 2, 3 in first-seen
	 * order.
	 */
	private void updateSatsFromServer() {
		String[] satList;
		// get update for constellations
		if (((GPSFinderApp)(getApplication())).getConstellations().size() == 0){
			//get update for all sats
			satList = new String[((GPSFinderApp)(getApplication())).getSats().size()];
			int i = 0;
			for (Satellite currSat:((GPSFinderApp)(getApplication())).getSats().values()){
				satList[i++] = currSat.getTLEID();
			}
		}else{
			ArrayList<String> satArray = new ArrayList<String>();
			for (int i = 0; i < ((GPSFinderApp)(getApplication())).getConstellations().size(); i++){
				for (int j = 0; j < ((GPSFinderApp)(getApplication())).getConstellations().get(i).getSats().size(); j++){
					boolean found = false;
					String currID = ((GPSFinderApp)(getApplication())).getConstellations().get(i).getSats().get(j).getObjectID();
					for(int k = 0; k < satArray.size(); k++){
						if (satArray.get(k).equalsIgnoreCase(currID)){
							found = true;
							break;
						}
					}
					if (found == false)
						satArray.add(currID);
				}
			}
			satList = new String[satArray.size()];
			int i = 0;
			for (String id:satArray){
				satList[i++] = id;
			}
		}
		
		getSatsFromServer(satList);
	}
	/**
	 * Rebuilds a Satellite from the broadcast's extras; an empty bundle gives null, which
	 * TLEReceiver skips.
	 */
	public Satellite loadTLEFromService(Intent intentService){
		Satellite sat = null;
		Bundle bundle = intentService.getExtras();
    	if (bundle.isEmpty() == false){
			sat = new Satellite(bundle); //Load the satellite object from the bundle
    	}		
		return sat;
	}
	
	private void saveToPreferences() {
		Context mContext = getApplicationContext();
		SharedPreferences pref = PreferenceManager.
	    		getDefaultSharedPreferences(mContext);
	    SharedPreferences.Editor edit = pref.edit();
		edit.putInt("SelectedSatellite", selectedSatID);
		// commit writes synchronously, so the selection is stored before onPause goes on to
		// unregister receivers.
		edit.commit();
	}
	private void updateFromPreferences() {
		Context mContext = getApplicationContext();
		SharedPreferences pref = PreferenceManager.
	    		getDefaultSharedPreferences(mContext);
		// Defaults: no satellite chosen and all three automatic behaviours off.
		selectedSatID = pref.getInt("SelectedSatellite", 0);
		autoUpdate = pref.getBoolean("PREF_AUTO_REQUEST", false);
		autoConfigUpdate = pref.getBoolean("PREF_AUTO_CONFIG_REQUEST", false);
		autoTLEUpdate = pref.getBoolean("PREF_AUTO_TLE_REQUEST", false);
	}
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SELECTCON_DIALOG:{
			// Names and checks follow the iteration order of the constellation collection; the
			// click handler walks the same order to map the index back.
			CharSequence[] items = new CharSequence[((GPSFinderApp)(getApplication())).getConstellations().size()];
			boolean[] checkedItems = new boolean[((GPSFinderApp)(getApplication())).getConstellations().size()];
			int i = 0;
			for (CyConstellation con: ((GPSFinderApp)(getApplication())).getConstellations()){
				checkedItems[i] = con.isActive();
				items[i++] = con.getName();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.cydialog48_9); 
			builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {

					// Indexes outside the list are ignored.
					if (which < 0 || which >= ((GPSFinderApp)(getApplication())).getConstellations().size())
						return;
					else{
						int i = 0;
						for (CyConstellation con: ((GPSFinderApp)(getApplication())).getConstellations()){
							// Toggles the matching constellation and refreshes the visible tab so
							// the change shows at once.
							if (i++ == which){
								con.setActive(isChecked);
								break;
							}
						}
						setSats();
					}
				}
			});
			String title = getResources().getString(R.string.menu_selectcon);
			builder.setTitle(title); // Set the alert dialog title programmatically 
			dialog = builder.show();
			break;
		}
		case SELECTSAT_DIALOG:{
			// Names follow the order of getSats().values(); the click handler walks values() again
			// to find the chosen entry, relying on that order being unchanged.
			CharSequence[] items = new CharSequence[((GPSFinderApp)(getApplication())).getSats().size()];
			int i = 0;
			for (Satellite sat: ((GPSFinderApp)(getApplication())).getSats().values()){
				items[i++] = sat.getName();
			}
			AlertDialog.Builder builder = new AlertDialog
					.Builder(this);
			builder.setIcon(R.drawable.cydialog48_9); 
			// -1 means no item is preselected.
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which >= 0 && which < ((GPSFinderApp)(getApplication())).getSats().size()){
						int i = 0;
						for (Satellite sat: ((GPSFinderApp)(getApplication())).getSats().values()){
							if (i++ == which){
								// The object ID, not the list index, becomes the selection.
								setSelectedSat(sat.getObjectID());
								break;
							}
						}
						setSats();
						updateLocations();
					}
					dialog.dismiss();
				}
			});
			String title = getResources().getString(R.string.menu_selectsat);
			builder.setTitle(title); // Set the alert dialog title programmatically 
			dialog = builder.show();
			break;
		}
		case DOWNLOAD_WARNING_DIALOG:{ 
			LayoutInflater li = LayoutInflater.from(this);
			View tleView = li.inflate(R.layout.download_warning, null);
			AlertDialog.Builder warnDialog = new AlertDialog
					.Builder(this);
			warnDialog.setTitle(R.string.download_warning_title);
			warnDialog.setIcon(R.drawable.cydialog48_9); 
			warnDialog.setView(tleView);
			warnDialog.setPositiveButton(R.string.YES, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Makes AppReceiver proceed to the satellite update even if the
							// returned config matches the stored one.
							updateApp = true;
							getConfigFromServer();
						}
			});
			warnDialog.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});							
			dialog = warnDialog.create();
			break;
		}
		case UPDATE_AVAILABLE_DIALOG:{ 
			LayoutInflater li = LayoutInflater.from(this);
			View tleView = li.inflate(R.layout.update_available_warning, null);
			AlertDialog.Builder warnDialog = new AlertDialog
					.Builder(this);
			warnDialog.setTitle(R.string.update_available_title);
			warnDialog.setIcon(R.drawable.cydialog48_9); 
			warnDialog.setView(tleView);
			warnDialog.setPositiveButton(R.string.YES, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	((GPSFinderApp)(getApplication())).saveConfigToPreferences(config);
							updateSatsFromServer();
						}
			});
			warnDialog.setNegativeButton(R.string.NO, 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Declining still fetches satellite data when automatic TLE updates
							// are on.
							if (autoTLEUpdate)
								updateSatsFromServer();
						}
			});							
			dialog = warnDialog.create();
			break;
		}
		case ABOUT_DIALOG:{ 
			LayoutInflater li = LayoutInflater.from(this);
			View tleView = li.inflate(R.layout.about_view, null);
			AlertDialog.Builder aboutDialog = new AlertDialog
					.Builder(this);
			aboutDialog.setTitle(R.string.about_title);
			aboutDialog.setIcon(R.drawable.cydialog48_9); 
			aboutDialog.setView(tleView);				
			dialog = aboutDialog.create();
			break;
		}
		case HELP_DIALOG:{ 
			LayoutInflater li = LayoutInflater.from(this);
			View tleView = li.inflate(R.layout.help_view, null);
			AlertDialog.Builder helpDialog = new AlertDialog
					.Builder(this);
			helpDialog.setTitle(R.string.help_title);
			helpDialog.setIcon(R.drawable.cydialog48_9); 
			helpDialog.setView(tleView);
			dialog = helpDialog.create();
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case ABOUT_DIALOG:
			AlertDialog aboutDialog = (AlertDialog)dialog;
			// Titles are reset each time the about and help dialogs are shown again.
			aboutDialog.setTitle(R.string.about_title);
			break;
		case HELP_DIALOG:
			AlertDialog helpDialog = (AlertDialog)dialog;
			helpDialog.setTitle(R.string.help_title);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem item;

		// The first three items are in group 1 and the rest in the default group; shortcut digits
		// follow menu order.
		item = menu.add(1, MENU_SELECTCON, Menu.NONE, R.string.menu_selectcon);
        item.setIcon (android.R.drawable.ic_menu_compass);
		item.setShortcut('0', 'c');

		item = menu.add(1, MENU_SELECTSAT, Menu.NONE, R.string.menu_selectsat);
        item.setIcon (android.R.drawable.ic_menu_compass);
		item.setShortcut('1', 's');
		
		item = menu.add(1, MENU_UPDATE, Menu.NONE, R.string.menu_update);
        item.setIcon (android.R.drawable.ic_menu_call);
		item.setShortcut('2', 'u');
		
        item = menu.add(Menu.NONE,MENU_PREF, Menu.NONE,R.string.menu_pref);
        item.setIcon(android.R.drawable.ic_menu_preferences);
        item.setShortcut('3', 'p');
        
        item = menu.add(Menu.NONE,MENU_HELP,Menu.NONE,R.string.menu_help);
        item.setIcon(android.R.drawable.ic_menu_help);
        item.setShortcut('4','h');
		
        item = menu.add(Menu.NONE,MENU_ABOUT,Menu.NONE,R.string.menu_about);
        item.setIcon(android.R.drawable.ic_menu_info_details);
        item.setShortcut('5', 'a');
        
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent i;
		switch (item.getItemId()) {
		case MENU_SELECTCON:
			showDialog(SELECTCON_DIALOG);
			return true;
		case MENU_SELECTSAT:
			showDialog(SELECTSAT_DIALOG);
			return true;
		case MENU_UPDATE:
			showDialog(DOWNLOAD_WARNING_DIALOG);
			return true;
        case MENU_PREF :
        	i = new Intent(this, UserPreferences.class);
        	startActivityForResult (i, SHOW_PREFERENCES);
            return true;
		case MENU_ABOUT:
			showDialog(ABOUT_DIALOG);
			return true;
		case MENU_HELP:
			showDialog(HELP_DIALOG);
			return true;
		}
		// Unhandled IDs return false so other handlers can process them.
		return false;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SHOW_PREFERENCES) {
			// Preferences may have changed in the settings screen, so the flags and selection are
			// reread.
			updateFromPreferences();
		}
	}
	/**
	 * Does nothing; flags are refreshed through updateFromPreferences instead.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
	/**
	 * Stores the address text as the observer's label and refreshes the visible tab; a missing or
	 * empty extras bundle, or a missing address, is ignored.
	 */
	public class AddressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
	    	if (bundle != null  && bundle.isEmpty() == false){  
	    		String address = intent.getStringExtra("Address");
	    		if (address != null){
	    			myLoc.setGeoLocation(address);
	    			updateLocations();
	    		}
	    	}
		}

	}
	/**
	 * Handles the config reply. When the config changed or a manual update was asked for,
	 * autoConfigUpdate saves it and fetches satellites directly; otherwise the update-available
	 * dialog asks. updateApp is cleared whatever the outcome.
	 */
	public class AppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
        	Bundle bundle = intent.getExtras();
        	
        	if (bundle != null && bundle.isEmpty() == false){
        		config = new CyAppConstellationConfig(bundle);
        		if (config != null){
    				//Check to see if this app configuration has changed
        			if (((GPSFinderApp)(getApplication())).checkConfigChanged(config) || updateApp){
        				if (autoConfigUpdate){
        					((GPSFinderApp)(getApplication())).saveConfigToPreferences(config);
        					updateSatsFromServer();
        				}else
        					showDialog(UPDATE_AVAILABLE_DIALOG);
        			}
        		}
        	}
        	updateApp = false;
		}

	}

	/**
	 * Reverse-geocodes a latitude and longitude off the main thread and broadcasts the first
	 * result as multi-line text.
	 */
	private class GeoCoderLookupTask extends AsyncTask<Double, Integer, List<Address>> {

		double lat, lon;

		@Override
		protected void onPostExecute(List<Address> addressList) {
			// A null result (bad input or geocoder failure) or an empty list sends nothing.
			if (addressList != null && addressList.size() > 0)
				announceGeoLocation(addressList.get(0));
			super.onPostExecute(addressList);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private void announceGeoLocation(Address address) {
			if (null != address) {
				Intent intent = new Intent(ADDRESS_RETURNED);

				StringBuilder addressBuilder = new StringBuilder();
				
				if (address.getFeatureName()!= null){
					// getMaxAddressLineIndex is -1 when there are no address lines, and then the
					// feature name is added unconditionally.
					if (address.getMaxAddressLineIndex() >= 0){
						if (!address.getAddressLine(0).contains(address.getFeatureName()))
							addressBuilder.append(address.getFeatureName() + "\n");
					}else
						addressBuilder.append(address.getFeatureName() + "\n");
				}
				
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++){
					addressBuilder.append(address.getAddressLine(i) + "\n");
				}
				if (address.getLocality() != null)
					addressBuilder.append(address.getLocality() + " ");
				if (address.getPostalCode() != null)
					addressBuilder.append(address.getPostalCode() + " ");
				if (address.getCountryName() != null)
					addressBuilder.append(address.getCountryName());
				
				String addrStr = addressBuilder.toString();

				intent.putExtra(TAB_ADDRESS, addrStr);
				sendBroadcast(intent);
			}
		}
		@Override
		protected List<Address> doInBackground(Double... params) {
			List<Address> addressList;
			// Exactly two values are needed; any other count, or an IOException from the geocoder,
			// returns null, which onPostExecute ignores.
			if (params.length == 2) {
				Geocoder myGC = new Geocoder(getApplicationContext());
				lat = params[0];
				lon = params[1];
				try {
					// Asks for up to 10 candidate addresses; only the first is used.
					addressList = myGC.getFromLocation(lat, lon, 10);
					return addressList;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}	
	/**
	 * Records the satellite chosen in a view; a broadcast without extras clears the selection to
	 * 0. Views are not refreshed here, only on the next tab change or dialog pick.
	 */
	public class MapReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
	    	if (bundle != null  && bundle.isEmpty() == false){ 
    			Satellite sat = new Satellite(bundle);
    			selectedSatID = sat.getObjectID();
	    	}else{
	    		selectedSatID = 0;
	    	}
		}

	}
	/**
	 * Disabling the provider passes null, which refreshes views without changing the observer.
	 */
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}
		
		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}
		
		public void onProviderEnabled(String provider) {
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
    	
        
    };
	/**
	 * Writes each satellite's TLE text to the content provider in the background and refreshes the
	 * visible tab when it succeeds.
	 */
	private class ProviderUpdateTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			if (params != null && params.length > 0){
		    	try{
			    	// Without a provider nothing is written and onPostExecute skips the refresh.
			    	if (!doesProviderExist())
			    		return false;
		    		// One Satellite object is reused: setSatellite loads each string in turn
		    		// before it is saved.
		    		Satellite satSave = new Satellite();
		    		for (String paramsString : params) {
		    			satSave.setSatellite(paramsString);
		    			saveTLEtoProvider(satSave);
		    		}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean vals) {
			super.onPostExecute(vals);
			if (vals){
				setSats();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		/**
		 * Acquiring a client proves a provider answers the URI; it is released at once.
		 */
		public boolean doesProviderExist(){
			boolean result = false;
			ContentResolver cr = getContentResolver();
	
	    	ContentProviderClient cpc = cr.acquireContentProviderClient(GPSFinderApp.PROVIDER_URI);
		    if (cpc != null){
		    	cpc.release();
		    	result = true;
		    }
		    return result;
		}
		/**
		 * Upsert: updates the row at TLE_URI plus the TLE ID and inserts only when no row matched.
		 * object_id is parsed with Integer.valueOf, so a non-numeric ID throws
		 * NumberFormatException, caught in doInBackground.
		 */
		public void saveTLEtoProvider(Satellite newTLE){
			ContentResolver cr = getContentResolver();
		    ContentValues values = new ContentValues();
		    values.put("object_id", Integer.valueOf(newTLE.getTLEID()));
		    values.put("argument_of_perigee", newTLE.getArgumentOfPerigee());
		    values.put("bstar", newTLE.getBstar());
		    values.put("eccentricity", newTLE.getEccentricity());
		    values.put("epoch", newTLE.getEpoch());
		    values.put("inclination", newTLE.getInclination());
		    values.put("mean_anomaly", newTLE.getMeanAnomaly());
		    values.put("mean_motion", newTLE.getMeanMotion());
		    values.put("mean_motion_1st_der", newTLE.getMeanMotion1stDer());
		    values.put("mean_motion_2nd_der", newTLE.getMeanMotion2ndDer());
		    values.put("name", newTLE.getName());
		    values.put("right_ascension", newTLE.getRightAscension());
		    
		    int updateRows = cr.update(Uri.withAppendedPath(GPSFinderApp.TLE_URI, newTLE.getTLEID()),
		    		values, null, null);
		    if (updateRows == 0){ // if no rows were updated then add
		    	cr.insert(GPSFinderApp.TLE_URI, values);
		    }
		}
	
		
	}
	/**
	 * Final step of an update: applies gathered satellites, refreshes the visible tab, starts the
	 * provider write, unregisters both request receivers and clears updateApp.
	 */
	public class SatsReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context context, Intent intent) {

			for (Satellite tleSat:tleArray){
				((GPSFinderApp)(getApplication())).updateSat(tleSat);
			}
			setSats();
			cPtask = new ProviderUpdateTask();
			
			// Every satellite held by the application object is written, not only those in this
			// reply.
			String[] satStrings = new String[((GPSFinderApp)(getApplication())).getSats().size()];
			int i = 0;
			for (Satellite currSat:((GPSFinderApp)(getApplication())).getSats().values()){
				satStrings[i++] = currSat.getTLEString();
			}
			cPtask.execute(satStrings);
			unregisterReceiver(satsReceiver);
			satsReceiver = null;
			unregisterReceiver(tleReceiver);
			tleReceiver = null;
			updateApp = false;
		}

	}
	/**
	 * One broadcast arrives per satellite; non-empty ones are appended to tleArray until
	 * SatsReceiver applies them.
	 */
	public class TLEReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Satellite currSat = loadTLEFromService(intent);
			if (currSat != null){
				tleArray.add(currSat);
			}
		}
	}
}
