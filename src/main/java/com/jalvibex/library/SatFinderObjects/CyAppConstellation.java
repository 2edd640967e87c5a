/*
 * Holds a named collection of constellations with name, description, date and file-name strings,
 * and converts it to and from an Android Bundle. The four strings go under fixed keys, and each
 * constellation's own bundle goes under that constellation's name. A comma-joined list of those
 * names under "Cons" records which entries to read back and in what order. Reading rebuilds each
 * entry through CyConstellation(Bundle), and any missing string becomes "".
 */
package com.jalvibex.library.SatFinderObjects;

import android.os.Bundle;

import java.util.ArrayList;

public class CyAppConstellation {
    public static final String APPCON_NAME = "Name";
    public static final String APPCON_DESCRIPTION = "Description";
    public static final String APPCON_DATE = "Date";
    public static final String APPCON_FILENAME = "Filename";
    public static final String APPCON_CONS = "Cons";
    private String m_name;
    private String m_description;
    private String m_date;
    private String m_fileName;
    /**
     * Order here is the order written to the "Cons" list; getCons returns this same list, not a
     * copy.
     */
    private ArrayList<CyConstellation> m_cons;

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

    public void setFileName(String fileNameIn) {
        this.m_fileName = fileNameIn;
    }

    public String getFileName() {
        return this.m_fileName;
    }

    /**
     * The caller's list is stored as is, so later changes the caller makes to it show up here.
     */
    public void setCons(ArrayList<CyConstellation> consIn) {
        this.m_cons = consIn;
    }

    public ArrayList<CyConstellation> getCons() {
        return this.m_cons;
    }

    /**
     * Appends without checking for an existing name; ArrayList.add always returns true.
     */
    public boolean addConstellation(CyConstellation con) {
        return this.m_cons.add(con);
    }

    public CyAppConstellation() {
        this.m_name = "";
        this.m_description = "";
        this.m_date = "";
        this.m_fileName = "";
        this.m_cons = new ArrayList<>();
    }

    public CyAppConstellation(String nameIn, String descriptionIn, String dateIn, String fileNameIn) {
        this.m_name = nameIn;
        this.m_description = descriptionIn;
        this.m_date = dateIn;
        this.m_fileName = fileNameIn;
        this.m_cons = new ArrayList<>();
    }

    /**
     * Missing string keys become "" rather than null. With "Cons" = "A, B", the entries are
     * rebuilt from the child bundles stored under "A" and "B", in that order.
     */
    public CyAppConstellation(Bundle data) {
        String stemp = data.getString(APPCON_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(APPCON_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(APPCON_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        String stemp4 = data.getString(APPCON_FILENAME);
        this.m_fileName = stemp4 == null ? "" : stemp4;
        this.m_cons = new ArrayList<>();
        String readList = data.getString(APPCON_CONS);
        if (readList != null) {
            // The split on commas leaves " B" for "A, B", so trim() is needed to match the key
            // "B"; a name containing a comma cannot round-trip.
            String[] satsToken = readList.split(",");
            for (int i = 0; i < satsToken.length; i++) {
                Bundle satData = data.getBundle(satsToken[i].trim());
                // A listed name with no matching child bundle is skipped silently, so the list can
                // come back shorter than "Cons".
                if (satData != null) {
                    this.m_cons.add(new CyConstellation(satData));
                }
            }
        }
    }

    /**
     * Overwrites this object in place with the bundle's contents; it returns true in every case,
     * including when "Cons" is absent.
     */
    public boolean addBundle(Bundle data) {
        String stemp = data.getString(APPCON_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(APPCON_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(APPCON_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        String stemp4 = data.getString(APPCON_FILENAME);
        this.m_fileName = stemp4 == null ? "" : stemp4;
        // Clearing first keeps entries from a previous load from mixing with the new ones.
        this.m_cons.clear();
        String readList = data.getString(APPCON_CONS);
        if (readList == null) {
            return true;
        }
        String[] satsToken = readList.split(",");
        for (int i = 0; i < satsToken.length; i++) {
            Bundle satData = data.getBundle(satsToken[i].trim());
            if (satData != null) {
                this.m_cons.add(new CyConstellation(satData));
            }
        }
        return true;
    }

    /**
     * The inverse of the Bundle constructor: strings under fixed keys, then one child bundle per
     * constellation keyed by its name.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putString(APPCON_NAME, this.m_name);
        data.putString(APPCON_DESCRIPTION, this.m_description);
        data.putString(APPCON_DATE, this.m_date);
        data.putString(APPCON_FILENAME, this.m_fileName);
        // An empty list writes no "Cons" key at all, which reads back as an empty list.
        if (this.m_cons.size() > 0) {
            String saveList = this.m_cons.get(0).getName();
            // Two constellations with the same name share one key, so the later bundle replaces
            // the earlier; the name still appears twice in the list, and reading loads the later
            // one twice.
            data.putBundle(this.m_cons.get(0).getName(), this.m_cons.get(0).getBundle());
            for (int i = 1; i < this.m_cons.size(); i++) {
                saveList = saveList + "," + this.m_cons.get(i).getName();
                data.putBundle(this.m_cons.get(i).getName(), this.m_cons.get(i).getBundle());
            }
            data.putString(APPCON_CONS, saveList);
        }
        return data;
    }
}
