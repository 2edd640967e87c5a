/*
 * Keeps an ordered list of timestamped positions whose first and last epochs give the start and
 * stop times. The list round-trips through a Bundle holding VisCount plus one nested position
 * bundle per entry under the keys Pos0, Pos1 and so on.
 */
package com.jalvibex.library.SatFinderObjects;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

public class CyVisibility extends ArrayList<CyPosition> {

	private static final long serialVersionUID = 7392548008897869759L;

	/**
	 * Makes a deep copy: each element is rebuilt with the CyPosition copy constructor, so the two
	 * lists and their epochs can change independently.
	 */
	public CyVisibility(CyVisibility vis) {
		
		for(CyPosition pos: vis) {
			this.add(new CyPosition(pos));
		}
	}
	public CyVisibility(){
		
	}
	/**
	 * Returns a clone of the first epoch only when there are more than two entries; a list of one
	 * or two positions gives null, as an empty one does.
	 */
	public Date getStart() {
		Date ret = null;
		if (this.size()>2){
			CyPosition first = this.get(0);
			ret = (Date) first.epoch.clone();
		}
		return ret;
	}

	@Override
	public boolean add(CyPosition object){
		return super.add(object);
	}

	@Override
	public void add(int index, CyPosition object){
		super.add(index, object);
	}

	/**
	 * Uses the same size rule as getStart but reads the last entry.
	 */
	public Date getStop() {
		Date ret = null;
		if (this.size()>2){
			CyPosition first = this.get(this.size()-1);
			ret = (Date) first.epoch.clone();
		}
		return ret;
	}
	
	/**
	 * Reads entries by index up to VisCount; a missing or empty PosN bundle is skipped, so the
	 * list can end up shorter than VisCount.
	 */
	public CyVisibility(Bundle bundle){
		if(bundle == null || bundle.isEmpty()) {
			return;
		}
		int count = bundle.getInt("VisCount");
		for(int i = 0;i < count;i++) {
			Bundle posBundle = bundle.getBundle("Pos" + String.valueOf(i));
			if(posBundle != null && !posBundle.isEmpty()) {
				CyPosition pos = new CyPosition(posBundle);
				if(pos.getEpoch() != null) {
					this.add(pos);
				}
			}
		}
	}
	
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		
		bundle.putInt("VisCount", this.size());
		for(int i = 0;i < this.size();i++) {
			CyPosition pos = this.get(i);
			Bundle posBundle = pos.getBundle();
			if(posBundle != null && !posBundle.isEmpty()) {
				bundle.putBundle("Pos" + String.valueOf(i), posBundle);
			}
		}
		
		return bundle;
	}
}
