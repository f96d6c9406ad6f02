package com.fr.stable.module;

import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

/**
 * A part of the server that is started and stopped as a whole and registers what it offers.
 */
public interface Module {

    /**
     * Starts the module: registers its services, files and objects.
     */
    void start();

    /**
     * Stops the module.
     */
    void stop();

    /**
     * @return whether stop must be called to release resources
     */
    boolean isNeedReleaseResource();

    /**
     * @return the converter of values that this module uses
     */
    ValueConverter valueConverter();

    /**
     * @return the tokenizer that turns XML into objects for this module
     */
    ObjectTokenizer startXMLReadObjectTokenizer();

    /**
     * @return the finder of writers that turn objects into XML for this module
     */
    ObjectXMLWriterFinder startObjectXMLWriterFinder();

    /**
     * @return the locale files (resource bundle base names) of the module
     */
    String[] getLocaleFile();

    /**
     * @return the module's localized name
     */
    String getInterNationalName();

    /**
     * @return the module's localized name, with its locale files loaded first
     */
    String getRealInternationalName();
}
