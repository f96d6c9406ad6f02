package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Settings of one cache: how many elements stay in memory, whether the rest overflow to disk,
 * and how long elements live (0 seconds means no limit). Read and written as attributes of the
 * element that holds it.
 */
public class CacheConfiguration implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private int maxElementsInMemory = 1000;
    private boolean overflowToDisk = false;
    private int timeToLiveSeconds = 0;
    private int timeToIdleSeconds = 0;

    public CacheConfiguration() {
    }

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public boolean isOverflowToDisk() {
        return overflowToDisk;
    }

    public void setOverflowToDisk(boolean overflowToDisk) {
        this.overflowToDisk = overflowToDisk;
    }

    public int getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(int timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public int getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(int timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", maxElementsInMemory));
            setOverflowToDisk(reader.getAttrAsBoolean("overflowToDisk", overflowToDisk));
            setTimeToLiveSeconds(reader.getAttrAsInt("timeToLiveSeconds", timeToLiveSeconds));
            setTimeToIdleSeconds(reader.getAttrAsInt("timeToIdleSeconds", timeToIdleSeconds));
        }
    }

    /**
     * Writes attributes only, into the element the caller has opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("maxElementsInMemory", maxElementsInMemory);
        writer.attr("overflowToDisk", overflowToDisk);
        writer.attr("timeToLiveSeconds", timeToLiveSeconds);
        writer.attr("timeToIdleSeconds", timeToIdleSeconds);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
