/*
 * Checked exception carrying an optional message about a formatting failure.
 */
package workshop9.sourceeditor;

public class FormattingException extends Exception
{
    public FormattingException()
    {
        super();
    }

    public FormattingException(String error)
    {
        super( error );
    }

}
