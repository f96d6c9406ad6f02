package com.fr.stable.xml;

/**
 * The format version of a stored XML file, a date number such as 20170715. Files written by
 * {@link XMLPrintWriter} carry {@link #CURRENT} in their root element's "xmlVersion" attribute;
 * files without one are taken as the oldest format.
 */
public class XMLVersion {

    /**
     * The version files are written with now.
     */
    public static final long CURRENT = 20170715L;

    /**
     * From this version on, the web write setting "ShowWidgets" stores "show" as it is; older
     * files stored it inverted.
     */
    private static final long WEB_WRITE_SHOW_FIXED = 20140707L;

    /**
     * From this version on, privilege.xml has the 7.0.5 privilege layout.
     */
    private static final long PRIVILEGE_7_0_5 = 20121101L;

    /**
     * A reader starts this at 0 and keeps 0 when the root has no version, so such a file counts as
     * older than every constant here.
     */
    private long version;

    public XMLVersion(long version) {
        this.version = version;
    }

    /**
     * Reads a version from text; digits are kept and anything else ignored, so "2017.07.15"
     * gives 20170715. Text without digits leaves the version unchanged.
     */
    void setByString(String text) {
        if (text == null) {
            return;
        }
        // All digit runs are joined with nothing between them, so "7.0.5" gives 705.
        String digits = text.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return;
        }
        try {
            version = Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // more digits than a long holds: keep the version read so far
        }
    }

    /**
     * Tells whether the file is older than the current format, so data derived from it
     * must be rebuilt.
     */
    public boolean needVersionUpdate() {
        // True for a file with no version attribute too, since that reads as 0.
        return version < CURRENT;
    }

    /**
     * Tells whether the file stores the web write "show" flag as it is.
     */
    public boolean isAfterWebWriteError() {
        // Inclusive: a file carrying exactly this version already stores the flag as it is.
        return version >= WEB_WRITE_SHOW_FIXED;
    }

    /**
     * Tells whether the file has the 7.0.5 privilege layout.
     */
    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return version >= PRIVILEGE_7_0_5;
    }
}
