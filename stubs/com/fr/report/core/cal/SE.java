// Stand-in for the report engine's sheet calculation.
package com.fr.report.core.cal;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calculation of a template sheet: its calculator, which sees the parameters and the cells,
 * and the data sets its formulas read. The stand-in expands no cell: a formula reads every row
 * of a data set, and the cell being calculated is the only expansion position.
 */
public class SE {

    /**
     * Calculator attribute holding, for each expanding cell, the data set rows it read.
     */
    public static final String BE_CC_ROWS_MAP = "BE_CC_ROWS_MAP";

    public SOURCE nsource = new SOURCE();
    public SOURCE xsource = new SOURCE();

    private final WorkSheet sheet;
    private final Calculator calculator;
    private final Map<String, DataModel> dataModels = new HashMap<String, DataModel>();
    private BE currentBE;

    /**
     * @param sheet      the template sheet calculated
     * @param parameters the parameter values by name, may be null
     */
    public SE(WorkSheet sheet, Map parameters) {
        this.sheet = sheet;
        this.calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new HashMap() : parameters));
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.setAttribute(BE_CC_ROWS_MAP, new HashMap());
    }

    public Calculator getCalculator() {
        return calculator;
    }

    /**
     * @return the factory of expanded boxes; the stand-in expands none, so null
     */
    public Object getBoxFactory() {
        return null;
    }

    /**
     * Makes the cell at the column and row the one being calculated.
     */
    public void setCurrentCell(int column, int row) {
        currentBE = new BE(column, row);
    }

    /**
     * @return the expanding cell being calculated, or null
     */
    public BE last_cur_cc_BE() {
        return currentBE;
    }

    /**
     * @return the expansion position being calculated, or null
     */
    public PE current_cc_PE() {
        return currentBE;
    }

    /**
     * Splits a data set name into the name and a data model it already names; the stand-in only
     * drops surrounding quotes and names no data model.
     *
     * @return the name and null
     */
    public Object[] dealWithDsName(String dsName) {
        String name = dsName == null ? null : dsName.trim();
        if (name != null && name.length() >= 2 && (name.startsWith("\"") && name.endsWith("\"")
                || name.startsWith("'") && name.endsWith("'"))) {
            name = name.substring(1, name.length() - 1);
        }
        return new Object[]{name, null};
    }

    /**
     * @return the data model the expanding cell read under the name, or null
     */
    public DataModel cc_be_source_resultset(BE be, String dsName) {
        return be != null && ComparatorUtils.equals(be.getSourceDSName(), dsName) ? be.getSourceResultSet() : null;
    }

    /**
     * @return the data model of the named data set, the template's own first, then the
     * server's; made once per calculation; null when there is no such data set
     */
    public DataModel __s_name2ResultSet(String dsName) {
        if (dsName == null) {
            return null;
        }
        DataModel dataModel = dataModels.get(dsName);
        if (dataModel == null) {
            TableData tableData = null;
            if (sheet != null && sheet.getBook() instanceof TableDataSource) {
                tableData = ((TableDataSource) sheet.getBook()).getTableData(dsName);
            }
            if (tableData == null) {
                tableData = DatasourceManager.getProviderInstance().getTableData(dsName);
            }
            if (tableData == null) {
                return null;
            }
            dataModel = tableData.createDataModel(calculator);
            dataModels.put(dsName, dataModel);
        }
        return dataModel;
    }

    /**
     * Same as {@link #__s_name2ResultSet}.
     */
    public DataModel __us_name2ResultSet(String dsName) {
        return __s_name2ResultSet(dsName);
    }

    /**
     * @return the rows of the data model the expanding cell reads: all of them
     */
    public static int[] cc_be_source(BE be, DataModel dataModel) {
        return new SOURCE().getSourceRows(dataModel);
    }

    /**
     * @return the rows of the data model the box reads: all of them
     */
    public static int[] cc_ce_source(BoxCE box, DataModel dataModel) {
        return new SOURCE().getSourceRows(dataModel);
    }

    /**
     * Finds the column a formula names: a number counts from 1, text is a column name, "#0"
     * is the row number.
     *
     * @return the column index, -1 for the row number, -2 when there is no such column
     */
    public static int fn_cc_column_index(Node columnNode, DataModel dataModel, Calculator calculator) {
        if (columnNode == null || dataModel == null) {
            return -2;
        }
        String text = columnNode.toString().trim();
        Object column = text;
        if (text.startsWith("#")) {
            column = text.substring(1);
        } else {
            try {
                Object value = calculator.evalValue(columnNode);
                if (value != null) {
                    column = value;
                }
            } catch (UtilEvalError e) {
                // not a formula: the text is the column name
            }
        }
        if (column instanceof String) {
            try {
                column = Integer.valueOf(((String) column).trim());
            } catch (NumberFormatException notANumber) {
                // a column name
            }
        }
        if (column instanceof Number) {
            return Math.max(((Number) column).intValue() - 1, -2);
        }
        try {
            int index = DataCoreUtils.getColumnIndexByName(dataModel, column.toString());
            return index < 0 ? -2 : index;
        } catch (TableDataException e) {
            return -2;
        }
    }

    /**
     * Makes the result of a selecting data set function: nothing gives null, one value the
     * value itself, more an array.
     */
    public static Object fn_smark_rebuild_result(Object[] values, int[] rows, BE be, Object boxFactory) {
        if (values == null || values.length == 0) {
            return null;
        }
        return values.length == 1 ? values[0] : new FArray(Arrays.asList(values));
    }

    /**
     * Makes the result of a grouping data set function: as
     * {@link #fn_smark_rebuild_result}, each value once, in first-seen order.
     */
    public static Object fn_gmark_rebuild_result(Object[] values, int[] rows, BE be, Object boxFactory) {
        if (values == null) {
            return null;
        }
        List<Object> distinct = new ArrayList<Object>();
        for (Object value : values) {
            boolean seen = false;
            for (Object kept : distinct) {
                if (ComparatorUtils.equals(kept, value)) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                distinct.add(value);
            }
        }
        return fn_smark_rebuild_result(distinct.toArray(), rows, be, boxFactory);
    }
}
