/*
 * Holds a template workbook as a multi-sheet report unit and computes it into a result report.
 * This only works when the license check, run once at class load, allows the feature. Without it,
 * the constructor shows a dialog and throws, so no instance is ever created. execute rejects any
 * actor that cannot run this kind of report, then hands this sheet and the parameters to a
 * BlockSequenceExecutor.
 */
package com.fr.report.poly;

import com.fr.general.Inter;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StableUtils;

import java.util.Map;

import javax.swing.JOptionPane;

/**
 * 总的多sheet设计控制逻辑单元，拥有一个workbook
 */

public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {
	
    /**
     * The static block below overwrites this at class load, before any constructor can read it, so
     * the initial true never takes effect.
     */
    private static boolean supportPoly = true;


    /**
     * 根据许可证判断是否支持多sheet功能
     */
    static{
    	// Both the license-bytes check and the POLY edition flag must pass; because of &&,
    	// support() is not consulted when the license check fails.
    	supportPoly = VT4FR.isLicAvailable(StableUtils.getBytes())  && VT4FR.POLY.support();
    }


    /**
     * 多sheet控制单元报表
     */
    public PolyWorkSheet() {
        // The message dialog blocks until it is dismissed, and construction then fails with
        // RegistEditionException.
        if(!supportPoly){
            JOptionPane.showMessageDialog(null, Inter.getLocText("You_are_using_unregisted_function") + "——"
                    + Inter.getLocText("Poly"));
            throw new RegistEditionException(VT4FR.POLY);
        }
    }
    
    /**
     * 获得模板WorkBook
     * @return WorkBook
     */
     public TemplateWorkBook getTemplateWorkBook() {
        // The cast assumes the stored book is a TemplateWorkBook, as setTemplateWorkBook stores
        // it; any other type throws ClassCastException.
        return (TemplateWorkBook) super.getBook();
    }

    /**
     * 设置当前WorkBook
     * @param wbk 模板源Workbook.
     */
    public void setTemplateWorkBook(TemplateWorkBook wbk) {
        super.setBook(wbk);
    }

    /**
     * 执行Actor
     * @param parameters 参数
     * @param executor 工作单元
     * @return 计算报表，ResultReport
     */
    public ResultReport execute(Map<String, Object> parameters, Actor executor){
        //这里只接受支持多sheet计算的Actor
        if (!executor.supportPolyExecute()) {
            // Thrown before any executor is built, so an unsupported actor triggers no
            // computation; its description goes into the exception.
            throw new PolyAcessUnsupportedException(executor.description());
        }
        BlockSequenceExecutor bs = new BlockSequenceExecutor(this, parameters);
        return bs.execute(executor);
    }

}
