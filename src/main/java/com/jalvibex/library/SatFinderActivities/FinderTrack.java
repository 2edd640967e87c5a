/*
 * Drives a FinderView that guides the user toward the selected satellite, using averaged
 * accelerometer and magnetometer readings. onResume registers both sensors at SENSOR_DELAY_UI, and
 * onPause unregisters them. Each sensor event recomputes azimuth, pitch and roll in degrees, using
 * the axis remap stored in xMap/yMap for the current screen orientation, and passes them to the
 * view. onResume also hands selectedSatID to the view and refreshes the satellite-name label, and
 * onStop clears the view's bitmaps.
 */
package com.jalvibex.library.SatFinderActivities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.CyJMath.JVect3Averager;
import com.jalvibex.library.SatFinderObjects.Satellite;
import com.jalvibex.library.SatFinderViews.FinderView;

import java.text.DecimalFormat;

public class FinderTrack extends Activity {

	private int selectedSatID = 0;
	
	SharedPreferences prefs;
	
	FinderView finderView;
	
	SensorManager sensorManager;
	
	/**
	 * Each is fed by one sensor in onSensorChanged, and calculateOrientation reads only their
	 * getAverageArray results.
	 */
	JVect3Averager aValues = new JVect3Averager(20);
	JVect3Averager mValues = new JVect3Averager(20);
	
	/**
	 * The remap axes are chosen per screen orientation in onConfigurationChanged, which onCreate
	 * also calls for the orientation the activity starts in.
	 */
	int xMap = SensorManager.AXIS_X;
	int yMap = SensorManager.AXIS_Z;
	
	
	//=========================================
    @Override
	public void onCreate(Bundle savedInstanceState) {
                               
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.finder);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
		finderView = (FinderView)findViewById(R.id.finderView);

		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		onConfigurationChanged(getResources().getConfiguration());

		// Zero bearing, pitch and roll let the view draw before the first sensor event.
		updateOrientation(new float[] {0f, 0f, 0f});
		
		updateLocationTextView(null);
				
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
		sensorManager.unregisterListener(sensorEventListener);		
		super.onPause();	
	}

	protected void onResume() {
		super.onResume();
		
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // SENSOR_DELAY_UI delivers events at a UI-suited rate; each one triggers a redraw via
        // updateOrientation.
        sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorEventListener, magField, SensorManager.SENSOR_DELAY_UI);
		
        updateFromPreferences();
        
        // onRestoreInstanceState runs before onResume, so a restored ID reaches the view here.
        finderView.setSelectedSatID(selectedSatID);
        
        // Must follow setSelectedSatID, because the label reads the view's selected satellite.
        updateSatToFind();
	}
	
	public void updateSatToFind() {
		
    	TextView satText = (TextView)findViewById(R.id.sat_to_find);  	
		Satellite sat = finderView.getSelectedSat();
		// A missing satellite and a satellite without a name both show the none-selected text.
		if (sat != null) {
			String name = finderView.getSelectedSat().getName();
			if (name != null) {
				satText.setText(name);
			}
			else 
				satText.setText(R.string.sat_find_none_selected);
		}
		else
			satText.setText(R.string.sat_find_none_selected);
		
	}

	protected void onStop() {
		
		// Looks up the same view as finderView and frees its bitmaps whenever the activity is no
		// longer visible.
		FinderView finder = (FinderView)findViewById(R.id.finderView);
		finder.clearBitmaps();
		
		super.onStop();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the axis pair changes here; the new mapping takes effect on the next
		// calculateOrientation call.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// The device's X axis points up and its Y axis to the left of the screen.
			xMap = SensorManager.AXIS_Z;
			yMap = SensorManager.AXIS_MINUS_X;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
		case Configuration.ORIENTATION_SQUARE:
		case Configuration.ORIENTATION_UNDEFINED:
			// Same pair as the field defaults: device Z becomes Y, for a device held upright in
			// portrait.
			xMap = SensorManager.AXIS_X;
			yMap = SensorManager.AXIS_Z;
			break;
		}
	}
	
	private void updateOrientation(float[] values) {
		
		if (finderView != null) {
			
			finderView.setBearing(values[0]);
			// Pitch and roll are passed with their signs reversed; the bearing is passed as
			// computed.
			finderView.setPitch(-values[1]);
			finderView.setRoll(-values[2]);
			finderView.invalidate();
		}
	}
			
	
    private float[] calculateOrientation() {
    	
    	float[] values = new float[3];
    	
		float[] R = new float[9];
        float[] outR = new float[9];
        SensorManager.getRotationMatrix(R, null, aValues.getAverageArray(), mValues.getAverageArray());
        // Uses whichever axis pair onConfigurationChanged last stored.
        SensorManager.remapCoordinateSystem(R, xMap, yMap, outR);
		SensorManager.getOrientation(outR, values);
		
		values[0] = (float)Math.toDegrees(values[0]);
		values[1] = (float)Math.toDegrees(values[1]);
		values[2] = (float)Math.toDegrees(values[2]);
				
        return values;
    }
	
	private void updateFromPreferences() {
		
	}

	//=========================================
	public class LocationReceiver extends BroadcastReceiver {
	
		@Override
		   public void onReceive(Context context, Intent intent) {
			//Tell the views the location info.
			Bundle bundle = intent.getExtras();
			if (bundle != null && !bundle.isEmpty()) {    
			       
				String address = intent.getStringExtra("Location");
		    	   
				// A missing "Location" extra passes null, which shows coordinates.
				updateLocationTextView(address);    
			}
		}
	} //end receiver class
	
	//=========================================
    public void updateLocationTextView(String address) {
    	
    	TextView loc = (TextView)findViewById(R.id.location);
    	
    	// Non-null shows getGeoLocation text; null formats coordinates, e.g. latitude -33.86 gives
    	// "33.86000 S" and longitude 200 gives "160.00000 W".
    	if (address != null)
    		loc.setText(finderView.getGroundLoc().getGeoLocation());
    	else {
        	DecimalFormat latf = new DecimalFormat( "#0.00000;(#)" );
        	DecimalFormat lonf = new DecimalFormat( "##0.00000;(#)" );

        	StringBuilder sb = new StringBuilder();        	
        	double lat = finderView.getGroundLoc().getLatitude();
        	double lon = finderView.getGroundLoc().getLongitude();
        	
        	if (lat < 0.)
        		sb.append(latf.format(-lat) + " S    ");
        	else
        		sb.append(latf.format(lat) + " N    ");

        	if (lon < 0.)
        		sb.append(lonf.format(-lon) + " W");
        	else if (lon > 180.)
        		sb.append(lonf.format(360. - lon) + " W");
        	else
        		sb.append(lonf.format(lon) + " E");
        	
        	loc.setText(sb.toString());
    	}
              
    }
    
	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) { }

		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				aValues.push(new JVect3(event.values));

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				mValues.push(new JVect3(event.values));
			
			// Every event from either sensor recomputes from both current averages.
			updateOrientation(calculateOrientation());
			
		}
		
	};
    
  
}
