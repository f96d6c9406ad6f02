package com.fr.fs.schedule;

import com.fr.data.dao.DataAccessObjectSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the links between scheduled outputs and their result file entries.
 */
public class ScheduleLinkOutputDAO {

    /**
     * Created when the class loads; every caller shares this one object.
     */
    private static final ScheduleLinkOutputDAO INSTANCE = new ScheduleLinkOutputDAO();

    private ScheduleLinkOutputDAO() {
    }

    public static ScheduleLinkOutputDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Each call asks ScheduleContext for a session, so every finder call works on its own session.
     */
    public DataAccessObjectSession createSession() {
        return ScheduleContext.createDAOSession();
    }

    /**
     * @return the links of the output, oldest first
     */
    public List findByOutputId(long outputId) {
        // The list holds ScheduleLinkOutput objects despite the raw type.
        return sorted(createSession().listByFieldValue(ScheduleLinkOutput.class, "outputId", outputId));
    }

    /**
     * @return the links to the file entry, oldest first
     */
    public List<ScheduleLinkOutput> findListByFileEntryId(long fileEntryId) {
        return sorted(createSession().listByFieldValue(ScheduleLinkOutput.class, "fileEntryId", fileEntryId));
    }

    /**
     * Sorts a copy, so the list the session returned is left in its order. Ascending id, e.g. ids
     * 7, 3, 5 come back as 3, 5, 7.
     */
    private static List<ScheduleLinkOutput> sorted(List links) {
        List<ScheduleLinkOutput> list = new ArrayList<ScheduleLinkOutput>(links);
        Collections.sort(list, Comparator.comparingLong(ScheduleLinkOutput::getId));
        return list;
    }
}
