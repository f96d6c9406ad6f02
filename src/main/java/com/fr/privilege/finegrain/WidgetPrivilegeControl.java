package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which roles see and may use a widget. A widget shown (enabled) by default keeps a deny list of
 * roles it is hidden from (unusable for); one hidden (disabled) by default keeps an allow list of
 * roles it is shown to (usable for). A user with several roles gets what any of them grants.
 * Written as its own "PrivilegeControl" element.
 */
public class WidgetPrivilegeControl implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String XML_TAG = "PrivilegeControl";
    private static final String VISIBLE_TAG = "Visible";
    private static final String INVISIBLE_TAG = "Invisible";
    private static final String USABLE_TAG = "Usable";
    private static final String UNUSABLE_TAG = "Unusable";

    /**
     * The allow list, read only when the widget is hidden by default. invisibleRoles is the deny
     * list, read only when it is shown by default.
     */
    private Set<String> visiableRoles = new LinkedHashSet<String>();
    private Set<String> invisibleRoles = new LinkedHashSet<String>();
    /**
     * The same pairing for use: usableRoles serves widgets disabled by default, unusableRoles
     * serves those enabled by default.
     */
    private Set<String> usableRoles = new LinkedHashSet<String>();
    private Set<String> unusableRoles = new LinkedHashSet<String>();

    public boolean checkVisiable(String role) {
        return visiableRoles.contains(role);
    }

    public void addVisiableRole(String role) {
        visiableRoles.add(role);
    }

    public void removeVisiableRole(String role) {
        visiableRoles.remove(role);
    }

    public boolean checkInvisible(String role) {
        return invisibleRoles.contains(role);
    }

    public void addInvisibleRole(String role) {
        invisibleRoles.add(role);
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    public boolean checkUsable(String role) {
        return usableRoles.contains(role);
    }

    public void addUsableRole(String role) {
        usableRoles.add(role);
    }

    public void removeUsableRole(String role) {
        usableRoles.remove(role);
    }

    public boolean checkUnusable(String role) {
        return unusableRoles.contains(role);
    }

    public void addUnusableRole(String role) {
        unusableRoles.add(role);
    }

    public void removeUnusableRole(String role) {
        unusableRoles.remove(role);
    }

    /**
     * @param visible whether the widget is shown by default
     * @param roles   the user's roles
     * @return whether the widget is hidden from a user with these roles
     */
    public boolean isInvisible(boolean visible, String[] roles) {
        // Shown by default: hidden only when every role is denied, so one unlisted role keeps it
        // shown. Example: roles {a, b} with invisible {a} stay shown. Hidden by default: shown
        // when any role is allowed.
        return visible ? allIn(roles, invisibleRoles) : !anyIn(roles, visiableRoles);
    }

    /**
     * @param enabled whether the widget is enabled by default
     * @param roles   the user's roles
     * @return whether the widget is disabled for a user with these roles
     */
    public boolean isDisable(boolean enabled, String[] roles) {
        // The same rule for use. Example: on a widget disabled by default, roles {b, a} with
        // usable {a} enable it; roles {b} leave it disabled.
        return enabled ? allIn(roles, unusableRoles) : !anyIn(roles, usableRoles);
    }

    private static boolean allIn(String[] roles, Set<String> set) {
        // No roles means nothing is denied, so a widget shown or enabled by default stays that way
        // for a user without roles.
        if (roles == null || roles.length == 0) {
            return false;
        }
        for (String role : roles) {
            if (!set.contains(role)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyIn(String[] roles, Set<String> set) {
        // With no roles nothing matches, so a widget hidden or disabled by default stays that way.
        if (roles != null) {
            for (String role : roles) {
                if (set.contains(role)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each role is its own child element; the PrivilegeControl element itself carries nothing
        // to read.
        if (!reader.isChildNode()) {
            return;
        }
        // A child without a name is dropped, so null never enters the sets. Roles read are added
        // to those already held.
        String role = reader.getAttrAsString("name", null);
        if (role == null) {
            return;
        }
        String tag = reader.getTagName();
        if (VISIBLE_TAG.equals(tag)) {
            visiableRoles.add(role);
        } else if (INVISIBLE_TAG.equals(tag)) {
            invisibleRoles.add(role);
        } else if (USABLE_TAG.equals(tag)) {
            usableRoles.add(role);
        } else if (UNUSABLE_TAG.equals(tag)) {
            unusableRoles.add(role);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // Writes its own enclosing element, so the caller must not wrap it in another
        // PrivilegeControl.
        writer.startTAG(XML_TAG);
        writeRoles(writer, VISIBLE_TAG, visiableRoles);
        writeRoles(writer, INVISIBLE_TAG, invisibleRoles);
        writeRoles(writer, USABLE_TAG, usableRoles);
        writeRoles(writer, UNUSABLE_TAG, unusableRoles);
        writer.end();
    }

    private static void writeRoles(XMLPrintWriter writer, String tag, Set<String> roles) {
        for (String role : roles) {
            writer.startTAG(tag).attr("name", role).end();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        WidgetPrivilegeControl clone = (WidgetPrivilegeControl) super.clone();
        // Each set is copied so role changes on the clone don't reach this control.
        clone.visiableRoles = new LinkedHashSet<String>(visiableRoles);
        clone.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        clone.usableRoles = new LinkedHashSet<String>(usableRoles);
        clone.unusableRoles = new LinkedHashSet<String>(unusableRoles);
        return clone;
    }
}
