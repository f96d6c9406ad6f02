/*
 * Helpers that build and parse the keys combining class name and port, plus an equality check that
 * rejects null.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;

class RPCUtil {

    protected static String encodeClassName(Class rc, int port) {
        // Example: class a.B on port 9 gives a.B_9.
        String rcName = rc.getName() + "_" + port;
        return rcName;
    }

    protected static String decodeClassName(String className) {
        if (className.contains("_")) {
            // Cutting at the last underscore keeps any underscores inside the class name itself.
            int portIndex = className.lastIndexOf("_");
            return className.substring(0, portIndex);
        } else {
            return className;
        }
    }
    
    public static boolean equalsTool(Object a, Object b) {
        // Any null argument, even two nulls, gives false.
        if(a == null || b == null){
            return false;
        }
        return ComparatorUtils.equals(a, b);
    }
}
