package com.fr.schedule.output;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.data.TableDataSource;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.script.Calculator;

import java.io.File;
import java.util.Map;

/**
 * Base of the output file actions: keeps the parameters and result workbook of the current run,
 * so texts such as a mail subject can name them as ${...}.
 */
public abstract class AbstractOutputFileAction implements OutputFileAction {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the parameters and workbook belong to one run and are not serialized with the
     * action.
     */
    private transient Map parameters;
    private transient ResultWorkBook book;

    public void setParameters(Map parameters) {
        this.parameters = parameters;
    }

    public void setBook(ResultWorkBook book) {
        this.book = book;
    }

    /**
     * @return the text with each ${formula} replaced by its value for the current run's
     * parameters and result workbook
     */
    public String dealWithParameter(String text) throws Exception {
        // Null text stays null. Without parameters or a workbook, formulas are evaluated without
        // those names.
        if (text == null) {
            return null;
        }
        Calculator calculator = Calculator.createCalculator();
        if (parameters != null) {
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameters));
        }
        if (book != null) {
            calculator.setAttribute(TableDataSource.class, book);
        }
        return TemplateUtils.renderTpl(calculator, text);
    }

    /**
     * @return the first PNG image among the files, or null
     */
    protected File getPngFromOutputFile(File[] files) {
        if (files != null) {
            for (File file : files) {
                // The match ignores case, so ".PNG" counts too. The first match in array order
                // wins.
                if (file != null && file.getName().toLowerCase().endsWith(".png")) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * All files are handled by default.
     */
    @Override
    public File[] getFilesToDealWith(File[] files) {
        // Subclasses override this to hand only some of the files to doFileAction.
        return files;
    }

    @Override
    public CompatiableIDFCMapper getExtraOutputFileActionForeignKey() {
        return null;
    }

    @Override
    public ObjectTableMapper objectTableMapper2Register() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so a copy shares the parameters and workbook of the original.
        return super.clone();
    }
}
