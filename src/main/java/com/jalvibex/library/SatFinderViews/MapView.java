package com.jalvibex.library.SatFinderViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvibex.library.CyJMath.JMat3;
import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.CyLocation;
import com.jalvibex.library.SatFinderObjects.GroundObserver;
import com.jalvibex.library.SatFinderObjects.Orbit;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapView extends ImageView {

	public static final double PI = Math.PI;
	private static final double EarthRadius = 6378145.0;
	private static final double d2r = PI/180;

	public static final String SAT_SELECTED = "com.jalvibex.mapview.Sat_Selected";
	public static final String LOC_SELECTED = "com.jalvibex.mapview.Loc_Selected";

	// Use for ground position
	private String currentString = null;
	private String locationString = null;

	// Keep track of selected Satellite and lists of data
	private int selectedSatID = 0;
	private ArrayList<String> selectedConstellationNames = new ArrayList<String>();
	private ArrayList<CyLocation> selectedTrackPast = null;
	private ArrayList<CyLocation> selectedTrackFuture = null;
	private ArrayList<CyLocation> regionView = null;
	private GroundObserver selectedLoc = null;

	// Thread vars to handle view calc and drawing
	private Paint trackPastPaint;
	private Paint trackFuturePaint;
	private AtomicBoolean tracksBusy;
	/**
	 * A no-argument Handler posts to the Looper of the thread that constructs the view, so the
	 * repeated updates run there.
	 */
	private Handler trackHandler = new Handler();
	Thread trackThread = null;
	private Paint viewRegionPaint;
	private AtomicBoolean regionViewBusy;
	private Handler viewHandler = new Handler();
	Thread viewThread = null;

	// Drawing vars
	ShapeDrawable rndRect = null;
	private Paint textPaint;
	private Paint textPaintBig;
	private Paint textBackgroundPaint;
	private int width, height;
	Date hack;

	Context context;

	private Hashtable<String, CyConstellation> conList = new Hashtable<String, CyConstellation>();
	private Hashtable<Integer, Satellite> satList = new Hashtable<Integer, Satellite>();
	private Hashtable<Integer, Satellite> activeSatList = new Hashtable<Integer, Satellite>();
	private Hashtable<Integer, JVect3> satLocs = new Hashtable<Integer, JVect3>();

	private GroundObserver groundLoc = new GroundObserver(0f, 0f, 0f, "");

	public MapView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/*
	 * Setters and Getters that require action or maintenance
	 */

	public int getSelectedSatID(){
		return selectedSatID;
	}

	// Broadcasts the new selection
	public void setSelectedSatID(int satID) {
		selectedSatID = satID;

		announceNewSelectedSat();

		if (selectedSatID > 0 && trackThread != null) {
			// Calling run() on a Thread executes its Runnable on the calling thread. It recomputes
			// at once and posts the next round through trackHandler.
			trackThread.run();
			// The coverage footprint follows the selection too, as after a touch.
			viewThread.run();
		}
	}

	public ArrayList<String> getConstellationNames() {
		return selectedConstellationNames;
	}

	public void setConstellationNames(ArrayList<String> cons) {
		// The list instance is kept and refilled, so the getter's reference stays valid. A null
		// argument throws.
		selectedConstellationNames.clear();
		for (String name : cons) {
			selectedConstellationNames.add(name);
		}
	}

	public GroundObserver getGroundLoc() {
		return groundLoc;
	}

	public void setGroundLoc(GroundObserver groundLoc) {
		// A new GroundObserver is stored, and the getter returns that instance itself.
		this.groundLoc = new GroundObserver(groundLoc);
		invalidate();
	}

	public void setSats(Hashtable<Integer, Satellite> appSats) {
		if (appSats != null) {
			satList.clear();
			for (Satellite sat : appSats.values()) {
				// The caller's table is not kept; each satellite is stored as a new instance, and
				// each gets a fresh location slot.
				this.satList.put(sat.getObjectID(), new Satellite(sat));
				satLocs.put(sat.getObjectID(), new JVect3());
			}
		}
		invalidate();
	}

	public void setCons(ArrayList<CyConstellation> appCons) {
		if (appCons != null) {
			conList.clear();
			for (CyConstellation con : appCons)
				this.conList.put(con.getName(), new CyConstellation(con));
		}
		invalidate();
	}

	/*
	 * Setting up resources and defaults
	 */
	private void init() {
		Resources r = getResources();

		// Use for ground position
		currentString = r.getString(R.string.Current);
		locationString = r.getString(R.string.Location);

		// Trajectory poly lines
		trackPastPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPastPaint.setColor(r.getColor(R.color.track_past_color));
		trackPastPaint.setAlpha(200);
		trackPastPaint.setStrokeWidth(3f);
		trackPastPaint.setStyle(Paint.Style.STROKE);
		trackPastPaint.setShadowLayer(2, 1, 1, r.getColor(R.color.track_shadow_color));

		trackFuturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackFuturePaint.setColor(r.getColor(R.color.track_future_color));
		trackFuturePaint.setAlpha(200);
		trackFuturePaint.setStrokeWidth(3f);
		trackFuturePaint.setStyle(Paint.Style.STROKE);
		trackFuturePaint.setShadowLayer(2, 1, 1, r.getColor(R.color.track_shadow_color));

		// Regular text
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextAlign(Align.CENTER);

		// Large text (satellite nearest the center)
		textPaintBig = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaintBig.setColor(Color.BLACK);
		textPaintBig.setTextSize((float) (textPaint.getTextSize() * 2.0));
		textPaintBig.setAntiAlias(true);
		textPaintBig.setFakeBoldText(true);
		textPaintBig.setTextAlign(Align.CENTER);

		// Background for labels
		textBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textBackgroundPaint.setColor(Color.WHITE);

		viewRegionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		viewRegionPaint.setColor(Color.YELLOW);
		viewRegionPaint.setAlpha(48);
		viewRegionPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		hack = new Date();

		tracksBusy = new AtomicBoolean();
		// Never started: a finished Java thread drops its Runnable, and run() is called directly.
		trackThread = new Thread(doTracksThreadProcessing, "Background");

		regionViewBusy = new AtomicBoolean();
		viewThread = new Thread(doViewThreadProcessing, "Background");

	}

	private Runnable doViewThreadProcessing = new Runnable() {
		public void run() {
			viewThreadProcessing();
		}
	};

	protected void viewThreadProcessing() {
		if (this.isShown() == true) {
			if (updateRegionView()) {
				invalidate();
				// A successful update is repeated every 10 s, a skipped one after 1 s. Once the
				// view is not shown, pending runs are removed and rescheduling stops.
				viewHandler.postDelayed(doViewThreadProcessing, 10000);
			}
			else {
				viewHandler.postDelayed(doViewThreadProcessing, 1000);
			}
		}
		else
			viewHandler.removeCallbacks(doViewThreadProcessing);
	}

	public boolean updateRegionView() {
		boolean ret = false;
		if (selectedSatID > 0) {
			Satellite sat = satList.get(selectedSatID);

			GregorianCalendar cal = new GregorianCalendar();
			// hack is the time of the latest onDraw, so the computed track and footprint match the
			// markers on screen.
			cal.setTime(hack);
			Date time2 = cal.getTime();

			// The flag keeps onDraw from reading the lists while they are replaced. If onDraw
			// holds it, nothing is computed and false asks for a retry after 1 s.
			if (regionViewBusy.compareAndSet(false, true)) {
				regionView = getViewRegion(sat.GetPosition(time2));
				regionViewBusy.set(false);
				ret = true;
			}
		}
		return ret;
	}

	/*
	 * Ground footprint of the satellite's view: a ring of points where the
	 * satellite sits on the horizon
	 */
	private ArrayList<CyLocation> getViewRegion(JVect3 ECEFpos) {
		// Latitude, Longitude, Radius (from center of earth)
		double[] llr = Orbit.ECEFToLatLonRad(ECEFpos);
		double lat = llr[0] * d2r; // lat [-PI/2, PI/2] south to north
		double lon = llr[1] * d2r; // lon [0, 2·PI] west to east
		double posL = llr[2]; // posR

		// Start with a vector of points on a unit view sphere
		ArrayList<JVect3> sphereVecs = new ArrayList<JVect3>();
		// vector = (r*sinT*cosP, r*sinT*sinP, r*cosT)
		// r = radius of earth
		// T = zenith angle
		// P = azimuth angle
		// Pick a zenith angle (T)
		double cosT = EarthRadius / posL;
		// sinT = sqrt(1 - cosT²). A position closer to the centre than EarthRadius makes this NaN.
		double sinT = Math.sqrt(posL * posL - EarthRadius * EarthRadius) / posL;
		// Stop just short of a full turn
		for (double i = 0.0; i < 6.280043714525997; i += 0.01 * PI * 2) {
			// Pick an azimuth angle (P)
			double cosP = Math.cos(i);
			double sinP = Math.sin(i);
			// This is a surface point at angle T from the north pole. After rotation, the ring
			// lies at angle T around the sub-satellite point.
			JVect3 tmp = new JVect3(sinT * cosP, sinT * sinP, cosT);
			// radius/circle around north pole (making circle bigger)
			tmp.mult(EarthRadius);
			sphereVecs.add(tmp);
		}

		// Rotation to surface normal matrix
		// Rz*Ry*PointECEF=Rp
		// Ry = Matrix(cos(PI/2-lat), 0, sin(PI/2-lat), 0, 1, 0, -
		// sin(PI/2-lat), 0, cos(PI/2-lat));
		// Rz = Matrix(cos(lon), -sin(lon), 0, sin(lon), cos(lon), 0, 0, 0, 1);
		JMat3 Rlon = new JMat3(Math.cos(lon), -Math.sin(lon), 0, Math.sin(lon), Math.cos(lon), 0, 0, 0, 1);
		JMat3 Rlat = new JMat3(Math.cos(PI / 2 - lat), 0, Math.sin(PI / 2 - lat), 0, 1, 0, -Math.sin(PI / 2 - lat), 0, Math.cos(PI / 2 - lat));
		// Rlat is applied first to tilt the pole down to the satellite's latitude, then Rlon turns
		// it to its longitude. Swapping the factors gives a different rotation.
		JMat3 Rot = JMat3.mult(Rlon, Rlat);

		// Use the vectors defining the sphere to find gnd points (translate to
		// gnd/chord end)
		ArrayList<CyLocation> points = new ArrayList<CyLocation>();
		for (JVect3 vec : sphereVecs) {
			JVect3 gndVec = JMat3.mult(Rot, vec);
			llr = Orbit.ECEFToLatLonRad(gndVec);

			// Latitude and longitude are stored in degrees as returned by ECEFToLatLonRad. The
			// radius is dropped.
			CyLocation gndPnt = new CyLocation(llr[0], llr[1], 0f, "");
			points.add(gndPnt);
		}
		points.trimToSize();
		return points;
	}

	private Runnable doTracksThreadProcessing = new Runnable() {
		public void run() {
			tracksThreadProcessing();
		}
	};

	protected void tracksThreadProcessing() {
		if (this.isShown() == true) {
			if (updateTracks()) {
				invalidate();
				trackHandler.postDelayed(doTracksThreadProcessing, 10000);
			}
			else {
				trackHandler.postDelayed(doTracksThreadProcessing, 1000);
			}
		}
		else
			trackHandler.removeCallbacks(doTracksThreadProcessing);
	}

	public boolean updateTracks() {
		boolean ret = false;
		if (selectedSatID > 0) {
			Satellite sat = satList.get(selectedSatID);

			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(hack);
			Date time2 = cal.getTime();
			// One revolution back and one ahead, in minutes
			cal.add(Calendar.MINUTE, -(int) (24 * 60 / sat.getMeanMotion()));
			Date time1 = cal.getTime();
			cal.add(Calendar.MINUTE, (int) (48 * 60 / sat.getMeanMotion()));
			Date time3 = cal.getTime();

			if (tracksBusy.compareAndSet(false, true)) {
				// With mean motion 15, this last argument is 600000/15 = 40000.
				selectedTrackPast = sat.getGroundTrack(time1, time2, (int) (60 * 1000 * 10 / sat.getMeanMotion()));
				selectedTrackFuture = sat.getGroundTrack(time2, time3, (int) (60 * 1000 * 10 / sat.getMeanMotion()));
				tracksBusy.set(false);
				ret = true;
			}
		}
		return ret;
	}

	/*
	 * Interactivity methods for keeping selected arrays updated
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();

			final ArrayList<Integer> listSats = findNearSats(x, y, 50f);

			if (listSats.size() > 0) {
				if (listSats.size() != 1) { // Several candidates: let the user pick one
					CharSequence[] items = new CharSequence[listSats.size()];
					for (int i = 0; i < listSats.size(); i++) {
						int satID = listSats.get(i);
						Satellite sat = satList.get(satID);
						items[i] = sat.getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setIcon(R.drawable.cydialog48_9);
					// -1 shows the list with nothing checked.
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which >= 0 && which < listSats.size()) {
								selectedLoc = null;
								selectedTrackPast = null;
								selectedTrackFuture = null;
								regionView = null;

								dialog.dismiss();
								setSelectedSatID(listSats.get(which));
								announceNewSelectedLoc();
								announceNewSelectedSat();
								invalidate();
								trackThread.run();
								viewThread.run();
							}
							else {
								setSelectedSatID(0);
								dialog.dismiss();
								invalidate();
								trackThread.run();
								viewThread.run();
							}
						}
					});

					String title = getResources().getString(R.string.pick_sat_dialog_title);
					builder.setTitle(title);
					builder.show();
				}
				else { // Just one valid to select
					// Old track and footprint are cleared first so the next frame does not draw
					// the previous satellite's data.
					selectedLoc = null;
					selectedTrackPast = null;
					selectedTrackFuture = null;
					regionView = null;

					// The field is assigned directly, so the setter's broadcast and track run do
					// not happen. Both are done explicitly below.
					selectedSatID = listSats.get(0);
					announceNewSelectedLoc();
					announceNewSelectedSat();
					invalidate();
					trackThread.run();
					viewThread.run();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/*
	 * Drawing with canvas calls
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (rndRect == null) {
			float outerR[] = new float[] { 32, 32, 32, 32, 32, 32, 32, 32 };
			RectF insetRect = new RectF(4, 4, 4, 4);
			float innerR[] = new float[] { 32, 32, 32, 32, 32, 32, 32, 32 };
			// Insets of 4 on every side make the shape a 4 px ring with corner radius 32. The same
			// instance is reused for all markers by changing its bounds and colour.
			rndRect = new ShapeDrawable(new RoundRectShape(outerR, insetRect, innerR));
		}

		// Pull local copies for later use
		height = getHeight();
		width = getWidth();

		// The parent must be a HorizontalScrollView. center is the visible middle in view
		// coordinates: parent width 800 scrolled by 300 gives 700.
		int scrollX = ((HorizontalScrollView) getParent()).getScrollX();
		float center = ((HorizontalScrollView) getParent()).getMeasuredWidth() / 2 + scrollX;

		if (satList.size() > 0) {
			// One timestamp per frame keeps all markers consistent, and the background updates
			// reuse it.
			hack = new Date();
			double[] satLLR = new double[3];
			satLLR[0] = 0f;
			satLLR[1] = 0f;
			satLLR[2] = 0f;

			activeSatList.clear();
			// Create a list of all active satellites to paint
			if (conList.size() > 0) {
				for (CyConstellation con : conList.values()) {
					if (con.isActive()) {
						for (CyConstellationSat sat : con.getSats()) {
							// If the constellation is current active, mark the
							// satellite as active
							int id = sat.getID();
							Satellite sat1 = satList.get(id);
							if (sat1 != null) {
								// A satellite in several active constellations takes the colour of
								// the last one iterated, and Hashtable order is unspecified.
								sat1.setColor(con.getColor());
								activeSatList.put(id, sat1);
								JVect3 loc = this.getScreenSatLoc(sat1, hack);
								if (id == selectedSatID) {
									// satLLR stays all zero unless the selected satellite belongs
									// to an active constellation.
									satLLR = Orbit.ECEFToLatLonRad(sat1.GetPosition(hack));
								}
								satLocs.put(id, loc);
							}
						}
					}
				}
			}

			boolean groundBig = false;
			int bigSatID = 0;
			// bigSatID is the satellite whose x lies within 25 px of the visible centre, or 0 if
			// there is none.
			bigSatID = findClosestSatToCenter(center, 25f);

			// Paint background from active constellations satellite entries and
			// ground location
			if (selectedLoc != null) {
				Enumeration<Integer> i = activeSatList.keys();
				while (i.hasMoreElements()) {
					int satID = i.nextElement();
					if (!groundBig && satID == bigSatID)
						continue;
					this.paintSatLatLon(canvas, satLocs.get(satID), activeSatList.get(satID).getLabel(), activeSatList.get(satID)
							.getColor(), false, false);
				}
				// Draw the big sat at the end so it is on top
				if (!groundBig && bigSatID > 0)
					this.paintSatLatLon(canvas, satLocs.get(bigSatID), activeSatList.get(bigSatID).getLabel(), activeSatList.get(bigSatID)
							.getColor(), true, false);
				if (groundBig)
					this.paintGroundLatLon(canvas, selectedLoc, Color.BLACK, true, false);
				else
					this.paintGroundLatLon(canvas, selectedLoc, Color.BLACK, false, false);
				return;
			}
			else {
				if (groundBig)
					this.paintGroundLatLon(canvas, groundLoc, Color.BLACK, true, false);
				else
					this.paintGroundLatLon(canvas, groundLoc, Color.BLACK, false, false);
			}

			if (selectedSatID > 0) {
				// If a background update holds a flag, this frame skips that layer rather than
				// waiting.
				if (regionViewBusy.compareAndSet(false, true)) {
					if (regionView != null) {
						this.paintGroundViewRegion(canvas, regionView, satLLR, viewRegionPaint);
					}
					regionViewBusy.set(false);
				}

				if (tracksBusy.compareAndSet(false, true)) {
					if (selectedTrackPast != null) {
						this.paintGroundTrack(canvas, selectedTrackPast, trackPastPaint);
					}
					if (selectedTrackFuture != null) {
						this.paintGroundTrack(canvas, selectedTrackFuture, trackFuturePaint);
					}
					tracksBusy.set(false);
				}
			}

			// Paint the remaining satellites small
			Enumeration<Integer> i = activeSatList.keys();
			while (i.hasMoreElements()) {
				int satID = i.nextElement();
				if (selectedSatID != satID && satID != bigSatID)
					this.paintSatLatLon(canvas, satLocs.get(satID), activeSatList.get(satID).getLabel(),
							activeSatList.get(satID).getColor(), false, false);
			}
			// Draw the big sat at the end so it is on top
			if (bigSatID > 0) {
				if (selectedSatID == bigSatID)
					this.paintSatLatLon(canvas, satLocs.get(bigSatID), activeSatList.get(bigSatID).getLabel(), activeSatList.get(bigSatID)
							.getColor(), true, true);
				else {
					this.paintSatLatLon(canvas, satLocs.get(bigSatID), activeSatList.get(bigSatID).getLabel(), activeSatList.get(bigSatID)
							.getColor(), true, false);
					if (activeSatList.containsKey(selectedSatID)) {
						this.paintSatLatLon(canvas, satLocs.get(selectedSatID), activeSatList.get(selectedSatID).getLabel(),
								activeSatList.get(selectedSatID).getColor(), false, true);
					}
				}
			}
			else if (activeSatList.containsKey(selectedSatID)) {
				this.paintSatLatLon(canvas, satLocs.get(selectedSatID), activeSatList.get(selectedSatID).getLabel(),
						activeSatList.get(selectedSatID).getColor(), false, true);
			}
		}
		else {
			Toast.makeText(getContext(), R.string.no_sats_toast, Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Support methods for paint handling
	 */
	private JVect3 getScreenGroundLoc(CyLocation loc) {
		// Latitude 90 maps to y 0 and -90 to height; with height 800, latitude 45 gives 200. One
		// 360° map spans half the width; with width 2000, longitude 90 gives x 250 and 1250.
		float latPos = (float) ((90.0 - loc.getLatitude()) * height / 180.0);
		float lonPos1 = (float) (loc.getLongitude() * width / 2.0 / 360.0);
		float lonPos2 = lonPos1 + width / 2;
		// The result is packed as X = y, Y = first-copy x, Z = second-copy x. Callers read it in
		// that order.
		return new JVect3(latPos, lonPos1, lonPos2);
	}

	private void paintGroundLatLon(Canvas canvas, CyLocation groundLoc, int color, boolean big, boolean selected) {
		// Convert latitude-> y-position, longitude->x-position
		// Drawn once on each half of the canvas
		JVect3 loc = getScreenGroundLoc(groundLoc);
		float widthString;
		if (big)
			widthString = textPaintBig.measureText(locationString);
		else
			widthString = textPaint.measureText(locationString);
		float heightString = (big) ? 16f : 8f;
		int scale = (big) ? 40 : 25;

		// The shared ring keeps whatever colour was set last, YELLOW after a selected marker, so
		// every paint call sets its colour first.
		rndRect.getPaint().setColor(color);
		Rect rectC = new Rect(0 - scale, 0 - scale, 0 + scale, 0 + scale);
		Rect rectB = new Rect(0 - scale * 3 / 4, 0 - scale * 3 / 4, 0 + scale * 3 / 4, 0 + scale * 3 / 4);
		Rect rectA = new Rect(0 - scale / 2, 0 - scale / 2, 0 + scale / 2, 0 + scale / 2);
		// Rect.offset takes dx then dy, hence Y() (x) before X() (y).
		rectC.offset((int) loc.Y(), (int) loc.X());
		rectB.offset((int) loc.Y(), (int) loc.X());
		rectA.offset((int) loc.Y(), (int) loc.X());

		// Draw main components
		rndRect.setBounds(rectC);
		rndRect.draw(canvas);

		// Two boxes around the label. The outer one, drawn in a black text paint, shows 2 px past
		// the white inner one as a border. Both sit 12 px below the ring.
		RectF rectTOut = new RectF(0 - widthString / 2f - 4f, 0 - heightString - 4f, 0 + widthString / 2f + 4f, 0 + heightString + 4f);
		RectF rectTIn = new RectF(0 - widthString / 2f - 2f, 0 - heightString - 2f, 0 + widthString / 2f + 2f, 0 + heightString + 2f);
		rectTOut.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 12);
		rectTIn.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 12);

		rndRect.setBounds(rectA);
		rndRect.draw(canvas);
		if (selected) {
			rndRect.getPaint().setColor(Color.YELLOW);
			rndRect.setBounds(rectB);
			rndRect.draw(canvas);
		}
		if (big) {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaintBig);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(currentString, rectTIn.centerX(), rectTIn.top + 18, textPaint);
			canvas.drawText(locationString, rectTIn.centerX(), rectTIn.bottom - 6, textPaint);
		}
		else {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaint);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(currentString, rectTIn.centerX(), rectTIn.top + 10, textPaint);
			canvas.drawText(locationString, rectTIn.centerX(), rectTIn.bottom - 2, textPaint);
		}

		// Repeat for second half of traversable canvas
		rectTOut.offset(width / 2, 0);
		rectTIn.offset(width / 2, 0);
		rectC.offset(width / 2, 0);
		rectA.offset(width / 2, 0);
		rndRect.setBounds(rectC);
		rndRect.draw(canvas);
		rndRect.setBounds(rectA);
		rndRect.draw(canvas);
		if (selected) {
			rectB.offset(width / 2, 0);
			rndRect.getPaint().setColor(Color.YELLOW);
			rndRect.setBounds(rectB);
			rndRect.draw(canvas);
		}
		if (big) {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaintBig);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(currentString, rectTIn.centerX(), rectTIn.top + 18, textPaint);
			canvas.drawText(locationString, rectTIn.centerX(), rectTIn.bottom - 6, textPaint);
		}
		else {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaint);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(currentString, rectTIn.centerX(), rectTIn.top + 10, textPaint);
			canvas.drawText(locationString, rectTIn.centerX(), rectTIn.bottom - 2, textPaint);
		}

	}

	private JVect3 getScreenSatLoc(Satellite sat, Date time) {
		JVect3 ecef = sat.GetPosition(time);
		double[] llr = Orbit.ECEFToLatLonRad(ecef);
		if (llr[1] < 0)
			llr[1] += 360.0;

		float latPos = (float) ((90.0 - llr[0]) * height / 180.0);
		float lonPos1 = (float) (llr[1] * width / 2.0 / 360.0);
		float lonPos2 = lonPos1 + width / 2;
		return new JVect3(latPos, lonPos1, lonPos2);
	}

	private void paintSatLatLon(Canvas canvas, JVect3 loc, String label, int color, boolean big, boolean selected) {
		// Convert latitude-> y-position, longitude->x-position
		// Drawn once on each half of the canvas

		int scale = (big) ? 40 : 25;
		rndRect.getPaint().setColor(color);
		Rect rectC = new Rect(0 - scale, 0 - scale, 0 + scale, 0 + scale);
		Rect rectB = new Rect(0 - scale * 3 / 4, 0 - scale * 3 / 4, 0 + scale * 3 / 4, 0 + scale * 3 / 4);
		Rect rectA = new Rect(0 - scale / 2, 0 - scale / 2, 0 + scale / 2, 0 + scale / 2);
		rectC.offset((int) loc.Y(), (int) loc.X());
		rectB.offset((int) loc.Y(), (int) loc.X());
		rectA.offset((int) loc.Y(), (int) loc.X());

		float widthString;
		if (big)
			widthString = textPaintBig.measureText(label);
		else
			widthString = textPaint.measureText(label);
		float heightString = (big) ? 8f : 4f;

		// Draw main components
		rndRect.setBounds(rectC);
		rndRect.draw(canvas);

		RectF rectTOut = new RectF(0 - widthString / 2f - 4f, 0 - heightString - 4f, 0 + widthString / 2f + 4f, 0 + heightString + 4f);
		RectF rectTIn = new RectF(0 - widthString / 2f - 2f, 0 - heightString - 2f, 0 + widthString / 2f + 2f, 0 + heightString + 2f);
		rectTOut.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);
		rectTIn.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);

		rndRect.setBounds(rectA);
		rndRect.draw(canvas);
		if (selected) {
			rndRect.getPaint().setColor(Color.YELLOW);
			rndRect.setBounds(rectB);
			rndRect.draw(canvas);
		}
		if (big) {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaintBig);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(label, rectTIn.centerX(), rectC.bottom + 16, textPaintBig);
		}
		else {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaint);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(label, rectTIn.centerX(), rectC.bottom + 12, textPaint);
		}

		// Repeat for second half of traversable canvas
		rectTOut.offset(width / 2, 0);
		rectTIn.offset(width / 2, 0);
		rectC.offset(width / 2, 0);
		rectA.offset(width / 2, 0);
		rndRect.setBounds(rectC);
		rndRect.draw(canvas);
		rndRect.setBounds(rectA);
		rndRect.draw(canvas);
		if (selected) {
			rectB.offset(width / 2, 0);
			rndRect.getPaint().setColor(Color.YELLOW);
			rndRect.setBounds(rectB);
			rndRect.draw(canvas);
		}
		if (big) {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaintBig);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(label, rectTIn.centerX(), rectC.bottom + 16, textPaintBig);
		}
		else {
			canvas.drawRoundRect(rectTOut, 4f, 4f, textPaint);
			canvas.drawRoundRect(rectTIn, 4f, 4f, textBackgroundPaint);
			canvas.drawText(label, rectTIn.centerX(), rectC.bottom + 12, textPaint);
		}
	}

	private void paintGroundTrack(Canvas canvas, ArrayList<CyLocation> satLoc, Paint trackPaint) {
		// now draw entire track
		Path path1 = new Path();
		Path path2 = new Path();
		// Draw beginning point
		CyLocation loc = satLoc.get(0);
		float latPos = (float) ((90.0 - loc.getLatitude()) * height / 180.0);
		float lonPos1 = (float) (loc.getLongitude() * width / 2.0 / 360.0);
		float lonPos2 = lonPos1 + width / 2;
		path1.moveTo(lonPos1, latPos);
		path2.moveTo(lonPos2, latPos);
		// Loop through all other points
		for (int i = 1; i < satLoc.size(); i++) {
			CyLocation loc1 = satLoc.get(i);
			latPos = (float) ((90.0 - loc1.getLatitude()) * height / 180.0);

			// Longitude wrapped around to zero: finish the line at the edge
			// the track was heading to and restart on the other side
			if (loc1.getLongitude() < 0.002) {
				// A previous x past a quarter width means longitude above 180, so the track was
				// heading for 360. With width 2000, 950 > 500 gives the right-edge case.
				if (lonPos1 > width / 4) {
					path1.lineTo(width / 2, latPos);
					path2.lineTo(width, latPos);
					path1.moveTo(0, latPos);
					path2.moveTo(width / 2, latPos);
				}
				else {
					path1.lineTo(0, latPos);
					path2.lineTo(width / 2, latPos);
					path1.moveTo(width / 2, latPos);
					path2.moveTo(width, latPos);
				}
			}
			else {
				lonPos1 = (float) (loc1.getLongitude() * width / 2.0 / 360.0);
				lonPos2 = lonPos1 + width / 2;
				path1.lineTo(lonPos1, latPos);
				path2.lineTo(lonPos2, latPos);
			}
		}
		// Draw the paths
		canvas.drawPath(path1, trackPaint);
		canvas.drawPath(path2, trackPaint);
	}

	private void paintGroundViewRegion(Canvas canvas, ArrayList<CyLocation> viewEdges, double[] satLLR, Paint viewPaint) {
		// now draw the whole view region
		double lastLon = 0f;
		double lastLat = 0f;
		// get the angle theta
		// cos(theta) = re/Rs        re = radius of earth      Rs = distance of satellite from earth center
		double cosT = EarthRadius / satLLR[2];
		// theta is the Earth-centre angle from the sub-satellite point to its horizon. This holds
		// because the line of sight meets the surface at a right angle, so cos(theta) = Re/Rs.
		double theta = Math.acos(cosT);
		Path path1 = new Path();
		Path path2 = new Path();
		path1.setFillType(FillType.WINDING);
		path2.setFillType(FillType.WINDING);

		Boolean started = false;
		// The footprint's angular radius is theta, so it covers the north pole once the
		// sub-satellite latitude exceeds 90° minus theta. With theta = 20°, latitude 75° is north
		// and 65° is not. South mirrors this.
		Boolean north = (satLLR[0] > 0.0 && satLLR[0] * d2r > (PI / 2 - theta));
		Boolean south = (satLLR[0] < 0.0 && satLLR[0] * d2r < (theta - PI / 2));

		if (north) {
			// Just poly with straight through wrap
			for (CyLocation lla : viewEdges) {
				double lon = lla.getLongitude();
				double lat = lla.getLatitude();

				if (!started) {
					float latPos = (float) ((90.0 - lat) * height / 180.0);
					float lonPos = (float) (width * lon / 2.0 / 360.0);
					path1.moveTo(lonPos, latPos);
				}
				else {
					if (lastLon > 300.0 && lon < 60.0) {
						// Interpolates the latitude where the edge crosses the 360/0 seam. For
						// lastLon 350, lastLat 70, lon 10, lat 72: m = 20/2 = 10 and intLat = 70 +
						// 10/10 = 71. If lat equals lastLat, m is infinite and intLat becomes
						// lastLat.
						double m = (lon - lastLon + 360.0) / (lat - lastLat);
						double intLat = lastLat + (360.0 - lastLon) / m;
						path1.lineTo(width / 2, (float) ((90.0 - intLat) * height / 180.0));
						// The cap contains the pole, so at the seam the outline runs up to the top
						// edge, across the full copy and back down. Otherwise the fill would not
						// cover the polar strip.
						path1.lineTo(width / 2, 0);
						path1.lineTo(0, 0);
						path1.lineTo(0, (float) ((90.0 - intLat) * height / 180.0));
					}
					else if (lastLon < 60.0 && lon > 300.0) {
						double m = (360.0 - lon + lastLon) / (lat - lastLat);
						double intLat = lastLat + lastLon / m;
						path1.lineTo(0, (float) ((90.0 - intLat) * height / 180.0));
						path1.lineTo(0, 0);
						path1.lineTo(width / 2, 0);
						path1.lineTo(width / 2, (float) ((90.0 - intLat) * height / 180.0));
					}
					path1.lineTo((float) (width * lon / 2.0 / 360.0), (float) ((90.0 - lat) * height / 180.0));
				}
				lastLon = lon;
				lastLat = lat;
				started = true;
			}
			path1.close();
			canvas.drawPath(path1, viewPaint);
			// Now repeat second half of screen by shifting
			path1.offset(width / 2, 0f);
			canvas.drawPath(path1, viewPaint);
		}
		else if (south) {
			// Just poly with straight through wrap, but need to wrap bottom
			// when latitude < 0
			for (CyLocation lla : viewEdges) {
				double lon = lla.getLongitude();
				double lat = lla.getLatitude();

				if (!started) { // First time through
					float latPos = (float) ((90.0 - lat) * height / 180.0);
					float lonPos = (float) (width * lon / 2.0 / 360.0);
					path1.moveTo(lonPos, latPos);
				}
				else {
					if (lastLon > 300.0 && lon < 60.0) { // passed over 360 to 0
						// Same seam interpolation as the north case, but the cap closes along the
						// bottom edge (y = height).
						double m = (lon - lastLon + 360.0) / (lat - lastLat);
						double intLat = lastLat + (360.0 - lastLon) / m;
						path1.lineTo(width / 2, (float) ((90.0 - intLat) * height / 180.0));
						path1.lineTo(width / 2, height);
						path1.lineTo(0, height);
						path1.lineTo(0, (float) ((90.0 - intLat) * height / 180.0));
					}
					else if (lastLon < 60.0 && lon > 300.0) { // passed over 0
																// to 360
						double m = (360.0 - lon + lastLon) / (lat - lastLat);
						double intLat = lastLat + lastLon / m;
						path1.lineTo(0, (float) ((90.0 - intLat) * height / 180.0));
						path1.lineTo(0, height);
						path1.lineTo(width / 2, height);
						path1.lineTo(width / 2, (float) ((90.0 - intLat) * height / 180.0));
					}
					path1.lineTo((float) (width * lon / 2.0 / 360.0), (float) ((90.0 - lat) * height / 180.0));
				}
				lastLon = lon;
				lastLat = lat;
				started = true;
			}
			path1.close();
			canvas.drawPath(path1, viewPaint);
			// Now repeat second half of screen by shifting
			path1.offset(width / 2, 0f);
			canvas.drawPath(path1, viewPaint);
		}
		else {
			// The region may straddle the 0/360 edge and then has to be
			// split where it crosses

			// Determine if there is a crossing and then where the two
			// crossings occur.
			int cross1 = -1;
			// cross1 and cross2 are the indices of the first sample after each seam crossing, or
			// -1 if there is none. A ring that does not touch a pole crosses the seam zero or two
			// times.
			int cross2 = -1;
			lastLon = viewEdges.get(0).getLongitude();
			for (int i = 1; i < viewEdges.size(); i++) {
				double lon = viewEdges.get(i).getLongitude();
				// Check for transitions
				if (lastLon > 300.0 && lon < 60.0) { // passed over 360 to 0
					if (cross1 < 0)
						cross1 = i;
					else
						cross2 = i;
				}
				else if (lastLon < 60.0 && lon > 300.0) { // passed over 0
															// to 360
					if (cross1 < 0)
						cross1 = i;
					else
						cross2 = i;
				}
				lastLon = lon;
			}

			// Just create one polygon from all points
			started = false;
			if (cross1 < 0) {
				for (CyLocation lla : viewEdges) {
					double lon = lla.getLongitude();
					double lat = lla.getLatitude();
					float latPos = (float) ((90.0 - lat) * height / 180.0);
					float lonPos = (float) (width * lon / 2.0 / 360.0);
					if (!started) {
						path1.moveTo(lonPos, latPos);
						started = true;
					}
					else
						path1.lineTo(lonPos, latPos);
				}
				path1.close();
				canvas.drawPath(path1, viewPaint);
				// Now repeat second half of screen by shifting
				path1.offset(width / 2, 0f);
				canvas.drawPath(path1, viewPaint);
			}
			else {
				// These two polys end where the gnd edge of circle crosses the
				// 0/360 line at the ends
				// and both lie on opposite sides of that line.
				ArrayList<CyLocation> region1 = new ArrayList<CyLocation>();
				ArrayList<CyLocation> region2 = new ArrayList<CyLocation>();
				Boolean twoStarted = false;
				Boolean twoCompleted = false;

				CyLocation loc;
				// Start off with last point before looping to ensure all points
				// added
				CyLocation lastLoc = viewEdges.get(0);
				// Samples before cross1 and from cross2 on go to region1, and those in between go
				// to region2. Both lists receive a seam point at every crossing, so each closes
				// along the seam.
				for (int i = 0; i < viewEdges.size(); i++) {
					loc = viewEdges.get(i);
					if (i < cross1) {
						region1.add(loc);
					}
					else { // Region 2
						if (!twoStarted) { // First time crossing into region2
											// so have to calculate two new
											// points
							// Now figure out where the crossover occurs and add
							// those two end points to both regions
							// Then switch to finding second crossover (if
							// exists) or from first point to first point
							lastLon = lastLoc.getLongitude();
							lastLat = lastLoc.getLatitude();
							double lon1 = loc.getLongitude();
							double lat1 = loc.getLatitude();
							if (lastLon > 300.0) { // passed over 360 to 0
								double m = (lon1 - lastLon + 360.0) / (lat1 - lastLat);
								double intLat = lastLat + (360.0 - lastLon) / m;
								// Add pseudo-intercept on both sides of the line
								CyLocation intercept1 = new CyLocation(intLat, 359.99, 0f, "");
								CyLocation intercept2 = new CyLocation(intLat, 0.01, 0f, "");
								region1.add(intercept1);
								region2.add(intercept2);
							}
							else { // passed over 0 to 360
								// Here the longitude difference is taken negative. For lastLon 10,
								// lastLat 0, lon1 350, lat1 2: m = -20/2 = -10 and intLat = 0 -
								// 10/(-10) = 1.
								double m = (lon1 - 360.0 - lastLon) / (lat1 - lastLat);
								double intLat = lastLat - lastLon / m;
								// Add pseudo-intercept on both sides of the line
								CyLocation intercept1 = new CyLocation(intLat, 0.01, 0f, "");
								CyLocation intercept2 = new CyLocation(intLat, 359.99, 0f, "");
								region1.add(intercept1);
								region2.add(intercept2);
							}
							twoStarted = true;
						}

						// Check the crossover of the (second) and all points
						// beyond
						if (i >= cross2 && cross2 >= 0) {
							if (!twoCompleted) { // Shouldn't need to crossover
													// to any more regions
								lastLon = lastLoc.getLongitude();
								lastLat = lastLoc.getLatitude();
								double lon = loc.getLongitude();
								double lat = loc.getLatitude();
								if (lastLon > 300.0) { // passed over 360 to 0
									double m = (lon - lastLon + 360.0) / (lat - lastLat);
									double intLat = lastLat + (360.0 - lastLon) / m;
									// Add to both lists since both regions can
									// be completed at this point
									CyLocation intercept1 = new CyLocation(intLat, 359.99, 0f, "");
									CyLocation intercept2 = new CyLocation(intLat, .01, 0f, "");
									region2.add(intercept1);
									region1.add(intercept2);
								}
								else { // passed over 0 to 360
									double m = (lon - 360.0 - lastLon) / (lat - lastLat);
									double intLat = lastLat - lastLon / m;
									// Add to both lists since both regions can
									// be completed at this point
									CyLocation intercept1 = new CyLocation(intLat, .01, 0f, "");
									CyLocation intercept2 = new CyLocation(intLat, 359.99, 0f, "");
									region2.add(intercept1);
									region1.add(intercept2);
								}
								twoCompleted = true;
							}
							region1.add(loc);
						}
						else {
							region2.add(loc);
						}
					}
					lastLoc = loc;
				}
				// If only one crossing was found inside the list, the other lies on the closing
				// segment from the last sample back to the first. Its seam points are added here.
				if (!twoCompleted) {
					// If after all points have been consumed, we haven't
					// extended region 2 to the intercept point at the right
					// boundary, do it now
					// Now figure out where the crossover occurs and add those
					// two end points to both regions
					lastLon = lastLoc.getLongitude();
					lastLat = lastLoc.getLatitude();
					double lon = viewEdges.get(0).getLongitude();
					double lat = viewEdges.get(0).getLatitude();
					if (lastLon > 300.0) { // passed over 360 to 0
						double m = (lon - lastLon + 360.0) / (lat - lastLat);
						double intLat = lastLat + (360.0 - lastLon) / m;
						CyLocation intercept1 = new CyLocation(intLat, 359.99, 0f, "");
						CyLocation intercept2 = new CyLocation(intLat, 0.01, 0f, "");
						region2.add(intercept1);
						region1.add(intercept2);
					}
					else { // passed over 0 to 360
						double m = (lon - 360.0 - lastLon) / (lat - lastLat);
						double intLat = lastLat - lastLon / m;
						CyLocation intercept1 = new CyLocation(intLat, 0.01, 0f, "");
						CyLocation intercept2 = new CyLocation(intLat, 359.99, 0f, "");
						region2.add(intercept1);
						region1.add(intercept2);
					}
				}
				region1.trimToSize();
				region2.trimToSize();

				// Now create the two polys using viewPaint
				started = false;
				for (CyLocation lla : region1) {
					double lon = lla.getLongitude();
					double lat = lla.getLatitude();
					float latPos = (float) ((90.0 - lat) * height / 180.0);
					float lonPos = (float) (width * lon / 2.0 / 360.0);
					if (!started) {
						path1.moveTo(lonPos, latPos);
						started = true;
					}
					else
						path1.lineTo(lonPos, latPos);
				}
				path1.close();
				canvas.drawPath(path1, viewPaint);
				// Now repeat second half of screen by shifting
				path1.offset(width / 2, 0f);
				canvas.drawPath(path1, viewPaint);

				started = false;
				for (CyLocation lla : region2) {
					double lon = lla.getLongitude();
					double lat = lla.getLatitude();
					float latPos = (float) ((90.0 - lat) * height / 180.0);
					float lonPos = (float) (width * lon / 2.0 / 360.0);
					if (!started) {
						path2.moveTo(lonPos, latPos);
						started = true;
					}
					else
						path2.lineTo(lonPos, latPos);
				}
				path2.close();
				canvas.drawPath(path2, viewPaint);
				// Now repeat second half of screen by shifting
				path2.offset(width / 2, 0f);
				canvas.drawPath(path2, viewPaint);
			}
		}
	}

	/*
	 * Support methods for interactivity handling
	 */
	private ArrayList<Integer> findNearSats(float x, float y, float maxRadius) {
		ArrayList<Integer> closestSatIDs = new ArrayList<Integer>();

		// satLocs has an entry for every satellite given to setSats, but only active ones get
		// positions updated in onDraw, so only those are looked at.
		Enumeration<Integer> i = activeSatList.keys();
		while (i.hasMoreElements()) {
			int satID = i.nextElement();
			JVect3 loc = satLocs.get(satID);
			// X() is the y position and Y()/Z() are the two x copies. A touch near either copy
			// counts.
			float rad1 = (float) Math.sqrt((y - loc.X()) * (y - loc.X()) + (x - loc.Y()) * (x - loc.Y()));
			float rad2 = (float) Math.sqrt((y - loc.X()) * (y - loc.X()) + (x - loc.Z()) * (x - loc.Z()));
			if (rad1 <= maxRadius || rad2 <= maxRadius)
				closestSatIDs.add(satID);
		}
		return closestSatIDs;
	}

	private int findClosestSatToCenter(float center, float maxDistance) {
		int closestSatID = 0;
		// Starting above maxDistance lets any candidate within range win. On equal distance the
		// first one found stays.
		float closestDistance = maxDistance * 2;
		float rad1;
		float rad2;
		Enumeration<Integer> i = activeSatList.keys();
		while (i.hasMoreElements()) {
			int satID = i.nextElement();
			JVect3 loc = satLocs.get(satID);
			rad1 = (float) Math.abs(center - loc.Y());
			if (rad1 <= maxDistance && rad1 < closestDistance) {
				closestSatID = satID;
				closestDistance = rad1;
			}
			rad2 = (float) Math.abs(center - loc.Z());
			if (rad2 <= maxDistance && rad2 < closestDistance) {
				closestSatID = satID;
				closestDistance = rad2;
			}
		}
		// 0 means none, so satellite IDs are taken to be positive everywhere a selection is tested
		// with > 0.
		return closestSatID;
	}

	/*
	 * Broadcast selection changes to other components
	 */
	private void announceNewSelectedSat() {
		Intent intent = new Intent(SAT_SELECTED);
		// With no selection, the broadcast carries no extras, and receivers must allow for that.
		if (selectedSatID > 0) {
			Bundle bundle = satList.get(selectedSatID).getBundle();
			intent.putExtras(bundle);
		}
		getContext().sendBroadcast(intent);
	}

	private void announceNewSelectedLoc() {
		Intent intent = new Intent(LOC_SELECTED);
		if (selectedLoc != null) {
			Bundle bundle = selectedLoc.getBundle();
			intent.putExtras(bundle);
		}
		getContext().sendBroadcast(intent);
	}
}
