/*
 * Shows a horizontally scrollable world map by decoding the earthmap_x2 drawable into a Bitmap and
 * setting it as the MapView background. The map also receives the selected satellite ID. The
 * bitmap is decoded in onCreate or onResume whenever none exists or it has been recycled, and
 * onStop recycles it and clears the reference, so each return from the stopped state decodes it
 * again. The ID is kept across recreation under the "SelectedSatID" key.
 */
package com.jalvibex.library.SatFinderActivities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.jalvibex.library.SatFinderViews.MapView;

public class GroundTrack extends Activity {

	public int getSelectedSatID() {
		return selectedSatID;
	}

	public void setSelectedSatID(int selectedSatID) {
		this.selectedSatID = selectedSatID;
	}

	private int selectedSatID = 0;
	
	Bitmap bitmap = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
                        
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.ground);
        
        // Asks the VM for a collection before the large decode; the runtime may ignore it.
        System.gc();
        
        if (bitmap == null || bitmap.isRecycled()) {
        
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.earthmap_x2, options);
	        
	        // If decoding returns null, the map keeps its layout defaults and gets no satellite
	        // ID.
	        if (bitmap != null) {
		        BitmapDrawable drawMap = new BitmapDrawable(bitmap);
		                
		        HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.GroundScroll);
		        // Stretches the map to at least the viewport width when the image is narrower.
		        scroll.setFillViewport(true);
		        MapView map = (MapView)findViewById(R.id.GroundView01);
		        map.setBackgroundDrawable(drawMap);
		        map.setAdjustViewBounds(true);
		        map.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		        
		        map.setSelectedSatID(selectedSatID);
	        }
        }
                
    }

	protected void onStop() {
		
		if (bitmap != null)
			bitmap.recycle();
		// Clearing the reference makes the next onResume decode a new bitmap instead of reusing
		// the recycled one.
		bitmap = null;
		
		super.onStop();
		
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		selectedSatID = savedInstanceState.getInt("SelectedSatID");
		
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	protected void onSaveInstanceState(Bundle outState) {
		
		outState.putInt("SelectedSatID", selectedSatID);
		
		super.onSaveInstanceState(outState);
		
	}

	protected void onPause() {
		
		super.onPause();
		
	}

	protected void onResume() {
		
		super.onResume();
		
		System.gc();
        
        // After onStop, bitmap is null, so this branch decodes again; on first start, onCreate has
        // already decoded, so the else branch runs.
        if (bitmap == null || bitmap.isRecycled()) {
        
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.earthmap_x2, options);
	        
	        if (bitmap != null) {
		        BitmapDrawable drawMap = new BitmapDrawable(bitmap);
		                
		        HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.GroundScroll);
		        scroll.setFillViewport(true);
		        MapView map = (MapView)findViewById(R.id.GroundView01);
		        map.setBackgroundDrawable(drawMap);
		        map.setAdjustViewBounds(true);
		        map.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		        
		        map.setSelectedSatID(selectedSatID);
	        }
        }
        else if (selectedSatID > 0) // the map was decoded in onCreate, before the selection was restored
	        ((MapView)findViewById(R.id.GroundView01)).setSelectedSatID(selectedSatID);
		
	}

	
	
}
