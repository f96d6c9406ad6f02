// Stand-in for the report engine's report settings.
package com.fr.page;

import com.fr.stable.unit.UNIT;

/**
 * The print settings of a report: its paper and the heights of its page header and footer.
 */
public interface ReportSettingsProvider {

    PaperSettingProvider getPaperSetting();

    UNIT getHeaderHeight();

    UNIT getFooterHeight();
}
