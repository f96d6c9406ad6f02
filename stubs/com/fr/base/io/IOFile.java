// Stand-in for the report engine's file-backed document.
package com.fr.base.io;

import java.io.InputStream;

/**
 * A document read from a file's content, such as a form.
 */
public interface IOFile {

    void readStream(InputStream in) throws Exception;
}
