/*
 * Eclipse object-action delegate that keeps the latest non-empty structured selection. When run,
 * it hands the selected resources to an UpgradeHelper with the action set to "MIGRATE" and starts
 * the upgrade.
 */
package com.bea.workshop.upgrade81.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

import workshop9.upgrade.UpgradeHelper;

public class FileMigrateAction implements IObjectActionDelegate
{
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
  }
  
  public void run(IAction action)
  {
    if (_selection == null)
      return;
    
    Object obj = _selection.getFirstElement();
    if (obj instanceof IResource)
    {
      UpgradeHelper helper = new UpgradeHelper();
      helper.setAction("MIGRATE");

      // Only the first element is checked for being an IResource. With more than one element the
      // whole list is passed on, without checking each element's type.
      if (_selection.size() > 1) {
        helper.addResources(_selection.toList());
      } else {
        helper.addResource((IResource)obj);
      }
      
      helper.performUpgrade();
    }
  }
  
  public void selectionChanged(IAction action, ISelection selection)
  {
    _selection = null;
    
    if (!selection.isEmpty() && selection instanceof IStructuredSelection)
      _selection = (IStructuredSelection)selection;
  }
  
  private IStructuredSelection _selection;
}
