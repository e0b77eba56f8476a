/*
 * Named properties with set and get, plus java.beans PropertyChangeListener registration and
 * removal, either for one named property or for all properties.
 */
package workshop9.core;

import java.beans.PropertyChangeListener;

public interface IPropertySupport {

    public void setProperty( String name, Object property );

    public Object getProperty( String name );

    public void addPropertyChangeListener( String name,
        PropertyChangeListener listener );

    public void addPropertyChangeListener(
        PropertyChangeListener listener );

    public void removePropertyChangeListener( String name,
        PropertyChangeListener listener );

    public void removePropertyChangeListener(
        PropertyChangeListener listener );

}
