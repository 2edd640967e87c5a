/*
 * Holds one satellite's orbital element values plus display data (name, label, ARGB color,
 * international designator, numeric ID) and moves them between three forms: an Android Bundle, a
 * "||"-separated text line and the inherited element setters. Bundle data is written by getBundle
 * and read back by the Bundle constructor or addBundle using the same keys, and getTLEString
 * produces the field order that setSatellite parses. getGroundTrack and getECEFPositions sample
 * GetPosition at fixed time steps. getGroundTrack also adds refined points wherever the second
 * converted coordinate wraps between its top band (270–360) and bottom band (0–90).
 */
package com.jalvibex.library.SatFinderObjects;

import android.graphics.Color;
import android.os.Bundle;

import com.jalvibex.library.CyJMath.JVect3;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Satellite extends Orbit
{
	private String name;
	private String description = "";
	private String internationalDesignator;
	private String label = "";
	private int objectID;
	/**
	 * Packed ARGB int, defaulting to opaque red until a Bundle, a 15-field text line, a copy or
	 * setColor replaces it.
	 */
	private int color = Color.RED;//ARGB
	
	public Satellite() 
	{ 
		super();
	}
	
	/**
	 * Restores what getBundle wrote, except the TLE name and description, which are not in the
	 * Bundle. The "ID" string must be a decimal integer, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public Satellite(Bundle storedSatellite)
	{
		this.name = storedSatellite.getString("Name");
		this.setTLEID(storedSatellite.getString("ID"));
		this.objectID = Integer.parseInt(this.getTLEID());
		this.internationalDesignator = storedSatellite.getString("InternationalDesignator");
		this.setEpoch(storedSatellite.getDouble("Epoch"));
		this.setMeanMotion1stDer(storedSatellite.getDouble("MeanMotion1stDer"));
		this.setMeanMotion2ndDer(storedSatellite.getDouble("MeanMotion2ndDer"));
		this.setBstar(storedSatellite.getDouble("Bstar"));
		this.setInclination(storedSatellite.getDouble("Inclination"));
		this.setRightAscension(storedSatellite.getDouble("RightAscension"));
		this.setEccentricity(storedSatellite.getDouble("Eccentricity"));
		this.setArgumentOfPerigee(storedSatellite.getDouble("ArgumentOfPerigee"));
		this.setMeanAnomaly(storedSatellite.getDouble("MeanAnomaly"));
		this.setMeanMotion(storedSatellite.getDouble("MeanMotion"));
		this.label = storedSatellite.getString("Label");
		this.color = storedSatellite.getInt("Color");
	}
	
	/**
	 * objectID is parsed from the orbit's TLE ID, so a non-numeric ID throws
	 * NumberFormatException; label and description keep their "" defaults.
	 */
	public Satellite(Orbit o)
	{
		super(o);
		this.name = o.getTLEName();
		this.objectID = Integer.parseInt(o.getTLEID());
	}
	
	/**
	 * Copies each element value and display field one by one; description is not copied and stays
	 * "".
	 */
	public Satellite(Satellite s)
	{ 
		super();
		this.setArgumentOfPerigee(s.getArgumentOfPerigee());
		this.setBstar(s.getBstar());
		this.setEccentricity(s.getEccentricity());
		this.setEpoch(s.getEpoch());
		this.setTLEID(s.getTLEID());
		this.setInclination(s.getInclination());
		this.setMeanAnomaly(s.getMeanAnomaly());
		this.setMeanMotion(s.getMeanMotion());
		this.setMeanMotion1stDer(s.getMeanMotion1stDer());
		this.setMeanMotion2ndDer(s.getMeanMotion2ndDer());
		this.setTLEName(s.getTLEName());
		this.setRightAscension(s.getRightAscension());
		this.name = s.name;
		this.objectID = s.objectID;
		this.internationalDesignator = s.internationalDesignator;	
		this.label = s.label;
		this.color = s.color;
	}
	
	public Satellite(String n, int id, String iDes, Orbit o)
	{ 
		super(o);
		this.name = n;
		this.description = "";
		this.label = "";
		this.objectID = id;
		this.internationalDesignator = iDes;
	}
	
	/**
	 * No orbit is given, so the TLE ID stays unset and is not tied to objectID here.
	 */
	public Satellite(String n, int id, String iDes, String d)
	{
		this.name = n;
		this.description = d;
		this.label = "";
		this.objectID = id;
		this.internationalDesignator = iDes;
	}

	public Satellite(String n, int id, String iDes, String d, Orbit o)
	{ 
		super(o);
		this.name = n;
		this.description = d;
		this.label = "";
		this.objectID = id;
		this.internationalDesignator = iDes;	
	}

	public String getName() { return name; }
	public void setName(String n) { name = n; }
	public String getLabel() { return label; }
	public void setLabel(String l) { label = l; }
	public void setColor(int c) { color = c; }
	public int getColor() { return color; }
	public String getDescription() { return description; }
	public void setDescription(String d) { description = d; }
	public int getObjectID() { return objectID; }
	public void setObjectID(int oID) { objectID = oID; }
	public String getInternationalDesignator() { return internationalDesignator; }
	public void setInternationalDesignator(String iD) { internationalDesignator = iD; }
	
	/**
	 * @param sat
	 * @return true if successfully created, false if not
	 */
	public boolean setSatellite(String sat)
	{
		boolean ret;
		// String.split takes a regex, so the bars are escaped to split on the literal "||"
		// separator that getTLEString writes.
		String fields[] = sat.split("\\|\\|");
		// Fields 0–13 are required, in the order ID, label, designator, name, epoch, then the nine
		// element values. Malformed numbers throw NumberFormatException instead of returning
		// false.
		if (fields.length < 14) { ret = false; }
		else 
		{
			this.setTLEID(fields[0]);
			this.label = fields[1];
			this.internationalDesignator = fields[2];
			this.name = fields[3];
			this.setTLEName(fields[3]);			
			this.objectID = Integer.parseInt(fields[0]);			
			this.setEpoch(Double.parseDouble(fields[4]));
			this.setMeanMotion1stDer(Double.parseDouble(fields[5]));
			this.setMeanMotion2ndDer(Double.parseDouble(fields[6]));
			this.setBstar(Double.parseDouble(fields[7]));
			this.setInclination(Double.parseDouble(fields[8]));
			this.setRightAscension(Double.parseDouble(fields[9]));
			this.setEccentricity(Double.parseDouble(fields[10]));
			this.setArgumentOfPerigee(Double.parseDouble(fields[11]));
			this.setMeanAnomaly(Double.parseDouble(fields[12]));
			this.setMeanMotion(Double.parseDouble(fields[13]));
			// Color is read only when there are exactly 15 fields; with more, the extra fields and
			// the color are ignored and the current color is kept.
			if (fields.length == 15) { this.color = Integer.parseInt(fields[14]); }
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same key reading as the Bundle constructor, applied to an existing object; it always reports
	 * true and fails only by throwing.
	 */
	public boolean addBundle(Bundle storedSatellite)
	{
		this.name = storedSatellite.getString("Name");
		this.setTLEID(storedSatellite.getString("ID"));
		this.objectID = Integer.parseInt(this.getTLEID());
		this.internationalDesignator = storedSatellite.getString("InternationalDesignator");
		this.setEpoch(storedSatellite.getDouble("Epoch"));
		this.setMeanMotion1stDer(storedSatellite.getDouble("MeanMotion1stDer"));
		this.setMeanMotion2ndDer(storedSatellite.getDouble("MeanMotion2ndDer"));
		this.setBstar(storedSatellite.getDouble("Bstar"));
		this.setInclination(storedSatellite.getDouble("Inclination"));
		this.setRightAscension(storedSatellite.getDouble("RightAscension"));
		this.setEccentricity(storedSatellite.getDouble("Eccentricity"));
		this.setArgumentOfPerigee(storedSatellite.getDouble("ArgumentOfPerigee"));
		this.setMeanAnomaly(storedSatellite.getDouble("MeanAnomaly"));
		this.setMeanMotion(storedSatellite.getDouble("MeanMotion"));
		this.label = storedSatellite.getString("Label");
		this.color = storedSatellite.getInt("Color");
		return true;
	}	
	
	/**
	 * Keys must match those read by the Bundle constructor and addBundle; TLE name and description
	 * are left out.
	 */
	public Bundle getBundle()
	{
		Bundle tempbundle = new Bundle();
		tempbundle.putString("ID", this.getTLEID());
	 	tempbundle.putString("InternationalDesignator", this.internationalDesignator);
		tempbundle.putString("Name", this.name);
		tempbundle.putDouble("Epoch", this.getEpoch());
		tempbundle.putDouble("MeanMotion1stDer", this.getMeanMotion1stDer());
		tempbundle.putDouble("MeanMotion2ndDer", this.getMeanMotion2ndDer());
		tempbundle.putDouble("Bstar", this.getBstar());
		tempbundle.putDouble("Inclination", this.getInclination());
		tempbundle.putDouble("RightAscension", this.getRightAscension());
		tempbundle.putDouble("Eccentricity", this.getEccentricity());
		tempbundle.putDouble("ArgumentOfPerigee", this.getArgumentOfPerigee());
		tempbundle.putDouble("MeanAnomaly", this.getMeanAnomaly());
		tempbundle.putDouble("MeanMotion", this.getMeanMotion());
		tempbundle.putString("Label", this.label);	
		tempbundle.putInt("Color", this.color);	
		return tempbundle;
	}
		
	@Override
	public String toString() { return "(" + this.objectID + ")\t" + this.name; }	
	
	public String getTLEString()
	{
		String ret = "";
		// Always emits 15 fields, so setSatellite reads the color back. For example, ID "42" with
		// an empty label gives "42||||..." and keeps an empty field 1.
		ret = this.getTLEID() + "||" + this.label + "||" + this.internationalDesignator + "||" + this.name + "||" 
			+ this.getEpoch() + "||" + this.getMeanMotion1stDer() + "||" + this.getMeanMotion2ndDer() + "||"
			+ this.getBstar() + "||" + this.getInclination() + "||" + this.getRightAscension() + "||"
			+ this.getEccentricity() + "||" + this.getArgumentOfPerigee() + "||" + this.getMeanAnomaly() + "||"
			+ this.getMeanMotion() + "||" + this.color;
		return ret;
	}

	/**
	 * The first sample at start is always added, even if start is not before stop; later samples
	 * are added only while their time is strictly before stop. stepMillis must be positive for the
	 * loop to end. Example: start t, stop t+3 min, step 60000 gives samples at t, t+1 and t+2 min.
	 */
	public ArrayList<CyLocation> getGroundTrack(Date start, Date stop, int stepMillis)
	{
		ArrayList<CyLocation> track = new ArrayList<CyLocation>();		
		Calendar cal = new GregorianCalendar();
		cal.setTime(start);
		JVect3 ECEFpos = this.GetPosition(cal.getTime());
		double[] llr = ECEFToLatLonRad(ECEFpos);
		track.add(new CyLocation(llr[0], llr[1], llr[2], cal.getTime()));
		cal.add(Calendar.MILLISECOND, stepMillis);
		if (cal.getTime().before(stop))
		{
			do
			{
				double[] lastllr = llr;
				ECEFpos = GetPosition(cal.getTime());
				llr = ECEFToLatLonRad(ECEFpos);		
				// A jump from the 270–360 band to the 0–90 band between consecutive samples means
				// the value wrapped past 360 within the last step.
				if (getQuad(llr[1]) == QUAD.ONE && getQuad(lastllr[1]) == QUAD.FOUR)
				{
					// The search starts half a step back (30000 ms for a 60000 ms step). Each pass
					// cuts the step to two thirds by integer division (20000, 13333, 8888, …) and
					// moves forward while the value is above 350, otherwise backward. It stops
					// once the value is at most 0.001 or the step truncates to 0.
					int iterMillis = stepMillis / 2;
					Calendar ical = new GregorianCalendar();
					ical.setTime(cal.getTime());
					ical.add(Calendar.MILLISECOND, -iterMillis);
					double[] illr = ECEFToLatLonRad(GetPosition(ical.getTime()));				
					while (illr[1] > .001 && Math.abs(iterMillis) > 0)
					{
						iterMillis = iterMillis * 2 / 3;	
						if (illr[1] > 350.0) { ical.add(Calendar.MILLISECOND, iterMillis); }
						else { ical.add(Calendar.MILLISECOND, -iterMillis); }
						illr = ECEFToLatLonRad(GetPosition(ical.getTime()));
					}
					// The refined point goes in before the current regular sample.
					track.add(new CyLocation(illr[0], illr[1], illr[2], ical.getTime()));										
				}
				else if (getQuad(llr[1]) == QUAD.FOUR && getQuad(lastllr[1]) == QUAD.ONE)
				{
					// Reverse case, where the value decreases through the wrap: the step
					// directions are swapped, moving backward while above 350 and forward
					// otherwise, with the same shrinking step and stop test.
					int iterMillis = stepMillis / 2;
					Calendar ical = new GregorianCalendar();
					ical.setTime(cal.getTime());
					ical.add(Calendar.MILLISECOND, -iterMillis);
					double[] illr = ECEFToLatLonRad(GetPosition(ical.getTime()));				
					while (illr[1] > .001 && Math.abs(iterMillis) > 0)
					{
						iterMillis = iterMillis * 2 / 3;	
						if (illr[1] > 350.0) { ical.add(Calendar.MILLISECOND, -iterMillis); }
						else  { ical.add(Calendar.MILLISECOND, iterMillis); }
						illr = ECEFToLatLonRad(GetPosition(ical.getTime()));
					}
					track.add(new CyLocation(illr[0], illr[1], illr[2], ical.getTime()));										
				}
				// The regular sample is added whether or not a refined point was inserted.
				track.add(new CyLocation(llr[0], llr[1], llr[2], cal.getTime()));
				cal.add(Calendar.MILLISECOND, stepMillis);
			}
			while (cal.getTime().before(stop));		
		}		
		return track;
	}

	/**
	 * Same sampling and time bounds as getGroundTrack, but it keeps raw GetPosition vectors and
	 * does no wrap refinement.
	 */
	public ArrayList<CyPosition> getECEFPositions(Date start, Date stop, int stepMillis)
	{
		ArrayList<CyPosition> track = new ArrayList<CyPosition>();		
		Calendar cal = new GregorianCalendar();
		cal.setTime(start);
		JVect3 ECEFpos = this.GetPosition(cal.getTime());
		track.add(new CyPosition(ECEFpos, cal.getTime()));
		cal.add(Calendar.MILLISECOND, stepMillis);
		if (cal.getTime().before(stop))
		{
			do
			{
				ECEFpos = GetPosition(cal.getTime());
				track.add(new CyPosition(ECEFpos, cal.getTime()));
				cal.add(Calendar.MILLISECOND, stepMillis);
			}
			while (cal.getTime().before(stop));		
		}		
		return track;
	}	
		
	private QUAD getQuad(double llr)
	{
		// Splits values into 90-wide bands: below 90 is ONE, below 180 TWO, below 270 THREE, and
		// anything else, including 360 and above, FOUR.
		return llr < 90.0 ? QUAD.ONE : llr < 180.0 ? QUAD.TWO : llr < 270.0 ? QUAD.THREE : QUAD.FOUR;
	}
		
	enum QUAD { ONE, TWO, THREE, FOUR };
}
