package workshop9.filesystem;

/**
 * Class that defines preferences regarding a mass of file operations.
 * 
 * Default behavior is:
 *      - Prompt dialog
 *      - Halt on error
 *      - Deconflict file operations
 *
 * @see FileOp
 * @see workshop9.filesystem.FileSvc.I#perform(FileOp[],FileOpPrefs)
 */
public class FileOpPrefs
{
    // Inner interaction types
    public static final int NO_INTERACTION = 0;
    /**
     * setInteractionMode accepts only these three values. Anything else falls back to
     * CONFIRM_DIALOG.
     */
    public static final int ERROR_DIALOG   = 1;
    public static final int CONFIRM_DIALOG = 2;

    // Source control levels
    public static final int NO_SCM          = 0;
    /**
     * setSCMMode accepts only 0 and 3. Any other value, such as 1 or 2, falls back to ALL_SCM.
     */
    public static final int ALL_SCM         = 3;

    /**
     * These defaults give the class-comment behavior: confirm dialog, halt on error, ordered
     * execution, full source control.
     */
    private int interactionMode = CONFIRM_DIALOG;
    private boolean haltOnError = true;
    private boolean ordered     = true;
    private int scmMode         = ALL_SCM;

    /**
     * Default constructor.
     */
    public FileOpPrefs () {
        // Use defaults
    }

    /**
     * Full constructor. 
     * 
     * @param iMode     Interaction mode for resolving conflicts
     * @param fHalt     Halt immediately on error
     * @param fOrdered  Run operations in delete-move-copy order
     * @param iScmMode  Source control mode
     */
    public FileOpPrefs (int iMode, boolean fHalt, boolean fOrdered, int iScmMode) {
        // Each argument passes through its setter, so out-of-range modes get the same fallback
        // here as on a later setter call.
        setInteractionMode(iMode);
        setHaltOnError(fHalt);
        setOrdered(fOrdered);
        setSCMMode(iScmMode);
    }

    public int getInteractionMode() { return interactionMode; }

    /**
     * Set the interaction mode of these file operations. 
     * 
     * Defaults to using dialogs.
     * 
     * @param iMode Either NO_INTERACTION, ERROR_DIALOG or CONFIRM_DIALOG.
     * 
     * @see NO_INTERACTION
     * @see ERROR_DIALOG
     * @see CONFIRM_DIALOG
     */
    public void setInteractionMode (int iMode) { 
        if (iMode == NO_INTERACTION 
            || iMode == ERROR_DIALOG
            || iMode == CONFIRM_DIALOG) {
            interactionMode = iMode; 
        }
        else {
            // With assertions disabled, an invalid mode quietly becomes CONFIRM_DIALOG instead of
            // failing.
            assert false : "Interaction mode must be one of " +
                "NO_INTERACTION, ERROR_DIALOG or CONFIRM_DIALOG.";

            interactionMode = CONFIRM_DIALOG;
        }
    }

    public boolean haltOnError() { return haltOnError; }

    /**
     * Should this FileOp set be halted on any error?
     * 
     * Defaults to yes.  When false, execution continues with the
     * first non-conflicting, non-offending operation in the order
     * given.  This is important for file operations that span
     * directory hierarchies.
     */
    public void setHaltOnError (boolean halt) { haltOnError = halt; }

    public boolean ordered() { return ordered; }

    /**
     * Should we order execution order to avoid conflicts?
     * 
     * Defaults to true.  Operations are grouped together by 
     * similarities and performed accordingly.  This requires
     * analyzing/manipulating the operation set, which may
     * not be desired behavior in all situations.
     */
    public void setOrdered (boolean ordered) { this.ordered = ordered; }

    /**
     * Get the source control saving mode of this file operation set.
     * 
     * Defaults to ALL_SCM
     * 
     * @see ALL_SCM
     * @see NO_SCM
     */
    public int getSCMMode() { return scmMode; }

    /**
     * Set the source control saving mode of this file operation set.
     * 
     * If the file is under source control and requires checkout before being
     * saved, then:
     * 
     * ALL_SCM will both checkout AND lock
     * NO_SCM  will neither checkout nor lock
     * 
     * @param scm One of ALL_SCM and NO_SCM
     */
    public void setSCMMode (int scm) {
        if (scm == NO_SCM || scm == ALL_SCM) {
            scmMode = scm;
        }
        else {
            // With assertions disabled, an invalid mode quietly becomes ALL_SCM.
            assert false : "SCM mode must be one of NO_SCM or ALL_SCM.";
            scmMode = ALL_SCM;
        }
    }
}
