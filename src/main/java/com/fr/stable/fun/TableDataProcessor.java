package com.fr.stable.fun;

import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;

/**
 * Extension point that changes the query and parameters of database data sets before they run.
 */
public interface TableDataProcessor {

    /**
     * @param ps         the data set's parameters
     * @param sql        the query
     * @param calculator the calculator of the run
     * @return the query to run
     */
    String processTableDataSQL(ParameterProvider[] ps, String sql, CalculatorProvider calculator);

    /**
     * Changes the parameters before the query is analysed.
     *
     * @param ps         the data set's parameters
     * @param calculator the calculator of the run
     */
    void processParametersBeforeAnalyzeSQL(ParameterProvider[] ps, CalculatorProvider calculator);
}
