package com.bea.workshop.upgrade81.prefs;

/**
 * Holds constants used with the Upgrade preferences
 *
 */
public class UpgradePreferences {
    /**
     * Preference ID for the abort on error preference
     */
    public static final String PREFS_ABORT_ON_ERROR = "upgradeHarnessAbortOnError";
    
    /**
     * Preference ID for the message logging level
     * <p>
     * Value should be one of PREFS_INFO_LEVEL, PREFS_WARNING_LEVEL, PREFS_ERROR_LEVEL
     * </p>
     */
    public static final String PREFS_MESSAGE_LEVEL = "upgradeHarnessMessageLevel";

    /**
     * Preference ID for the abort dialog preference
     */
    public static final String PREFS_SHOW_ABORT_DIALOG = "upgradeHarnessShowAbortDialog";
    
    /**
     * Preference ID for the report only preference
     */
    public static final String PREFS_REPORT_ONLY = "upgradeHarnessReportOnly";
    
    /**
     * Preference ID for the log file location preference
     */
    public static final String PREFS_LOG_FILE = "upgradeHarnessLogFile";

    /**
     * Preference ID for the import overwrite preference
     */
    public static final String PREFS_PROJECT_IMPORT_OVERWRITE = "upgradeProjectImportOverwrite";
    
    /**
     * Preference ID for the import prefix preference
     */
    public static final String PREFS_PROJECT_IMPORT_PREFIX = "upgradeProjectImportPrefix";
    
    /**
     * Preference value for the INFO message logging level
     */
    public static final String PREFS_INFO_LEVEL = "INFO";
    
    /**
     * Preference value for the WARNING message logging level
     */    
    public static final String PREFS_WARNING_LEVEL = "WARNING";

    /**
     * Preference value for the ERROR message logging level
     */    
    public static final String PREFS_ERROR_LEVEL = "ERROR";

    /**
     * Preference ID for the expanded dialog sections preference
     */    
    public static final String PREFS_DIALOG_EXPANDED_SECTIONS = "upgradeDialogExpandedSections";


}
