package com.fr.general;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The server's logger, on java.util.logging's "com.fr" logger. The ...WithServerLevel methods
 * write whatever level that logger is set to.
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();

    private final Logger logger = Logger.getLogger("com.fr");

    private FRLogger() {
    }

    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void info(String message) {
        log(Level.INFO, message, null);
    }

    public void warn(String message) {
        log(Level.WARNING, message, null);
    }

    public void warn(String message, Throwable e) {
        log(Level.WARNING, message, e);
    }

    public void error(String message) {
        log(Level.SEVERE, message, null);
    }

    public void error(String message, Throwable e) {
        log(Level.SEVERE, message, e);
    }

    public void debug(String message) {
        log(Level.FINE, message, null);
    }

    public void log(Level level, String message, Throwable e) {
        // The level is checked before building the record, because record() walks the stack.
        if (logger.isLoggable(level)) {
            logger.log(record(level, message, e));
        }
    }

    /**
     * Writes the message at info level even when the logger is set above it.
     */
    public void infoWithServerLevel(String message) {
        publish(Level.INFO, message, null);
    }

    /**
     * Writes the message and the exception at error level even when the logger is set above it.
     */
    public void errorWithServerLevel(String message, Throwable e) {
        publish(Level.SEVERE, message, e);
    }

    /**
     * Logs how a scheduled task went: "[Schedule] task: info".
     */
    public void scheduleInfo(String taskName, String info) {
        info("[Schedule] " + taskName + ": " + info);
    }

    /**
     * Logs how a scheduled task went with a detail: "[Schedule] task: info detail".
     */
    public void scheduleInfo(String taskName, String info, String detail) {
        info("[Schedule] " + taskName + ": " + info + " " + detail);
    }

    /**
     * Logs a scheduled task's failure with its exception.
     */
    public void scheduleError(String taskName, String info, Throwable e) {
        error("[Schedule] " + taskName + ": " + info, e);
    }

    /**
     * A record naming the caller outside this class as its source.
     */
    private LogRecord record(Level level, String message, Throwable e) {
        LogRecord record = new LogRecord(level, message);
        // The logger name is set so that handlers and formatters see "com.fr" on records published
        // directly by publish().
        record.setLoggerName(logger.getName());
        record.setThrown(e);
        // The first frame outside FRLogger is the real caller. For example, code calling warn() is
        // named as the source, not warn(), log() or record().
        StackWalker.getInstance().walk(frames -> frames
                .filter(f -> !f.getClassName().equals(FRLogger.class.getName()))
                .findFirst())
                .ifPresent(f -> {
                    record.setSourceClassName(f.getClassName());
                    record.setSourceMethodName(f.getMethodName());
                });
        return record;
    }

    /**
     * Hands the record straight to the handlers of the logger and its parents, past the level
     * set on the logger itself.
     */
    private void publish(Level level, String message, Throwable e) {
        LogRecord record = record(level, message, e);
        boolean published = false;
        // This follows the same handler chain Logger.log uses: parents are reached only while
        // useParentHandlers is true. The logger's own level and filter are skipped, but each
        // handler's level and filter still apply inside publish.
        for (Logger l = logger; l != null; l = l.getUseParentHandlers() ? l.getParent() : null) {
            for (Handler handler : l.getHandlers()) {
                handler.publish(record);
                published = true;
            }
        }
        // When no handler is found anywhere, this falls back to the normal log call. That call
        // does honour the logger's level.
        if (!published) {
            logger.log(record);
        }
    }
}
