/*
 * Supplies do-nothing defaults for the Condition contract, so subclasses override only what they
 * need. Evaluation yields false, table evaluation and dependence yield empty arrays, and JSON
 * output is an empty object. Column-row shifts, formula conversion, sequence building and XML
 * reading and writing do nothing. Subclasses that filter rows by index can call getFilterRows,
 * which hands the work to a pluggable processor.
 */
package com.fr.data.condition;

import com.fr.data.impl.IndexDataModelFilterImpl;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public abstract class AbstractCondition implements Condition {
	
    private boolean emptyFlag;
	
	/**
	 * The default rejects every value, so a subclass that does not override this matches nothing.
	 */
	@Override
    public boolean eval(Object data, CalculatorProvider cal) {
    	return false;
    }

    @Override
    public void analyzeCorrelative(CalculatorProvider cal, ExTool css, ColumnRow cr) {
    	
    }

	/**
	 * The default selects no rows, whatever candidate rows are passed in.
	 */
	@Override
    public int[] evalTableData(DataModel dm, int[] p, int funValue, CalculatorProvider cal) {
		return new int[0];
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Asks the registered ExtraClassManager for a DataModelFilterProcessor and uses
	 * IndexDataModelFilterImpl when it offers none; the processor receives this condition and
	 * returns the filtered row indexes from p2. If no ExtraClassManager is registered, p2 comes
	 * back unfiltered.
	 */
	protected int[] getFilterRows(DataModel dm, int p, int[] p2, CalculatorProvider cal) {
		ExtraClassManagerProvider mp = StableFactory.getMarkedObject(
				"ExtraClassManager", ExtraClassManagerProvider.class);
		if (mp != null) {
			DataModelFilterProcessor fp = (DataModelFilterProcessor) mp.getDataModelFilterProcessor();
			if (fp == null) {
				fp = new IndexDataModelFilterImpl();
			}
			p2 = fp.getFilterRowsByIndex(this, dm, p2, cal);

		}
		return p2;
	}

	@Override
    public String[] dependence(CalculatorProvider cal) {
    	return new String[0];
    }

	@Override
    public void modColumnRow(ModColumnRowProvider mcr) {

    }

	@Override
    public void modColumnRow(MOD_COLUMN_ROW mcr) {

    }

	@Override
    public void formula2Value(Calculator c) {

    }

	@Override
    public void buildExecuteSequenceList(List exeSequence, Calculator c) {

    }

	@Override
    public void readXML(XMLableReader reader) {
    }

	@Override
    public void writeXML(XMLPrintWriter writer) {
    }

	/**
	 * A subclass without an override serializes to an empty JSON object, and parseJSON ignores its
	 * input.
	 */
	@Override
    public JSONObject createJSON() throws Exception {
		return new JSONObject();
	}

	@Override
    public void parseJSON(JSONObject jo) throws Exception {
	}
}
