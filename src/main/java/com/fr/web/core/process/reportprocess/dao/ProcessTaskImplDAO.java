package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

/**
 * Reads the tasks of the report processes.
 */
public class ProcessTaskImplDAO {

    private static final ProcessTaskImplDAO INSTANCE = new ProcessTaskImplDAO();

    private ProcessTaskImplDAO() {
    }

    public static ProcessTaskImplDAO getInstance() {
        return INSTANCE;
    }

    /**
     * @param id the id of a task
     * @return the task, null when none has the id
     */
    public ProcessTaskImpl findByID(long id) {
        // Each lookup opens and closes its own session, also when load throws.
        DataAccessObjectSession session = ProcessManager.createSession();
        try {
            // The cast assumes load gives back a ProcessTaskImpl or null.
            return (ProcessTaskImpl) session.load(ProcessTaskImpl.class, id);
        } finally {
            session.closeSession();
        }
    }
}
