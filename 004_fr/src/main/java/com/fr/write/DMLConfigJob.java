/*
 * Runs one DBManipulation, read from or written back to the report XML, as a submit job, and keeps
 * the DBFeedback that the commit returns. A DBManipulation must be set, through readXML or
 * setDBManipulation, before doJob runs, since doJob asks it for the database name.
 */
package com.fr.write;

import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Connection;

/*
 * 			className="com.fr.write.DMLConfigJob" 有返回结果的操作
 *		 		<DMLConfig tableName="SALES_ASSISTANT">
 *        			<Column column="SA_ID" ColumnRow="C1R2" />
 *        				<Column column="SA_NAME" ColumnRow="D1R2" />
 *    				</DMLConfig>
 *     	</Submit>
 *
 */

public class DMLConfigJob implements SubmitJob{

	private DBManipulation dbMani;

	/**
	 * Stays null until doJob has run.
	 */
	private DBFeedback DBfeedback;

	public DMLConfigJob(){

	}

	public DBManipulation getDBManipulation(){
		return this.dbMani;
	}

	public void setDBManipulation(DBManipulation db){
		this.dbMani = db;
	}

	public DBFeedback getFeedback(){
		return DBfeedback;
	}

	public void doJob(Calculator c) throws Exception {
		// When the Calculator has no connection for that name, the commit is made through the
		// overload that takes none.
		Connection conn = c.getConnection(getDBManipulation().getDBName(c));
		if (conn != null) {
			DBfeedback = DBCommitWrapper.commit2dbAndFeedback(c, getDBManipulation(), conn);
		} else {
			DBfeedback = DBCommitWrapper.commit2dbAndFeedback(c, getDBManipulation());
		}

	}

	/**
	 * Nothing is left to do here, as all the work happens in doJob.
	 */
	public void doFinish(Calculator c) throws Exception {

	}

	public void readXML(XMLableReader reader){
		DBManipulation dbM = new DBManipulation();
		reader.readXMLObject(dbM);
		setDBManipulation(dbM);
	}

	public void writeXML(XMLPrintWriter writer){
		// With no DBManipulation set, no XML is written.
		if(getDBManipulation()==null)return;
		getDBManipulation().writeXML(writer);
	}

	public Object clone() throws CloneNotSupportedException{
		// super.clone copies fields shallowly, so the copy shares the same DBManipulation and
		// feedback.
		DMLConfigJob job = (DMLConfigJob)super.clone();

		return job;
	}

	public String getJobType() {
		return "dmlconfigjob";
	}
}
