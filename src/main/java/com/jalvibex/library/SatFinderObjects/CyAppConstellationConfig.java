/*
 * Groups several CyAppConstellation entries under a name, description and date, and converts the
 * group to and from an Android Bundle. Each entry's bundle is stored under the entry's name, and
 * the comma-joined names under "ConFiles" fix which entries are read back and their order. Loading
 * goes through CyAppConstellation(Bundle), which in turn loads its constellations. Together the
 * classes form a nested Bundle tree.
 */
package com.jalvibex.library.SatFinderObjects;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class CyAppConstellationConfig {
    public static final String APPCFG_NAME = "Name";
    public static final String APPCFG_DESCRIPTION = "Description";
    public static final String APPCFG_DATE = "Date";
    public static final String APPCFG_CONFILES = "ConFiles";
    private String m_name;
    private String m_description;
    private String m_date;
    /**
     * Live list shared with callers through getConFiles and setConFiles; neither copies it.
     */
    private ArrayList<CyAppConstellation> m_conFiles;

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

    public CyAppConstellationConfig() {
        this.m_name = "";
        this.m_description = "";
        this.m_date = "";
        this.m_conFiles = new ArrayList<>();
    }

    public CyAppConstellationConfig(String nameIn, String descriptionIn, String dateIn) {
        this.m_name = nameIn;
        this.m_description = descriptionIn;
        this.m_date = dateIn;
        this.m_conFiles = new ArrayList<>();
    }

    public ArrayList<CyAppConstellation> getConFiles() {
        return this.m_conFiles;
    }

    public void setConFiles(ArrayList<CyAppConstellation> consIn) {
        this.m_conFiles = consIn;
    }

    /**
     * Builds a new entry with an empty constellation list and appends it; duplicate names are not
     * checked.
     */
    public boolean addConFile(String nameIn, String descriptionIn, String dateIn, String fileNameIn) {
        return this.m_conFiles.add(new CyAppConstellation(nameIn, descriptionIn, dateIn, fileNameIn));
    }

    public boolean addConFile(CyAppConstellation appCon) {
        return this.m_conFiles.add(appCon);
    }

    /**
     * Missing strings become "". Each comma-separated token of "ConFiles" is trimmed and used as a
     * key for a child bundle; tokens with no child bundle are skipped.
     */
    public CyAppConstellationConfig(Bundle data) {
        String stemp = data.getString(APPCFG_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(APPCFG_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(APPCFG_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        this.m_conFiles = new ArrayList<>();
        String conList = data.getString(APPCFG_CONFILES);
        if (conList != null) {
            String[] conTokens = conList.split(",");
            for (int i = 0; i < conTokens.length; i++) {
                Bundle conData = data.getBundle(conTokens[i].trim());
                if (conData != null) {
                    this.m_conFiles.add(new CyAppConstellation(conData));
                }
            }
        }
    }

    /**
     * Replaces this object's contents in place from the bundle and returns true in every case.
     */
    public boolean addBundle(Bundle data) {
        String stemp = data.getString(APPCFG_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(APPCFG_DESCRIPTION);
        this.m_description = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(APPCFG_DATE);
        this.m_date = stemp3 == null ? "" : stemp3;
        // Clearing before the reload stops older entries from staying ahead of the new ones.
        this.m_conFiles.clear();
        String conList = data.getString(APPCFG_CONFILES);
        if (conList == null) {
            return true;
        }
        String[] conTokens = conList.split(",");
        for (int i = 0; i < conTokens.length; i++) {
            Bundle conData = data.getBundle(conTokens[i].trim());
            if (conData != null) {
                this.m_conFiles.add(new CyAppConstellation(conData));
            }
        }
        return true;
    }

    /**
     * Writes the three strings, then each entry's bundle under its name. The order of names in
     * "ConFiles" matches list order, so the Bundle constructor rebuilds the same sequence.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putString(APPCFG_NAME, this.m_name);
        data.putString(APPCFG_DESCRIPTION, this.m_description);
        data.putString(APPCFG_DATE, this.m_date);
        // Starting from null lets the first name go in without a leading comma: names "X" and "Y"
        // give "X", then "X,Y".
        String saveList = null;
        // With no entries, "ConFiles" is left out, and reading it back gives an empty list.
        if (this.m_conFiles.size() > 0) {
            Iterator<CyAppConstellation> it = this.m_conFiles.iterator();
            while (it.hasNext()) {
                CyAppConstellation appCon = it.next();
                if (saveList == null) {
                    saveList = appCon.getName();
                } else {
                    saveList = saveList + "," + appCon.getName();
                }
                // Entries sharing a name overwrite each other's child bundle under that key.
                data.putBundle(appCon.getName(), appCon.getBundle());
            }
            data.putString(APPCFG_CONFILES, saveList);
        }
        return data;
    }
}
