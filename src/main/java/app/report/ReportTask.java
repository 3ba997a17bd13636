/*
 * Base for the library's units of work; execute runs synchronously on whatever thread calls it.
 */
package app.report;

/**
 * One unit of the library's work; it runs in the caller's thread, so callers keep network work
 * off the main thread.
 */
public abstract class ReportTask {
    public abstract void execute();
}
