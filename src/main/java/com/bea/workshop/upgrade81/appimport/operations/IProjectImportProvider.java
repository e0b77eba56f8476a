/*
 * Marks data model providers that set up a project import; it adds no members.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public interface IProjectImportProvider extends IDataModelProvider
{
}
