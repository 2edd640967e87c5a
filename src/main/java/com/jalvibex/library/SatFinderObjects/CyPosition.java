/*
 * Holds an ECEF vector tagged with an epoch, which can be copied and round-tripped through an
 * Android Bundle under the keys Epoch, X, Y and Z. Each constructor that takes a position, and
 * setEpoch, clones the incoming Date, so later changes to the caller's Date do not reach this
 * object.
 */
package com.jalvibex.library.SatFinderObjects;

import android.os.Bundle;

import com.jalvibex.library.CyJMath.JVect3;

import java.util.Date;

public class CyPosition extends JVect3 {
	Date epoch = null;
	
	/**
	 * pos.epoch must be non-null, because it is cloned directly.
	 */
	public CyPosition(CyPosition pos) {
		epoch = (Date) pos.epoch.clone();
		this.X(pos.X());
		this.Y(pos.Y());
		this.Z(pos.Z());
}

	public CyPosition(JVect3 ecef, Date time) {
		super(ecef);
		epoch = (Date) time.clone();
	}

	public CyPosition(double X,double Y, double Z, Date time) {
		super(X,Y,Z);
		epoch = (Date) time.clone();
	}

	/**
	 * A null or empty bundle leaves epoch null. A bundle without Epoch reads the getLong default 0
	 * and gets new Date(0), which is what getBundle output yields when epoch was null.
	 */
	public CyPosition(Bundle bundle) {
		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		Long dateLong = bundle.getLong("Epoch",0);
		epoch = new Date(dateLong);
		this.X(bundle.getDouble("X"));
		this.Y(bundle.getDouble("Y"));
		this.Z(bundle.getDouble("Z"));
		
	}
	public Date getEpoch() {
		return epoch;
	}

	public void setEpoch(Date epoch) {
		this.epoch = (Date)epoch.clone();
	}
	
	public Bundle getBundle(){
		
		Bundle bundle = new Bundle();
		
		if(epoch != null) {
			bundle.putLong("Epoch", epoch.getTime());
		}
	
		bundle.putDouble("X", this.X());
		bundle.putDouble("Y", this.Y());
		bundle.putDouble("Z", this.Z());
						
		return bundle;
		
	}
}
