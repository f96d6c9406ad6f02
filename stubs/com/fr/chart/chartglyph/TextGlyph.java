// Stand-in for the chart engine's text glyph (chart drawing is not part of the first commit).
package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;

/**
 * A text of a chart, such as a data label. The stand-in keeps the text and draws nothing.
 */
public class TextGlyph extends Glyph {

    private static final long serialVersionUID = 1L;

    private String text;

    public TextGlyph(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Graphics g, int resolution) {
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("text", text);
        return jo;
    }
}
