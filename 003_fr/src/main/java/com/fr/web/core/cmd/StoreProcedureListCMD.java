/*
 * Previews a stored procedure posted as XML in the request body. It runs the procedure with
 * parameters from the pars JSON, turns each result model into an EmbeddedTableData and streams the
 * array back as XML.
 */
package com.fr.web.core.cmd;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.web.core.cmd.support.CmdParams;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StoreProcedureListCMD implements CmdHandler {

	public void process(HttpServletRequest req,
			HttpServletResponse res, CmdParams params, Object operator)
			throws Exception {
		
		InputStream in = HttpClient.getInputStream(req);
    	// 输入流转xml中StoreProcedure对象
    	StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(in);
    	
    	// The pars parameter is a JSON object string turned into the procedure's parameter map.
    	Map map = GeneralUtils.jsonString2Map(WebUtils.
    			getHTTPRequestParameter(req, "pars"));
    	
    	ProcedureDataModel[] datas = FRContext.getCurrentEnv()
				.previewProcedureDataModel(sp, map, 0);
    	
	    // One embedded table per procedure result, kept in the same order as the results.
	    EmbeddedTableData[] eTableDatas = new EmbeddedTableData[datas.length];
        for (int i = 0; i < eTableDatas.length; i++) {
        	eTableDatas[i] = new EmbeddedTableData();
        	// 将FR的TableData中的StoreProcedure类型转换成EmbeddedTableData类型
        	datas[i].trans2TableData(eTableDatas[i]);
        }
        
    	OutputStream os = res.getOutputStream();
    	// 将EmbeddedTableData[]写成xml输出到浏览器
    	DavXMLUtils.writeXMLFileTableDataArray(eTableDatas, os);
		os.flush();
    	os.close();
	}

	public String getCMD() {
		return "list_sp";
	}

}
