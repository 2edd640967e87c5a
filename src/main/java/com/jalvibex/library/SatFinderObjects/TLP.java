/*
 * Plain holder for a named element set: ID, epoch, mean motion and its two derivatives, drag term,
 * inclination, right ascension, eccentricity, argument of perigee and mean anomaly, each behind a
 * getter and setter. Values are stored exactly as given, with no range or unit checks.
 */
package com.jalvibex.library.SatFinderObjects;

public class TLP 
{
	//TLE Fields
	protected String mName;
	protected String mID;
	protected double mEpoch;
	protected double mMeanMotion1stDer;
	protected double mMeanMotion2ndDer;
	protected double mBstar;
	protected double mInclination;
	protected double mRightAscension;
	protected double mEccentricity;
	protected double mArgumentOfPerigee;
	protected double mMeanAnomaly;
	protected double mMeanMotion;
	
	/**
	 * Name becomes "empty", ID becomes "" and every numeric element becomes 0.0.
	 */
	public TLP() 
	{ 
		mName = "empty";
		mID = "";
		mEpoch = 0.0;
		mMeanMotion1stDer = 0.0;
		mMeanMotion2ndDer = 0.0;
		mBstar = 0.0;
		mInclination = 0.0;
		mRightAscension = 0.0;
		mEccentricity = 0.0;
		mArgumentOfPerigee = 0.0;
		mMeanAnomaly = 0.0;
		mMeanMotion = 0.0;
	}

	public TLP(String id, double epoch, double mm1stder, double mm2ndder,
			double bstar, double incl, double ra, double ecc, double aop,
			double ma, double mm) 
	{
		// This overload takes no name, so the name is "" rather than the "empty" that the
		// no-argument constructor sets.
		this.mName = "";
		this.mID = id;
		this.mEpoch = epoch;
		this.mMeanMotion1stDer = mm1stder;
		this.mMeanMotion2ndDer = mm2ndder;
		this.mBstar = bstar;
		this.mInclination = incl;
		this.mRightAscension = ra;
		this.mEccentricity = ecc;
		this.mArgumentOfPerigee = aop;
		this.mMeanAnomaly = ma;
		this.mMeanMotion = mm;
	}

	public TLP(String name, String id, double epoch, double mm1stder, 
			double mm2ndder, double bstar, double incl, double ra, double ecc,
			double aop, double ma, double mm) 
	{
		this.mName = name;
		this.mID = id;
		this.mEpoch = epoch;
		this.mMeanMotion1stDer = mm1stder;
		this.mMeanMotion2ndDer = mm2ndder;
		this.mBstar = bstar;
		this.mInclination = incl;
		this.mRightAscension = ra;
		this.mEccentricity = ecc;
		this.mArgumentOfPerigee = aop;
		this.mMeanAnomaly = ma;
		this.mMeanMotion = mm;
	}
	
	public String getTLEName() { return mName; }
	public void setTLEName(String n) { this.mName = n; }
	public String getTLEID() { return mID; }
	public void setTLEID(String i) { this.mID = i; }
	public double getEpoch() { return mEpoch; }
	public void setEpoch(double e) { this.mEpoch = e; }
	public double getMeanMotion1stDer() { return mMeanMotion1stDer; }
	public void setMeanMotion1stDer(double mm) { this.mMeanMotion1stDer = mm; }
	public double getMeanMotion2ndDer() { return mMeanMotion2ndDer; }
	public void setMeanMotion2ndDer(double mm) { this.mMeanMotion2ndDer = mm; }
	public double getBstar() { return mBstar; }
	public void setBstar(double b) { this.mBstar = b; }
	public double getInclination() { return mInclination; }
	public void setInclination(double i) { this.mInclination = i; }
	public double getRightAscension() { return mRightAscension; }
	public void setRightAscension(double r) { this.mRightAscension = r; }
	public double getEccentricity() { return mEccentricity; }
	public void setEccentricity(double e) { this.mEccentricity = e; }
	public double getArgumentOfPerigee() { return mArgumentOfPerigee; }
	public void setArgumentOfPerigee(double a) { this.mArgumentOfPerigee = a; }
	public double getMeanAnomaly() { return mMeanAnomaly; }
	public void setMeanAnomaly(double ma) { this.mMeanAnomaly = ma; }
	public double getMeanMotion() { return mMeanMotion; }
	public void setMeanMotion(double mm) { this.mMeanMotion = mm; }	
}
