package com.fr.report.report;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * 模板报表
 * 支持控制多sheet的模板设计单元功能
 */
public interface TemplateReport extends Report {

	 /**
     * 为多sheet控制设置模板源WorkBook
     * @param wbk 模板源Workbook.
     */
    public void setTemplateWorkBook(TemplateWorkBook wbk);

    /**
     * 获得模板TemplateWorkBook
     * @return WorkBook
     */
    public TemplateWorkBook getTemplateWorkBook();

    /**
     * 执行Actor
     * @param parameters 参数
     * @param actor 工作单元
     * @return 计算报表，ResultReport
     */
    public ResultReport execute(Map<String, Object>  parameters, Actor actor);

    
    /**
     * Fine-grained sheet privileges travel with the template report, so every implementation must
     * keep and return them.
     */
    public WorkSheetPrivilegeControl getWorkSheetPrivilegeControl();
    public void setWorkSheetPrivilegeControl(WorkSheetPrivilegeControl control);
}
