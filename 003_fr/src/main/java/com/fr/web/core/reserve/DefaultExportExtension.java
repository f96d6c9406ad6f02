/*
 * Chooses and configures the exporter for a report download based on the request's format, and
 * sets the matching response headers and the record type used to log the export. fileName builds
 * the download name, then createCollection branches on the format string, matched ignoring case,
 * and returns an ExportCollection holding one exporter. The PDF, Excel, image and offline-write
 * branches hand off to helpers that read the extype request parameter; for Excel,
 * createExcelExportType decides between large-data, simple, sheet and page export before any
 * header is written. getPDFExporter also stores the genpdfprint flag and a print offset on the
 * session, and ExportService resets genpdfprint once the export finishes.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.io.collection.ExportCollection;
import com.fr.io.exporter.AppExporter;
import com.fr.io.exporter.CPTExporter;
import com.fr.io.exporter.CSVExporter;
import com.fr.io.exporter.ExcelExportType;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.HTMLExporter;
import com.fr.io.exporter.ImageExporter;
import com.fr.io.exporter.LargeDataPageExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.io.exporter.SVGExporter;
import com.fr.io.exporter.TextExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.log.LogUtils;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.largedata.result.LargeDataReport;
import com.fr.report.core.largedata.result.LargeDataLineReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.impl.AbstractExportExtension;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.Browser;
import com.fr.web.core.cmd.PrintOffsetProvider;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.utils.ExportUtils;
import com.fr.web.utils.WebUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表引擎导出的总逻辑.
 */
public class DefaultExportExtension extends AbstractExportExtension{


	/**
	 * 获取导出文件名称
	 * @param request - 请求
	 * @param sessionInfor - 会话信息
	 * @return 获取导出文件名称
	 */
	public String fileName(HttpServletRequest request, SessionIDInfor sessionInfor) throws Exception {
		// The name comes from the request's file name parameter first, then the session's
		// __filename__ parameter, then the web title; only the web title has whitespace and commas
		// turned into underscores, e.g. "Sales Report,Q1" becomes "Sales_Report_Q1".
		String fileName = NetworkHelper.getHTTPRequestFileNameParameter(request);
		if (fileName == null) {
			fileName = (String)sessionInfor.getParameterValue("__filename__");
		}
		if (fileName == null) {
			fileName = sessionInfor.getWebTitle();
			//webTitle 中不应该有空格的.
			fileName = fileName.replaceAll("\\s", "_").replaceAll(",", "_");
		}
		// Whichever source supplied it, the name goes through the browser-specific encoding for
		// download names, so the returned value is the encoded form.
		fileName = Browser.resolve(request).getEncodedFileName4Download(fileName);
		
		return fileName;
	}


