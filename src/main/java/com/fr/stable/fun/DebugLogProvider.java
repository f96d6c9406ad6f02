package com.fr.stable.fun;

/**
 * Extension point that receives the server's debug log lines.
 */
public interface DebugLogProvider {

    /**
     * @param log one debug log line
     */
    void addLog(String log);
}
