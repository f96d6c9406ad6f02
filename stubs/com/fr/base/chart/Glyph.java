// Stand-in for the chart engine's drawable element (chart drawing is not part of the first commit).
package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A part of a chart with its bounds. The stand-in keeps the bounds it is given and draws nothing
 * of its own.
 */
public abstract class Glyph implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private Rectangle2D bounds;

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * @return the outline of the part, here its bounds
     */
    public Shape getShape() {
        return bounds;
    }

    /**
     * Draws the part.
     *
     * @param g          the graphics to draw on
     * @param resolution the zoom factor of the drawing
     */
    public abstract void draw(Graphics g, int resolution);

    /**
     * @return the part for the browser client: its bounds when it has them
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        if (bounds != null) {
            JSONObject jb = new JSONObject();
            jb.put("x", bounds.getX());
            jb.put("y", bounds.getY());
            jb.put("width", bounds.getWidth());
            jb.put("height", bounds.getHeight());
            jo.put("bounds", jb);
        }
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Glyph cloned = (Glyph) super.clone();
        if (bounds != null) {
            cloned.bounds = (Rectangle2D) bounds.clone();
        }
        return cloned;
    }
}