	/**
	 * 创建导出集合
	 * @param format - 格式
	 * @param fileName - 文件名
	 * @param embed - 是否嵌入
	 * @return 创建导出集合
	 * @throws Exception 异常
	 */
	public ExportCollection createCollection(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sessionInfor,
	                                         String format, String fileName, boolean embed) throws Exception{
		// Created up front so that a format matching no branch still returns a collection, one
		// with no exporter or record type set.
		ExportCollection ec = ExportCollection.create();
		
		// Each branch writes its content headers to the response before the export body is
		// produced, so the header helper and the exporter in a branch have to describe the same
		// format.
		if(format.equalsIgnoreCase("PDF")) {
			ExportUtils.setPDFContent(response, fileName, embed);
			ec.setExporter(getPDFExporter(request, sessionInfor));
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_PDF);
		} else if(format.equalsIgnoreCase("Excel")){
            // Excel replaces the prepared collection with one built by the Excel helpers, which
            // choose both the headers and one of several Excel exporters.
            ec = createExcelExportCollection(request, response, sessionInfor, fileName);
		} else if(format.equalsIgnoreCase("Word")){			

			ExportUtils.setWordConetent(response, fileName);
			ec.setExporter(new WordExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_WORD);
		} else if(format.equalsIgnoreCase("SVG")){

			ExportUtils.setSVGContext(response, fileName);
			ec.setExporter(new SVGExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_SVG);
		} else if(format.equalsIgnoreCase("CSV")){

			ExportUtils.setCSVContext(response, fileName);
			ec.setExporter(new CSVExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_CSV);
		} else if(format.equalsIgnoreCase("Text")){

			ExportUtils.setTextContext(response, fileName);
			ec.setExporter(new TextExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_TEXT);
		} else if(format.equalsIgnoreCase("image")){

		    // The record type also supplies the image type string, which goes to both the content
		    // headers and the exporter so the two match.
		    DeclareRecordType drt = getImageExportType(request);
			ec.setRecordType(drt);
			ExportUtils.setImageContext(response, fileName, drt.getTypeString());
			ec.setExporter(new ImageExporter(drt.getTypeString(), 96));
		} else if(format.equalsIgnoreCase("cpt")){
			// When the request named no file, the current date is appended and every slash,
			// including any in the formatted date, becomes an underscore, e.g. "report" turns into
			// "report_" followed by the date text.
			if (StringUtils.isEmpty(NetworkHelper.getHTTPRequestFileNameParameter(request))) {
				fileName = (fileName + "/" + DateUtils.DATEFORMAT1.format(new Date())).replaceAll("\\/", "_");
			}
			
			ExportUtils.setCPTContext(response, fileName);
			ec.setExporter(new CPTExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_CPT);
		} else if (format.equalsIgnoreCase("html")){
			ExportUtils.setHTMLContext(response, fileName);
			ec.setExporter(new HTMLExporter());
			ec.setRecordType(DeclareRecordType.EXPORT_TYPE_HTML);
		} else if(format.equalsIgnoreCase("write_html")){
			// Returns at once because the offline collection is built separately; the collection
			// created above is dropped.
			return createOfflineExportCollection(response, fileName);
		}
		return ec;
	}

	private ExportCollection createOfflineExportCollection(HttpServletResponse response, String fileName) {
		// Offline write export is refused with a registration edition exception unless the
		// offlineWriteAble flag is set, before any header is written.
		if (!offlineWriteAble){
			throw new RegistEditionException(VT4FR.OFFLINE_WRITE, false);
		}
		ExportCollection ec = ExportCollection.create();
		ExportUtils.setZipContext(response, fileName, true);
		// The exporter is looked up through the stable factory by the marker name
		// "WriterHTMLExporter" rather than constructed here.
		ec.setExporter((AppExporter) StableFactory.getMarkedInstanceObjectFromClass("WriterHTMLExporter", AppExporter.class));
		ec.setRecordType(DeclareRecordType.EXPORT_TYPE_WRITE_HTML);
		return ec;
	}

	private AppExporter getPDFExporter(HttpServletRequest request, ReportSessionIDInfor sessionIDInfor) {
		String pdf1or2PDF = WebUtils.getHTTPRequestParameter(request, "extype");
		
		// Only the exact string "true" turns on PDF print mode; any other value or a missing
		// parameter means a plain PDF download.
		boolean isPDFPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(request, "isPDFPrint"),"true");
		
		// The flag stays on the session until dealWithExport in ExportService sets it back to
		// false after the export.
		sessionIDInfor.setAttribute("genpdfprint", isPDFPrint);
		
		if (isPDFPrint) {
			// Print mode is logged as a PDF print for the session's template and execution
			// parameters; for any browser other than Internet Explorer a localized error message
			// is also logged, but the export still goes ahead.
			LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_PDF, sessionIDInfor);
			
			if (!Browser.resolve(request).isIE()) {
				FRContext.getLogger().error(Inter.getLocText("NS_print_pdf"));
			}
		}
		
		float [] offset = new PrintOffsetProvider().getOffset(sessionIDInfor);

		// 只有PDF打印时才使用偏移量
		sessionIDInfor.setoffset(isPDFPrint ? offset : new float [] {0, 0});
		
		AppExporter exporter = null;
		// An extype of exactly "rs" selects PDFExporter2; any other value, including none, uses
		// PDFExporter, and both receive the print flag.
		if (ComparatorUtils.equals("rs", pdf1or2PDF)) {
			exporter = new PDFExporter2(isPDFPrint);
		} else {
			exporter = new PDFExporter(isPDFPrint);
		}
		
		return exporter;
	}
	
    protected ExportCollection createExcelExportCollection(HttpServletRequest request, HttpServletResponse response,
                                                           ReportSessionIDInfor sessionInfor, String fileName) {
        ExcelExportType exportType = createExcelExportType(request, sessionInfor);
        // Large-data export gets its own collection with zip headers, so the Excel content headers
        // below are not written for it.
        if ("ldpage".equalsIgnoreCase(exportType.getExportType())) {
            return createLargeDataExportCollection(request, response, sessionInfor, fileName, exportType);
        }
        // The 2007 headers are used only when the POI library is present and the request does not
        // ask for Excel 2003; the same isExcel2003 flag is passed to the exporter below so headers
        // and file format line up.
        if (ExcelUtils.checkPOIJarExist() && !WebUtils.getHTTPRequestBoolParameter(request, "isExcel2003")) {
            ExportUtils.setExcel2007Content(response, fileName);
        } else {
            ExportUtils.setExcelContent(response, fileName);
        }
        ExportCollection ec = ExportCollection.create();
        // createExcelExporter fills ec with the exporter and record type itself; the returned
        // exporter is kept here only to set the 2003 flag.
        ExcelExporter excelExporter = createExcelExporter(ec, exportType, sessionInfor);
        excelExporter.setExcel2003(WebUtils.getHTTPRequestBoolParameter(request, "isExcel2003"));
        return ec;
    }

    protected ExcelExportType createExcelExportType(HttpServletRequest request, ReportSessionIDInfor sessionInfor) {
        //如果报表中含有大数据量报表, 就默认使用大数据量导出
        String exportType = WebUtils.getHTTPRequestParameter(request, "extype");
        ResultWorkBook resultWorkbook = sessionInfor.getWorkBook2Show();
        // With no large-data report, extype passes through unchanged with isPage true. At the
        // first large-data report, "sheet" is kept, anything else becomes "ldpage", and "simple"
        // also sets isPage false, so "simple" yields ("ldpage", false) and a missing extype yields
        // ("ldpage", true).
        boolean isPage = true;
        for (int i = 0; i < resultWorkbook.getReportCount(); i++) {
            if (resultWorkbook.getReport(i) instanceof LargeDataReport || resultWorkbook.getReport(i) instanceof LargeDataLineReport) {
                if ("simple".equalsIgnoreCase(exportType)) {
                    isPage = false;
                }
                if (!"sheet".equalsIgnoreCase(exportType)) {
                    exportType = "ldpage";
                }
                // Stopping at the first large-data report is enough because the outcome depends
                // only on whether such a report exists.
                break;
            }
        }
        return new ExcelExportType(exportType, isPage);
    }

    protected ExportCollection createLargeDataExportCollection(HttpServletRequest request, HttpServletResponse response, ReportSessionIDInfor sessionInfor, String fileName, ExcelExportType exportType) {
        // Large-data output is sent as a zip, and whether the zip download gets a content type
        // depends on the browser.
        ExportUtils.setZipContext(response, fileName, Browser.resolve(request).shouldSetContentTypeOnZipDownload());
        // Paging for the large-data exporter follows isPage from createExcelExportType, which is
        // false only when the request asked for "simple".
        LargeDataPageExcelExporter lExporter = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()), exportType.isPage());
        ExportCollection ec = ExportCollection.create();
        ec.setExporter(lExporter);
        ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE);
        return ec;
    }

    /**
     * Attaches the exporter and its record type to ec and also returns the exporter; "simple" and
     * "sheet" are matched ignoring case, and every other value, including null, falls back to the
     * page exporter. Each exporter gets the paper settings of the session's context workbook.
     */
    protected ExcelExporter createExcelExporter(ExportCollection ec, ExcelExportType exportType, ReportSessionIDInfor sessionInfor) {
        ExcelExporter excelExporter = null;
        if ("simple".equalsIgnoreCase(exportType.getExportType())) {
            excelExporter = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
            ec.setExporter(excelExporter);
            ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL);
        } else if ("sheet".equalsIgnoreCase(exportType.getExportType())) {
            excelExporter = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
            ec.setExporter(excelExporter);
            ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET);
        } else {
            excelExporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
            ec.setExporter(excelExporter);
            ec.setRecordType(DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE);
        }
        return excelExporter;
    }

	/**
	 * 如果用户没指定图片格式, 我们就为: PNG
	 * @param request - 请求
	 * @return 如果用户没指定图片格式, 我们就为: PNG
	 */
	private DeclareRecordType getImageExportType(HttpServletRequest request) {
		// PNG sits first because index 0 is the result when extype is missing or matches no type
		// string; matching ignores case and the first hit wins.
		DeclareRecordType[] drts = new DeclareRecordType[]{
				DeclareRecordType.EXPORT_TYPE_IMAGE_PNG,
				DeclareRecordType.EXPORT_TYPE_IMAGE_JPG,
				DeclareRecordType.EXPORT_TYPE_IMAGE_GIF,
				DeclareRecordType.EXPORT_TYPE_IMAGE_BMP,
				DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP};
		int index = 0;
		String type = WebUtils.getHTTPRequestParameter(request, "extype");
		if (type != null) {
			for(int i = 0;	i < drts.length; i ++) {
				if (type.equalsIgnoreCase(drts[i].getTypeString())) {
					index = i;
					break;
				}
			}
		}
		return drts[index];
	}
}
