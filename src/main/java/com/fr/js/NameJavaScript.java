package com.fr.js;

/**
 * A script with the name it is listed under, e.g. a hyperlink of a cell.
 */
public class NameJavaScript {

    /**
     * Both fields are set only in the constructor.
     */
    private final String name;
    private final JavaScript javaScript;

    public NameJavaScript(String name, JavaScript javaScript) {
        this.name = name;
        this.javaScript = javaScript;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the script, may be null
     */
    public JavaScript getJavaScript() {
        return javaScript;
    }
}
