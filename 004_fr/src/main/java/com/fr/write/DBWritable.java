/*
 * Declares the write operations a report cell sheet offers, each locating its target by a
 * ColumnRow: adding and removing rows or columns with rollback of a deletion, working out which
 * cells and sub-tables an action extends over, binding row numbers into a Calculator for a
 * DBWriteAction, and loading stashed JSON state.
 */
package com.fr.write;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowRange;

import java.awt.Rectangle;
import java.util.List;

public interface DBWritable{

    /**
     * 添加数据
     */
	public AppendRowData appendData(ColumnRow cr, boolean isColumn , int uD, boolean needExecute) throws WriteException;

	/**
	 * Gives back an AppendRowData like appendData, taking one more boolean flag.
	 */
	public AppendRowData simpleAppendData(ColumnRow cr,boolean isColumn ,int uD,boolean needExecute, boolean reserved) throws WriteException;

	/**
	 * 删除数据
	 */
	public void simpleDeleteData(ColumnRow cr) throws WriteException;

    /**
     * Unlike simpleDeleteData, reports the affected area as a Rectangle.
     */
    public Rectangle deleteData(ColumnRow cr) throws WriteException;

    /**
     * Takes the same ColumnRow that was passed to deleteData, to restore it.
     */
    public void unDeleteData(ColumnRow cr) throws WriteException;

    /**
     * 获取扩展ColumnRow数组和扩展的子表List
     * @param crs 所有的列名 和  列名的位置
     * @param cr 点击的位置－单元格
     */
    public List getExtendedColumnRowList(ColumnRow[] crs,ColumnRow cr);

    /**
     * 行号赋值
     */
    public int setCurrentColumnRow(ColumnRow[] crs,ColumnRow cr,Calculator c,DBWriteAction actiont, int currentDateRowSize) throws Exception;

    public Object resolveColumnRowRange(final ColumnRowRange crRange, final ColumnRow cr);

    /**
     * Reads the stashed JSONObject and fills the JSON arrays and object that are passed in.
     */
    public void importStashData(JSONObject stashData, final JSONArray currentPartsArray,
                                final JSONArray insertDataMapArray, final JSONArray insertColRowArray,
                                final JSONObject alterOperationObj);
}
