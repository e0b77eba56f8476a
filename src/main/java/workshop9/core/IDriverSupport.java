/*
 * Looks up a driver object by its Class key.
 */
package workshop9.core;

public interface IDriverSupport {

    public Object getDriver( Class driverKey );

}
