package workshop9.filesystem;

/**
 * Container class for result information from a FileManager operation.
 */
public class FileOpResult
{
    public static final int SKIPPED    = 0; // File operation skipped
    public static final int FAILED     = 1; // File operation failed
    public static final int SUCCESSFUL = 2; // File operation succeeded

    /**
     * A result counts as SUCCESSFUL until set otherwise, so the no-argument constructor reports
     * success.
     */
    private int    result      = SUCCESSFUL; // One of the three above
    private String description = null;       // Failure/skip message
    private Object data        = null;       // IFile or something else

    // -----------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------

    public FileOpResult() {}
    /**
     * The description stays null and so does the data.
     */
    public FileOpResult(int result) { this(result, null); }

    public FileOpResult(int result, String description) {
        setResult(result);
        setDescription(description);
    }

    /**
     * Only this constructor sets data. The two shorter ones leave it null.
     */
    public FileOpResult(int result, String description, Object data) {
        setResult(result);
        setDescription(description);
        setData(data);
    }

    public int getResult()      { return result; }

    /**
     * setResult keeps result within the three codes, so exactly one of these three predicates is
     * true.
     */
    public boolean successful() { return result == SUCCESSFUL; }
    public boolean skipped()    { return result == SKIPPED;    }
    public boolean failed()     { return result == FAILED; }

    /**
     * Set the result type of the file operation.
     * 
     * Must be one of three types: SKIPPED, FAILED or SUCCESSFUL.
     * 
     * Defaults to SUCCESSFUL.
     * 
     * @see SKIPPED
     * @see FAILED
     * @see SUCCESSFUL
     */
    public void setResult(int result) { 
        if (result == SKIPPED 
            || result == FAILED 
            || result == SUCCESSFUL) {
            this.result = result;
        }
        else {
            // With assertions disabled, an unknown code is stored as SUCCESSFUL, so it reads as
            // success.
            assert false : "Result type must be one of " +
                "SKIPPED, FAILED or SUCCESSFUL.";
            this.result = SUCCESSFUL;
        }
    }

    public String getDescription() { return description; }

    /**
     * Optional description of the operation results.
     * 
     * Defaults to null.
     */
    public void setDescription(String description) { 
        this.description = description; 
    }

    public Object getData() { return data; }

    /**
     * The destination of this file operation, if available.
     */
    public void setData(Object data) { this.data = data; }
}
