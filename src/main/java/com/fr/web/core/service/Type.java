package com.fr.web.core.service;

/**
 * Tells the caller of a printer offset lookup which IP's setting was found.
 */
public class Type {

    /**
     * Written by the lookup and read by its caller; make a new one for each lookup.
     */
    private String ip;

    /**
     * @return the IP the found setting was saved for, null before one is found
     */
    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }
}
