/*
 * Shows a sky-dome view of the selected satellite that turns with the device heading, plus a
 * banner, window start/stop times and a progress bar that follow visibility broadcasts. onResume
 * registers one listener for the accelerometer and magnetometer and a receiver for the
 * "CurrentOrNextVisibility" action, and onPause unregisters both. Each sensor reading is pushed
 * into one of two averagers. calculateOrientation then turns their averages into degrees, and
 * updateOrientation hands the bearing and a screen-up flag to the DomeView. The selected satellite
 * ID survives recreation under the "SelectedSat" instance-state key.
 */
package com.jalvibex.library.SatFinderActivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.CyJMath.JVect3Averager;
import com.jalvibex.library.SatFinderObjects.CyVisibility;
import com.jalvibex.library.SatFinderViews.DomeView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DomeTrack extends Activity {

	private int selectedSatID = 0;
	
	/**
	 * Filled by the sensor listener; calculateOrientation reads getAverageArray from both, so the
	 * orientation is built from these averagers rather than from the single latest event.
	 */
	JVect3Averager aValues = new JVect3Averager(20);
	JVect3Averager mValues = new JVect3Averager(20);
	
	SharedPreferences prefs;
	
	DomeView domeView = null;
	
	/**
	 * Replaced with a new instance on every onResume and unregistered in onPause.
	 */
	VisibilityReceiver visReceiver = null;
	
	SensorManager sensorManager;
	
			
	//=========================================
    @Override
	public void onCreate(Bundle savedInstanceState) {
                               
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dome);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		updateFromPreferences();
        		
		domeView = (DomeView)findViewById(R.id.DomeView01);
		// Passes the field's current value, which is 0 unless something set it before onCreate
		// ran.
		domeView.setSelectedSatID(selectedSatID);

		TextView loc = (TextView)findViewById(R.id.location);
		// Initial label only; onResume calls updateLocation(null), which replaces it with
		// formatted latitude and longitude.
		loc.setText(domeView.getGroundLoc().getGeoLocation());

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		// Zero orientation gives the view bearing 0 and screen-up false (0 is not > 0) before any
		// sensor event arrives.
		updateOrientation(new float[] {0f, 0f, 0f});
		
        
    }
    
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		selectedSatID = savedInstanceState.getInt("SelectedSat");
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("SelectedSat", selectedSatID);
		
		super.onSaveInstanceState(outState);
		
	}

	protected void onPause() {
		
		// Undoes the two registrations made in onResume, so sensors and broadcasts are only
		// handled while the activity is in the foreground.
		unregisterReceiver(visReceiver);
		sensorManager.unregisterListener(sensorEventListener);
		
		super.onPause();
		
	}

	protected void onStop() {
		
		super.onStop();
		
	}

	protected void onResume() {
		
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors share one listener; onSensorChanged tells them apart by sensor type.
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_NORMAL);
		
		// Only broadcasts with exactly this action reach VisibilityReceiver.
		IntentFilter filter = new IntentFilter("com.jalvibex.library.CurrentOrNextVisibility");
		visReceiver = new VisibilityReceiver();
		registerReceiver(visReceiver, filter);
		
		// A null address makes updateLocation format the raw coordinates.
		updateLocation(null);
		
		super.onResume();
		
	}
	
	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		// Every event from either sensor triggers a full recompute from both averagers, not just
		// the one that changed.
		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				aValues.push(new JVect3(event.values));

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mValues.push(new JVect3(event.values));
			
			updateOrientation(calculateOrientation());	
		}
		
	};
	
	private void updateOrientation(float[] values) {
		
		if (domeView != null) {
			
			domeView.setBearing(values[0]);
			// Positive pitch, in degrees after the remap in calculateOrientation, sets screen-up;
			// zero or negative clears it.
			domeView.setScreenUp(values[1] > 0f ? true : false);
			domeView.invalidate();
		}
	}
			
		
    private float[] calculateOrientation() {
    	
    	float[] values = new float[3];
    	
		float[] R = new float[9];
        float[] outR = new float[9];
        // Builds the rotation matrix from averaged gravity (accelerometer) and geomagnetic
        // vectors; the inclination matrix is not requested.
        SensorManager.getRotationMatrix(R, null, aValues.getAverageArray(), mValues.getAverageArray());
        // Maps device X to X and device Z to Y, so azimuth and pitch are measured for a device
        // held upright rather than lying flat.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
		// Fills values with azimuth, pitch and roll in radians.
		SensorManager.getOrientation(outR, values);
		
		// Converts to degrees for the view, e.g. a pitch of π/2 rad becomes 90.
		values[0] = (float)Math.toDegrees(values[0]);
		values[1] = (float)Math.toDegrees(values[1]);
		values[2] = (float)Math.toDegrees(values[2]);
				
        return values;
    }
	
	private void updateFromPreferences() {
		
	}

	//recompute visibility status, data, and message displayed to user
	public void updateVisibility() {
		if (domeView != null) {
	    	// Various possible cases:
	    	//   1) Satellite selected and good visibility
	    	//   2) Satellite selected but no visibility
	    	//   3) Satellite selected and always in the sky, no set
	    	//   4) No satellite selected
	    	if (domeView.getSelectedSat() != null) {
	    		// Checked before looking for a window, because a satellite that never sets gets
	    		// the always-in-view banner instead of times.
	    		if (domeView.isSelectedSatAlwaysVisible()) {
		    		TextView visBanner = (TextView)findViewById(R.id.visibility_banner);
		    		// Banner saying the satellite is always in the sky.
					visBanner.setText(R.string.visibility_banner_sat_always_in_view);
					visBanner.setVisibility(TextView.VISIBLE);
		    		
	    		} else {
	    			TextView visBanner = (TextView)findViewById(R.id.visibility_banner);
	    			CyVisibility next = domeView.getCurrentOrNextVisibility();
	    			// A null window falls through to the no-visibility banner below.
	    			CyVisibility vis = next == null ? null : new CyVisibility(next);
	    			if (vis == null) {
	    				// We have a sat but no visibility.
	    				visBanner.setText(R.string.visibility_banner_no_visibility);
	    				visBanner.setVisibility(TextView.VISIBLE);
	    			}
	    			else {
	    				// Have sat and have visibility.  All is well.
	    				visBanner.setVisibility(TextView.INVISIBLE);
	    				
	    				TextView visStart = (TextView)findViewById(R.id.window_start);
	    				TextView visStop = (TextView)findViewById(R.id.window_stop);
	    				
	    		    	// "E" gives the short day name and "h:mm a" a 12-hour time, so a start
	    		    	// shows as e.g. "Tue" over "3:05 PM", in the default locale.
	    		    	SimpleDateFormat df1 = new SimpleDateFormat("E");
	    		    	SimpleDateFormat df2 = new SimpleDateFormat("h:mm a");
	    		    	
	    		    	Date start = vis.getStart();
	    		    	visStart.setText(df1.format(start) + "\n" + df2.format(start));
	    		    	Date stop = vis.getStop();
	    		    	visStop.setText(df1.format(stop) + "\n" + df2.format(stop));
	    		    	
	    		    	ProgressBar progress = (ProgressBar)findViewById(R.id.window_bar);
	    		    	Date hack = new Date();
	    		    	// A window that has not started yet shows an empty bar.
	    		    	if (hack.before(vis.getStart()))
	    		    		progress.setProgress(0);
	    		    	else {
	    		    		// The multiplication is done in long because getTime is long, so it
	    		    		// cannot overflow int before the division. Example: start 10:00, stop
	    		    		// 10:20, now 10:05 gives 100 × 300000 / 1200000 = 25.
	    		    		int scale = (int)(100 * (hack.getTime() - vis.getStart().getTime()) / (vis.getStop().getTime() - vis.getStart().getTime()));
	    		    		// Values outside 0..getMax(), such as those after the window has
	    		    		// ended, reset the bar to 0 instead of clamping it.
	    		    		if (scale >= 0 && scale <= progress.getMax())
	    		    			progress.setProgress(scale);
	    		    		else
	    		    			progress.setProgress(0);
	    		    			
	    		    	}
	    			}
	    		}
	    	} else {
	    		// Missing a valid Satellite;
	    		TextView visBanner = (TextView)findViewById(R.id.visibility_banner);
	    		// Reached whenever the view has no selected satellite, whatever the visibility
	    		// state.
	    		visBanner.setText(R.string.visibility_banner_no_sat_selected);
	    		visBanner.setVisibility(TextView.VISIBLE);
	
	    	}

		}
			
		
	}

	//=========================================
    public void updateLocation(String address) {
    	
    	TextView loc = (TextView)findViewById(R.id.location);
    	
    	// Any non-null address shows the ground location's getGeoLocation text. Null shows the
    	// numeric coordinates built below.
    	if (address != null)
    		loc.setText(domeView.getGroundLoc().getGeoLocation());
    	else {
        	// Five decimals, e.g. 37.4219999 becomes "37.42200"; signs are removed below, so the
        	// hemisphere letter carries the sign.
        	DecimalFormat latf = new DecimalFormat( "#0.00000;(#)" );
        	DecimalFormat lonf = new DecimalFormat( "##0.00000;(#)" );

        	StringBuilder sb = new StringBuilder();        	
        	double lat = domeView.getGroundLoc().getLatitude();
        	double lon = domeView.getGroundLoc().getLongitude();
        	
        	if (lat < 0.)
        		sb.append(latf.format(-lat) + " S    ");
        	else
        		sb.append(latf.format(lat) + " N    ");

        	// Longitudes above 180 are read as west of 360, e.g. 250 becomes "110.00000 W";
        	// -122.08 becomes "122.08000 W".
        	if (lon < 0.)
        		sb.append(lonf.format(-lon) + " W");
        	else if (lon > 180.)
        		sb.append(lonf.format(360. - lon) + " W");
        	else
        		sb.append(lonf.format(lon) + " E");
        	
        	loc.setText(sb.toString());
    	}
              
    }
    
	//Receiver to get visibility updates from services
	public class VisibilityReceiver extends BroadcastReceiver {
	
	   @Override
		   public void onReceive(Context context, Intent intent) {
		   		   
			   // Three outcomes: no or empty extras show no-visibility, a "Visibility" bundle
			   // shows the window, and otherwise "AlwaysInView" picks between two banners.
			   Bundle bundle = intent.getExtras();
			   TextView visBanner = (TextView)findViewById(R.id.visibility_banner);
			   
			   if (bundle != null && !bundle.isEmpty()) {
				   
				   // The nested bundle is turned into a CyVisibility, whose start and stop drive
				   // the same labels and bar as updateVisibility.
				   Bundle visBundle = intent.getBundleExtra("Visibility");
				   
				   if (visBundle != null) {   
					   
					   // We have visibility to show.
					   CyVisibility vis = new CyVisibility(visBundle);
					   
					   // Hide the banner text and show the progress bar.
					   visBanner.setVisibility(TextView.INVISIBLE);
					   
					   TextView visStart = (TextView)findViewById(R.id.window_start);
					   TextView visStop = (TextView)findViewById(R.id.window_stop);
					   
						SimpleDateFormat df1 = new SimpleDateFormat("E");
						SimpleDateFormat df2 = new SimpleDateFormat("h:mm a");
						
						StringBuilder sb = new StringBuilder();
						Date start = vis.getStart();
						sb.append(df1.format(start) + "\n");
						sb.append(df2.format(start));
						visStart.setText(sb.toString());
						
						
						StringBuilder sb1 = new StringBuilder();
						Date stop = vis.getStop();
						sb1.append(df1.format(stop) + "\n");
						sb1.append(df2.format(stop));
						visStop.setText(sb1.toString());
						
						ProgressBar progress = (ProgressBar)findViewById(R.id.window_bar);
						
						Date hack = new Date();
						if (hack.before(vis.getStart()))
							progress.setProgress(0);
						else {
							// The same scaling as in updateVisibility. The bar shows the
							// percentage of the window that has elapsed.
							int scale = (int)(100 * (hack.getTime() - vis.getStart().getTime()) / (vis.getStop().getTime() - vis.getStart().getTime()));
							// As in updateVisibility, out-of-range values such as those after the
							// window ends show 0.
							if (scale >= 0 && scale <= progress.getMax())
								progress.setProgress(scale);
							else
								progress.setProgress(0);
						}
						
					} else {
						// No visibility given.
						if (intent.getBooleanExtra("AlwaysInView", false)) {
							// The satellite is always in view.
							visBanner.setText(R.string.visibility_banner_sat_always_in_view);
							visBanner.setVisibility(TextView.VISIBLE);
							
						} else {			   
							// Extras are present but carry neither a window nor the always-in-view
							// flag.
							visBanner.setText(R.string.visibility_banner_no_sat_selected);
							visBanner.setVisibility(TextView.VISIBLE);
							
						}
					}
					
			   }
			   else {	
				   // Nothing received: show the no-visibility banner.
				   visBanner.setText(R.string.visibility_banner_no_visibility);
				   visBanner.setVisibility(TextView.VISIBLE);
				   
			   }
		   }
	} //end receiver class
	  
	//Receiver to get service location updates from services
	public class LocationReceiver extends BroadcastReceiver {
	
		@Override
		   public void onReceive(Context context, Intent intent) {
			//Tell the views the location info.
			Bundle bundle = intent.getExtras();
			// Non-empty extras are still no guarantee of a "Location" string; if it is missing,
			// updateLocation gets null and shows coordinates.
			if (bundle != null && !bundle.isEmpty()) {    
			       
				String address = intent.getStringExtra("Location");
		    	   
				updateLocation(address);       
			}
		}
	} //end receiver class
       
}
