/*
 * Represents an observer on the ground: a CyLocation plus device bearing, pitch and roll, with an
 * optional place-name string. The angles are set and read in degrees but held in radians, which is
 * the form getPointingVector passes to getBodyToECEFRotation and the form getBundle stores.
 * Instances can be built from an Android Location, from a Bundle written by getBundle, or by
 * copying another observer.
 */
package com.jalvibex.library.SatFinderObjects;

import android.location.Location;
import android.os.Bundle;

import com.jalvibex.library.CyJMath.JMat3;
import com.jalvibex.library.CyJMath.JVect3;

public class GroundObserver extends CyLocation{
	private String geoLocation = null;
	/**
	 * These fields are in radians; the accessors convert with d2r and r2d.
	 */
	private float bearing, pitch, roll;
	private final static float d2r = 0.017453292f;
	private final static float r2d = 57.295776f;
	public final static float PI = 3.141592653589793238462643f;

	public GroundObserver(){
	}

	public GroundObserver(float lat, float lon, float alt, String label){
		super(lat,lon,alt,label);	
	}
	
	/**
	 * getAltitude returns the radius minus the fixed radius, and the super constructor adds it
	 * back, so the copy gets the same radius.
	 */
	public GroundObserver(GroundObserver groundLoc) {
		super(groundLoc.getLatitude(),groundLoc.getLongitude(),groundLoc.getAltitude(),
				groundLoc.getLabel());
		bearing = groundLoc.bearing;
		pitch = groundLoc.pitch;
		roll = groundLoc.roll;
		this.setGeoLocation(groundLoc.getGeoLocation());
	}

	/**
	 * Negative longitudes are shifted into 0..360, so -75 becomes 285, which matches the range
	 * ECEFToLatLonRad returns. The label stays empty and geoLocation stays null.
	 */
	public GroundObserver(Location location) {
		this.setLatitude(location.getLatitude());
		double lon = location.getLongitude();
		if(lon < 0.0) {
			lon += 360.0;
		}
		this.setLongitude(lon);
		this.setAltitude(location.getAltitude());
	}
	
	/**
	 * The angle values are copied straight into the radian fields because getBundle writes those
	 * fields unconverted. geoLocation is not carried, and missing double or float keys read as 0.
	 */
	public GroundObserver(Bundle bundle){
		this.setLatitude(bundle.getDouble("Latitude"));
		this.setLongitude(bundle.getDouble("Longitude"));
		this.setAltitude(bundle.getDouble("Altitude"));
		this.setLabel(bundle.getString("Label"));
		bearing = bundle.getFloat("Bearing");
		pitch = bundle.getFloat("Pitch");
		roll = bundle.getFloat("Roll");

	}
	
	public void setGeoLocation(String geoLocation) {
		this.geoLocation = geoLocation;
	}

	public String getGeoLocation() {
		return geoLocation;
	}
	
	public float getBearing(){
		return bearing*r2d;
	}
	
	public void setBearing(float bearing){
		this.bearing = bearing*d2r;
	}
	
	public float getPitch(){
		return pitch*r2d;
	}
	
	public void setPitch(float pitch){
		this.pitch = pitch*d2r;
	}
	
	public float getRoll(){
		return roll*r2d;
	}
	
	public void setRoll(float roll){
		this.roll = roll*d2r;
	}
	
	/**
	 * Returns the straight-line distance between the two ECEF points. GetECEF builds a new vector
	 * on each call, so subtract changes neither observer.
	 */
	public double getDistance(GroundObserver go) {
		JVect3 vect = this.GetECEF();
		vect.subtract(go.GetECEF());
		double dist = vect.Norm();
		return dist;
	}
	
	/**
	 * Subtracts the observer's position from the target in ECEF, then rotates the difference by
	 * the body matrix built from the stored radian angles, which gives the target direction in the
	 * body frame.
	 */
	public JVect3 getPointingVector(JVect3 ecefLoc) {
		JMat3 rotBE = this.getBodyToECEFRotation(roll, pitch, bearing);
		JVect3 ret = JMat3.mult(rotBE,JVect3.subtract(ecefLoc,this.GetECEF()));
		return ret;
	}
	
	public void setLocation(Location location) {
		this.setLatitude(location.getLatitude());
		double lon = location.getLongitude();
		if(lon < 0.0) {
			lon += 360.0;
		}
		this.setLongitude(lon);
		this.setAltitude(location.getAltitude());
		// The cached place name is cleared because it no longer matches the new coordinates.
		geoLocation = null;
	}
	
	public Bundle getBundle(){
		
		Bundle bundle = new Bundle();

		
		bundle.putString("Label",this.getLabel());
		bundle.putDouble("Latitude", this.getLatitude());
		bundle.putDouble("Longitude", this.getLongitude());
		bundle.putDouble("Altitude", this.getAltitude());
		bundle.putFloat("Bearing", bearing);
		bundle.putFloat("Pitch", pitch);
		bundle.putFloat("Roll", roll);
		

		return bundle;
	}


}
