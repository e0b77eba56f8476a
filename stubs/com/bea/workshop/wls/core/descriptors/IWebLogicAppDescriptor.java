/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): an EAR's
 * weblogic-application.xml, opened for read or write through DescriptorFactory.
 */
package com.bea.workshop.wls.core.descriptors;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWebLogicAppDescriptor {

    EjbElement getEjb();

    void setEjb(EjbElement ejb);

    XmlElement getXml();

    void setXml(XmlElement xml);

    SecurityElement getSecurity();

    void setSecurity(SecurityElement security);

    List<ApplicationParamElement> getApplicationParams();

    /** Replaces the application-param with the same param-name, or adds it. */
    void addOrUpdateApplicationParam(ApplicationParamElement param);

    List<ListenerElement> getListeners();

    void addOrUpdateListener(ListenerElement listener);

    List<StartupElement> getStartups();

    void addOrUpdateStartup(StartupElement startup);

    List<ShutdownElement> getShutdowns();

    void addOrUpdateShutdown(ShutdownElement shutdown);

    /** Writes the descriptor if it was opened for write and has changed. */
    void saveIfNecessary(IProgressMonitor monitor);

    void dispose();
}
