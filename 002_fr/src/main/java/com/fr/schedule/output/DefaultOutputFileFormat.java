/*
 * Exports a finished result workbook to Excel, PDF and Word files, as chosen by a bit mask, and
 * records each written file as a file entry. The format int holds one bit per format. The is/set
 * pairs test, set or clear a single bit, and createJSON/parseJSON map those bits to three boolean
 * keys and back. output checks the bits in a fixed order and gets a free file name from
 * generateUnExsitFile for each. It then writes the export, adds the file to the caller's recycle
 * list, saves a FileEntry through a DAO session, and caches the entry only when that save reports
 * success.
 */
package com.fr.schedule.output;

import com.fr.base.ExcelUtils;
import com.fr.fs.cache.EntryCacheImpl;
import com.fr.fs.fun.impl.AbstractOutputFormatProcessor;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.general.DateUtils;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.schedule.util.ScheduleConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 默认的输出文件格式
 *
 */
public class DefaultOutputFileFormat extends AbstractOutputFormatProcessor implements Serializable {
	
	/**
	 * Parent id given to every FileEntry that output saves, in place of a parent taken from the
	 * parent argument.
	 */
	public static final long HIDE_FILEENTRY_PARENTID = -1;
	//excel
	private static final int CONVERT_TO_EXCEL = 1;
	//pdf
	private static final int CONVERT_TO_PDF = 1 << 1;
	//word
    private static final int CONVERT_TO_WORD = 1 << 2;
	//每种格式占一位，新格式依次往上加位
	
	//默认支持excel
	private int format = CONVERT_TO_EXCEL;
	
	/**
	 * Replaces the whole mask at once; for example, 5 (1 | 4) selects Excel and Word but not PDF.
	 */
	public void setFormat(int format) {
		this.format = format;
	}
	
	public int getFormat() {
		return format;
	}

