/*
 * Adapts an SE to the DataSetFunction interface, so formula calls on a named data set are answered
 * from the report engine's current expansion state. Each call first settles the data model through
 * resolveRelationResultSet, then picks row indices from the current expansion position. __fn__
 * handles the filter, sort and expression forms and pushes a SingleRowNameSpace on the SE's
 * calculator while it evaluates the formula nodes. It also records the chosen rows and data set on
 * the last current BE, and in the calculator's BE_CC_ROWS_MAP, before SE rebuilds the result.
 */
package com.fr.report.core.data;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.report.core.cal.ArraySerialComparatorUseArrayIndex;
import com.fr.report.core.cal.ArraySerialComparatorUseRowIndex;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.SOURCE;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.Arrays;
import java.util.Map;

/**
 * 对SE的封装
 */
public class SEDataSetFunction extends DataSetFunction {
    /**
     * Engine whose calculator, name-to-result-set lookups and current BE/PE state every method
     * here reads.
     */
    private SE se;

    public SEDataSetFunction(SE se){
        this.se = se;
    }

    @Override
    public Object resolveFunction(String dsName, Node[] roots, char actionType) {
        return __fn__(dsName, roots, actionType, se.nsource);
    }
    
    @Override
    public Object resolveXFunction(String dsName, Node[] roots, char actionType) {
        return __fn__(dsName, roots, actionType, se.xsource);
    }

	/**
	 * Root layout: roots[0] is the value expression, roots[1] a row filter, roots[2] a sort flag
	 * and roots[3] a sort expression. source picks the initial rows, either se.nsource or
	 * se.xsource.
	 */
	private Object __fn__(String dsName, Node[] roots, char actionType, SOURCE source) {
	    if(roots.length==0){
			return null;
		}
		BE be = se.last_cur_cc_BE();
		// relation[0] is the data set name as SE normalised it, and relation[1] is the model found
		// for it.
		Object[] relation = this.resolveRelationResultSet(dsName, be);
		dsName = (String)relation[0];
		DataModel dataModel = (DataModel)relation[1];

		try{
			// A missing model, an empty one, or one that throws while being sized all give null
			// rather than an empty result.
			if(dataModel == null || dataModel.getColumnCount() == 0 || dataModel.getRowCount() == 0){
				return null;
			}
		} catch (TableDataException te){
			return null;
		}

		se.current_cc_PE();
		int[] ia_rows = source.getSourceRows(dataModel);
		// Rows are stored under the BE as soon as they are known, and replaced again below if a
		// filter narrows them.
		Map map = (Map)se.getCalculator().getAttribute(SE.BE_CC_ROWS_MAP);
		if(be != null){
			be.setSourceDSName(dsName);
			be.setSourceResultSet(dataModel);
			map.put(be, ia_rows);
		}
		// The namespace starts at row -1 and is popped on every path after this point, both when
		// the filter leaves nothing and after roots[0] is evaluated.
		SingleRowNameSpace ns = new SingleRowNameSpace(dataModel, -1, null);
		this.se.getCalculator().pushNameSpace(ns);
		boolean justLabel = true;

		if(roots.length>1){
			ia_rows = fn_source_filter(roots[1], ia_rows, ns, this.se.getCalculator());
			if(be != null){
				map.put(be, ia_rows);
			}
			if(ia_rows.length==0){
			    this.se.getCalculator().removeNameSpace(ns);
			    
			    return null;
			}
		}
		boolean sort = true;
		// Only a value equal to Boolean.TRUE keeps sort true. If evaluation throws, sort keeps its
		// default of true. Three roots switch to sorting by the computed results further down.
		if(roots.length > 2){
			try {
				sort = Boolean.TRUE.equals(this.se.getCalculator().evalValue(roots[2]));
			} catch (UtilEvalError e){
				final String s1 = "error happens at calculate formula";
				String s2 = s1 + '\n' + "formula expression is " + roots[2] + '\n' + "error message is " + e.getMessage();
			}
			justLabel = false;
		}
		if(roots.length > 3){
			// A fourth root sorts rows by its own per-row value in the direction given by sort,
			// and then clears justLabel so the results are not sorted a second time.
			ArraySerialComparatorUseRowIndex comparator = new ArraySerialComparatorUseRowIndex(new Node[]{roots[3]}, new boolean[]{sort}, ia_rows, this.se.getCalculator(), ns);
			Integer[] ia_index = new Integer[ia_rows.length];
			for(int i = 0, len = ia_index.length; i < len; i++){
				ia_index[i] = i;
			}
			// Positions are sorted rather than rows directly. Arrays.sort on objects is stable, so
			// ties keep their source order.
			Arrays.sort(ia_index, comparator);
			int[] ia_rows2 = new int[ia_rows.length];
			for(int i = 0, len = ia_rows2.length; i < len; i++){
				ia_rows2[i] = ia_rows[ia_index[i]];
			}
			ia_rows = ia_rows2;
			justLabel = true;
		}
		Object[] ret = fn_cc_ex_result(roots[0], ia_rows, dataModel, ns, this.se.getCalculator());
        this.se.getCalculator().removeNameSpace(ns);
		// Reached only with exactly three roots. With rows [4,7,9] and results [b,a,c], if the
		// comparator puts a before b before c, positions become [1,0,2], giving rows [7,4,9] and
		// results [a,b,c].
		if(!justLabel){
			ArraySerialComparatorUseArrayIndex comparator = new ArraySerialComparatorUseArrayIndex(ret, sort);
			Integer[] ia_index = new Integer[ia_rows.length];
			for(int i = 0, len = ia_index.length; i < len; i++){
				ia_index[i] = i;
			}
			Arrays.sort(ia_index, comparator);
			int[] ia_rows2 = new int[ia_rows.length];
			Object[] objs2 = new Object[ia_rows.length];
			for(int i = 0, len = ia_rows2.length; i < len; i ++){
				ia_rows2[i] = ia_rows[ia_index[i]];
				objs2[i] = ret[ia_index[i]];
			}
			ret = objs2;
			ia_rows = ia_rows2;
		}
		// Any actionType other than 'G' takes the smark rebuild.
		return actionType=='G' ? SE.fn_gmark_rebuild_result(ret, ia_rows, be, this.se.getBoxFactory()) : SE.fn_smark_rebuild_result(ret, ia_rows, be, this.se.getBoxFactory());
	}

