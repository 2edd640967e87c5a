/*
 * Holds the app-wide satellite state. At startup it parses built-in orbits and constellation lists
 * from resources and picks the working constellations from a stored configuration, or from those
 * defaults when none is stored. It then resolves each constellation member to a Satellite by
 * trying the TLE content provider, then shared preferences, then the built-in orbit. Constellation
 * configurations are kept in shared preferences as nested "||"-joined strings, where each level
 * lists the keys of its children. The table, list and config fields stay null until onCreate has
 * filled them, and updateSat and saveTLEtoProvider write changed orbits back.
 */
package com.jalvibex.gpsfinder;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvibex.library.SatFinderObjects.CyAppConstellation;
import com.jalvibex.library.SatFinderObjects.CyAppConstellationConfig;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.Orbit;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class GPSFinderApp extends Application {
	/**
	 * A TLE_URI with an object id appended addresses a single row, which is how
	 * loadTLEfromProvider and saveTLEtoProvider use it.
	 */
	public static final String AUTHORITY = "com.jalvibex.ConstellationProvider";
	public static final Uri PROVIDER_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri TLE_URI = Uri.parse("content://" + AUTHORITY + "/tles");
	
	/**
	 * Preferences key of the top-level configuration string that loadConfigFromPreferences parses.
	 */
	public static final String APP_CONFIG = "AppConfig";
	public static final String SELECTED_SAT = "SelectedSatellite";
	public static String MY_PREFS = "CyGPSFinderPrefs";
	
	/**
	 * Last configuration loaded or saved. It is null when preferences hold none, and then onCreate
	 * falls back to the default constellations.
	 */
	private CyAppConstellationConfig appConfig = null;
	private ArrayList<CyConstellation> constellations = null;
	/**
	 * Keyed by each constellation member's getID() in populateSatsFromConstellations, while
	 * updateSat keys by the satellite's getObjectID().
	 */
	private Hashtable<Integer, Satellite> satellites = null;
	
	/**
	 * Built-in orbits keyed by object id, used as the last fallback when resolving a satellite.
	 */
	private Hashtable<Integer, Satellite> defaultSats = null;
	/**
	 * Template list parsed from resources; updateConstellationsFromDefaults adds a new
	 * CyConstellation built from each entry to the working list.
	 */
	private ArrayList<CyConstellation> defaultCons = null;
	
	private Satellite selectedSat;
	public Satellite getSelectedSat() {
		return selectedSat;
	}
	public void setSelectedSat(Satellite selectedSat) {
		this.selectedSat = selectedSat;
	}
	
	/**
	 * An id missing from the table leaves the current selection unchanged.
	 */
	public void setSelectedSat(int selectedSatID) {
		if (satellites.containsKey(selectedSatID))
			this.selectedSat = satellites.get(selectedSatID);
	}
	
	public Hashtable<Integer, Satellite> getSats()
	{
		return satellites;
	}
	
	public void setSats(Hashtable<Integer, Satellite> sats)
	{
		satellites = sats;
	}
	
	public CyAppConstellationConfig getAppConfig()
	{
		return appConfig;
	}
	public ArrayList<CyConstellation> getConstellations() {
		return constellations;
	}
	
	/**
	 * Colors come from list position, so any color read from preferences is replaced; for example
	 * the third constellation (index 2) becomes blue.
	 */
	public void updateConstellationColors() {
		int i =0;
		for (CyConstellation con: constellations) {
			con.setColor(getConstellationColor(i++));
		}
	}
	
	/**
	 * Acquires a client only to test that the authority resolves, and releases it at once.
	 * populateSatsFromConstellations calls this for every member.
	 */
	public boolean doesProviderExist() {
		ContentResolver cr = getContentResolver();
		ContentProviderClient providerClient = cr.acquireContentProviderClient(PROVIDER_URI);
		boolean exists = false;
		if (providerClient != null) {
		    providerClient.release();
		    exists = true;
		}
		return exists;
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	 }

	
	@Override
    public void onCreate() {
        super.onCreate();
        
        defaultSats = new Hashtable<Integer, Satellite>();
		// Each entry is parsed by Satellite.setSatellite, and entries it rejects are dropped.
		String [] satDefaults =  getResources().getStringArray(R.array.SatelliteOrbits);
		for(String satString:satDefaults){
			Satellite sat = new Satellite();
			if (sat.setSatellite(satString) == true)
			{
				defaultSats.put(sat.getObjectID(),sat);
			}
		}
        
        defaultCons = new ArrayList<CyConstellation>();
		String [] conDefaults = getResources().getStringArray(R.array.Constellations);
		int j = 0;
		for(String conString: conDefaults){
			// Entries read "name,description,id,id,...", so two or fewer tokens means no member
			// ids and the entry is skipped. j counts only kept entries, so colors follow their
			// order.
			String [] tokens = conString.split(",");
			if (tokens.length <= 2) continue;
			CyConstellation con = new CyConstellation(tokens[0],tokens[1],"");
			con.setColor(getConstellationColor(j++));
			for(int i = 2; i < tokens.length; i++)
			{
			    // Every listed id has to be present in defaultSats, because the lookup result is
			    // dereferenced directly.
			    int id = Integer.valueOf(tokens[i]);
			    Satellite sat = defaultSats.get(id);
    			CyConstellationSat cySat = new CyConstellationSat(sat.getName(),sat.getTLEID(),sat.getInternationalDesignator());
    			con.addSatellite(cySat);
			}
			defaultCons.add(con);
		}
		
		// A stored configuration takes precedence over the resource defaults.
		appConfig = loadConfigFromPreferences();
		if(appConfig==null){
			updateConstellationsFromDefaults();
		}
		else{
			updateConstellationsFromConfig();
		}
		
		// This must follow the constellation choice because it reads the constellations list, and
		// CheckEpochs then needs the filled satellite table.
		populateSatsFromConstellations();
		
		CheckEpochs();
	}
	
	/**
	 * Rebuilds the satellite table in place from the current constellations. Each member goes
	 * through a lookup chain, and every resolved satellite gets its constellation's color and a
	 * label.
	 */
	public void populateSatsFromConstellations() {
		if(satellites == null)
			satellites = new Hashtable<Integer, Satellite>();
		else
			satellites.clear();
		if(constellations != null){
			for(CyConstellation con: constellations)
			{
				for(int j = 0; j < con.getSats().size(); j++)
				{
					int id = con.getSats().get(j).getID();

					String objID = con.getSats().get(j).getObjectID();
					Satellite temp;
					// With the provider present, a TLE held there wins. Otherwise the member falls
					// back to preferences and then the built-in orbit, and that result is written
					// into the provider so the next rebuild finds it there.
					if (doesProviderExist()) 
					{
						Orbit orb = loadTLEfromProvider(objID);
						if (orb == null) {
							temp = loadSatFromPreferences(objID);
							if (temp == null) {
								temp = getDefaultSatellite(objID);
							}
							if (temp != null)
								saveTLEtoProvider(temp);
						}
						else {
							temp = new Satellite(orb);
							if (temp == null) {
								temp = getDefaultSatellite(objID);
								if (temp != null)
									saveTLEtoProvider(temp);
							}
						}
					}
					else
					{
						temp = loadSatFromPreferences(objID);
						if (temp == null)
							temp =  getDefaultSatellite(objID);
					}
					// Members that no source resolves are left out, so lookups by their IDs find
					// nothing.
					if (temp != null) {
						temp.setColor(con.getColor());
						updateSatLabel(temp);
						satellites.put(id, temp);
					}
				}
			}
		}
	}
		
	/**
	 * Flattens every constellation of every stored file into one list, adding a new
	 * CyConstellation built from each, then recolors by position.
	 */
	public void updateConstellationsFromConfig(){
	if(constellations == null)
		constellations = new ArrayList<CyConstellation>();	
	else
		constellations.clear();
	if(appConfig!=null)
	{
		for(CyAppConstellation appCon: appConfig.getConFiles())
		{
			for(int j = 0; j < appCon.getCons().size(); j++)
			{
				constellations.add(new CyConstellation(appCon.getCons().get(j)));
			}
		}
	}
	updateConstellationColors();
	}
	
/**
 * Rebuilds the working list from the resource defaults, with a new CyConstellation per template,
 * then recolors by position.
 */
public void updateConstellationsFromDefaults(){
	if(constellations == null)
		constellations = new ArrayList<CyConstellation>();	
	else
		constellations.clear();
	if(defaultCons != null)
	{
		for(CyConstellation con: defaultCons)
		{
			CyConstellation copy = new CyConstellation(con);
			constellations.add(copy);
		}
	}
	updateConstellationColors();
	}

	/**
	 * Warns when any satellite's epoch is more than a week old, naming the oldest such epoch. If
	 * every epoch is within the week, oldestEpoch stays null and no toast appears.
	 */
	private void CheckEpochs() 
	{

		Date earliestEpoch = new Date();
		long oldestSatTime = earliestEpoch.getTime();
		// One week is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. The long suffix keeps the product
		// in long arithmetic.
		long weekOld = oldestSatTime - (7 *  24 * 60 * 60 * 1000l);
		Date oldestEpoch = null;
		
		long satTime = 0;
		for(Enumeration<Satellite> e= satellites.elements(); e.hasMoreElements();)
		{
			Satellite sat = e.nextElement();
			satTime = sat.GetEpochDateTime().getTime();
			// The first test admits only stale epochs, and the second keeps the earliest of them,
			// since oldestSatTime starts at now and only falls.
			if(satTime < weekOld && satTime < oldestSatTime) {
				oldestSatTime = satTime;
				oldestEpoch = sat.GetEpochDateTime();
			}
			
		}
		
		if(oldestEpoch != null) 
		{
			String part1 = this.getResources().getString(R.string.old_sats_toast1);
			String part2 = this.getResources().getString(R.string.old_sats_toast2);
			
			SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d, yyy");
			String msg = part1 + " " + df.format(oldestEpoch) + "\n" + part2;
			Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
			toast.show();
		}
		
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric id. The result is null when
	 * the id is not a built-in satellite.
	 */
	private Satellite getDefaultSatellite(String satID) {
		int id = Integer.parseInt(satID);
		
		Satellite sat = null;
		
		sat = defaultSats.get(id);
		
		return sat;
	}
	
	/**
	 * Reads the TLE text that saveSatToPreferences stored under the object id. It returns null
	 * whenever setSatellite rejects that text.
	 */
	private Satellite loadSatFromPreferences(String satID) {
		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS,MODE_PRIVATE);
		
		Satellite sat = new Satellite();

		String tle = mySharedPreferences.getString(satID, "");
		
		if(sat.setSatellite(tle))
			return sat;
		else
			return null;
	}
	
	/**
	 * Shares one preferences file with the configuration strings, with the object id as key.
	 */
	public void saveSatToPreferences(Satellite sat) {
		 SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS,MODE_PRIVATE);
		 SharedPreferences.Editor editor = mySharedPreferences.edit();
		 editor.putString(String.valueOf(sat.getObjectID()),sat.getTLEString());
		 editor.commit();
	}
	
	/**
	 * Reports a change when no configuration is stored, or when the app-level date differs. With
	 * equal dates it also reports one when the new configuration has more files, a stored file
	 * name is absent from it, or a same-named file has another date. Names and dates compare
	 * case-insensitively.
	 */
	public boolean checkConfigChanged(CyAppConstellationConfig config) {
		//Load existing configuration
		CyAppConstellationConfig store = loadConfigFromPreferences();
		
		boolean changed = false;
		
		if (store == null)
		{
			//no prior config we should compare to
			changed = true;
		}
		else {

			boolean updatedApp = false;
			boolean newCon = false;
			boolean updatedCon = false;
			
			//check app date
			if (!store.getDate().equalsIgnoreCase(config.getDate())) {
				updatedApp = true;
			}
			else {
				
				//The App didnt update, check the Constellations
				
				//A file the stored configuration lacks is new too
				newCon = config.getConFiles().size() > store.getConFiles().size();
				//Loop through every appconstellation in the stored constellation
				for (int i = 0; i < store.getConFiles().size(); i++) {
					CyAppConstellation storeCon = store.getConFiles().get(i);
					boolean found = false;
					
					//Loop through every appconstellation in the loaded constellation
					for (int j = 0; j < config.getConFiles().size(); j++) {
						CyAppConstellation configCon = config.getConFiles().get(j);
						
						if (storeCon.getName().equalsIgnoreCase(configCon.getName())) {
							//Constellation file name matches!
							found = true;
							//compare the update time for this constellation
							if (!storeCon.getDate().equalsIgnoreCase(configCon.getDate())) {
								//The update time of the constellation doesnt match.
								updatedCon = true;
							}
						}
					}
					if (!found) {
						//The stored constellation file wasnt in the loaded configuration.
						newCon = true;
					}
				}
			}
			changed = updatedApp || newCon || updatedCon;
		}
		return changed;
	}
	/**
	 * Replaces or appends one constellation file in the stored configuration and saves it back,
	 * returning true only if a same-named file was already there. With no stored configuration
	 * nothing is written and the result is false.
	 */
	public boolean updateConfigCon(CyAppConstellation con) {
		//Load existing configuration
		CyAppConstellationConfig store = loadConfigFromPreferences();
		int foundCon = -1; 
		if (store != null)
		{
			//we already have this config, update it
			for (int i = 0; i < store.getConFiles().size(); i++) {
				CyAppConstellation storeCon = store.getConFiles().get(i);
				
				if (storeCon.getName().equalsIgnoreCase(con.getName())) {
					// The loop does not stop, so with duplicate names the last match is the one
					// removed. The replacement always goes to the end of the list.
					foundCon = i;
				}
			}
			if (foundCon >= 0) {
				store.getConFiles().remove(foundCon);
			}
			store.addConFile(con);
			saveConfigToPreferences(store);
		}
		return (foundCon >= 0);
	}
	/**
	 * Parses "name||description||date||file1||file2...". Each file key points to another
	 * preferences string, read by loadCyAppConstellationFromPreferences.
	 */
	private CyAppConstellationConfig loadConfigFromPreferences() {
		SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS,MODE_PRIVATE);
		String appConfig = mySharedPreferences.getString(APP_CONFIG, "");
		CyAppConstellationConfig config = null;
		// Strings of two characters or fewer count as absent, and at least three fields are needed
		// to build a configuration.
		if (appConfig.length() > 2)
		{
			String [] parts = appConfig.split("\\|\\|");
			if (parts.length > 2) {
				String name = parts[0];
				String description = parts[1];
				String date = parts[2];
				config = new CyAppConstellationConfig(name, description, date);
				// File keys start at index 3. Keys whose string is absent are skipped, not kept as
				// empty entries.
				for (int i = 3; i < parts.length; i++) {
					String fileName = parts[i];
					CyAppConstellation appCon = loadCyAppConstellationFromPreferences(mySharedPreferences,fileName);
					if (appCon != null)
						config.addConFile(appCon);
				}
			}
		}
		return config;
	}
	/**
	 * Parses "name||description||date||constellationName..." stored under the file name. Each
	 * constellation name is itself a preferences key.
	 */
	private CyAppConstellation loadCyAppConstellationFromPreferences(
			SharedPreferences mySharedPreferences, String fileName) {
		CyAppConstellation appCon = null;
		String appConStr = mySharedPreferences.getString(fileName, "");
		if (appConStr.length() > 2) {
			String[] appConParts = appConStr.split("\\|\\|");
			String name = appConParts[0];
			String description = appConParts[1];
			String date = appConParts[2];
			appCon = new CyAppConstellation(name, description, date,fileName);
			for (int j = 3; j < appConParts.length; j++) {
				String conName = appConParts[j];
				CyConstellation con = loadCyConstellationFromPreferences(mySharedPreferences,conName);
				if (con != null)
					appCon.addConstellation(con);
			}
		}
		return appCon;
	}
	/**
	 * Parses "name||description||date||color||active||designator..." stored under the
	 * constellation name.
	 */
	private CyConstellation loadCyConstellationFromPreferences(
			SharedPreferences mySharedPreferences, String fileName) {
		String conStr = mySharedPreferences.getString(fileName, "");
		CyConstellation con = null;

		if (conStr.length() > 2) {
			String[] conParts = conStr.split("\\|\\|");
			String conName = conParts[0];
			String conDescription = conParts[1];
			String conDate = conParts[2];
			con = new CyConstellation(conName, conDescription, conDate);
			// Color and active flag sit at fixed positions 3 and 4, so member keys start at 5.
			// Integer.valueOf throws on a non-numeric color, and Boolean.valueOf yields false for
			// anything but "true" in any case.
			int conColor = Integer.valueOf(conParts[3]);
			Boolean conActive = Boolean.valueOf(conParts[4]);
			con.setColor(conColor);
			con.setActive(conActive);
			for (int k = 5; k < conParts.length; k++) {
				CyConstellationSat sat = loadCyConstellationSatFromPreferences(mySharedPreferences, conParts[k]);
				if (sat != null)
					con.addSatellite(sat);
			}
		}
		return con;
	}
	
	/**
	 * Parses "name||object_id||international_designator" stored under the designator key.
	 */
	private CyConstellationSat loadCyConstellationSatFromPreferences(
			SharedPreferences mySharedPreferences, String satKey) {
		String satStr = mySharedPreferences.getString(satKey, "");
		CyConstellationSat sat = null;

		if (satStr.length() > 2) {
			String[] conParts = satStr.split("\\|\\|");
			String satName = conParts[0];
			String satObjectID = conParts[1];
			String satIntlDes = conParts[2];
			sat = new CyConstellationSat(satName, satObjectID, satIntlDes);
		}
		return sat;
	}
	
	/**
	 * Writes the configuration tree depth-first, children before the parent string that lists
	 * their keys. File names, constellation names, designators and satellite object ids all share
	 * this one preferences file as keys. It also adopts the config in memory and rebuilds the
	 * constellation list so both match storage.
	 */
	public void saveConfigToPreferences(CyAppConstellationConfig config){
		 SharedPreferences mySharedPreferences = getSharedPreferences(MY_PREFS,MODE_PRIVATE);
		 SharedPreferences.Editor editor = mySharedPreferences.edit();
		 
		 //save the config
		 
		 // format is in this style:
		 //"name||description||date||cy_config_file_name"
		 String conList = config.getName() + "||" + config.getDescription() + "||" + config.getDate();
		 ArrayList<CyAppConstellation> appCons = config.getConFiles();
	
		 //now save each cyAppConstellation
		 for (CyAppConstellation appCon:appCons){
			 String key = appCon.getFileName();
			 conList = conList + "||" + key;
			 //now call save cyAppConstellation
			 saveCyAppConstellationToPreferences(editor, key, appCon);
		 }
		 editor.putString(APP_CONFIG,conList);
		 editor.commit();
		 appConfig = config;
		 updateConstellationsFromConfig();
	}
	
	/**
	 * Each constellation is stored under its name, and that name is appended to the file string.
	 */
	private void saveCyAppConstellationToPreferences(SharedPreferences.Editor editor, String fileName, CyAppConstellation appCon){
		 
		 // format is in this style:
		 //"name||description||date||cy_constellation_name"
		 String fileString = appCon.getName() + "||" + appCon.getDescription() + "||" + appCon.getDate(); 

		 //now loop through the cyConstellations
		 for (CyConstellation con:appCon.getCons()){
			 String key = con.getName();
			 fileString = fileString +  "||" + key;
			 //now call save constellation
			 saveCyConstellationToPreferences(editor, key, con);
		 }

		 editor.putString(fileName,fileString);
		 editor.commit();
	}
	
	/**
	 * Stores the constellation under appConStr and each member under its international designator,
	 * which is also the record's third field.
	 */
	private void saveCyConstellationToPreferences(SharedPreferences.Editor editor, String appConStr, CyConstellation con){
	 
		 //now save this cyConstellation
		 // format is in this style:
		 //"name||description||date||color||active||international_designator"
		 String conSat = con.getName() +  "||" + con.getDescription() +  "||" + con.getDate(); 
		 conSat = conSat + "||" + Integer.toString(con.getColor());
		 conSat = conSat + "||" + Boolean.toString(con.isActive());
		 for (CyConstellationSat sat:con.getSats()){
			 String key = sat.getInternationalDesignator();
			 conSat = conSat +  "||" + key;
			 //now call save constellationsat
			 saveCyConstellationSatToPreferences(editor, key, sat);
		 }

		 editor.putString(appConStr, conSat);
		 editor.commit();
	}
	
	private void saveCyConstellationSatToPreferences(SharedPreferences.Editor editor, String conSatStr, CyConstellationSat sat){

		 // format is in this style:
		 //"name||object_id||international_designator"
		 String satSet = sat.getName() + "||" + sat.getObjectID() + "||" + sat.getInternationalDesignator();
		 
		 editor.putString(conSatStr, satSet);
		 editor.commit();
	}


	@Override
    public void onTerminate() {
		saveSatsToPreferences();
		super.onTerminate();
	}
	
	/**
	 * Writes each satellite currently in the table under its object id.
	 */
	private void saveSatsToPreferences() {
		//This will save the last loaded satellite tles to preferences
		for(Enumeration<Satellite> e= satellites.elements(); e.hasMoreElements();)
		{
			Satellite sat = e.nextElement();
			saveSatToPreferences(sat);
		}
	}
	/**
	 * Relabels the satellite, stores it in the table under getObjectID, and persists its TLE to
	 * preferences.
	 */
	public void updateSat(Satellite sat) {
		updateSatLabel(sat);
		satellites.put(sat.getObjectID(), sat);
		saveSatToPreferences(sat);
	}
	
	/**
	 * Uses the "PRN n" part of the name as the label, so "GPS BIIR-2 (PRN 13)" gives "PRN 13".
	 * Because start must be above 0, a name that begins with "PRN " keeps its full name as label.
	 */
	private void updateSatLabel(Satellite sat)	
	{
	    String satName = sat.getName();
        int start = satName.indexOf("PRN ");
    	if(start>0)
    	{
    		int end = satName.indexOf(")",start);
    		String prn = satName.substring(start, end);
    		sat.setLabel(prn);
    	}
    	else
    	{
    		sat.setLabel(sat.getName());
    	}
	}
	
	/**
	 * Fetches several TLE rows in one query. An empty or failed query returns null rather than an
	 * array.
	 */
	protected Orbit[] loadTLEsfromProvider(String[] satIDs) 
	{
		Orbit[] orb = new Orbit[satIDs.length];
		ContentResolver cr = getContentResolver();

		// Retrieve TLE data
	    Cursor tleCursor = cr.query(TLE_URI, 
	    						null, 
    		                     "object_id IN (" + TextUtils.join(",", Collections.nCopies(satIDs.length, "?")) + ")",
    		                     satIDs, null);
	    if (tleCursor != null && tleCursor.moveToFirst()) {
	    	// Column layout: 0 object id, 1 name, 2 epoch, 3 and 4 the mean-motion derivatives, 5
	    	// bstar, 6 inclination, 7 right ascension, 8 eccentricity, 9 argument of perigee, 10
	    	// mean anomaly, 11 mean motion.
	    	String name = tleCursor.getString(1);
	    	int objID = tleCursor.getInt(0);
	    	double argP = tleCursor.getDouble(9);
	    	double bStar = tleCursor.getDouble(5);
	    	double ecc = tleCursor.getDouble(8);
	    	double epoch = tleCursor.getDouble(2);
	    	double inc = tleCursor.getDouble(6);
	    	double mAnom = tleCursor.getDouble(10);
	    	double mMot1 = tleCursor.getDouble(3);
	    	double mMot2 = tleCursor.getDouble(4);
	    	double mMot = tleCursor.getDouble(11);
	    	double rA = tleCursor.getDouble(7);
	    	orb[0] = new Orbit(name, 
	    			String.valueOf(objID), 
	    			epoch, 
	    			mMot1, 
	    			mMot2, 
	    			bStar, 
	    			inc, 
	    			rA, 
	    			ecc, 
	    			argP, 
	    			mAnom, 
	    			mMot);
	    }
	    else
	    {
	    	if (tleCursor != null)
	    		tleCursor.close();
	    	orb = null;
	    	return orb;
	    }
	    
	    // Slots are filled in cursor row order, not in the order of satIDs. If fewer rows come
	    // back, the trailing slots stay null, and rows beyond satIDs.length are never read.
	    for(int i = 1; i < satIDs.length; i++) {
	    	if(tleCursor.moveToNext()){
		    	String name = tleCursor.getString(1);
		    	int objID = tleCursor.getInt(0);
		    	double argP = tleCursor.getDouble(9);
		    	double bStar = tleCursor.getDouble(5);
		    	double ecc = tleCursor.getDouble(8);
		    	double epoch = tleCursor.getDouble(2);
		    	double inc = tleCursor.getDouble(6);
		    	double mAnom = tleCursor.getDouble(10);
		    	double mMot1 = tleCursor.getDouble(3);
		    	double mMot2 = tleCursor.getDouble(4);
		    	double mMot = tleCursor.getDouble(11);
		    	double rA = tleCursor.getDouble(7);
		    	orb[i] = new Orbit(name, 
		    			String.valueOf(objID), 
		    			epoch, 
		    			mMot1, 
		    			mMot2, 
		    			bStar, 
		    			inc, 
		    			rA, 
		    			ecc, 
		    			argP, 
		    			mAnom, 
		    			mMot);
	    	}
	    }

	    tleCursor.close();

		return orb;
	}
	
	/**
	 * Upserts a TLE. It updates the row addressed by the TLE id and inserts a new row only when no
	 * row was updated.
	 */
	public void saveTLEtoProvider(Satellite params) 
	{
		ContentResolver cr = getContentResolver();
		
		ContentValues newTLEValues = new ContentValues();
		newTLEValues.put("object_id", Integer.valueOf(params.getTLEID()));
		newTLEValues.put("argument_of_perigee", params.getArgumentOfPerigee());
		newTLEValues.put("bstar", params.getBstar());
		newTLEValues.put("eccentricity", params.getEccentricity());
		newTLEValues.put("epoch", params.getEpoch());
		newTLEValues.put("inclination", params.getInclination());
		newTLEValues.put("mean_anomaly", params.getMeanAnomaly());
		newTLEValues.put("mean_motion", params.getMeanMotion());
		newTLEValues.put("mean_motion_1st_der", params.getMeanMotion1stDer());
		newTLEValues.put("mean_motion_2nd_der", params.getMeanMotion2ndDer());
		newTLEValues.put("name", params.getName());
		newTLEValues.put("right_ascension", params.getRightAscension());
		
		 
		 int rows = cr.update(Uri.withAppendedPath(TLE_URI, params.getTLEID()), newTLEValues, null, null);
		
		 if (rows == 0)
			 cr.insert(TLE_URI, newTLEValues);
		
	}
	
	/**
	 * Reads the single row addressed by the id, using the same column layout as
	 * loadTLEsfromProvider. The result is null when the cursor is null or empty.
	 */
	protected Orbit loadTLEfromProvider(String satID) 
	{
		Orbit orb;
		ContentResolver cr = getContentResolver();

		// Retrieve TLE data
	    Cursor tleCursor = cr.query(Uri.withAppendedPath(TLE_URI, satID), 
	    							null, 
	    							null, 
	    							null, null);

	    if (tleCursor != null && tleCursor.moveToFirst()) {
	    	String name = tleCursor.getString(1);
	    	int objID = tleCursor.getInt(0);
	    	double argP = tleCursor.getDouble(9);
	    	double bStar = tleCursor.getDouble(5);
	    	double ecc = tleCursor.getDouble(8);
	    	double epoch = tleCursor.getDouble(2);
	    	double inc = tleCursor.getDouble(6);
	    	double mAnom = tleCursor.getDouble(10);
	    	double mMot1 = tleCursor.getDouble(3);
	    	double mMot2 = tleCursor.getDouble(4);
	    	double mMot = tleCursor.getDouble(11);
	    	double rA = tleCursor.getDouble(7);
	    	orb = new Orbit(name, 
	    			String.valueOf(objID), 
	    			epoch, 
	    			mMot1, 
	    			mMot2, 
	    			bStar, 
	    			inc, 
	    			rA, 
	    			ecc, 
	    			argP, 
	    			mAnom, 
	    			mMot);
	    	tleCursor.close();
	    }
	    else
	    {
	    	if (tleCursor != null)
	    		tleCursor.close();
	    	orb = null;
	    }

		return orb;
	}

	/**
	 * Cycles eight colors by index, so 9 gives 9 % 8 = 1 and dark gray. A negative index gives a
	 * negative remainder, matches no case, and stays gray.
	 */
	int getConstellationColor(int value) {
	// Set the color based on index, cycling through eight colors
			int color = Color.GRAY;
			switch (value % 8) {
	     	case 0:
	     		color = Color.RED;
	         break;
	     	case 1:
	     		color = Color.DKGRAY;
	         break;
	     	case 2:
	     		color = Color.BLUE;
	         break;
	     	case 3:
	     		color = Color.LTGRAY;
	         break;
	     	case 4:
	     		color = Color.GREEN;
	         break;
	     	case 5:
	     		color = Color.MAGENTA;
	         break;
	     	case 6:
	     		color = Color.CYAN;
	         break;
	     	case 7:
	     		color = Color.WHITE;
	         break;
	     	}
			
			return color;
	}

}
