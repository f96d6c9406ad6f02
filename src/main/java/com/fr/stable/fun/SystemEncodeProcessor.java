package com.fr.stable.fun;

/**
 * Extension point that names the charsets the server uses for outside byte data.
 */
public interface SystemEncodeProcessor {

    /**
     * @return the charset of the output of command-line programs
     */
    String getCommandLineEncode();
}
