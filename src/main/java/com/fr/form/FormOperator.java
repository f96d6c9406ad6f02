package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;

/**
 * Writes forms into an environment; the form module registers one under the mark
 * "FormOperator".
 */
public interface FormOperator {

    /**
     * @param env  the environment
     * @param form the form, may be null
     * @param path the path the form is saved to, relative to the reportlets folder
     * @throws Exception when the form can't be written
     */
    void writeForm(Env env, IOFile form, String path) throws Exception;
}
