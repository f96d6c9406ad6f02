package com.fr.chart.base;

import org.w3c.dom.Document;

import java.awt.Image;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map read from its SVG file: the SVG document, the map's background image and the SVG path
 * of each named area.
 */
public class MapSvgAttr {

    private final Document svgDocument;
    private Image mapImage;
    private final Map<String, String> shapeValues = new LinkedHashMap<String, String>();

    public MapSvgAttr(Document svgDocument) {
        this.svgDocument = svgDocument;
    }

    public Document getSvgDocument() {
        return svgDocument;
    }

    /**
     * @return the map's background image, null when the SVG holds none
     */
    public Image getMapImage() {
        return mapImage;
    }

    public void setMapImage(Image mapImage) {
        this.mapImage = mapImage;
    }

    /**
     * Sets the path of an area; a later path of the same name replaces the earlier one.
     *
     * @param name the area's name
     * @param path the SVG path data
     */
    public void putShapeValue(String name, String path) {
        shapeValues.put(name, path);
    }

    /**
     * @return the area names (Strings), in the order of the file
     */
    public Iterator<String> shapeValuesIterator() {
        return shapeValues.keySet().iterator();
    }

    /**
     * @return the SVG path data of the area, null for an unknown name
     */
    public String getShapeValue(String name) {
        return shapeValues.get(name);
    }
}
