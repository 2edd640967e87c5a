/*
 * Stores a geocentric spherical position, with an optional time and label, and converts it to
 * Earth-centered Cartesian (ECEF) coordinates and to a local south-east-zenith (SEZ) frame.
 * Latitude and longitude are held in degrees next to cached sines and cosines, and every
 * conversion reads the caches rather than the angles. Altitude is not stored on its own: it is
 * always mRadius minus the fixed radius 6378140. getBodyToECEFRotation builds on
 * getECEFtoSEZRotation to orient a body frame relative to ECEF.
 */
package com.jalvibex.library.SatFinderObjects;

import com.jalvibex.library.CyJMath.JMat3;
import com.jalvibex.library.CyJMath.JVect3;

import java.util.Date;

/**
 * Geocentric spherical location. The sine/cosine caches are filled by the argument constructors
 * and the latitude and longitude setters, and GetECEF and the SEZ mappings read only those caches.
 */
public class CyLocation {
	
	public final static double PI = 3.141592653589793238462643f;
	private final static double d2r = PI/(180.0f);
	private double mLatitude = 0.0f;
	private double mLongitude = 0.0f;
	private double mRadius = 0.0f;
	private Date mTime = null;
	private String mLabel = "";
	/**
	 * The caches start as sin 0 and cos 0, so an object from the no-argument constructor stays
	 * consistent with its zero latitude and longitude.
	 */
	private double mSlon  = 0.0;
	private double mClon  = 1.0;
	private double mSlat  = 0.0;
	private double mClat  = 1.0;
	
	public CyLocation (){
		
	}
	/**
	 * Altitude is added to the fixed radius here, while the label-first constructor below takes
	 * the full radius directly.
	 */
	public CyLocation (double lat,double lon,double alt,String label){
		mLatitude = lat;
		mLongitude = lon;
		mRadius=6378140.0f+alt;
		mLabel = label;
		
		mSlon = Math.sin(mLongitude*d2r);
		mClon = Math.cos(mLongitude*d2r);
		mSlat = Math.sin(mLatitude*d2r);
		mClat = Math.cos(mLatitude*d2r);
	}
	
	public CyLocation (double lat,double lon,double alt,Date time){
		mLatitude = lat;
		mLongitude = lon;
		mRadius=6378140.0f+alt;
		mTime = time;
		
		mSlon = Math.sin(mLongitude*d2r);
		mClon = Math.cos(mLongitude*d2r);
		mSlat = Math.sin(mLatitude*d2r);
		mClat = Math.cos(mLatitude*d2r);
	}
	
	public CyLocation (double lat,double lon,double alt,Date time, String label){
		mLatitude = lat;
		mLongitude = lon;
		mRadius=6378140.0f+alt;
		mTime = time;
		mLabel = label;
		
		mSlon = Math.sin(mLongitude*d2r);
		mClon = Math.cos(mLongitude*d2r);
		mSlat = Math.sin(mLatitude*d2r);
		mClat = Math.cos(mLatitude*d2r);
	}

								
	public CyLocation(String label, double lat, double lon, double rad) {
		mLatitude = lat;
		mLongitude = lon;
		mRadius = rad;
		mLabel = label;
		
		mSlon = Math.sin(mLongitude*d2r);
		mClon = Math.cos(mLongitude*d2r);
		mSlat = Math.sin(mLatitude*d2r);
		mClat = Math.cos(mLatitude*d2r);

	}
	public double getLatitude() {
		return mLatitude;
	}
	public void setLatitude(double Latitude) {
		mLatitude = Latitude;
		mSlat = Math.sin(mLatitude*d2r);
		mClat = Math.cos(mLatitude*d2r);
	}
	public double getLongitude() {
		return mLongitude;
	}
	public void setLongitude(double Longitude) {
		mLongitude = Longitude;
		mSlon = Math.sin(mLongitude*d2r);
		mClon = Math.cos(mLongitude*d2r);
	}
	public double getAltitude() {
		return mRadius-6378140.0f;
	}
	/**
	 * Only the radius changes, so the angle caches stay valid.
	 */
	public void setAltitude(double Altitude) {
		mRadius = 6378140.0f+Altitude;
	}
	public double getRadius() {
		return mRadius;
	}
	public void setRadius(double Radius) {
		mRadius = Radius;
	}
	public String getLabel() {
		return mLabel;
	}
	public void setLabel(String Label) {
		mLabel = Label;
	}
	
	
	public Date getTime() {
		return mTime;
	}
	public void setTime(Date time) {
		mTime = time;
	}
	

