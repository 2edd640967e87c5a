/*
 * Propagates a two-body Kepler orbit from the element set held by TLP. Kepler solves for the
 * eccentric anomaly; GetPQPosition and GetPQPositionAndNormal give in-plane coordinates;
 * GetECIPosition rotates them into inertial axes; and GetPosition rotates once more by the
 * Greenwich angle into Earth-fixed axes. GetDateTime unpacks the year-and-day epoch into a Date.
 * The Julian-day helpers measure time from the static J2000dt, which every constructor resets
 * through init.
 */
package com.jalvibex.library.SatFinderObjects;

import com.jalvibex.library.CyJMath.JMat3;
import com.jalvibex.library.CyJMath.JVect3;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Orbit extends TLP {
	private static Date J2000dt;
	private static final double r2d = 180.0/Math.PI;
	public final static double PI = Math.PI;
	private static double J2000 = 2451545.f;
	private static double sqrtMU =  19964980;
	public Orbit() {
		super();
		init();		
	}
	public Orbit(Orbit orb) {
		super(orb.mName,orb.mID,orb.mEpoch,orb.mMeanMotion1stDer,orb.mMeanMotion2ndDer,
				orb.mBstar,orb.mInclination,orb.mRightAscension,orb.mEccentricity,
				orb.mArgumentOfPerigee,orb.mMeanAnomaly,orb.mMeanMotion);
		init();
		
	}
	public Orbit(String Name, String ID, double Epoch, double MeanMotion1stDer, double MeanMotion2ndDer, double Bstar, 
			double Inclination, double RightAscension, double Eccentricity, double ArgumentOfPerigee, double MeanAnomaly,double MeanMotion){
		super(Name,ID,Epoch,MeanMotion1stDer,MeanMotion2ndDer,Bstar,Inclination,RightAscension,
				Eccentricity,ArgumentOfPerigee,MeanAnomaly,MeanMotion);
		init();
	}

	public Orbit(String ID, double Epoch, double MeanMotion1stDer, double MeanMotion2ndDer, double Bstar, 
			double Inclination, double RightAscension, double Eccentricity, double ArgumentOfPerigee, 
			double MeanAnomaly,double MeanMotion){
		super(ID,Epoch,MeanMotion1stDer,MeanMotion2ndDer,Bstar,Inclination,RightAscension,
				Eccentricity,ArgumentOfPerigee,MeanAnomaly,MeanMotion);
		init();
	}
	/**
	 * Builds the J2000 reference instant in UTC and stores it in the shared static field.
	 */
	private void init(){
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); 
        cal.set(Calendar.YEAR, 2000);
        cal.set(Calendar.DAY_OF_YEAR,1);
        cal.set(Calendar.HOUR_OF_DAY,12);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
       
        J2000dt = cal.getTime();

	}
	public JVect3 GetPQPosition(double tim){
		
		// Gets the semi-major axis from the mean motion: sqrtMU divided by the mean motion,
		// converted from revolutions per day to radians per second, then raised to 2/3, equals
		// (mu/n^2)^(1/3), which is Kepler's third law.
		double axis = Math.pow(sqrtMU/mMeanMotion/2.0d/PI*86400.0d, 2.0d/3.0d); 
		double mMeanAnomaly = this.mMeanAnomaly;
		
		// tim is in days since the element epoch, so the mean motion times 2 pi times tim advances
		// the mean anomaly in radians.
		double Mk = mMeanMotion*2.0d*PI*tim+mMeanAnomaly;
		double eccAnomaly = Kepler(mEccentricity,Mk);
		
		// factor is r/a, and cosv and sinv are the true-anomaly terms derived from the eccentric
		// anomaly; with e = 0, factor is 1 and the true anomaly equals the eccentric anomaly.
		double factor = (1.0d - mEccentricity * Math.cos(eccAnomaly));
		double radius = axis*(factor);
		double cosv = (Math.cos(eccAnomaly)-mEccentricity)/factor;
        double sinv = Math.sin(eccAnomaly)*Math.sqrt(1.0d-mEccentricity*mEccentricity)/factor;         
         
        double xp = radius*cosv;
        double yp = radius*sinv; 
        JVect3 ret = new JVect3(xp,yp,0.0d);
		
		return ret;
	}
	public JVect3[] GetPQPositionAndNormal(double tim){
		JVect3[] ret = new JVect3[2];
		double axis = Math.pow(sqrtMU/mMeanMotion/2.0d/PI*86400.0d, 2.0d/3.0d); 
		double mMeanAnomaly = this.mMeanAnomaly;
		
		double Mk = mMeanMotion*2.0d*PI*tim+mMeanAnomaly;
		double eccAnomaly = Kepler(mEccentricity,Mk);
		
		double factor = (1.0d - mEccentricity * Math.cos(eccAnomaly));
		double radius = axis*(factor);
		double cosv = (Math.cos(eccAnomaly)-mEccentricity)/factor;
        double sinv = Math.sin(eccAnomaly)*Math.sqrt(1.0d-mEccentricity*mEccentricity)/factor;         
         
        double xp = radius*cosv;
        double yp = radius*sinv; 
        ret[0] = new JVect3(xp,yp,0.0d);
        // (e + cos v, sin v) is perpendicular to the perifocal velocity direction (-sin v, e + cos
        // v), so after normalizing it is the in-plane outward normal; at v = 0 it points along +x,
        // the same way as the position.
        xp = mEccentricity+cosv;
        yp = sinv; 
        ret[1] = new JVect3(xp,yp,0.0d);
        try {
			ret[1].Normalize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}
	public JVect3 GetECIPosition(double tim){	
               
		double axis = Math.pow(sqrtMU/mMeanMotion/2.0d/PI*86400.0d, 2.0d/3.0d); 
		
		// Uses the same anomaly steps as GetPQPosition; rp below is the perifocal position written
		// directly from the eccentric anomaly.
		double Mk = mMeanAnomaly + mMeanMotion*2.0d*PI * tim;
		double eccAnomaly = Kepler(mEccentricity,Mk);
		
        JVect3 rp = new JVect3(axis*(Math.cos(eccAnomaly) - mEccentricity),
        		Math.sqrt(1-mEccentricity*mEccentricity)*axis*Math.sin(eccAnomaly),0);
         
		
		double cosw = Math.cos(mArgumentOfPerigee);
		double sinw = Math.sin(mArgumentOfPerigee);
		
		double cosO = Math.cos(mRightAscension);
		double sinO = Math.sin(mRightAscension);
		
		double cosi = Math.cos(mInclination);
		double sini = Math.sin(mInclination);
		
		// Each matrix is a frame rotation about one axis: the node about z, the inclination about
		// x and the perigee about z. Their product rotw·roti·rotO maps inertial axes to perifocal
		// ones, and its inverse maps back.
		JMat3 rotO = new JMat3(cosO,sinO,0.0d,-sinO,cosO,0.0d,0.0d,0.0d,1.0d);
		JMat3 roti = new JMat3(1.0d,0.0d,0.0d,0.0d,cosi,sini,0.0d,-sini,cosi);
		JMat3 rotw = new JMat3(cosw,sinw,0.0d,-sinw,cosw,0.0d,0.0d,0.0d,1.0d);
		
		JMat3 temp = JMat3.mult(roti,rotO);
		JMat3 RotECItoPQ = JMat3.mult(rotw, temp);
		JMat3 RotPQtoECI = null;
		try {
			RotPQtoECI = RotECItoPQ.Inverse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JVect3 ret = JMat3.mult(RotPQtoECI,rp);   
		
		return ret;
	}
	
	public JVect3 GetPosition(Date tim){
        // Converts the time elapsed since the element epoch from milliseconds to days for
        // GetECIPosition, then rotates the inertial vector about z by the Greenwich angle at tim
        // to get Earth-fixed axes.
        Date EpochDt = GetDateTime(mEpoch);
        double lambda0 = GreenwichAngle(tim);
        double millis = tim.getTime()-EpochDt.getTime();
        
        JVect3 eci = GetECIPosition(millis/1000.0d/60.0d/60.0d/24.0d);
        JMat3  rot = new JMat3(Math.cos(lambda0),Math.sin(lambda0),0.0d,-Math.sin(lambda0),
        		Math.cos(lambda0),0.0d,0.0d,0.0d,1.0f);
        JVect3 ret = JMat3.mult(rot,eci);
        
		return ret;	
	}
	
	public Date GetEpochDateTime(){
		return GetDateTime(mEpoch);
	}
		
	public Date GetDateTime(double time){
		
		// The epoch packs a two-digit year times 1000 plus a fractional day of year; integer parts
		// up to 57 add 2000 and larger ones add 1900.
		int itemp = (int)(time/1000);
		int yr;
		
		if (itemp > 57) {
			yr = itemp + 1900;
		} else {
			yr = itemp + 2000;
		}
		
		double temp = time-itemp*1000;
		// Subtracting .5 before truncating can give one day less and more than 24 hours: 123.25
		// gives day 122 and hr 30, which the lenient calendar rolls over to day 123 at 06:00.
		int day = (int)(temp-.5d);
		
		temp = (temp-day)*24;
		int hr = (int)(temp);
		
		temp = (temp-hr)*60;
		int min = (int) (temp);
		
		temp = (temp-min)*60;
		int sec = (int) (temp);
		
		int msec = (int) ((temp-sec)*1000);

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC")); 
        cal.set(Calendar.YEAR, yr);
        cal.set(Calendar.DAY_OF_YEAR, day);
        cal.set(Calendar.HOUR_OF_DAY, hr);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, msec);
       
        Date ret = cal.getTime();
		
		return ret;
	}
	
	/**
	 * Converts the milliseconds since J2000dt to days and offsets them by the J2000 Julian day
	 * number.
	 */
	public double GetJulianFromDateTime(Date time){
		
		double ret = (double)(time.getTime() - J2000dt.getTime());
		
		ret = ret/1000/60/60/24+J2000;
		
		return ret;
	}
	
	public double GreenwichAngle(double JulianDays){
		
		double rad = PI/12.0f;
		double D = JulianDays - J2000;
		// Computes sidereal time in hours, reduces it mod 24 and scales it by pi/12 to radians; at
		// D = 0 it is 18.697374558 h, about 4.895 rad. A negative D can leave theta negative,
		// since Java % keeps the sign of the dividend.
		double theta =(18.697374558+24.06570982441908*D)%24;
		return rad*theta;
	}
	
	public double GreenwichAngle(Date DTime){
		// Uses the same days-since-reference conversion as GetJulianFromDateTime, then calls the
		// Julian-day form.
		double days = (double)(DTime.getTime() - J2000dt.getTime())/1000/60/60/24;
		double time = days + J2000;
		return GreenwichAngle(time);
	}
	

	public static double[] ECEFToLatLonRad(JVect3 pos) {
		
		// Gives spherical coordinates: latitude is asin(z/r) in degrees and longitude is shifted
		// into 0..360 to match GroundObserver; a zero vector gives a NaN latitude.
		double rad = Math.sqrt(pos.X()*pos.X() + pos.Y()*pos.Y() + pos.Z()*pos.Z());
		double lat = Math.asin(pos.Z()/rad)*r2d;
		double lon = Math.atan2(pos.Y(), pos.X())*r2d;
		if(lon < 0.0) {
			lon += 360.0;
		}
		
		double[] ret = {lat,lon,rad};
		return ret;
		
	}
	
	
	/**
	 * Runs the fixed-point iteration E = M + e·sin E until a step is 1e-10 or smaller. Because sin
	 * ignores the starting reduction, the first step already gives anom + e·sin(anom), so the
	 * result stays near the unreduced anom rather than within ±pi.
	 */
	private double Kepler (double ecc,double anom){
		double err = 1.0f;	
		double ret = Math.IEEEremainder(anom, 2.0*PI);

		
		while (Math.abs(err)>1.0E-10){
			err = ret-anom-Math.sin(ret)*ecc;
			ret-= err;
		}	
		return ret;
	}

}
