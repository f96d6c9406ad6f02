package com.fr.report.core.reserve;

import com.fr.report.cell.CellElement;

/**
 * Pairs a sheet index with a cell; two elements are equal only if they share the index and the
 * very same cell instance.
 */
public class RelationElem {
	/**
	 * 表位置
	 */
	private int i_index;
	/**
	 * 单元
	 */
	private CellElement ce;
	/**
	 * 构造函数
	 * @param i 表位置
	 * @param ce 单元
	 */
	public RelationElem(int i, CellElement ce){
		this.i_index = i;
		this.ce = ce;
	}
	/**
	 * 获得表位置
	 * @return 表位置
	 */
	public int getSheetIndex(){
		return this.i_index;
	}
	/**
	 * 获得单元
	 * @return 单元
	 */
	public CellElement getCell(){
		return this.ce;
	}
	/**
	 * 判断两个相关关系是否相等
	 * @param obj 另一个相关关系
	 * @return 是否相等
	 */
	public boolean equals(Object obj){
		// The cell is compared by reference, not with equals.
		return (obj instanceof RelationElem) && ((RelationElem)obj).i_index==this.i_index && ((RelationElem)obj).ce==this.ce;
	}
	/**
	 * 获得hashcode
	 * @return hashCode
	 */
	public int hashCode(){
		// A null cell throws here, so RelationElem instances used as hash keys need a non-null
		// cell.
		return this.i_index + 89*this.ce.hashCode();
	}
}
