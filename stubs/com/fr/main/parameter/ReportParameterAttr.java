// Stand-in for the report engine's parameter settings of a template.
package com.fr.main.parameter;

import com.fr.base.parameter.ParameterUI;

/**
 * The parameter settings of a template: whether the report waits for the parameters, whether
 * the parameter panel shows as a window, and the panel.
 */
public class ReportParameterAttr {

    private final boolean delayPlaying;
    private final boolean showWindow;
    private final ParameterUI parameterUI;

    public ReportParameterAttr(boolean delayPlaying, boolean showWindow, ParameterUI parameterUI) {
        this.delayPlaying = delayPlaying;
        this.showWindow = showWindow;
        this.parameterUI = parameterUI;
    }

    public boolean isDelayPlaying() {
        return delayPlaying;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    public ParameterUI getParameterUI() {
        return parameterUI;
    }
}
