/*
 * Stores one satellite as a name, a string object ID, an international designator and an Integer
 * parsed from the object ID. It converts to and from an Android Bundle. The Integer is never
 * written to the bundle; every path that takes in an object ID string parses it again with
 * Integer.valueOf, which keeps the two in step.
 */
package com.jalvibex.library.SatFinderObjects;

import android.os.Bundle;

public class CyConstellationSat {
    public static final String SAT_NAME = "Name";
    public static final String SAT_OBJECTID = "ObjectID";
    public static final String SAT_INTL_DES = "IntlDes";
    private String m_name;
    private String m_objectID;
    private String m_internationalDesignator;
    /**
     * Numeric form of m_objectID; "00123" parses to 123.
     */
    private Integer m_ID;

    public String getName() {
        return this.m_name;
    }

    public void setName(String nameIn) {
        this.m_name = nameIn;
    }

    /**
     * The ID must be a decimal integer string, otherwise Integer.valueOf throws
     * NumberFormatException, and m_objectID has already been replaced by then.
     */
    public void setObjectID(String objectIDIn) {
        this.m_objectID = objectIDIn;
        this.m_ID = Integer.valueOf(this.m_objectID);
    }

    public String getObjectID() {
        return this.m_objectID;
    }

    public Integer getID() {
        return this.m_ID;
    }

    public void setInternationalDesignator(String internationalDesignatorIn) {
        this.m_internationalDesignator = internationalDesignatorIn;
    }

    public String getInternationalDesignator() {
        return this.m_internationalDesignator;
    }

    /**
     * The only path that sets the numeric ID without parsing, pairing 0 with an empty object ID.
     */
    public CyConstellationSat() {
        this.m_name = "";
        this.m_objectID = "";
        this.m_internationalDesignator = "";
        this.m_ID = 0;
    }

    public CyConstellationSat(String nameIn, String objectIDIn, String internationalDesignatorIn) {
        this.m_name = nameIn;
        this.m_objectID = objectIDIn;
        this.m_internationalDesignator = internationalDesignatorIn;
        this.m_ID = Integer.valueOf(this.m_objectID);
    }

    /**
     * Copies field by field; the Integer is shared, which is harmless because Integer is
     * immutable.
     */
    public CyConstellationSat(CyConstellationSat satIn) {
        this.m_name = satIn.getName();
        this.m_objectID = satIn.getObjectID();
        this.m_internationalDesignator = satIn.getInternationalDesignator();
        this.m_ID = satIn.getID();
    }

    /**
     * A missing "ObjectID" becomes "", which Integer.valueOf rejects with NumberFormatException,
     * so the bundle must carry a decimal object ID.
     */
    public CyConstellationSat(Bundle data) {
        String stemp = data.getString(SAT_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(SAT_OBJECTID);
        this.m_objectID = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(SAT_INTL_DES);
        this.m_internationalDesignator = stemp3 == null ? "" : stemp3;
        this.m_ID = Integer.valueOf(this.m_objectID);
    }

    /**
     * Same parsing as the Bundle constructor, applied in place; it returns true whenever the parse
     * succeeds.
     */
    public boolean addBundle(Bundle data) {
        String stemp = data.getString(SAT_NAME);
        this.m_name = stemp == null ? "" : stemp;
        String stemp2 = data.getString(SAT_OBJECTID);
        this.m_objectID = stemp2 == null ? "" : stemp2;
        String stemp3 = data.getString(SAT_INTL_DES);
        this.m_internationalDesignator = stemp3 == null ? "" : stemp3;
        this.m_ID = Integer.valueOf(this.m_objectID);
        return true;
    }

    /**
     * Only the three strings are written; the numeric ID is rebuilt from "ObjectID" when the
     * bundle is read back.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putString(SAT_NAME, this.m_name);
        data.putString(SAT_OBJECTID, this.m_objectID);
        data.putString(SAT_INTL_DES, this.m_internationalDesignator);
        return data;
    }
}
