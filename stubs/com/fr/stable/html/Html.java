// Stand-in for the report engine's piece of HTML.
package com.fr.stable.html;

/**
 * A piece of HTML.
 */
public interface Html {

    /**
     * @return the HTML text
     */
    String toHtml();
}
