package com.fr.form.ui;

/**
 * A button shown on the toolbar of a report page.
 */
public class ToolBarButton extends Button {

    /**
     * Both arguments go unchanged to Button's constructor.
     */
    public ToolBarButton(String text, String iconName) {
        super(text, iconName);
    }
}
