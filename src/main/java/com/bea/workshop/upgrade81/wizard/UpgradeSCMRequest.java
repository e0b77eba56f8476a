/*
 * Holds one source-control request: the resource, the SCM operation to apply to it and that
 * operation's parameters. The constructor stores the values as given, without checks, and the
 * getters return them unchanged; getParams returns the same array.
 */
package com.bea.workshop.upgrade81.wizard;

import com.bea.workshop.upgrade81.IUpgradeWizardContext;
import com.bea.workshop.upgrade81.IUpgrader;

import org.eclipse.core.resources.IResource;

/**
 * Implementation of ISCMRequest.
 *
 */
public class UpgradeSCMRequest implements IUpgradeWizardContext.ISCMRequest
{

	private IResource _resource;
	private IUpgrader.IUpgradeContext.SCMOperation _operation;
	private Object[] _params;


	public UpgradeSCMRequest(IResource resource, IUpgrader.IUpgradeContext.SCMOperation operation, Object[] params)
	{
		_resource = resource;
		_operation = operation;
		_params = params;
	}

	public IUpgrader.IUpgradeContext.SCMOperation getOperation()
	{
		return _operation;
	}

	public Object[] getParams()
	{
		return _params;
	}

	public IResource getResource()
	{
		return _resource;
	}


	
}
