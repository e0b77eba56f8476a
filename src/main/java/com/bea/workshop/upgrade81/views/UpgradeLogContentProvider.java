/*
 * Feeds a JFace tree viewer from a list or an array of statuses. Top-level elements come from the
 * input, and a status's children come from IStatus.getChildren. Parents are known only for
 * IUpgradeStatus elements; all others report none. The input list is copied while holding the
 * list's own lock, so a writer that synchronizes on the same list can't change it in mid-read.
 */
package com.bea.workshop.upgrade81.views;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import com.bea.workshop.upgrade81.IUpgradeStatus;

/**
 * Content of the upgrade log tree: the input is the view's list of statuses, and a multi-status
 * shows its children below it.
 */
public class UpgradeLogContentProvider implements ITreeContentProvider
{
    public Object[] getElements( Object input )
    {
        if( input instanceof List )
        {
            // A copy, so a status logged while the tree reads the list does not disturb it.
            synchronized( input )
            {
                return ( (List<?>) input ).toArray();
            }
        }
        // An array input is handed back itself, not copied. Any other input gives an empty tree.
        if( input instanceof Object[] )
            return (Object[]) input;
        return new Object[0];
    }

    public Object[] getChildren( Object parent )
    {
        if( parent instanceof IStatus )
            return ( (IStatus) parent ).getChildren();
        // A non-status parent, such as a nested list, is expanded the same way as an input.
        return getElements( parent );
    }

    public Object getParent( Object element )
    {
        if( element instanceof IUpgradeStatus )
            return ( (IUpgradeStatus) element ).getParent();
        return null;
    }

    public boolean hasChildren( Object element )
    {
        if( element instanceof IStatus )
        {
            IStatus status = (IStatus) element;
            // A plain status, or a multi-status with no children, shows no expand arrow.
            return status.isMultiStatus() && status.getChildren().length > 0;
        }
        return element instanceof List && !( (List<?>) element ).isEmpty();
    }

    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
    }

    public void dispose()
    {
    }
}
