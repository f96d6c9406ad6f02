/*
 * Defines a fixed set of report feature processors. Each is a shared public static final singleton
 * built from an anonymous AbstractFunctionProcessor subclass. Every instance pairs a private int
 * id, returned by getId, with a localization key that toString resolves through Inter.getLocText.
 * The id and the display key are independent: editing a key changes only the text shown, while
 * editing an id changes the number getId reports for that feature. No mutable state is shared, and
 * nothing needs to be called in any particular order.
 */
package com.fr.stable;

import com.fr.general.Inter;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * 报表各功能点的功能处理器，每个功能有一个ID和本地化名称
 */
public class ReportFunctionProcessor {
    // 功能ID属性定义

    private static final int ID_PAGE = 0;
    /**
     * Id 1 is returned only by PAGE_SIZE_FLASE below; the spelling is kept as written because the
     * field and the constant use the same name.
     */
    private static final int ID_PAGE_SIZE_FLASE = 1;
    private static final int ID_VIEW = 2;
    /**
     * The numbering skips 3, since VIEW is 2 and WRITE is 4. Ids in this class are unique but not
     * consecutive, so a count of constants cannot be used as the highest id.
     */
    private static final int ID_WRITE = 4;
    private static final int ID_PRINT_PREVIEW = 5;
    private static final int ID_FROZEN  = 6;

    /**
     * Ids 0 through 7 cover the basic preview and display features; 8 to 10 follow for the layered
     * and column previews.
     */
    private static final int ID_POLY = 7;

    /**
     * 分模块预览
     */
    private static final int ID_LAYERREPORT = 8;
    /**
     * 分页分模块预览
     */
    private static final int ID_LAYPAGEREPORT = 9;
    /**
     * 分栏预览
     */
    private static final int ID_REPORTCOLUMN = 10;

    /**
     * Flash打印
     */
    private static final int ID_FLASH = 11;
    /**
     * PDF打印
     */
    private static final int ID_PDF_PRINT = 12;

    /**
     * Applet打印
     */
    private static final int ID_APPLET = 13;

    /**
     * Ids 14 through 18 form one block returned by TREE, SSAS, ESSBASE, HANA and SAP; the last
     * four of these have display keys ending in TableData.
     */
    private static final int ID_TREE = 14;
    private static final int ID_SSAS = 15;
    private static final int ID_ESSBASE = 16;
    private static final int ID_HANA = 17;
    private static final int ID_SAP = 18;
    
    /**
     * Id 19 belongs to SCHEDULE, whose display key is taken from an FS-prefixed key rather than an
     * FR-Engine one.
     */
    private static final int ID_SCHEDULE = 19;

    // 权限模块
    private static final int ID_MULTI_PRIVILEGE = 20;

    /**
     * Numbering resumes at 23 after MULTI_PRIVILEGE's 20. No constant in this class is assigned 21
     * or 22.
     */
    private static final int ID_DATA_REPORT = 23;
    private static final int ID_EXCEL_IMPORT = 24;
    private static final int ID_MULTI_EXCEL_IMPORT = 25;
    private static final int ID_OFFLINE_WRITE = 26;
    /**
     * Id 27 is the last before the export block; 28 is left unassigned, so the export ids start at
     * 29.
     */
    private static final int ID_FS = 27;


    // 导出功能
    private static final int ID_EXCEL_EXPORT = 29;
    /**
     * Export ids 29 through 33 are consecutive, one for each export format constant at the end of
     * the class.
     */
    private static final int ID_PDF_EXPORT = 30;
    private static final int ID_CSV_EXPORT = 31;
    private static final int ID_IMAGE_EXPORT = 32;
    private static final int ID_WORD_EXPORT = 33;

    // 分页预览
    public static final FunctionProcessor PAGE = new AbstractFunctionProcessor() {
        // Every getId returns the matching private constant rather than a literal, so the field
        // declarations above are the single place each number is set.
        public int getId() {
            return ID_PAGE;
        }

        // The key is resolved by Inter.getLocText on each toString call instead of once when the
        // constant is created, so the lookup happens at call time.
        public String toString() {
            return Inter.getLocText("FR-Engine_PagePreview");
        }
    };

