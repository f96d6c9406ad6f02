/*
 * Loads report performance records from the info save file into a static list and answers lookups
 * and paged slices from it. getAllReportInfo must run first, because getInfoById and
 * getReportInfoList read only that list. All state is static and shared by every caller.
 */
package com.fr.performance.dao;

import com.fr.general.FRLogger;
import com.fr.performance.info.InfoCreator;
import com.fr.performance.info.PerformanceInfo;
import com.fr.performance.info.ReportPerformanceInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 性能信息的读取管理器
 * 
 */
public class PerformanceReaderManager {
	
	
	/**
	 * Shared static cache; getAllReportInfo replaces it and fresh sets it to an empty list.
	 */
	private static List<ReportPerformanceInfo> infoList = new ArrayList<ReportPerformanceInfo>();
	
	private static InfoReader<ReportPerformanceInfo> reportReader;

	public static List<ReportPerformanceInfo> getAllReportInfo() {
		// The list is replaced before reading, and this same list object is returned, so changes
		// the caller makes to the result also change what later lookups see.
		infoList = new ArrayList<ReportPerformanceInfo>();
		
		reportReader = createReportReader();
		ReportPerformanceInfo info = null;
		
		// Reads one record per call until the reader returns null, which ends the list.
		while((info = reportReader.read()) != null){
			infoList.add(info);
		}
		
		return infoList;
	}
	
	public static PerformanceInfo getInfoById(long id){
		// Searches only the last loaded list; after fresh this finds nothing until
		// getAllReportInfo runs again.
		for(ReportPerformanceInfo info : infoList){
			if(info.getId() == id){
				return info;
			}
		}
		return null;
	}

	public static List<ReportPerformanceInfo> getReportInfoList (int offset, int limit) {
		List<ReportPerformanceInfo> list = new ArrayList<ReportPerformanceInfo>();
		// Clamps the end to the list size: offset 10 and limit 20 with 25 cached records copies
		// indexes 10 to 24, 15 items. An offset at or past the size gives an empty list, and if
		// offset plus limit overflows int, to is negative and the list is empty.
		int to = Math.min(offset + limit, infoList.size());
		for(int i = offset; i < to; i++){
			list.add(infoList.get(i));
		}
		return list;
	}
	
	public static void fresh(){
		// Drops the cache to an empty list, so getInfoById and getReportInfoList find nothing until
		// a reload.
		infoList = new ArrayList<ReportPerformanceInfo>();
	}
	
	private static InfoReader<ReportPerformanceInfo> createReportReader(){
		InfoReader<ReportPerformanceInfo> reader = createJSONInfoReader();
		
		return reader;
	}
	
	private static InfoReader<ReportPerformanceInfo> createJSONInfoReader(){
		JSONInfoReader<ReportPerformanceInfo> read = new JSONInfoReader<ReportPerformanceInfo>();
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(FileManager.getInfoSaveFile()));
		} catch (IOException e) {
			// When the file cannot be opened, the error is logged and the reader is still
			// returned, set with a null stream.
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		read.setInputStream(in);
		read.setInfoCreator(InfoCreator.REPORT_INFO_CREATOR);
		
		return read;
	}
	
	@SuppressWarnings("unused")
	private static InfoReader<ReportPerformanceInfo> createSerializerInfoReader(){
		SerializerInfoReader<ReportPerformanceInfo> read = new SerializerInfoReader<ReportPerformanceInfo>();
		NoHeaderObjectInputStream in = null;
		try {
			in = new NoHeaderObjectInputStream(new BufferedInputStream(new FileInputStream(FileManager.getInfoSaveFile())));
		} catch (IOException e) {
		} 
		read.setInput(in);
		return read;
	}

	public static void main(String[] args) {
		
		InfoReader<ReportPerformanceInfo> reader = createReportReader();
		reader.read();
		reader.read();
		reader.read();
	}

}
