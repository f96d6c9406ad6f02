package com.fr.stable.fun;

/**
 * Extension point that maps widget types to the types the browser client shows.
 */
public interface WidgetSwitcher {

    /**
     * @param xType the widget's type
     * @return the type to send to the client
     */
    String toNewMarkType(String xType);
}