    public static final FunctionProcessor PAGE_SIZE_FLASE = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_PAGE_SIZE_FLASE;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_By-PageSize-False");
        }
    };

    /**
     * VIEW reports id 2, sitting between PAGE_SIZE_FLASE at 1 and WRITE at 4.
     */
    public static final FunctionProcessor VIEW = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_VIEW;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_ViewPreview");
        }
    };


    // 填报预览
    public static final FunctionProcessor WRITE = new AbstractFunctionProcessor() {
        // WRITE reports 4, the value directly after the unused 3.
        public int getId() {
            return ID_WRITE;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_WritePreview");
        }
    };

    // 打印预览
    public static final FunctionProcessor PRINT_PREVIEW = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_PRINT_PREVIEW;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_PrintPreview");
        }
    };

    // 冻结
    public static final FunctionProcessor FROZEN = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_FROZEN;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_Frozen");
        }
    };

    /**
     * POLY has no descriptive comment of its own. Its id 7 and the key FR-Engine_Poly are the only
     * data it carries.
     */
    public static final FunctionProcessor POLY = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_POLY;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_Poly");
        }
    };

    //分模块
    public static final FunctionProcessor LAYERREPORT = new AbstractFunctionProcessor() {
        // LAYERREPORT and the next constant, LAYPAGEREPORT, take the adjacent ids 8 and 9.
        public int getId() {
            return ID_LAYERREPORT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_LayerReport");
        }
    };
    //分页分模块
    public static final FunctionProcessor LAYPAGEREPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_LAYPAGEREPORT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_PageLayerReport");
        }
    };
    //分栏
    public static final FunctionProcessor REPORTCOLUMN = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_REPORTCOLUMN;
        }

        public String toString() {
            // Unlike most neighbours, this key uses the FR-Designer prefix, so its text comes from
            // that key rather than an FR-Engine one.
            return Inter.getLocText("FR-Designer_ReportColumns-Columns");
        }
    };

    //Flash打印
    public static final FunctionProcessor FLASH = new AbstractFunctionProcessor() {
        // FLASH, PDF_PRINT and APPLET return the consecutive ids 11, 12 and 13, one for each print
        // mode.
        public int getId() {
            return ID_FLASH;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_FlashPrint");
        }
    };

    //PDF打印
    public static final FunctionProcessor PDF_PRINT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_PDF_PRINT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_PDFPrint");
        }
    };

    //Applet打印
    public static final FunctionProcessor APPLET = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_APPLET;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_AppletPrint");
        }
    };

    // For Tree
    public static final FunctionProcessor TREE = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_TREE;
        }

        public String toString() {
            // TREE shares the 14 to 18 block with the data source constants, but its key does not
            // end in TableData.
            return Inter.getLocText("FR-Engine_Tree");
        }
    };

    // For SSAS
    public static final FunctionProcessor SSAS = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_SSAS;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_SSAS-TableData");
        }
    };

    // For EssBase
    public static final FunctionProcessor ESSBASE = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_ESSBASE;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_EssBase-TableData");
        }
    };

    // For Hana
    public static final FunctionProcessor HANA = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_HANA;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_Hana-TableData");
        }
    };
    // For SAP
    public static final FunctionProcessor SAP = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_SAP;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_SAP-TableData");
        }
    };

    // For Schedule
    public static final FunctionProcessor SCHEDULE = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_SCHEDULE;
        }

        public String toString() {
            // The SCHEDULE key starts with FS-Module instead of FR-Engine. Changing which key set
            // supplies it is done only here.
            return Inter.getLocText("FS-Module-Simple_Scheduler");
        }
    };

    // For MULTI_PRIVILEGE
    public static final FunctionProcessor MULTI_PRIVILEGE = new AbstractFunctionProcessor() {
        public int getId() {
            // MULTI_PRIVILEGE's 20 is followed by a gap; the next constant, DATA_REPORT, reports
            // 23.
            return ID_MULTI_PRIVILEGE;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_Multi-Privilege");
        }
    };

    // For DATA_REPORT
    public static final FunctionProcessor DATA_REPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_DATA_REPORT;
        }

        public String toString() {
            // The display key names a data upload while the id field is ID_DATA_REPORT. The key,
            // not the field name, decides the text shown.
            return Inter.getLocText( "FR-Engine_Data-upload");
        }
    };
    // For Excel_IMPORT
    public static final FunctionProcessor EXCEL_IMPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_EXCEL_IMPORT;
        }

        public String toString() {
            // EXCEL_IMPORT and MULTI_EXCEL_IMPORT take the adjacent ids 24 and 25, with distinct
            // keys for single and multi import.
            return Inter.getLocText("FR-Engine_Excel-Import");
        }
    };
    // For Multi_Excel_IMPORT
    public static final FunctionProcessor MULTI_EXCEL_IMPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_MULTI_EXCEL_IMPORT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_Excel-Multi_Import");
        }
    };
    // For Offline_Write
    public static final FunctionProcessor OFFLINE_WRITE = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_OFFLINE_WRITE;
        }

        public String toString() {
            // OFFLINE_WRITE reports 26, and FS directly below reports 27.
            return Inter.getLocText("FR-Engine_Offline-Write");
        }
    };
    // For FS
    public static final FunctionProcessor FS = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_FS;
        }

        public String toString() {
            // FS resolves a generic FS-prefixed name key rather than a feature-specific FR-Engine
            // key.
            return Inter.getLocText("FS-Generic-Simple_Name");
        }
    };
    // For Excel_Export
    public static final FunctionProcessor EXCEL_EXPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_EXCEL_EXPORT;
        }

        public String toString() {
            // EXCEL_EXPORT opens the export block at 29; PDF_EXPORT and CSV_EXPORT follow with 30
            // and 31.
            return Inter.getLocText("FR-Engine_Excel-Export");
        }
    };
    // For Pdf_Export
    public static final FunctionProcessor PDF_EXPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_PDF_EXPORT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_PDF-Export");
        }
    };
    // For CSV_Export
    public static final FunctionProcessor CSV_EXPORT = new AbstractFunctionProcessor() {
        public int getId() {
            return ID_CSV_EXPORT;
        }

        public String toString() {
            return Inter.getLocText("FR-Engine_CSV-Export");
        }
    };

    // For Image_Export
    public static final FunctionProcessor IMAGE_EXPORT = new AbstractFunctionProcessor() {
        public int getId(){
            // Brace spacing differs from the constants above, but the behaviour is the same: getId
            // returns 32.
            return ID_IMAGE_EXPORT;
        }

        public String toString(){
            return Inter.getLocText("FR-Engine_Image-Export");
        }
    };

    // For Word_Export
    public static final FunctionProcessor WORD_EXPORT = new AbstractFunctionProcessor() {
        public int getId(){
            // WORD_EXPORT returns 33, the highest id defined in this class. A new feature needs a
            // fresh private id and its own anonymous subclass following this same pattern.
            return ID_WORD_EXPORT;
        }

        public String toString(){
            return Inter.getLocText("FR-Engine_Word-Export");
        }
    };
}