	@Override
	public Object resolveColumnCount(String dsName, Node[] roots) {
		// Resolves the name through __us_name2ResultSet, unlike the relation lookup that __fn__
		// uses. A read failure is logged and gives 0.
		DataModel dataModel = this.se.__us_name2ResultSet(dsName);
        try {
			return dataModel.getColumnCount();
		} catch (TableDataException e) {
			FRContext.getLogger().error(e.getMessage(), e);
            return 0;
        }
    }

	@Override
	public Object resolveColumnName(String dsName, Node[] roots) {
		// Formula indexes are 1-based: a value of 3 asks for column index 2.
		if(roots.length==0 || roots[0]==null){
			return "";
		}
		Node columnNode = roots[0];
		Object obj = null;
		try {
			obj = this.se.getCalculator().evalValue(columnNode);
		} catch (UtilEvalError e){
			final String s1 = "error happens at calculate formula";
			String s2 = s1 + '\n' + "formula expression is " + columnNode + '\n' + "error message is " + e.getMessage();
            FRContext.getLogger().error(s2, e);
		}
		String ret = null;
		if(obj instanceof Number){
			int columnIndex = ((Number)obj).intValue()-1;
			DataModel dataModel = this.se.__us_name2ResultSet(dsName);
			try {
				ret = dataModel.getColumnName(columnIndex);
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// If there is no number, no name, or an evaluation error, the column node's own text is
		// returned.
		return ret==null ? columnNode.toString() : ret;
	}

	/**
	 * Fallback order: the model from dealWithDsName, then the one tied to the BE, then the lookup
	 * by name. The array from dealWithDsName is filled in and returned.
	 */
	private Object[] resolveRelationResultSet(String dsName, BE be) {
		Object[] relation = this.se.dealWithDsName(dsName);
		dsName = (String)relation[0];
		
		if(relation[1] == null){
			relation[1] = this.se.cc_be_source_resultset(be, dsName);
		}
		if(relation[1] == null){
			relation[1] = this.se.__s_name2ResultSet(dsName);
		}
		return relation;
	}

    /**
     * 按当前扩展位置取出数据集某列的值
     */
	@Override
	public Object resolveColumn(String dsName, Node[] roots) {
		if (roots.length < 1){
			return null;
		}
		BE be = this.se.last_cur_cc_BE();
		Object[] relation = this.resolveRelationResultSet(dsName, be);
		dsName = (String)relation[0];
		DataModel dataModel = (DataModel)relation[1];

		int columnIndex = SE.fn_cc_column_index(roots[0], dataModel, this.se.getCalculator());

		int[] ia_rows;

		PE pe = this.se.current_cc_PE();
		// The RowsDataModel attribute wins only when it is the very same object as the resolved
		// model.
		if(this.se.getCalculator().getAttribute(RowsDataModel.class) !=null  && dataModel == this.se.getCalculator().getAttribute(RowsDataModel.class)){
			ia_rows = ((RowsDataModel)this.se.getCalculator().getAttribute(RowsDataModel.class)).getRows();
		}else if(pe instanceof BoxCE){
			ia_rows = SE.cc_ce_source((BoxCE)pe, dataModel);
		}else if(pe==null){
			if(dataModel!=null){
				try {
					ia_rows = IntList.getRangeFromCache(dataModel.getRowCount());
				} catch (TableDataException e) {
					FRContext.getLogger().error(e.getMessage(), e);
					ia_rows = new int[0];
				}
			}else {
				ia_rows = new int[0];
			}
		}else{
			ia_rows = SE.cc_be_source((BE)pe, dataModel);
		}
        // The source is recorded on be only when one exists, as in __fn__.
        if(be != null){
        be.setSourceDSName(dsName);
		be.setSourceResultSet(dataModel);
		((Map)this.se.getCalculator().getAttribute(SE.BE_CC_ROWS_MAP)).put(be, ia_rows);
        }
		// One value is read per selected row, in the order of the rows.
		Object[] objs = new Object[ia_rows.length];
		for(int i = 0, len = objs.length; i<len; i++){
			objs[i] = DataCoreUtils.getTableDataValue(dataModel, ia_rows[i], columnIndex);
		}
        return SE.fn_smark_rebuild_result(objs, ia_rows, be, this.se.getBoxFactory());
	}

	@Override
	public Object resolveValue(String dsName, Node[] roots) {
		// roots[0] is a 1-based row and roots[1] a column. If the row does not evaluate to a
		// number, or its evaluation fails, rowIndex stays Integer.MIN_VALUE.
		if (roots.length < 2){
			return null;
		}
		DataModel dataModel = this.se.__us_name2ResultSet(dsName);
		Node rowNode = roots[0];
		Node colNode = roots[1];
		int rowIndex = Integer.MIN_VALUE;
		try {
			if(rowNode != null) {
                Object obj = this.se.getCalculator().evalValue(rowNode);
                if (obj instanceof Number) {
                    rowIndex = ((Number) obj).intValue() - 1;
                }
            }
		} catch (UtilEvalError e) {
		    FRContext.getLogger().error("error happens at calculate formula" + '\n' + "formula expression is " + rowNode + '\n' + "error message is " + e.getMessage(), e);
		}
		
		int columnIndex = SE.fn_cc_column_index(colNode, dataModel, this.se.getCalculator());

        return DataCoreUtils.getTableDataValue(dataModel, rowIndex, columnIndex);
	}
}
