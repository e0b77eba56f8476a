/*
 * Checked exception that carries only a message; setAttributeFromDisplay declares it.
 */
package workshop9.lang.jsp;

public class PropertyValidationException extends Exception {
	public PropertyValidationException( String strMessage ) {
		super( strMessage );
	}
}
