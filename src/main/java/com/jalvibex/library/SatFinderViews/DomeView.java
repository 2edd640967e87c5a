/*
 * A custom ImageView that draws the observer's sky as a circular dome, with a compass ring,
 * markers for every satellite in the active constellations at the current time, and, for one
 * selected satellite, its past and future sky track. It also works out that satellite's rise and
 * set passes and broadcasts the current or next one. The setters copy satellites, constellations
 * and the observer into fields. Changing the selection or location runs the track and pass
 * rebuilds directly, and a 10-second RefreshHandler loop keeps the view redrawn while it is shown.
 * The tracksBusy and visBusy flags stop a rebuild and a reader from using the same lists at the
 * same moment.
 */
package com.jalvibex.library.SatFinderViews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.CyPosition;
import com.jalvibex.library.SatFinderObjects.CyVisibility;
import com.jalvibex.library.SatFinderObjects.GroundObserver;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class DomeView extends ImageView {
	public static final double PI = Math.PI;
	/**
	 * Passes are rebuilt only when GroundObserver.getDistance between the current observer and
	 * visLocation is larger than this value.
	 */
	public static final double MINIMUM_DISTANCE_FOR_VISIBILITY_UPDATE = 1000d;
	/**
	 * Extras on this action are "AlwaysInView" (true) or "Visibility" (a pass bundle), or neither
	 * when no pass is known, or "AlwaysInView" (false) when no satellite is selected.
	 */
	public static final String CURRENT_OR_NEXT_VISIBILITY = "com.jalvibex.library.CurrentOrNextVisibility";

	private Satellite selectedSat = null;
	/**
	 * Raw ECEF samples for the selected satellite, before and after the hack time, drawn by
	 * paintSkyTrack; they are replaced only while tracksBusy is held.
	 */
	private ArrayList<CyPosition> selectedPositionsPast = null;
	private ArrayList<CyPosition> selectedPositionsFuture = null;
	/**
	 * ECEF samples covering 24 h either side of hack; updateVisibilities turns them into passes.
	 */
	private ArrayList<CyPosition> selectedPositions = null;
	/**
	 * Passes in time order; a pass starts and ends with interpolated horizon points unless it was
	 * already in progress at the first sample.
	 */
	private ArrayList<CyVisibility> visibilities = new ArrayList<CyVisibility>();
	/**
	 * The observer position the passes were last built for; null forces a rebuild.
	 */
	private GroundObserver visLocation = null;
	/**
	 * The pass that was last broadcast; onDraw replaces it once its stop time has passed.
	 */
	private CyVisibility currentVis = null;
	/**
	 * Set once the "always visible" state has been broadcast, so that onDraw does not send it on
	 * every frame; the selection and location setters clear it.
	 */
	private boolean visSent = false;
	Thread visThread = null;

	/**
	 * Runs the self-rescheduling track refresh on the thread that created the view.
	 */
	private Handler mTrackHandler = new Handler();
	Thread trackThread = null;

	/**
	 * A hollow rounded square, built on the first draw and reused for every satellite marker with
	 * different bounds and colour.
	 */
	ShapeDrawable rndRect = null;
	/** The bearing to north */
	private float bearing;
	/**
	 * When false, the dome is drawn as if seen from below: the heading turns the other way and
	 * east–west is mirrored.
	 */
	private boolean screenUp = true;

	private Paint satPaint, labelPaint, labelPaintBig, textPaint,
			markerPaint, hairsPaint, trackPastPaint, trackFuturePaint, circlePaint, labelBackgroundPaint;
	private int textHeight = 12;

	int[] borderGradientColors;
	float[] borderGradientPositions;
	int[] glassGradientColors;
	float[] glassGradientPositions;
	/**
	 * Sky colours from the dome centre (index 0) out to the horizon edge (index 4), matched to the
	 * stop positions used in onDraw.
	 */
	int[] skyHorizonColors = new int[5];

	private GroundObserver groundLoc = new GroundObserver(0, 0, 0, "");

	/**
	 * Rebuilt on every draw from the constellations currently marked active.
	 */
	private Hashtable<Integer, Satellite> activeSatList = new Hashtable<Integer, Satellite>();
	private Hashtable<String, CyConstellation> conList = new Hashtable<String, CyConstellation>();
	private Hashtable<Integer, Satellite> satList = new Hashtable<Integer, Satellite>();

	private RefreshHandler mRefreshHandler = new RefreshHandler();

	/**
	 * Set once in init; the track and pass windows are centred on this time, while onDraw plots
	 * markers at its own current time.
	 */
	Date hack;
	/**
	 * Each flag is taken with compareAndSet(false, true), and a caller that fails skips its work
	 * instead of waiting.
	 */
	private AtomicBoolean tracksBusy, visBusy;

	public Satellite getSelectedSat() {
		return selectedSat;
	}

	public void setSelectedSat(Satellite selectedSat) {
		// The view keeps its own copy, so later changes to the caller's object do not move the
		// marker.
		this.selectedSat = new Satellite(selectedSat);
		this.invalidate();
		visSent = false;
		// Thread.run on a thread that was never started calls its Runnable synchronously on the
		// caller's thread, so the passes and tracks are rebuilt before this method returns.
		if (visThread != null) 
			visThread.run();
		if (trackThread != null) 
			trackThread.run();
	}
	
	public void setSelectedSatID(int selectedSatID) {
		// An ID of zero or less only clears the selection and triggers no redraw. A positive ID
		// clears visLocation so that the passes are rebuilt even if the observer has not moved.
		selectedSat = null;
		if (selectedSatID > 0) {
			visLocation = null;
		    setSelectedSat(satList.get(selectedSatID));
		}
	}

	/**
	 * Returns a copy of the first pass ending after now. Returns null while passes are being
	 * rebuilt, and also when the list holds a single entry, which is reported as always visible
	 * instead.
	 */
	public CyVisibility getCurrentOrNextVisibility() {
		// visibilities is built in time order, so the first pass whose stop is still ahead is the
		// earliest current or upcoming one.
		if (!visBusy.get())
			for (CyVisibility vis : visibilities) 
				if (vis.getStop().after(new Date()) && visibilities.size() > 1) 
					return new CyVisibility(vis);
		return null;
	}

	public boolean isSelectedSatAlwaysVisible() {
		// True whenever exactly one pass was built, a case that includes every sample of the
		// 48-hour window being above the horizon.
		return !visBusy.get() && selectedSat != null && visibilities.size() == 1;
	}

	public boolean isScreenUp() {
		return screenUp;
	}

	public void setScreenUp(boolean screenUp) {
		this.screenUp = screenUp;
	}
	
	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public DomeView(Context context) {
		super(context);
		init();
	}

	public DomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	

	public void setCons(ArrayList<CyConstellation> appCons) {
		if (appCons != null) {
		    // A null list keeps the current constellations. Entries are keyed by name, so a later
		    // constellation with the same name replaces an earlier one.
		    conList.clear();
		    for (CyConstellation con : appCons)
			    conList.put(con.getName(), new CyConstellation(con));
		}
		this.invalidate();
	}

	public void setSats(Hashtable<Integer, Satellite> appSats) {
		if (appSats != null) {
		    satList.clear();
		    // Keyed by object ID, so duplicate IDs keep only the last copy.
		    for (Satellite sat : appSats.values()) 
			    satList.put(sat.getObjectID(), new Satellite(sat));
		}
		this.invalidate();
	}
	
	public GroundObserver getGroundLoc() {
		return groundLoc;
	}

	public void setGroundLoc(GroundObserver groundLoc) {
		// visLocation is left as it is, so updateVisibilities rebuilds passes only if the new
		// position is farther than MINIMUM_DISTANCE_FOR_VISIBILITY_UPDATE from it.
		this.groundLoc = new GroundObserver(groundLoc);
		visSent = false;
		if (visThread != null)
			visThread.run();
		if (trackThread != null) 
			trackThread.run();
		this.invalidate();
	}

	private void init() {
		Resources r = this.getResources();
		labelBackgroundPaint = new Paint();
		labelBackgroundPaint.setColor(Color.WHITE);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setFakeBoldText(true);
		labelPaint.setSubpixelText(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(r.getColor(R.color.text_color));
		textPaint.setFakeBoldText(true);
		textPaint.setSubpixelText(true);
		textPaint.setTextAlign(Paint.Align.LEFT);
		labelPaintBig = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaintBig.setColor(Color.BLACK);
		labelPaintBig.setTextSize(labelPaint.getTextSize() * 2.0f);
		labelPaintBig.setAntiAlias(true);
		labelPaintBig.setFakeBoldText(true);
		labelPaintBig.setTextAlign(Paint.Align.CENTER);
		satPaint = new Paint();
		satPaint.setColor(R.color.text_color);
		satPaint.setFakeBoldText(true);
		satPaint.setAntiAlias(true);
		satPaint.setTextAlign(Paint.Align.CENTER);
		// The measured width of "yY" at the default text size serves as the text height; onDraw
		// adds 4 to it to get the width of the compass ring.
		textHeight = (int) textPaint.measureText("yY");
		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setColor(r.getColor(R.color.marker_color));
		markerPaint.setAlpha(200);
		markerPaint.setStrokeWidth(2);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setShadowLayer(2f, 1.0f, 1.0f, r.getColor(R.color.shadow_color));
		hairsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hairsPaint.setColor(r.getColor(R.color.hairs_color));
		hairsPaint.setAlpha(200);
		hairsPaint.setStrokeWidth(2);
		hairsPaint.setStyle(Paint.Style.STROKE);
		hairsPaint.setShadowLayer(2f, 1.0f, 1.0f, r.getColor(R.color.shadow_color));
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(r.getColor(R.color.background_color));
		circlePaint.setStrokeWidth(1);
		circlePaint.setStyle(Paint.Style.STROKE);
		trackPastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPastPaint.setColor(r.getColor(R.color.track_past_color));
		trackPastPaint.setAlpha(200);
		trackPastPaint.setStrokeWidth(3);
		trackPastPaint.setStyle(Paint.Style.STROKE);
		trackPastPaint.setShadowLayer(2f, 1.0f, 1.0f, r.getColor(R.color.track_shadow_color));
		trackFuturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackFuturePaint.setColor(r.getColor(R.color.track_future_color));
		trackFuturePaint.setAlpha(200);
		trackFuturePaint.setStrokeWidth(3);
		trackFuturePaint.setStyle(Paint.Style.STROKE);
		trackFuturePaint.setShadowLayer(2f, 1.0f, 1.0f, r.getColor(R.color.track_shadow_color));
		borderGradientColors = new int[4];
		borderGradientPositions = new float[4];
		borderGradientColors[3] = r.getColor(R.color.outer_border);
		borderGradientColors[2] = r.getColor(R.color.inner_border_one);
		borderGradientColors[1] = r.getColor(R.color.inner_border_two);
		borderGradientColors[0] = r.getColor(R.color.inner_border);
		// The border colours stay flat from the centre to 0.94 of the radius, and the last 6%
		// shades out to the outer edge.
		borderGradientPositions[3] = 1.0f;
		borderGradientPositions[2] = 0.97f;
		borderGradientPositions[1] = 0.94f;
		borderGradientPositions[0] = 0.0f;
		glassGradientColors = new int[5];
		glassGradientPositions = new float[5];
		int glassColor = 245;
		glassGradientColors[4] = Color.argb(65, glassColor, glassColor, glassColor);
		glassGradientColors[4] = Color.argb(100, glassColor, glassColor, glassColor);
		glassGradientColors[4] = Color.argb(50, glassColor, glassColor, glassColor);
		glassGradientColors[4] = Color.argb(0, glassColor, glassColor, glassColor);
		glassGradientColors[4] = Color.argb(0, glassColor, glassColor, glassColor);
		glassGradientPositions[4] = 1.0f;
		glassGradientPositions[3] = 0.94f;
		glassGradientPositions[2] = 0.9f;
		glassGradientPositions[1] = 0.8f;
		glassGradientPositions[0] = 0.0f;
		skyHorizonColors[0] = r.getColor(R.color.horizon_sky_0);
		skyHorizonColors[1] = r.getColor(R.color.horizon_sky_0);
		skyHorizonColors[2] = r.getColor(R.color.horizon_sky_15);
		skyHorizonColors[3] = r.getColor(R.color.horizon_sky_40);
		skyHorizonColors[4] = r.getColor(R.color.horizon_sky_90);
		
		// Queues the first refresh 10 seconds after construction.
		mRefreshHandler.sleep(10000);
		hack = new Date();

		// The threads are never started: a finished Java thread drops its Runnable, and refreshes
		// come from mTrackHandler, RefreshHandler and direct run() calls.
		tracksBusy = new AtomicBoolean();
		trackThread = new Thread(doBackgroundTrackThreadProcessing, "Background");
		visBusy = new AtomicBoolean();
		visThread = new Thread(doBackgroundVisThreadProcessing, "Background");
	}
	
	protected void backgroundTrackThreadProcessing() {
		// While the view is shown this reschedules itself: 10 s after a successful rebuild, or 1 s
		// when the rebuild was skipped because no satellite was selected or tracksBusy was held.
		// Once the view is hidden, pending posts are removed.
		if (isShown()) {
			if (this.updateTracks()) {
				invalidate();
				mTrackHandler.postDelayed(doBackgroundTrackThreadProcessing, 10000);
			}
			else
			    mTrackHandler.postDelayed(doBackgroundTrackThreadProcessing, 1000);
		}
        else 
	        mTrackHandler.removeCallbacks(doBackgroundTrackThreadProcessing);
	}
	
	private boolean updatePositions() {
		boolean ret = false;
		if (selectedSat != null) {
		    GregorianCalendar cal = new GregorianCalendar();
		    cal.setTime(hack);
		    // The pass window runs from 24 h before hack to 24 h after it.
		    cal.add(GregorianCalendar.HOUR_OF_DAY, -24);
		    Date time1 = cal.getTime();
		    cal.add(GregorianCalendar.HOUR_OF_DAY, 48);
		    Date time2 = cal.getTime();
		    // The sample step is 600000 divided by the mean motion, truncated to int; a mean
		    // motion of 15 gives 40000.
		    selectedPositions = selectedSat.getECEFPositions(time1, time2, (int) (600000 / selectedSat.getMeanMotion()));
	        ret = true;
		}
		return ret;
	}
	
	public boolean updateTracks() {
		boolean ret = false;
		if (selectedSat != null) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(hack);
		    Date time2 = cal.getTime();
		    // The offsets are in whole hours and truncated: with mean motion 15, 24/15 = 1.6
		    // becomes -1 and 48/15 = 3.2 becomes 3, so the past track covers 1 h and the future
		    // track 2 h. Any mean motion above 24 gives an empty past window.
		    cal.add(GregorianCalendar.HOUR_OF_DAY, (int) -(24 / selectedSat.getMeanMotion()));
		    Date time1 = cal.getTime();
		    cal.add(GregorianCalendar.HOUR_OF_DAY, (int) (48 / selectedSat.getMeanMotion()));
		    Date time3 = cal.getTime();
		    // If paintSkyTrack holds the flag, the lists are left untouched and false is returned
		    // so the caller retries sooner.
		    if (tracksBusy.compareAndSet(false, true)) {
		        selectedPositionsPast = selectedSat.getECEFPositions(time1, time2, (int) (600000 / selectedSat.getMeanMotion()));
		        selectedPositionsFuture = selectedSat.getECEFPositions(time2, time3, (int) (600000 / selectedSat.getMeanMotion()));
                tracksBusy.set(false);
		        ret = true;
		    }
		}
		return ret;
	}
	
	protected void backgroundVisThreadProcessing() {
		// Runs only on demand from the setters and does nothing while the view is hidden.
		if (isShown()) 
			if (this.updateVisibilities()) 
			    invalidate();
	}
	
	private boolean updateVisibilities() {
		boolean ret = false;
		CyVisibility vis;
		JVect3 lastSez, sez;
		double sca;
		int millis;
		GregorianCalendar cal;
		// If another rebuild is running, this call skips the rebuild but still broadcasts the
		// current state below.
		if (visBusy.compareAndSet(false, true)) {
			if (visLocation == null || visLocation.getDistance(groundLoc) > MINIMUM_DISTANCE_FOR_VISIBILITY_UPDATE) {
		        visLocation = new GroundObserver(groundLoc);
		        ret = updatePositions();
		        // At least three samples are needed; otherwise the old passes are kept unchanged.
		        if (ret && selectedPositions != null && selectedPositions.size() > 2) {
			        vis = new CyVisibility();
			        lastSez = new JVect3();
			        boolean done = false;
			        visibilities.clear();
			        // A positive Z component of the SEZ vector is treated as above the horizon.
			        sez = visLocation.MapECEFtoSEZ(selectedPositions.get(0).X(), selectedPositions.get(0).Y(), selectedPositions.get(0).Z());
		            if (sez.Z() > 0) 
				        vis.add(new CyPosition(sez, selectedPositions.get(0).getEpoch()));
			        int index = 0;
		            // A pass already in progress at the first sample has no interpolated rise;
		            // samples are appended until Z stops being positive, and the sample that ends
		            // the run is appended as well.
		            while (sez.Z() > 0 && index < selectedPositions.size() - 1) {
			            index++;
			            sez = visLocation.MapECEFtoSEZ(selectedPositions.get(index).X(), selectedPositions.get(index).Y(), selectedPositions.get(index).Z());
					    vis.add(new CyPosition(sez, selectedPositions.get(index).getEpoch()));
					}
		            if (vis.size() > 0)
			            visibilities.add(vis);
		            // Each round of this loop skips the samples below the horizon, then records
		            // one full pass.
		            while (!done && index < selectedPositions.size() - 1) {
			            // lastSez keeps the sample before the current one so that the rise can be
			            // interpolated between the two.
			            while (sez.Z() < 0 && index < selectedPositions.size() - 1) {
                            lastSez = new JVect3(sez);
			                index++;
			                sez = visLocation.MapECEFtoSEZ(selectedPositions.get(index).X(), selectedPositions.get(index).Y(), selectedPositions.get(index).Z());
				        }
		                if (sez.Z() > 0 && index < selectedPositions.size() - 1) {
		                	// interpolate the horizon crossing between the last two samples
					        cal = new GregorianCalendar();
					        cal.setTime(selectedPositions.get(index - 1).getEpoch());
				            millis = (int) (selectedPositions.get(index).getEpoch().getTime() - selectedPositions.get(index - 1).getEpoch().getTime());
		                    // Linear interpolation on Z: with lastZ -200 and Z 600, sca = -200 /
		                    // -800 = 0.25. With 60000 ms between the samples, the rise is 15000 ms
		                    // after the earlier sample, and the interpolated vector has Z = -200 +
		                    // 0.25·800 = 0.
		                    sca = lastSez.Z() / (lastSez.Z() - sez.Z());
		                    millis = (int) (millis * sca);
		                    cal.add(GregorianCalendar.MILLISECOND, millis);
		                    JVect3 horiz = new JVect3(sez);
		                    horiz.subtract(lastSez);
		                    horiz.mult(sca);
		                    horiz.add(lastSez);
		                    CyPosition pos = new CyPosition(horiz, cal.getTime());
			                CyVisibility vis1 = new CyVisibility();
			                vis1.add(pos);
					        // Every sample above the horizon joins the pass, and lastSez follows
					        // one step behind for the set interpolation.
					        while (sez.Z() > 0 && index < selectedPositions.size() - 1) {
						        vis1.add(new CyPosition(sez, selectedPositions.get(index).getEpoch()));
					            lastSez = new JVect3(sez);
						        index++;
				                sez = visLocation.MapECEFtoSEZ(selectedPositions.get(index).X(), selectedPositions.get(index).Y(), selectedPositions.get(index).Z());
					        }
				            // The set crossing is interpolated in the same way as the rise, and
				            // only then is the pass stored.
				            if (sez.Z() < 0 && index < selectedPositions.size()) {
					            cal.setTime(selectedPositions.get(index - 1).getEpoch());
				                millis = (int) (selectedPositions.get(index).getEpoch().getTime() - selectedPositions.get(index - 1).getEpoch().getTime());
			                    sca = lastSez.Z() / (lastSez.Z() - sez.Z());
			                    millis = (int) (millis * sca);
			                    cal.add(GregorianCalendar.MILLISECOND, millis);
			                    JVect3 horiz1 = new JVect3(sez);
			                    horiz1.subtract(lastSez);
			                    horiz1.mult(sca);
			                    horiz1.add(lastSez);
			                    CyPosition pos1 = new CyPosition(horiz1, cal.getTime());
					            vis1.add(pos1);
					            visibilities.add(vis1);
					        } else {
				                done = true;
				                vis1.clear();
				            }
				        }
				    }
			    }
			}
		    // The flag must be released first, because getCurrentOrNextVisibility returns null
		    // while visBusy is set.
		    visBusy.set(false);
			currentVis = getCurrentOrNextVisibility();
		}
	    // Broadcast on every call, whether or not a rebuild happened.
	    broadcastNewVisibility();
	    return ret;
	}

	private void broadcastNewVisibility() {
	    Intent intent = new Intent(CURRENT_OR_NEXT_VISIBILITY);
	    // The checks are taken in order: "always visible" wins over a known pass; with neither a
	    // pass nor a selection, false is sent; a selected satellite with no pass gets an intent
	    // with no extras.
	    if (isSelectedSatAlwaysVisible())
	        intent.putExtra("AlwaysInView", true);
		else if (currentVis != null) 
	        intent.putExtra("Visibility", currentVis.getBundle());
		else if (selectedSat == null)
			intent.putExtra("AlwaysInView", false);
	    getContext().sendBroadcast(intent);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outer and inner radii are both 32, and the 4-pixel inset on every side leaves a
		// 4-pixel rounded frame.
		if (rndRect == null) {
			float cornerSize = 16.0f;
			float rndRadii[] = { 
				cornerSize * 2, cornerSize * 2, cornerSize * 2,
				cornerSize * 2, cornerSize * 2, cornerSize * 2, cornerSize * 2,
				cornerSize * 2 };
			RectF rndRectF = new RectF(4, 4, 4, 4);
			float outRndRadii[] = { cornerSize * 2, cornerSize * 2,
				cornerSize * 2, cornerSize * 2, cornerSize * 2, cornerSize * 2,
				cornerSize * 2, cornerSize * 2 };
			rndRect = new ShapeDrawable(new RoundRectShape(rndRadii, rndRectF,
					outRndRadii));
		}
		if (groundLoc != null) {
			double increment = 15;
			float px, py, ringWidth = textHeight + 4;
			int radius, height = this.getMeasuredHeight();
			Point center;
			RectF boundingBox, innerBoundingBox;
			Path outerRingPath;
			Paint skyPaint, pgb;
			// This local copy hides the field, so the markers show the current time, not the time
			// of the tracks.
			Date hack = new Date();
			RadialGradient gradient, skyShader;
			// A satellite listed in several active constellations is stored once, and IDs missing
			// from satList are skipped.
			activeSatList.clear();
			for (CyConstellation con : conList.values()) 
				if (con.isActive()) 
				    for (CyConstellationSat sat : con.getSats()) {
					    int id = sat.getID();
					    Satellite sat1 = satList.get(id);
					    if (sat1 != null) 
						    activeSatList.put(id, new Satellite(sat1));
					}
			// The integer halves of the measured size give the centre. A 400×600 view has its
			// centre at (200, 300) and radius 198; with textHeight 20 the ring is 24 wide, which
			// leaves an inner sky radius of 174.
			px = this.getMeasuredWidth() / 2;
			py = height / 2;
			center = new Point((int) px, (int) py);
			radius = (int) Math.min(px, py) - 2;
			boundingBox = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
			innerBoundingBox = new RectF(center.x - radius + ringWidth, center.y - radius + ringWidth, center.x + radius - ringWidth, center.y + radius - ringWidth);
			float innerRadius = innerBoundingBox.height() / 2;
			gradient = new RadialGradient(px, py, radius, 
					borderGradientColors,
					borderGradientPositions, Shader.TileMode.CLAMP);
			pgb = new Paint();
            pgb.setShader(gradient);
		    outerRingPath = new Path();
            outerRingPath.addOval(boundingBox, Path.Direction.CW);
		    canvas.drawPath(outerRingPath, pgb);
			float pos[] = { 0.0f, 0.7f, 0.8f, 0.9f, 1.0f };
			// The sky shader's radius equals the radius of the drawn circle, so MIRROR tiling
			// never repeats inside it.
			skyShader = new RadialGradient(center.x, center.y, innerRadius, 
					skyHorizonColors,
					pos, Shader.TileMode.MIRROR);
			skyPaint = new Paint();
			skyPaint.setShader(skyShader);
			canvas.drawCircle(innerBoundingBox.centerX(), innerBoundingBox.centerY(), innerBoundingBox.height() / 2, skyPaint);
		    canvas.save();
		    // Everything drawn until restore turns with the heading, so north on the dome follows
		    // the bearing.
		    if (isScreenUp()) 
		        canvas.rotate(-bearing, px, py);
		    else
		        canvas.rotate(bearing, px, py);
		    int selectedSatID = 0;
		    if (selectedSat != null)
		    	selectedSatID = selectedSat.getObjectID();
		    // The other satellites are drawn first and the selected one last, so its tracks and
		    // marker lie on top; it is drawn even when it belongs to no active constellation.
		    if (activeSatList != null) 
	            for (Satellite sat : activeSatList.values()) 
	        	    if (sat.getObjectID() != selectedSatID)
			            this.paintSat(canvas, sat, hack, sat.getColor(), center, innerRadius, false, false);
		    if (selectedSat != null) {
		        this.paintSkyTrack(canvas, selectedPositionsPast, trackPastPaint, center, innerRadius);
		        this.paintSkyTrack(canvas, selectedPositionsFuture, trackFuturePaint, center, innerRadius);
		    	this.paintSat(canvas, selectedSat, hack, selectedSat.getColor(), center, innerRadius, true, true);
		    }
			String headString;
			float headStringWidth;
			PointF headStringCenter;
			// 24 steps of 15°: each tick is drawn at the top of the canvas, then the canvas is
			// turned one step, and the turns add up to a full circle.
			for (double i = 0; i < 360; i += increment) {
				// Every third step (0°, 45°, …, 315°) gets a long tick and a label; i/45 gives
				// 0–7, which matches the eight directions.
				if (i % (3 * increment) < .1) {
					headString = CompassDirection.values()[(int)(i /increment / 3)].toString();
					headStringWidth = textPaint.measureText(headString);
					headStringCenter = new PointF(center.x - headStringWidth / 2, boundingBox.top + 1 + textHeight);
					canvas.drawText(headString, headStringCenter.x, headStringCenter.y, textPaint);
					canvas.drawLine(center.x, (int) (innerBoundingBox.top), center.x, (int)(innerBoundingBox.top) + 8, markerPaint);
				} else {
					canvas.drawLine(center.x, (int) (innerBoundingBox.top), center.x, (int)(innerBoundingBox.top) + 5, markerPaint);
				}
				// The product is zero only at 0° and 90°, so two full-length hairlines form the
				// north–south and east–west cross.
				if (Math.abs(i - 0.0)*Math.abs(i - 90.0) < .01) {
			        canvas.drawLine(center.x, (int) (innerBoundingBox.top) + 8, center.x, (int)(innerBoundingBox.bottom) - 8, hairsPaint);
				}
				if (isScreenUp()) {
				    canvas.rotate((float) increment, center.x, center.y);
				} else {
				    canvas.rotate((float) -increment, center.x, center.y);
				}
			}
			// The outlines are drawn after restore because circles need no rotation.
			canvas.restore();
		    circlePaint.setStrokeWidth(1);
		    canvas.drawOval(boundingBox, circlePaint);
		    circlePaint.setStrokeWidth(2);
            canvas.drawOval(innerBoundingBox, circlePaint);
		    // A pass is looked up and broadcast again when there is none or the shown one has
		    // ended; the always-visible state is broadcast only once until a setter clears
		    // visSent.
		    if (!isSelectedSatAlwaysVisible()) {
		        if (currentVis == null || new Date().after(currentVis.getStop())) {
		    	    currentVis = getCurrentOrNextVisibility();
		            broadcastNewVisibility();
		        }
		    } else 
		    	if (!visSent) {
		            visSent = true;
		            broadcastNewVisibility();
		    }
		}
	}

	private enum CompassDirection {
		N, NE, E, SE, S, SW, W, NW
	}

	/**
	 * The Runnables behind the two never-started Thread objects; the track Runnable is also the
	 * one posted to mTrackHandler.
	 */
	private Runnable doBackgroundTrackThreadProcessing = new Runnable() {
		public void run() {
			backgroundTrackThreadProcessing();
		}
	};
	
	private Runnable doBackgroundVisThreadProcessing = new Runnable() {
		public void run() {
			backgroundVisThreadProcessing();
		}
	};

	/**
	 * Message 0 drives a 10-second redraw loop that also rebuilds the tracks; while the view is
	 * hidden it removes the message and queues no new one.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		    if (isShown()) {
	            if (trackThread != null)
		            trackThread.run();
		        DomeView.this.invalidate();
		        sleep(10000);
		    } else
                this.removeMessages(0);
			super.handleMessage(msg);
		}

		/**
		 * Removing before sending keeps at most one pending refresh message.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	private boolean paintSat(Canvas canvas, Satellite sat, Date tim, int color, Point center, float innerRadius, boolean big, boolean selected) {
		int scale;
		if (big)
			scale = 40;
		else 
            scale = 25;
		// The colour is set at the start of every call, so the yellow left behind by a selected
		// marker does not carry over to the next satellite.
		rndRect.getPaint().setColor(color);
		Rect rectC = new Rect(-scale, -scale, scale, scale);
		Rect rectB = new Rect(-scale * 3 / 4, -scale * 3 / 4, scale * 3 / 4, scale * 3 / 4);
		Rect rectA = new Rect(-scale / 2, -scale / 2, scale / 2, scale / 2);
		JVect3 ecef = sat.GetPosition(tim);
		JVect3 sez = groundLoc.MapECEFtoSEZ(ecef.X(), ecef.Y(), ecef.Z());
		// Below-horizon satellites are not drawn, and the method returns false for them.
		if (sez.Z() > 0) {
			double seRad = Math.sqrt(sez.X() * sez.X() + sez.Y() * sez.Y());
			// rad = innerRadius · cos(elevation), which puts the zenith at the centre and the
			// horizon at the edge. For sez (0, 300, 400): seRad 300, norm 500, rad = 0.6·174 =
			// 104.4 px, all of it eastward, so x = 104.4 and y = 0.
			double rad = innerRadius * seRad / sez.Norm();
			float x = (float) (sez.Y() * rad / seRad);
			float y = (float) (-sez.X() * rad / seRad);
			int centerY = (int) (center.y - y);
			int centerX;
			// With the screen facing down, east and west are swapped to match the reversed
			// rotation.
			if (isScreenUp())
				centerX = (int) (center.x + x);
			else
				centerX = (int) (center.x - x);
			rectC.offset(centerX, centerY);
			rectB.offset(centerX, centerY);
			rectA.offset(centerX, centerY);
			float widthString;
			if (big)
				widthString = labelPaintBig.measureText(sat.getLabel());
			else 
				widthString = labelPaint.measureText(sat.getLabel());
			float heightString;
			if (big)
				heightString = 8.0f;
			else 
				heightString = 8.0f / 2;
			rndRect.setBounds(rectC);
			rndRect.draw(canvas);
			// The label boxes are placed 8 px below the outer frame, so they must be offset while
			// the bounds are still rectC.
			RectF rectTOut = new RectF(-widthString / 2 - 4, -heightString - 4, widthString / 2 + 4, heightString + 4);
			RectF rectTIn = new RectF(-widthString / 2 - 2, -heightString - 2, widthString / 2 + 2, heightString + 2);
			rectTOut.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);
			rectTIn.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);
			// A smaller frame in the same colour sits inside the outer one; a selected satellite
			// also gets a yellow frame between the two.
			rndRect.setBounds(rectA);
			rndRect.draw(canvas);
			if (selected) {
		        rndRect.getPaint().setColor(Color.YELLOW);
			    rndRect.setBounds(rectB);
			    rndRect.draw(canvas);
			}
			if (big) {
			    // The outer box is filled in the label colour and the inner box in white, which
			    // leaves a 2 px border around the text.
			    canvas.drawRoundRect(rectTOut, 4.0f, 4.0f, labelPaintBig);
				canvas.drawRoundRect(rectTIn, 4.0f, 4.0f, labelBackgroundPaint);
			    canvas.drawText(sat.getLabel(), rectTIn.centerX(), rectTIn.bottom - 2.0f, labelPaintBig);
			} else {
				canvas.drawRoundRect(rectTOut, 4.0f, 4.0f, labelPaint);
				canvas.drawRoundRect(rectTIn, 4.0f, 4.0f, labelBackgroundPaint);
			    canvas.drawText(sat.getLabel(), rectTIn.centerX(), rectTIn.bottom - 2.0f, labelPaint);
			}
			return true;
		}
		return false;
	}
	
	private void paintSkyTrack(Canvas canvas, ArrayList<CyPosition> satPos, Paint trackPaint, Point center, float innerRadius) {
		// If updateTracks holds the flag, the track is left out of this frame rather than read
		// while its list is replaced.
		if (satPos != null) 
			if (tracksBusy.compareAndSet(false, true)) {
				Path path = new Path();
				int start = 0;
			    boolean done = false;
	            // Leading samples below the horizon only move the pen, so the path starts at the
	            // first sample that is not below it; start ends up one past that sample.
	            while (!done){
	        	    CyPosition pos = satPos.get(start++);
	        	    JVect3 sez = groundLoc.MapECEFtoSEZ(pos.X(), pos.Y(), pos.Z());
		            double seRad = Math.sqrt(sez.X() * sez.X() + sez.Y() * sez.Y());
		            double rad = innerRadius * seRad / sez.Norm();
		            float x = (float) (sez.Y() * rad / seRad);
		            float y = (float) (-sez.X() * rad / seRad);
		            int centerY = (int) (center.y - y);
		            int centerX;
		            if (isScreenUp())
			            centerX = (int) (center.x + x);
		            else
			            centerX = (int) (center.x - x);
			        path.moveTo(centerX, centerY);
                    done = !(sez.Z() < 0) || (start >= satPos.size());
	            }
	            // When no sample is at or above the horizon, start reaches the end and nothing is
	            // drawn.
	            if (start < satPos.size()) {
				    for (int i = start; i < satPos.size(); i++) {
        	            CyPosition pos = satPos.get(i);
        	            JVect3 sez = groundLoc.MapECEFtoSEZ(pos.X(), pos.Y(), pos.Z());
		                double seRad = Math.sqrt(sez.X() * sez.X() + sez.Y() * sez.Y());
		                double rad = innerRadius * seRad / sez.Norm();
		                float x = (float) (sez.Y() * rad / seRad);
		                float y = (float) (-sez.X() * rad / seRad);
		                int centerY = (int) (center.y - y);
		                int centerX;
		                if (isScreenUp())
		    	            centerX = (int) (center.x + x);
		                else
			                centerX = (int) (center.x - x);
	                    // Samples below the horizon break the line; the next visible sample then
	                    // joins from that below-horizon sample's projected point, which also lies
	                    // inside the disc.
	                    if (sez.Z() > 0)
				            path.lineTo(centerX, centerY);
	                    else {
				            path.moveTo(centerX, centerY);
	                    }
                    }
				    canvas.drawPath(path, trackPaint);
	            }
           	    // Released on every path that took the flag, including the one where nothing was
           	    // drawn.
           	    tracksBusy.set(false);
        	}
    }
}
