package com.fr.schedule.plugin;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule's plugins, read from the extra-schedule element of the platform's plugin file:
 * child elements ScheduleFastUserNameProcessor and OutputFileActionProvider with a class attribute.
 */
public class ExtraPlatformScheduleClassManager implements XMLReadable {

    /**
     * The mark under which the platform's plugin file finds this manager in StableFactory.
     */
    public static final String MARK = "ExtraPlatformScheduleClassManagerProvider";

    private static ExtraPlatformScheduleClassManager instance;

    private ScheduleFastUserNameProcessor scheduleFastUserNameProcessor;
    private final List<OutputFileActionProvider> outputFileActionProviders = new ArrayList<OutputFileActionProvider>();

    /**
     * Lazily created under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized ExtraPlatformScheduleClassManager getInstance() {
        if (instance == null) {
            instance = new ExtraPlatformScheduleClassManager();
        }
        return instance;
    }

    /**
     * @return the plugin deciding per user, or null
     */
    public ScheduleFastUserNameProcessor getScheduleFastUserNameProcessor() {
        // Read without the lock. The field is replaced, not merged, when a later
        // ScheduleFastUserNameProcessor element is read.
        return scheduleFastUserNameProcessor;
    }

    /**
     * @return the plugins adding output file actions, never null
     */
    public synchronized OutputFileActionProvider[] getOutputFileActionProviders() {
        // Returns a copy taken under the lock, so callers may iterate while plugins are still
        // being read.
        return outputFileActionProviders.toArray(new OutputFileActionProvider[0]);
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Called once per element; only child elements with a non-blank class attribute count.
        // Other tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String className = reader.getAttrAsString("class", null);
        if (StringUtils.isBlank(className)) {
            return;
        }
        String tag = reader.getTagName();
        try {
            if ("ScheduleFastUserNameProcessor".equals(tag)) {
                scheduleFastUserNameProcessor = (ScheduleFastUserNameProcessor) GeneralUtils.classForName(className).newInstance();
            } else if ("OutputFileActionProvider".equals(tag)) {
                synchronized (this) {
                    // Providers accumulate and the same class listed twice is added twice.
                    outputFileActionProviders.add((OutputFileActionProvider) GeneralUtils.classForName(className).newInstance());
                }
            }
        } catch (Exception e) {
            // A class that cannot be loaded, built or cast is logged and skipped, so one bad
            // plugin does not stop the rest.
            FRLogger.getLogger().info("error to load:" + className);
        }
    }
}
