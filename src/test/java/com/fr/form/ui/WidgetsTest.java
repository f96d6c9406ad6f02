/*
 * Tests widgets served by a started platform. start writes widgets.xml, which defines the widget
 * config "mailButton" and an icon named mail. The button is disabled and invisible to the role
 * clerk, and it uses that icon. start also writes buttons.cpt, whose first cell refers to that
 * config by name and whose second cell holds an inline button. The server reads both when it
 * starts. The tests read the config back, also after writing it out and restarting, and search the
 * write page for the buttons' JSON; the combo box test calls its filter directly.
 */
package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.json.JSONArray;
import com.fr.script.Calculator;
import com.fr.web.ServerTestSupport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Widgets: the widget manager's widgets.xml read at start and written back, buttons in
 * the page's JSON, and a combo box's entries filtered by the typed text.
 */
public class WidgetsTest {

    /**
     * Shared by all tests; the first test stops and starts it again.
     */
    private static ServerTestSupport server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ServerTestSupport();
        write("resources/widgets.xml", "<WidgetManager><WidgetConfigMap><WidgetConfig name=\"mailButton\">"
                + "<Widget class=\"com.fr.form.ui.Button\"><WidgetAttr disabled=\"true\"/>"
                + "<PrivilegeControl><Invisible name=\"clerk\"/></PrivilegeControl>"
                + "<Text><![CDATA[Mail]]></Text><IconName><![CDATA[mail]]></IconName></Widget>"
                + "</WidgetConfig></WidgetConfigMap><IM><Icon name=\"mail\" image=\"/images/mail.png\"/></IM></WidgetManager>");
        write("reportlets/buttons.cpt", "<WorkBook><Report name=\"s1\">"
                + "<C c=\"0\" r=\"0\"><Widget class=\"com.fr.form.ui.NameWidget\"><WidgetConfigName name=\"mailButton\"/></Widget></C>"
                + "<C c=\"1\" r=\"0\"><Widget class=\"com.fr.form.ui.Button\"><WidgetName name=\"go\"/>"
                + "<Text><![CDATA[Go]]></Text><Hotkeys><![CDATA[ctrl+g]]></Hotkeys><ShowIcon><![CDATA[false]]></ShowIcon>"
                + "<IconName><![CDATA[mail]]></IconName></Widget></C></Report></WorkBook>");
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static void write(String path, String content) throws Exception {
        // Paths are relative to WEB-INF. Parent folders are created, and an existing file is
        // overwritten.
        File file = new File(server.webInf(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void widgetsAreReadAtStartAndKeepTheirRolesWhenWrittenBack() throws Exception {
        Button mail = (Button) WidgetManager.getProviderInstance().getWidgetConfig("mailButton").toWidget();
        assertEquals("Mail", mail.getText());
        // The disabled attribute makes the button report not enabled, and the Invisible entry for
        // clerk makes its visibility check for that role answer true.
        assertFalse(mail.isEnabled());
        assertTrue(mail.isDoneVisibleAuthority("clerk"));
        // Writing the manager out and restarting shows that the clerk visibility rule and the icon
        // entry survive a round trip through the file.
        assertTrue(WidgetManager.getInstance().writeResource());
        server.stop();
        server.start();
        Button read = (Button) WidgetManager.getProviderInstance().getWidgetConfig("mailButton").toWidget();
        assertTrue(read.isDoneVisibleAuthority("clerk"));
        assertTrue(new String(Files.readAllBytes(new File(server.webInf(), "resources/widgets.xml").toPath()), StandardCharsets.UTF_8)
                .contains("<Icon name=\"mail\" image=\"/images/mail.png\"/>"));
    }

    @Test
    public void buttonsAreWrittenToThePagesJSON() throws Exception {
        // Quotes in the page appear as &quot;, so they are replaced before searching for JSON
        // text.
        String page = server.get("op=write&reportlet=buttons.cpt").replace("&quot;", "\"");
        assertTrue(page, page.contains("{\"type\":\"button\",\"disabled\":true,\"invisible\":false"));
        assertTrue(page, page.contains("\"text\":\"Mail\"") && page.contains("\"icon\":\"fr-icon-mail\""));
        // The widget named "go" appears as "GO" in the JSON.
        assertTrue(page, page.contains("{\"type\":\"button\",\"widgetName\":\"GO\",\"disabled\":false,\"invisible\":false"));
        // The inline button has hotkeys, and since its ShowIcon is false no icon key follows them,
        // even though it names the mail icon.
        assertTrue(page, page.contains("\"text\":\"Go\",\"hotkeys\":\"ctrl+g\"") && !page.contains("\"hotkeys\":\"ctrl+g\",\"icon\""));
    }

    @Test
    public void comboBoxFiltersItsEntriesByTheTypedText() throws Exception {
        // The lambda builds a new list and iterator on each call, so the same dictionary can be
        // filtered more than once.
        Dictionary cities = calculator -> Arrays.asList(new Dictionary.MV("", "Anywhere"), new Dictionary.MV("ber", "Berlin"),
                new Dictionary.MV("bern", "Bern"), new Dictionary.MV("ber2", "Berlin"), new Dictionary.MV("par", "Paris"),
                new Dictionary.MV("bre", "Bremen")).iterator();
        JSONArray found = new JSONArray();
        // "BER" matches regardless of case. Only Berlin and Bern are expected; the second Berlin
        // entry and the entry with an empty value are not listed.
        new ComboBoxDataFilter().filterAndPutData(Calculator.createCalculator(), found, 0, 0, "BER", true, cities, null);
        assertEquals("[{\"value\":\"ber\",\"text\":\"Berlin\"},{\"value\":\"bern\",\"text\":\"Bern\"}]", found.toString());
        JSONArray page = new JSONArray();
        // With "e" and the two numbers set to 1, only Bern is expected.
        new ComboBoxDataFilter().filterAndPutData(Calculator.createCalculator(), page, 1, 1, "e", true, cities, null);
        assertEquals("[{\"value\":\"bern\",\"text\":\"Bern\"}]", page.toString());
        JSONArray given = new JSONArray("[{\"value\":\"1\",\"text\":\"Rome\"},{\"value\":\"2\",\"text\":\"Oslo\"},{\"value\":\"3\",\"text\":\"Roskilde\"}]");
        JSONArray typed = new JSONArray();
        // With no dictionary, the given JSON entries are filtered instead: "ro" matches Rome and
        // Roskilde but not Oslo.
        new ComboBoxDataFilter().filterAndPutData(Calculator.createCalculator(), typed, 5, 0, "ro", true, null, given);
        assertEquals("[{\"value\":\"1\",\"text\":\"Rome\"},{\"value\":\"3\",\"text\":\"Roskilde\"}]", typed.toString());
    }
}