	/**
	 * 输出工作簿
	 * 
     * @param wb 工作簿
     * @param directory 目录路径
     * @param reportName 报表名
     * @param reportPath 报表路径
     * @param name 文件项名称
     * @param parent 文件项父级
     * @param recycleList 生成的文件列表
	 */
	public void output(ResultWorkBook wb,File directory,String reportName,String reportPath, String name , String parent, List<File> recycleList) throws Exception{
		// The three format blocks run independently in the order Excel, PDF, Word, so mask 7
		// writes three files and mask 0 writes none.
		if (isConvertToExcel()) {
            String prefix = ".xls";
            // The extension becomes .xlsx only when ExcelUtils reports the POI jar is present,
            // otherwise it stays .xls; the same extension is appended to the entry name below.
            if (ExcelUtils.checkPOIJarExist()) {
                prefix = ".xlsx";
            }
            File file = generateUnExsitFile(directory,reportName,prefix, reportPath);
            // If an export throws, the exception leaves output at once and the formats after it
            // are not written.
            OutputStream out = new FileOutputStream(file);
        	new ExcelExporter().export(out, wb);
            out.flush();
            out.close();
            recycleList.add(file);
            // The entry is named from the name argument plus the extension, while the file on disk
            // may carry a different, time-stamped name from generateUnExsitFile.
            FileEntry fileEntry = new FileEntry(name + prefix, parent, file.getAbsolutePath());
            fileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)){
            	EntryCacheImpl.getInstance().cache(fileEntry);
            }
        }
        
        if(isConvertToPdf()) {
        	File file = generateUnExsitFile(directory, reportName, ".pdf", reportPath);
            OutputStream out = new FileOutputStream(file);
            new PDFExporter().export(out, wb);
            out.flush();
            out.close();
            recycleList.add(file);
            FileEntry fileEntry = new FileEntry(name + ".pdf", parent, file.getAbsolutePath());
            fileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)){
            	EntryCacheImpl.getInstance().cache(fileEntry);
            }
        }
        if(isConvertToWord()) {
        	String wordExt = ".doc";
        	File file = generateUnExsitFile(directory,reportName ,wordExt, reportPath);
            OutputStream out = new FileOutputStream(file);
            new WordExporter().export(out, wb);
            out.flush();
            out.close();
            recycleList.add(file);
            FileEntry fileEntry = new FileEntry(name + wordExt, parent, file.getAbsolutePath());
            fileEntry.setParentId(HIDE_FILEENTRY_PARENTID);
            if(ScheduleContext.createDAOSession().saveOrUpdate(fileEntry)){
            	EntryCacheImpl.getInstance().cache(fileEntry);
            }
        }
	}
	
    /**
     * Tries directory/reportPath+suffix first; while that path exists it retries with
     * reportName_<current time to the millisecond>_<random 0..999>+suffix, so the first candidate
     * uses reportPath but retries use reportName.
     */
    protected File generateUnExsitFile(File directory, String reportName, String suffix, String reportPath) {
    	File file = new File(directory, reportPath + suffix);
    	while (file.exists()) {
    		file = new File(directory, reportName + "_"
                    + DateUtils.getDate2AllIncludeSSS(new Date())
                    + "_" + ScheduleConstants.RANDOM.nextInt(1000) + suffix);
    	}
		return file;
	}

	/**
	 * Masks out the Excel bit; for example, format 6 gives 6 & 1 = 0, so Excel is off.
	 */
	public boolean isConvertToExcel() {
		//用位操作
		return  (getFormat() & CONVERT_TO_EXCEL) != 0;
	}

	public void setConvertToExcel(boolean convertToExcel) {
		int selected;
		if (convertToExcel) {
			// OR sets only this bit and AND with the complement clears only it; for example, 3 &
			// ~1 = 2 turns Excel off and keeps PDF.
			selected = getFormat() | CONVERT_TO_EXCEL;
		} else {
			selected = getFormat() & ~CONVERT_TO_EXCEL;
		}
		setFormat(selected);
	}
	
	/**
	 * 保存成pdf
	 */
	public boolean isConvertToPdf() {
		return  (getFormat() & CONVERT_TO_PDF) != 0;
	}
	
	/**
	 * 输出为pdf
	 * @param convertToPdf
	 */
	public void setConvertToPdf(boolean convertToPdf) {
		int selected;
		if (convertToPdf) {
			selected = getFormat() | CONVERT_TO_PDF;
		} else {
			selected = getFormat() & ~CONVERT_TO_PDF;
		}
		setFormat(selected);
	}
	
    /**
     * 保存成word
     */
    public boolean isConvertToWord() {
		return  (getFormat() & CONVERT_TO_WORD) != 0;
	}
	
    /**
     * 转成word
     * @param convertToWord
     */
    public void setConvertToWord(boolean convertToWord) {
		int selected;
		if (convertToWord) {
			selected = getFormat() | CONVERT_TO_WORD;
		} else {
			selected = getFormat() & ~CONVERT_TO_WORD;
		}
		setFormat(selected);
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("isConvertToExcel", isConvertToExcel());
		jo.put("isConvertToPdf", isConvertToPdf());
		jo.put("isConvertToWord", isConvertToWord());
		return jo;
	}
	
	public void parseJSON(JSONObject jo) throws Exception {
		// optBoolean yields false for a missing key, so an absent key clears that format, and an
		// empty object leaves mask 0 so output writes nothing.
		boolean isConvertToExcel = jo.optBoolean("isConvertToExcel");
		boolean isConvertToPdf = jo.optBoolean("isConvertToPdf");
		boolean isConvertToWord = jo.optBoolean("isConvertToWord");
		setConvertToExcel(isConvertToExcel);
		setConvertToPdf(isConvertToPdf);
		setConvertToWord(isConvertToWord);
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// After super.clone the mask is copied explicitly onto the copy.
		DefaultOutputFileFormat defau = (DefaultOutputFileFormat) super.clone();
		defau.format = this.format;
		return defau;
		
	}

}
