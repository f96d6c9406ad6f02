package com.fr.data.impl;

import com.fr.data.condition.CommonCondition;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.TableDataException;
import com.fr.general.data.index.IndexDataModel;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Filter data model by some filter condition.
 */
public abstract class AbstractDataModelFilterProcessor implements DataModelFilterProcessor {
	private boolean emptyFlag;
	public AbstractDataModelFilterProcessor(){
		
	}
	
	
	
	/**
	 * Filter data model by some filter condition.
	 * 以index 的方式过滤数据
	 * @param condition the filter condition
	 * @param dm The dataModel that walk filter.
	 * @param originRows the first filtered rows list.
	 * @param nc the calculator used to resolve the condition value
	 * @return The filtered rows.
	 */
	public int[] getFilterRowsByIndex(Condition condition, DataModel dm, int[] originRows,  CalculatorProvider nc ) {
		int[] rows = null;
		// Reset on every call because getRowsByIndex sets it only when an index lookup ran and
		// found no row; the flag lets the code below tell "matched nothing" apart from "index not
		// usable".
		emptyFlag = false;
		
	    if (condition != null && dm instanceof IndexDataModel) {
	        try {
	        	rows = this.getRowsByIndex(condition, (IndexDataModel) dm, originRows, nc);
	        } catch (TableDataException ex) {
	        	FRLogger.getLogger().log(Level.WARNING, ex.getMessage(), ex);
	        }
	        if(rows != null && rows.length > 0){
	        	return rows;
	        }
	        // An empty result from a lookup that really ran is returned as is, so every row is
	        // filtered out instead of falling back to originRows.
	        if(emptyFlag){
	        	return rows;
	        }
	    }
	    
	    return originRows;
	}



	/**
	 * 根据Condition条件,获得符合条件的记录的Row数据.
	 * 
	 * @param condition 过滤条件
	 * @param dm 表样,方便取相关信息.
	 * @param originRows 原始行
	 * @param rnc 直接传入Calculator值
	 * @return 数据集下标
	 * @throws TableDataException if exception occurs
	 */
	private int[] getRowsByIndex(Condition condition, IndexDataModel dm, int[] originRows, CalculatorProvider rnc) throws TableDataException{
		if(originRows == null){
			return null;
		}
		int[] rows = null;
		// The LinkedHashSet drops row numbers matched by several FArray elements and keeps
		// first-found order.
		Set<Integer> set = new LinkedHashSet<Integer>();
		
		if (condition != null && condition instanceof CommonCondition) {
			// 仅处理等于比较
			if((originRows.length == dm.getRowCount())  && (((CommonCondition)condition).getCompare()).getOp() == 0){
				Object value = ((CommonCondition)condition).resolveRightValueOfCompare(rnc).getValue();
				int columIndex = ((CommonCondition)condition).findColumIndexInDataModel(dm);
				if(columIndex >= 0){
					try{
						// An empty right-hand value returns null without setting emptyFlag, so the
						// caller keeps originRows unfiltered.
						if(!StringUtils.isNotEmpty(GeneralUtils.objectToString(value))){
							return null;
						}
						
						if (value instanceof FArray) {
							for (int  i = 0; i < ((FArray)value).length(); i++) {
								Collections.addAll(set, ArrayUtils.toObject(dm.getAllRowByKey(((FArray)value).elementAt(i), columIndex)));
							}
						} else {
							Collections.addAll(set, ArrayUtils.toObject(dm.getAllRowByKey(value, columIndex)));
						}
						if (set != null && set.isEmpty()) {
							emptyFlag = true;
						}
					}catch(Exception e){
						FRLogger.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
		// When the index path is skipped, the set is empty and an empty array is returned;
		// emptyFlag stays false, so the caller uses originRows.
		rows = ArrayUtils.toPrimitive(set.toArray(new Integer[set.size()]));

		return rows;
	}
	


}
