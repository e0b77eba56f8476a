/*
 * Data model provider for 8.1 web application projects. It registers under the WebApp project-type
 * id, builds a WebAppProjectImportOperation on its model, and after the inherited defaults sets
 * the component name to WebContent.
 */
package com.bea.workshop.upgrade81.appimport.operations;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class WebAppProjectImportDataModelProvider extends JavaProjectImportDataModelProvider
{
    public final static String WEB_PROJECT_TYPE = "urn:com-bea-ide:project.type:WebApp";

    public String getID()
    {
        return WEB_PROJECT_TYPE;
    }

    public IDataModelOperation getDefaultOperation()
    {
        return new WebAppProjectImportOperation( model );
    }

    public void init()
    {
        super.init();

        model.setStringProperty( "IProjectImportDataModelProperties.PROJECT_COMPONENT_NAME", "WebContent" );
    }

}
