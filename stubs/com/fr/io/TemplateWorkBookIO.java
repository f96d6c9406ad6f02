// Stand-in for the report engine's template reader and writer.
package com.fr.io;

import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes templates in the reportlets folder of an environment.
 */
public class TemplateWorkBookIO {

    private TemplateWorkBookIO() {
    }

    /**
     * @param path the template's path in the reportlets folder
     * @return the template, or null when there is no such file
     */
    public static TemplateWorkBook readTemplateWorkBook(Env env, String path) throws Exception {
        InputStream in = env.readBean(path, Env.REPORTLETS);
        if (in == null) {
            return null;
        }
        WorkBook book = new WorkBook();
        book.readStream(in);
        return book;
    }

    /**
     * Writes the template to its path in the reportlets folder, replacing the file there.
     */
    public static void writeTemplateWorkBook(Env env, TemplateWorkBook book, String path) throws Exception {
        OutputStream out = env.writeBean(path, Env.REPORTLETS);
        try {
            book.export(out);
        } finally {
            out.close();
        }
    }
}
