package com.fr.schedule.output;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The folder the results of scheduled tasks are saved in; by default the "schedule" folder of
 * the environment.
 */
public class FileRepository implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "FileRepository";
    private static final String DEFAULT_FOLDER = "schedule";

    /**
     * The folder set for this repository, null for the default one.
     */
    private String path;

    /**
     * @return the absolute path of the folder
     */
    public String getPath() {
        // A null or blank path means the default folder.
        if (StringUtils.isNotBlank(path)) {
            return path;
        }
        Env env = FRContext.getCurrentEnv();
        // Without a current environment the result is the relative path "schedule".
        return env == null ? DEFAULT_FOLDER : StableUtils.pathJoin(env.getPath(), DEFAULT_FOLDER);
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the path attribute is read; a missing attribute resets to the default.
            path = reader.getAttrAsString("path", null);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The attribute is left out for the default, so writing then reading gives back null.
        if (path != null) {
            writer.attr("path", path);
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileRepository && ComparatorUtils.equals(path, ((FileRepository) obj).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough because the only field is an immutable String.
        return super.clone();
    }
}