	/**
	 * Converts spherical to Cartesian from the caches; for latitude 0 and longitude 90 the result
	 * is (0, mRadius, 0).
	 */
	public JVect3 GetECEF(){
		JVect3 ret = new JVect3(mRadius*mClat*mClon,mRadius*mClat*mSlon,mRadius*mSlat);
		return ret;
	}
	
	/**
	 * Rotates the SEZ offset into ECEF axes with the transpose of the getECEFtoSEZRotation matrix,
	 * then adds the station's own ECEF position, so the result is an absolute ECEF point.
	 */
	public JVect3 MapSEZtoECEF(double s, double e,double z){
		
		JVect3 ecef = GetECEF();
		double xpp = mClon*s*mSlat - mSlon*e + mClon*z*mClat;
		double ypp = mSlon*s*mSlat + mClon*e + mClat*z*mSlon;
		double zpp = -s*mClat + mSlat*z;
		
		JVect3 ret = new JVect3 (ecef.X() + xpp, ecef.Y() + ypp, ecef.Z() + zpp);
		return ret;
	}
	/**
	 * Subtracts the station position and rotates the difference into SEZ; at latitude 0 and
	 * longitude 0 the point (mRadius+1, 0, 0) maps to (0, 0, 1), one unit straight up.
	 */
	public JVect3 MapECEFtoSEZ(double x, double y,double z){
		
		JVect3 ecef = GetECEF();
		double xpp = x - ecef.X();
		double ypp = y - ecef.Y();
		double zpp = z - ecef.Z();
		
		JVect3 ret = new JVect3 (mClon*xpp*mSlat + mSlon*ypp*mSlat - mClat*zpp,
				-xpp*mSlon + mClon*ypp, mClon*xpp*mClat+mClat*ypp*mSlon+mSlat*zpp);
		return ret;
	}
	
	/**
	 * The rows are the south, east and zenith unit vectors in ECEF; at latitude 0 and longitude 0
	 * they are (0,0,-1), (0,1,0) and (1,0,0).
	 */
	public JMat3 getECEFtoSEZRotation(){

		JMat3 rot = new JMat3(mClon*mSlat,mSlon*mSlat,-mClat,-mSlon,mClon,0,mClon*mClat,mClat*mSlon,mSlat);
		
		return rot;
	}
	
	/**
	 * Angles are in radians. The product applies right to left: ECEF to SEZ, then the fixed
	 * half-turn from Rot2(PI), then bearing, pitch and roll. Any exception from Inverse is
	 * printed, and the composed matrix is still returned.
	 */
	public JMat3 getBodyToECEFRotation(double roll, double pitch, double bearing){
		
		JMat3 rSE = getECEFtoSEZRotation();
		JMat3 rLS = JMat3.Rot2(PI);
		JMat3 Rroll = JMat3.Rot1(roll);
		JMat3 Rpitch = JMat3.Rot2(pitch);
		JMat3 Rbearing = JMat3.Rot3(bearing);

		JMat3 rBL = JMat3.mult(Rroll,JMat3.mult(Rpitch,Rbearing));
		JMat3 rot = JMat3.mult(rBL,JMat3.mult(rLS, rSE));
		try {
			rot.Inverse();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return rot;
	}
	
}
