// Stand-in for the report engine's registry of plugin extensions.
package com.fr.report;

import com.fr.general.GeneralUtils;
import com.fr.report.fun.ExportExtensionProcessor;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.fun.ScheduleTemplateModifyProvider;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * The report extensions plugins declare: each is a tag named after the extension's interface,
 * with the implementing class in its "class" attribute.
 */
public class ExtraReportClassManager implements ExtraReportClassManagerProvider {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    private volatile ExportExtensionProcessor exportExtensionProcessor;
    private volatile ReportPretreatmentProcessor reportPretreatmentProcessor;
    private volatile ScheduleTemplateModifyProvider scheduleTemplateModifyProvider;

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the plugin's export processor, or null
     */
    public ExportExtensionProcessor getExportExtensionProcessor() {
        return exportExtensionProcessor;
    }

    /**
     * @return the plugin's processor run before a report is shown, or null
     */
    public ReportPretreatmentProcessor getReportPretreatmentProcessor() {
        return reportPretreatmentProcessor;
    }

    /**
     * @return the plugin's changer of scheduled templates, or null
     */
    public ScheduleTemplateModifyProvider getScheduleTemplateModifyProvider() {
        return scheduleTemplateModifyProvider;
    }

    /**
     * Reads one extension tag of a plugin; tags of other extensions are skipped. A class that
     * can't be made is skipped too.
     */
    public void readXML(XMLableReader reader, List<String> tagList) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        String className = reader.getAttrAsString("class", null);
        if (tagList != null) {
            tagList.add(tagName);
        }
        if (className == null) {
            return;
        }
        try {
            if ("ExportExtensionProcessor".equals(tagName)) {
                exportExtensionProcessor = (ExportExtensionProcessor) GeneralUtils.classForName(className).newInstance();
            } else if ("ReportPretreatmentProcessor".equals(tagName)) {
                reportPretreatmentProcessor = (ReportPretreatmentProcessor) GeneralUtils.classForName(className).newInstance();
            } else if ("ScheduleTemplateModifyProvider".equals(tagName)) {
                scheduleTemplateModifyProvider = (ScheduleTemplateModifyProvider) GeneralUtils.classForName(className).newInstance();
            }
        } catch (Exception e) {
            // the plugin's class is missing or can't be made: the extension stays unset
        }
    }
}
