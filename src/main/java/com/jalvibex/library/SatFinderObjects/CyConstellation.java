/*
 * Describes one constellation: name, description, date, an ARGB colour, an active flag and a list
 * of CyConstellationSat entries. It converts to and from an Android Bundle in the same layout the
 * container classes use. Each satellite's bundle is keyed by its object ID, and the comma-joined
 * IDs go under "Sats". A copy constructor duplicates the satellite list entry by entry, so the
 * copy's list can be changed without touching the source.
 */
package com.jalvibex.library.SatFinderObjects;

import android.graphics.Color;
import android.os.Bundle;

import java.util.ArrayList;

public class CyConstellation {
    public static final String CON_NAME = "Name";
    public static final String CON_DESCRIPTION = "Description";
    public static final String CON_DATE = "Date";
    public static final String CON_COLOR = "Color";
    public static final String CON_ACTIVE = "Active";
    public static final String CON_SATS = "Sats";
    private String m_name;
    private String m_description;
    private String m_date;
    /**
     * Packed ARGB int as used by android.graphics.Color.
     */
    private int m_color;
    private boolean m_active;
    private ArrayList<CyConstellationSat> m_sats;

    public CyConstellation() {
        // Opaque red is the colour unless a constructor or bundle sets one.
        this.m_color = Color.RED;
        this.m_active = true;
        this.m_name = "";
        this.m_description = "";
        this.m_date = "";
        this.m_sats = new ArrayList<>();
    }

    /**
     * The red and true set first do not last, because the bundle's values overwrite them below.
     */
    public CyConstellation(Bundle data) {
        this.m_color = Color.RED;
        this.m_active = true;
        String stemp = data.getString(CON_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(CON_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(CON_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        // Bundle.getInt gives 0 when "Color" is missing, and getBoolean gives false when "Active"
        // is missing. A bundle without these keys therefore loads as colour 0 and inactive, not as
        // red and active.
        this.m_color = data.getInt(CON_COLOR);
        this.m_active = data.getBoolean(CON_ACTIVE);
        this.m_sats = new ArrayList<>();
        // Satellite bundles are keyed by object ID, not by name; each trimmed token selects one
        // child bundle, and unmatched tokens are skipped.
        String readList = data.getString(CON_SATS);
        if (readList != null) {
            String[] satsToken = readList.split(",");
            for (int i = 0; i < satsToken.length; i++) {
                Bundle satData = data.getBundle(satsToken[i].trim());
                if (satData != null) {
                    this.m_sats.add(new CyConstellationSat(satData));
                }
            }
        }
    }

    /**
     * Builds a new list and a new CyConstellationSat for each source satellite. Adding to or
     * removing from either list does not affect the other, while the String fields themselves are
     * shared.
     */
    public CyConstellation(CyConstellation conIn) {
        this.m_color = Color.RED;
        this.m_active = true;
        this.m_name = conIn.getName();
        this.m_description = conIn.getDescription();
        this.m_date = conIn.getDate();
        this.m_color = conIn.getColor();
        this.m_active = conIn.isActive();
        this.m_sats = new ArrayList<>();
        for (int i = 0; i < conIn.getSats().size(); i++) {
            this.m_sats.add(new CyConstellationSat(conIn.getSats().get(i)));
        }
    }

    public CyConstellation(String nameIn, String descriptionIn, String dateIn) {
        this.m_color = Color.RED;
        this.m_active = true;
        this.m_name = nameIn;
        this.m_description = descriptionIn;
        this.m_date = dateIn;
        this.m_sats = new ArrayList<>();
    }

    /**
     * Sets the given colour; active stays true.
     */
    public CyConstellation(String nameIn, String descriptionIn, String dateIn, int colorIn) {
        this.m_color = Color.RED;
        this.m_active = true;
        this.m_name = nameIn;
        this.m_description = descriptionIn;
        this.m_date = dateIn;
        this.m_color = colorIn;
        this.m_sats = new ArrayList<>();
    }

    public CyConstellation(String nameIn, String descriptionIn, String dateIn, int colorIn, boolean activeIn) {
        this.m_color = Color.RED;
        this.m_active = true;
        this.m_name = nameIn;
        this.m_description = descriptionIn;
        this.m_date = dateIn;
        this.m_color = colorIn;
        this.m_active = activeIn;
        this.m_sats = new ArrayList<>();
    }

    public String getName() {
        return this.m_name;
    }

    public void setName(String nameIn) {
        this.m_name = nameIn;
    }

    public String getDescription() {
        return this.m_description;
    }

    public void setDescription(String descriptionIn) {
        this.m_description = descriptionIn;
    }

    public void setDate(String dateIn) {
        this.m_date = dateIn;
    }

    public String getDate() {
        return this.m_date;
    }

    public void setColor(int colorIn) {
        this.m_color = colorIn;
    }

    public int getColor() {
        return this.m_color;
    }

    public void setActive(boolean activeIn) {
        this.m_active = activeIn;
    }

    public boolean isActive() {
        return this.m_active;
    }

    /**
     * Stores the caller's list reference, so the copy constructor is the way to get an independent
     * list.
     */
    public void setSats(ArrayList<CyConstellationSat> satsIn) {
        this.m_sats = satsIn;
    }

    public ArrayList<CyConstellationSat> getSats() {
        return this.m_sats;
    }

    public boolean addSatellite(CyConstellationSat satIn) {
        return this.m_sats.add(satIn);
    }

    /**
     * Reloads in place: the same colour and active defaults apply as in the Bundle constructor (0
     * and false when absent). The list is cleared before refilling, and the result is always true.
     */
    public boolean addBundle(Bundle data) {
        String stemp = data.getString(CON_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(CON_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(CON_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        this.m_color = data.getInt(CON_COLOR);
        this.m_active = data.getBoolean(CON_ACTIVE);
        this.m_sats.clear();
        String readList = data.getString(CON_SATS);
        if (readList == null) {
            return true;
        }
        String[] satsToken = readList.split(",");
        for (int i = 0; i < satsToken.length; i++) {
            Bundle satData = data.getBundle(satsToken[i].trim());
            if (satData != null) {
                this.m_sats.add(new CyConstellationSat(satData));
            }
        }
        return true;
    }

    /**
     * Satellites with object IDs "101" and "102" give "Sats" = "101,102" plus child bundles under
     * "101" and "102". With no satellites, "Sats" is omitted.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putString(CON_NAME, this.m_name);
        data.putString(CON_DESCRIPTION, this.m_description);
        data.putString(CON_DATE, this.m_date);
        data.putInt(CON_COLOR, this.m_color);
        data.putBoolean(CON_ACTIVE, this.m_active);
        if (this.m_sats.size() > 0) {
            String saveList = this.m_sats.get(0).getObjectID();
            data.putBundle(this.m_sats.get(0).getObjectID(), this.m_sats.get(0).getBundle());
            for (int i = 1; i < this.m_sats.size(); i++) {
                saveList = saveList + "," + this.m_sats.get(i).getObjectID();
                // A repeated object ID reuses one key, so the later satellite's bundle replaces
                // the earlier one.
                data.putBundle(this.m_sats.get(i).getObjectID(), this.m_sats.get(i).getBundle());
            }
            data.putString(CON_SATS, saveList);
        }
        return data;
    }
}
