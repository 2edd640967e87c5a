/*
 * Draws a circular finder display: a shaded border ring, an inner disc whose sky and ground
 * shading follow the observer's pitch and roll, markers for satellites within coneAngle degrees of
 * the pointing axis, and a glass highlight with outline circles on top. setCons and setSats store
 * copies of the constellations and satellites. Each onDraw rebuilds activeSatList from the active
 * constellations and gets each satellite's unit pointing vector through groundLoc. In-view markers
 * sit at a distance from the centre proportional to their angle off axis. The selected satellite
 * is painted last and larger with a crosshair when in view; otherwise an arrow near the top of the
 * disc turns toward it. setSats must come before setSelectedSatID, which looks the ID up in the
 * stored satellites.
 */
package com.jalvibex.library.SatFinderViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

import com.jalvibex.library.CyJMath.JVect3;
import com.jalvibex.library.SatFinderObjects.CyConstellation;
import com.jalvibex.library.SatFinderObjects.CyConstellationSat;
import com.jalvibex.library.SatFinderObjects.GroundObserver;
import com.jalvibex.library.SatFinderObjects.Satellite;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class FinderView extends View {

    public final static double PI = Math.PI;
    /**
     * Multiplier from radians to degrees, applied to the acos and atan2 results in the drawing
     * code.
     */
    private final static double r2d = 180.0 / PI;

    // Configuration
    private Paint circlePaint;          // Paint for the main circle
    private Paint labelPaint;           // Paint for generic text labels
    private Paint labelPaintBig;        // Paint for the big baby text
    private Paint labelBackgroundPaint; // Paint for label background
    private Paint textPaint;            // Paint for the text bar
    private Paint satPaint;             // Paint for the text in the satellite marker
    private Paint markerPaint;          // Paint for the selected satellite marker
    /**
     * Set from the measured width of "yY" rather than a font height metric; onDraw adds 4 to it to
     * get the thickness of the border ring.
     */
    private int textHeight;             // Height of the text bar
    int[] borderGradientColors;
    float[] borderGradientPositions;
    int[] glassGradientColors;
    float[] glassGradientPositions;
    int[] skyGradientColors;
    float[] skyGradientPositions;
    int groundHorizonColorFrom;
    int groundHorizonColorTo;

    /**
     * Angle in degrees between the pointing axis and the disc edge: satellites at or beyond it are
     * not drawn, and both the sky gradient and the ground arc divide the pitch by it.
     */
    private double coneAngle = 10;      // Angle of the view cone
    private Satellite selectedSat = null;
    private boolean showAngleLabels = false;
    /**
     * Ring shape built once in onDraw and shared by every paintSat call, which resets its colour
     * and bounds each time.
     */
    ShapeDrawable rndRect = null;
    /**
     * Decoded lazily in onDraw, and decoded again there after clearBitmaps has recycled it.
     */
    private Bitmap upArrow = null;

    // Control lists
    private Hashtable<Integer, Satellite> activeSatList = new Hashtable<Integer,Satellite>();
    /**
     * Observer used to turn satellite positions into pointing vectors; the pitch, roll and bearing
     * setters change it in place.
     */
    private GroundObserver groundLoc = new GroundObserver(0, 0, 0, "");
    /**
     * Keyed by constellation name, so a later constellation with the same name replaces an earlier
     * one.
     */
    private Hashtable<String, CyConstellation> conList = new Hashtable<String,CyConstellation>();
    /**
     * Keyed by object ID; active constellations refer to their satellites by these IDs.
     */
    private Hashtable<Integer, Satellite> satList = new Hashtable<Integer,Satellite>();



    public Satellite getSelectedSat() { return selectedSat; }

    public void setSelectedSat(Satellite selSat) {
        selectedSat = selSat;
        invalidate();
    }

    /**
     * An ID of 0 or below clears the selection without invalidating; a positive ID absent from
     * satList also leaves the selection null, because Hashtable.get returns null for it.
     */
    public void setSelectedSatID(int selSat) {
        selectedSat = null;
        if (selSat > 0)
        setSelectedSat(satList.get(selSat));
    }

    public boolean isShowAngleLabels() {
        return showAngleLabels;
    }

    public void setShowAngleLabels(boolean showAngleLabels) {
        this.showAngleLabels = showAngleLabels;
    }

    /**
     * Hands out the live observer, so changes made through it reach the view, unlike setGroundLoc,
     * which stores a copy.
     */
    public GroundObserver getGroundLoc() {
        return groundLoc;
    }

    public void setGroundLoc(GroundObserver appLoc) {
        groundLoc = new GroundObserver(appLoc);
        invalidate();
    }

    public float getPitch() {
        return groundLoc.getPitch();
    }

    /**
     * The orientation setters change groundLoc in place without invalidating, so the caller must
     * trigger the redraw.
     */
    public void setRoll(float roll) {
        groundLoc.setRoll(roll);
    }

    public float getRoll() {
        return groundLoc.getRoll();
    }

    public void setPitch(float pitch) {
        groundLoc.setPitch(pitch);
    }

    public void setBearing(float bearing) {
        groundLoc.setBearing(bearing);
    }

    public float getBearing() {
        return groundLoc.getBearing();
    }

    /**
     * A null list keeps the current constellations but still invalidates; each entry is copied, so
     * later changes to appCons do not reach the view.
     */
    public void setCons(ArrayList<CyConstellation> appCons) {
        if (appCons != null) {
            conList.clear();
            for (CyConstellation cs : appCons)
                conList.put(cs.getName(),new CyConstellation(cs));
        }
        invalidate();
    }

    /**
     * Same pattern as setCons: a null table keeps the current satellites, and the copies mean
     * changes to appSats show only after another setSats call.
     */
    public void setSats(Hashtable<Integer, Satellite> appSats) {
        if (appSats != null) {
            satList.clear();
            for (Satellite as : appSats.values())
                satList.put(as.getObjectID(), new Satellite(as));
        }
        invalidate();
    }

    public FinderView(Context context) {
        super(context);
        initFinderView();
    }

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFinderView();
    }

    public FinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFinderView();
    }

    /**
     * Runs from every constructor and builds the paints and gradient tables reused on each draw;
     * the sky gradient positions stay unset here because onDraw fills them from the current pitch.
     */
    protected void initFinderView() {
        setFocusable(true);

        Resources r = this.getResources();

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(r.getColor(R.color.background_color));
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Paint.Style.STROKE);

        labelBackgroundPaint = new Paint();
        labelBackgroundPaint.setColor(Color.WHITE);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setFakeBoldText(true);
        labelPaint.setSubpixelText(true);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(r.getColor(R.color.text_color));
        textPaint.setFakeBoldText(true);
        textPaint.setSubpixelText(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textHeight = (int)textPaint.measureText("yY");

        labelPaintBig = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaintBig.setColor(Color.BLACK);
        // Twice labelPaint's default text size, used for the selected satellite's label.
        labelPaintBig.setTextSize(labelPaint.getTextSize() * 2);
        labelPaintBig.setAntiAlias(true);
        labelPaintBig.setFakeBoldText(true);
        labelPaintBig.setTextAlign(Paint.Align.CENTER);

        satPaint= new Paint();
        satPaint.setColor(R.color.text_color);
        satPaint.setFakeBoldText(true);
        satPaint.setAntiAlias(true);
        satPaint.setTextAlign(Paint.Align.CENTER);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(r.getColor(R.color.marker_color));
        markerPaint.setAlpha(200);
        markerPaint.setStrokeWidth(3);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setShadowLayer(2, 1, 1, r.getColor(R.color.shadow_color));

        // border gradient
        borderGradientColors = new int[4];
        borderGradientPositions = new float[4];
        borderGradientColors[3] = r.getColor(R.color.outer_border);
        borderGradientColors[2] = r.getColor(R.color.inner_border_one);
        borderGradientColors[1] = r.getColor(R.color.inner_border_two);
        borderGradientColors[0] = r.getColor(R.color.inner_border);
        // Stops run from the centre outward: colours blend from inner_border at the centre to
        // inner_border_two at 0.94, and the other two fill only the outer 6 percent of the radius.
        borderGradientPositions[3] = 1.0f;
        borderGradientPositions[2] = 0.97f;
        borderGradientPositions[1] = 0.94f;
        borderGradientPositions[0] = 0.0f;

        // glass gradient
        glassGradientColors = new int[5];
        glassGradientPositions = new float[5];
        glassGradientColors[0] = Color.argb(65, 245, 245, 245);
        glassGradientColors[1] = Color.argb(100, 245, 245, 245);
        glassGradientColors[2] = Color.argb(50, 245, 245, 245);
        glassGradientColors[3] = Color.argb(0, 245, 245, 245);
        glassGradientColors[4] = Color.argb(0, 245, 245, 245);
        // Alpha rises from 65 at the centre to 100 at 0.8 of the inner radius, then falls to 0 by
        // 0.94 and stays transparent to the edge, leaving a bright band just inside the rim.
        glassGradientPositions[4] = 1.0f;
        glassGradientPositions[3] = 0.94f;
        glassGradientPositions[2] = 0.90f;
        glassGradientPositions[1] = 0.80f;
        glassGradientPositions[0] = 0.0f;

        // sky gradient
        skyGradientColors = new int[4];
        skyGradientPositions = new float[4];
        skyGradientColors[0] = r.getColor(R.color.horizon_sky_0);
        skyGradientColors[1] = r.getColor(R.color.horizon_sky_15);
        skyGradientColors[2] = r.getColor(R.color.horizon_sky_40);
        skyGradientColors[3] = r.getColor(R.color.horizon_sky_90);

        // ground gradient
        groundHorizonColorFrom = r.getColor(R.color.horizon_ground_from);
        groundHorizonColorTo = r.getColor(R.color.horizon_ground_to);
    }

    /**
     * onDraw checks isRecycled and decodes the arrow again, so the view can still be drawn after
     * this call.
     */
    public void clearBitmaps() {
        if (upArrow != null)
            upArrow.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (groundLoc == null) {
            return;
        }

        if (rndRect == null) {
            int tagRectCornerRadius = 32;
            float outerR[] = {tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius};
            // An inset of 4 on every side with matching inner radii makes the shape a 4-pixel
            // rounded ring rather than a filled box.
            RectF insetRectangle = new RectF(4, 4, 4, 4);
            float innerRadi[] = {tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius, tagRectCornerRadius};
            rndRect = new ShapeDrawable(new RoundRectShape(outerR, insetRectangle, innerRadi));
        }

        if ((upArrow == null) || (upArrow.isRecycled())) {
            upArrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_up);
        }

        // Determine the date
        Date hack= new Date();

        // Determine which satellites should be painted
        activeSatList.clear();
        // IDs missing from satList are skipped, and an ID listed in several active constellations
        // ends up once, since the table is keyed by ID; copies keep drawing away from the stored
        // satellites.
        Iterator cons = conList.values().iterator();                // Loop thru the constellations
        while (cons.hasNext()) {
            CyConstellation cs = (CyConstellation) cons.next();
            if (cs.isActive()) {
                Iterator sats = cs.getSats().iterator();             // Loop thru the satellites
                while (sats.hasNext()) {
                    CyConstellationSat as = (CyConstellationSat) sats.next();
                    int asint = as.getID();
                    Satellite asat = satList.get(asint);
                    if (asat != null)
                        activeSatList.put(asint,new Satellite(asat));
                }
            }
        }

        //----------------------------------------------------------------
        // Do the layout for the main view

        float ringwidth = textHeight + 4;               // Text bar height plus a little padding
        int measuredHeight = this.getMeasuredHeight();
        int measuredWidth = this.getMeasuredWidth();
        int px = measuredWidth/2;
        int py = measuredHeight/2;
        Point center = new Point(px, py);                   // Center of the view as a point
        // Example: a 400 by 600 view gives centre (200, 300) and radius 198, so the 1-pixel
        // outline stays inside the view.
        int radius = Math.min(px, py) - 2;                  // Choose the smaller ordinate to determine the radius for the crosshair circles
        RectF rect = new RectF(center.x - radius,
                               center.y - radius,
                               center.x + radius,
                               center.y + radius);          // Large circle
        RectF rect2 = new RectF(center.x - radius + ringwidth,
                                center.y - radius + ringwidth,
                                center.x + radius - ringwidth,
                                center.y + radius - ringwidth);     // Smaller inner circle
        // Radius of the inner disc in pixels; it is the on-screen distance that stands for
        // coneAngle.
        float linearRadius = rect2.height()/2f;

        RadialGradient gradient1 = new RadialGradient((float)px, (float)(py), (int)(radius), borderGradientColors, borderGradientPositions, Shader.TileMode.CLAMP);

        Paint pgb = new Paint();
        pgb.setShader(gradient1);
        Path p = new Path();
        p.addOval(rect, Path.Direction.CW);
        canvas.drawPath(p, pgb);

        float pitchDegree = groundLoc.getPitch();
        float rollDegree = groundLoc.getRoll();

        // Stop positions are fractions of the disc from its top: the centre (0.5) moved by half the
        // disc per two coneAngles of pitch. Pitch 30 and cone 10 give 2, 1.25, 0 and -2.5 for
        // indices 3 to 0.
        skyGradientPositions[3] = (float)(0.5 + (pitchDegree / coneAngle) / 2);
        skyGradientPositions[2] = (float)(0.5 + ((pitchDegree - 15.0f) / coneAngle) / 2);
        skyGradientPositions[1] = (float)(0.5 + ((pitchDegree - 40) / coneAngle) / 2);
        skyGradientPositions[0] = (float)(0.5 + ((pitchDegree - 90) / coneAngle) / 2);
        LinearGradient linGrad = new LinearGradient(center.x, rect2.top, center.x, rect2.bottom, skyGradientColors, skyGradientPositions, Shader.TileMode.CLAMP);
        Paint skyPaint = new Paint();
        skyPaint.setShader(linGrad);

        LinearGradient linGrad2 = new LinearGradient(center.x, rect2.top, center.x, rect2.bottom, groundHorizonColorFrom, groundHorizonColorTo, Shader.TileMode.CLAMP);
        Paint groundPaint = new Paint();
        groundPaint.setShader(linGrad2);

        // The sky and ground are drawn under this rotation, and the rotate after save adds a
        // second one, so satellites and everything later are drawn under twice the roll angle.
        canvas.rotate(rollDegree, px, py);

        canvas.drawOval(rect2, skyPaint);


        // offsetDegrees is asin(pitch / coneAngle) clamped at -1: pitch 5 gives 30, so the arc
        // starts at 30 and sweeps 120, a segment in the lower disc; pitch -20 clamps to -90 and
        // sweeps 360, the whole disc. The open arc is filled as if closed by its chord, then
        // outlined with markerPaint.
        if (pitchDegree < coneAngle) {
            float offsetDegrees = (float)(Math.asin(Math.max(-1, pitchDegree / coneAngle)) * (180 / PI));
            // handle case when phone point over horizon
            Path groundPath = new Path();
            float start = offsetDegrees;
            float sweep = 180 + (offsetDegrees * -2);
            groundPath.addArc(rect2, start, sweep);
            canvas.drawPath(groundPath, groundPaint);
            canvas.drawPath(groundPath, markerPaint);
        }

        canvas.save();
        canvas.rotate(rollDegree, center.x, center.y);

        //----------------------------------------------------------------
        // Paint the satellites

        boolean routeCenter = false;
        int selectedID = 0;
        if (selectedSat != null)
            selectedID = selectedSat.getObjectID();

        // The X component of each unit pointing vector is the cosine of its angle off the axis, so
        // with coneAngle 10 only vectors whose X exceeds cos 10 degrees, about 0.985, are drawn.
        Iterator sats = activeSatList.values().iterator();
        while (sats.hasNext()) {
            Satellite as = (Satellite) sats.next();
            // Every satellite, including the selected one drawn after the loop, is positioned for
            // the single timestamp taken before the loop.
            JVect3 vs = getSatPointer(as, hack);

            double x = JVect3.inner(vs, new JVect3(1, 0, 0));
            double satAngle = Math.abs(Math.acos(x)) * r2d;
            if (satAngle < coneAngle) {
                if (selectedID == as.getObjectID()) {
                    routeCenter = true;                 // If the selected sat is in view, remember it to paint later on top of the others
                } else {
                    paintSat(canvas, vs, as.getColor(), center, linearRadius, as.getLabel(), false, false); // Paint the other satellites
                }
            }
        }

        canvas.save();
        if (routeCenter) {                                  // We know this is instead of painting in the loop
            JVect3 vs = getSatPointer(selectedSat, hack);
            paintSat(canvas, vs, selectedSat.getColor(), center, linearRadius, selectedSat.getLabel(), true, true);
            canvas.save();
            canvas.rotate(rollDegree * -2, center.x, center.y);             // Draw the selected satellite marker on top of center
            // Each of the four lines runs from just inside the disc top down to a gap of a tenth
            // of the radius around the centre; the 90-degree turn after each makes it the next arm
            // of the cross, and the -2 times roll rotation cancels both earlier roll rotations.
            int centerGap = (int)(linearRadius / 10);
            for (int i = 0; i < 360; i += 90) {
                canvas.drawLine(center.x,
                        (int)rect2.top + centerGap,
                        center.x,
                        center.y - centerGap,
                        markerPaint);
                canvas.rotate(90, center.x, center.y);
            }
        } else {                                            // Paint the sat pointer arrow
            // Reached when the selected satellite is outside the cone or nothing is selected;
            // selectedID stays 0 with no selection, so no arrow is drawn then.
            if (selectedID > 0) {
                int arrowY = 0;

                Rect src = null;
                RectF dst = null;

                // draw centering arrow
                src = new Rect(0, 0, upArrow.getWidth(), upArrow.getHeight());
                // The arrow fills a square with sides two fifths of the disc radius, centred 0.6
                // of the radius above the centre, so rotating about the centre swings it around
                // the disc.
                arrowY = (int) (linearRadius / 5);
                dst = new RectF(-arrowY, -arrowY, arrowY, arrowY);
                dst.offset(center.x, center.y - (int)(linearRadius * 0.6));
                JVect3 vs = getSatPointer(selectedSat, hack);
                // paintSat maps Y to screen x and Z to screen y, so atan2(Y, -Z) measures
                // clockwise from straight up: a satellite to the right (Y 1, Z 0) gives 90
                // degrees, one above (Z negative, Y 0) gives 0.
                float arrowAngle = (float) (Math.atan2(vs.Y(), -vs.Z()) * r2d);
                canvas.rotate(arrowAngle, px, py);
                canvas.drawBitmap(upArrow, src, dst, null);
                // Undoing the rotation keeps the glass overlay and the outlines drawn below from
                // being turned by the arrow angle.
                canvas.rotate(-arrowAngle, px, py);
            }
        }

        canvas.save();
        // Drawn after the markers, so the translucent highlight lies over them.
        RadialGradient gradient2 = new RadialGradient((float)px, (float)(py), (int)(linearRadius), glassGradientColors, glassGradientPositions, Shader.TileMode.CLAMP);

        Paint pgb2 = new Paint();
        pgb2.setShader(gradient2);
        canvas.drawOval(rect2, pgb2);

        //---------------------------------------------------------------
        // Draw the crosshairs on the canvas

        circlePaint.setStrokeWidth(1);
        canvas.drawOval(rect, circlePaint);
        circlePaint.setStrokeWidth(2);
        canvas.drawOval(rect2, circlePaint);

    }

    /**
     * Draws one marker as concentric rings at full and half size, plus a yellow three-quarter ring
     * when bSelected, offset from the centre toward the satellite, with a framed label below. bBig
     * picks half-size 40 instead of 25 and the large label paint; with 25, integer division gives
     * 18 and 12 for the smaller rings.
     */
    private void paintSat(Canvas canvas, JVect3 vs, int color, Point center, float linearRadius, String sLabel, boolean bBig, boolean bSelected) {

        // This fcn throws the little satellite icons on the canvas
        int newLength = 0, rectSize = 0;
        if (bBig == false) {
            newLength = 25;
            rectSize = 4;
        } else {
            newLength = 40;
            rectSize = 8;
        }

        rndRect.getPaint().setColor(color);

        Rect svRectA = new Rect(-newLength, -newLength, newLength, newLength);
        Rect svRectC = new Rect(-newLength * 3 / 4, -newLength * 3 / 4, newLength * 3 / 4, newLength * 3 / 4);
        Rect svRectB = new Rect(-newLength / 2, -newLength / 2, newLength / 2, newLength / 2);
        svRectA.offset(center.x, center.y);
        svRectC.offset(center.x, center.y);
        svRectB.offset(center.x, center.y);

        // Distance from the centre grows linearly with angle off axis: 5 degrees with coneAngle 10
        // and linearRadius 180 gives 90 pixels. The direction comes from the Y and Z parts made
        // unit length; when both are 0 the satellite is on the axis and the marker stays centred.
        double angleScale = Math.abs(Math.acos(JVect3.inner(vs, new JVect3(1, 0, 0)))) * r2d;
        double cosObsAngle = linearRadius * (angleScale / coneAngle);
        JVect3 vTemp = new JVect3(0, vs.Y(), vs.Z());
        if (vTemp.Norm() > 0) {
            try {
                vTemp.Normalize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            float sx = (float)(vTemp.Y() * cosObsAngle);
            float sy = (float)(vTemp.Z() * cosObsAngle);
            svRectA.offset((int)sx, (int)sy);
            svRectC.offset((int)sx, (int)sy);
            svRectB.offset((int)sx, (int)sy);
        }

        // Measured with the same paint used for the text below, so the frame fits the label at
        // either size.
        float widthString;
        if (bBig == false) {
            widthString = labelPaint.measureText(sLabel);
        } else {
            widthString = labelPaintBig.measureText(sLabel);
        }

        rndRect.setBounds(svRectA);
        rndRect.draw(canvas);

        // Label frame and background, half height given by rectSize
        RectF svRectText = new RectF(-widthString / 2 - 4, -rectSize - 4, widthString / 2 + 4, rectSize + 4);
        RectF svRectText_in = new RectF(-widthString / 2 - 2, -rectSize - 2, widthString / 2 + 2, rectSize + 2);

        // Positioned from rndRect's bounds while they are still svRectA, which puts the label 8
        // pixels below the outer ring; this has to happen before setBounds(svRectB).
        svRectText.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);
        svRectText_in.offset(rndRect.getBounds().centerX(), rndRect.getBounds().bottom + 8);

        rndRect.setBounds(svRectB);
        rndRect.draw(canvas);

        // now for C
        if (bSelected) {
            // The colour stays yellow afterwards, but each call sets it again at the top, so the
            // next marker is not affected.
            rndRect.getPaint().setColor(Color.YELLOW);
            rndRect.setBounds(svRectC);
            rndRect.draw(canvas);
        }

        if (bBig) {
            // Filling the outer rect with the dark label paint and the inner one white over it
            // leaves a 2-pixel frame. The big label is centred because labelPaintBig aligns
            // CENTER; the small one starts 2 pixels in because labelPaint aligns LEFT.
            canvas.drawRoundRect(svRectText, 4, 4, labelPaintBig);
            canvas.drawRoundRect(svRectText_in, 4, 4, labelBackgroundPaint);
            canvas.drawText(sLabel, svRectText_in.centerX(), svRectText_in.bottom - 1, labelPaintBig);
        } else {
            canvas.drawRoundRect(svRectText, 4, 4, labelPaint);
            canvas.drawRoundRect(svRectText_in, 4, 4, labelBackgroundPaint);
            canvas.drawText(sLabel, svRectText_in.left + 2, svRectText_in.bottom - 1, labelPaint);
        }

    }

    /**
     * Takes the satellite position at the given time, has groundLoc turn it into an
     * observer-relative vector, and scales that to unit length; if Normalize throws, the trace is
     * printed and the vector is returned unscaled.
     */
    private JVect3 getSatPointer(Satellite as, Date now) {
        // Returns the normalized pointing vector from the observer to the satellite
        JVect3 vs = as.GetPosition(now);
        JVect3 pointer = groundLoc.getPointingVector(vs);
        try {
            pointer.Normalize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointer;

    }
}
