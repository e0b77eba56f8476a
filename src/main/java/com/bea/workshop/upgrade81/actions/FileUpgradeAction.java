/*
 * Keeps the latest non-empty structured selection and, when run, upgrades the selected resources
 * through an UpgradeHelper that has no action set. Open editors are saved first.
 */
package com.bea.workshop.upgrade81.actions;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.server.ui.internal.ServerUIPlugin;

import workshop9.upgrade.UpgradeHelper;

public class FileUpgradeAction implements IObjectActionDelegate
{
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {
  }
  
  public void run(IAction action)
  {
    if (_selection == null) {
      return;
    }
    
    // If saving the open editors returns false, the run ends before any resource reaches the
    // helper.
    if (!ServerUIPlugin.saveEditors()) {
      return;
    }
    
    Object obj = _selection.getFirstElement();
    if (obj instanceof IResource)
    {
      UpgradeHelper helper = new UpgradeHelper();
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
    // The field is cleared first, so an empty or non-structured selection leaves run with nothing
    // to act on.
    _selection = null;
    
    if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
      _selection = (IStructuredSelection)selection;
    }
  }
  
  private IStructuredSelection _selection;
}
