package com.bea.workshop.upgrade81;

import com.bea.workshop.common.ui.util.ExecHelper;
import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.fileio.EclipseFileUtil;
import com.bea.workshop.common.util.system.RuntimeResponse;
import com.bea.workshop.wls.core.WlsRuntimeUtil;
import com.bea.workshop.wls.core.descriptors.ApplicationParamElement;
import com.bea.workshop.wls.core.descriptors.DescriptorFactory;
import com.bea.workshop.wls.core.descriptors.EjbElement;
import com.bea.workshop.wls.core.descriptors.IWebLogicAppDescriptor;
import com.bea.workshop.wls.core.descriptors.ListenerElement;
import com.bea.workshop.wls.core.descriptors.SecurityElement;
import com.bea.workshop.wls.core.descriptors.ShutdownElement;
import com.bea.workshop.wls.core.descriptors.StartupElement;
import com.bea.workshop.wls.core.descriptors.XmlElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.jst.j2ee.common.CommonFactory;
import org.eclipse.jst.j2ee.common.SecurityRole;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import workshop9.upgrade.UpgradeSvcImpl;

/**
 * EAR upgrader implementation that coordinates the upgrade of weblogic-application.xml and application.xml
 * 
 */
public class EarUpgrader implements IUpgrader {

    public static final ResourceLoader _resource = new ResourceLoader(EarUpgrader.class);

    /**
     * This list is shared by every EarUpgrader instance. A check on a project rebuilds it, and
     * upgrade runs whatever the latest check left, so check must run before upgrade on the same
     * project.
     */
    private static List<IUpgrader> _upgradeRequests = new ArrayList<IUpgrader>();

    /**
     * The delegates are single static instances, so the _descriptor field set in their check is
     * the one their upgrade later reads.
     */
    private static IUpgrader _webAppXmlUpgrader = new WebAppXmlUpgrader();

    private static IUpgrader _appXmlUpgrader = new AppXmlUpgrader();

    /**
     * <p>
     * Check method to determine if weblogic-application.xml or application.xml upgrades are required. If upgrades are
     * required, method caches the appropriate upgrader instances and return value to notify callers that an upgrade is
     * required.
     * </p>
     * 
     * @see com.bea.workshop.upgrade81.IUpgrader#check(IResource, IUpgradeContext, CheckType)
     */
    public boolean check(IResource target, IUpgradeContext context, CheckType type) {
        if (target.getType() == IResource.PROJECT) {
            // Cleared first so upgraders found for an earlier project are not run again.
            _upgradeRequests.clear();

            // The weblogic-application.xml upgrader is queued before the application.xml one, so
            // upgrade runs them in that order.
            if (_webAppXmlUpgrader.check(target, context, type)) {
                _upgradeRequests.add(_webAppXmlUpgrader);
            }

            if (_appXmlUpgrader.check(target, context, type)) {
                _upgradeRequests.add(_appXmlUpgrader);
            }

            return _upgradeRequests.size() > 0;
        }

        // Only project targets are checked; any other resource type never needs this upgrade.
        return false;
    }

    /**
     * <p>
     * Upgrade method that delegates to weblogic-application.xml and/or application.xml to upgrade the appropriate
     * files.
     * </p>
     * 
     * @see com.bea.workshop.upgrade81.IUpgrader#upgrade(IResource, IUpgradeContext, boolean)
     */
    public void upgrade(IResource target, IUpgradeContext context, boolean firstUpdate) {
        if (target.getType() == IResource.PROJECT) {
            // Runs only the delegates queued by the latest project check, in queue order.
            for (IUpgrader upgrader : _upgradeRequests) {
                upgrader.upgrade(target, context, firstUpdate);
            }
        }
    }

    public String getName() {
        return EarUpgrader.class.getName();
    }

    /**
     * <p>
     * This method returns an empty list, signifying that this upgrader does not have any preferences to provide.
     * </p>
     * 
     * @see com.bea.workshop.upgrade81.IUpgrader#getPreferences(org.eclipse.swt.widgets.Composite,
     *      org.eclipse.jface.preference.IPreferenceStore)
     */
    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.emptyList();
    }

    /**
     * <p>
     * Private base class implementation for specialized EAR upgrade descriptor handlers. This class contains utility
     * method implementations additionally required by the sub-class upgraders.
     * </p>
     */
    private static abstract class BaseUpgrader implements IUpgrader {

        /**
         * Relative to the WebLogic runtime home, built with File.separator so it matches the
         * platform.
         */
        public static final String WEBLOGIC_JAR_PATH = "server" + File.separator + "lib" + File.separator
                + "weblogic.jar";

        public static final String WLS_API_JAR_PATH = "server" + File.separator + "lib" + File.separator
                + "wls-api.jar";

        protected File _descriptor;

        protected IProject _ear;

        private String _baseTempDir;

        private int _tempNum;

        public BaseUpgrader() {

            IPath workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
            // The base path has no trailing separator, so getTempDir appends the number directly,
            // e.g. ".../temp0/", ".../temp1/".
            _baseTempDir = workspacePath.append(".metadata/.plugins/com.bea.workshop.upgrade81/temp").toString();
        }

        public String getName() {
            return null;
        }

        public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore store) {
            return Collections.emptyList();
        }

        /**
         * <p>
         * Provides full path to a temporary directory that an upgrader may use to copy files to during processing.
         * </p>
         * 
         * @return String path to a temporary directory for the current upgrade session.
         */
        protected String getTempDir() {

            // _tempNum is never reset, and numbers whose directory already exists are skipped. The
            // first call usually gets base + "0/", and later calls in the same session get new
            // directories.
            String dirName = _baseTempDir + (_tempNum++) + "/";
            File dir = new File(dirName);

            while (dir.exists()) {
                dirName = _baseTempDir + (_tempNum++) + "/";
                dir = new File(dirName);
            }

            dir.mkdir();
            return dirName;
        }

        /**
         * <p>
         * This method deletes the given file or directory, including all of its contents.
         * </p>
         * 
         * @param file File or directory to delete.
         */
        protected void delete(File file) {

            // Contents are deleted before the directory itself because File.delete does not remove
            // a non-empty directory.
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    delete(child);
                    child.delete();
                }
            }

            file.delete();
        }

    }

    /**
     * <p>
     * This upgrader implementation provides upgrade support for <tt>weblogic-application.xml</tt> descriptors.
     * Functionally, this upgrader implementation runs <tt>weblogic.DDConverter</tt> in order to regenerate the
     * <tt>weblogic-application.xml</tt> descriptor. The information of the newly generated descriptor is copied into
     * the EAR project's descriptor.
     * </p>
     */
    private static class WebAppXmlUpgrader extends BaseUpgrader {

        private static final String CONVERTED_FOLDER = "output";

        public boolean check(IResource target, IUpgradeContext context, CheckType type) {

            if (target.getType() == IResource.PROJECT) {
                String appRootDir = (String) context.getProperty(IUpgrader.PROP_SourceApplicationFolder);
                // The path is kept in the field so upgrade reuses what check found; the source
                // folder property is read as a String.
                _descriptor = new File(appRootDir, "META-INF" + File.separator + "weblogic-application.xml");

                if (_descriptor.exists()) {
                    context.logMessage(_resource.resource("upgradeWebAppXml"), IUpgradeContext.MessageType.INFO);

                    return true;
                }
            }

            return false;
        }

        /**
         * <p>
         * This method copies 'src' to 'dest'. If 'src' is a folder, all sub-files of the folder are recursively
         * copied.
         * </p>
         * 
         * @param src File source from which copy operations stem.
         * @param dest String name of the destination file.
         * @throws IOException IOException is thrown during copy operations if any issues are encountered.
         */
        private void doCopy(File src, String dest) throws IOException {

            if (!src.exists())
                return;
            
            if (src.isDirectory()) {

                for (File child : src.listFiles()) {
                    doCopy(child, dest + "/" + child.getName()); //$NON-NLS-1$
                }
                
            } else {
                EclipseFileUtil.copyFile(src, new File(dest));
            }
        }

        public void upgrade(IResource target, IUpgradeContext context, boolean firstUpdate) {

            if (target.getType() == IResource.PROJECT) {
                _ear = (IProject) target;

                // _descriptor is null if check never ran for this upgrader. Existence is tested
                // again because the file may be gone since check.
                if (_descriptor != null && _descriptor.exists()) {
                    String appRootDir = (String) context.getProperty(IUpgrader.PROP_SourceApplicationFolder);
                    String tempDir = getTempDir();
                    RuntimeResponse response;

                    try {
                        String javaHome = System.getProperty("java.home");
                        // Runs the JVM of the running workbench; on Windows the executable name
                        // needs ".exe".
                        String javaExe = javaHome + File.separator + "bin" + File.separator + "java";

                        if (Platform.OS_WIN32.equals(Platform.getOS())) {
                            javaExe += ".exe";
                        }

                        String weblogicHomePath = WlsRuntimeUtil.getWlsRuntimePath(_ear).getAbsolutePath();
                        String weblogicJarPath = weblogicHomePath + File.separator + WEBLOGIC_JAR_PATH;
                        String wlsApiJarPath = weblogicHomePath + File.separator + WLS_API_JAR_PATH;
                        // weblogic.jar and wls-api.jar are joined with the platform path separator
                        // (";" on Windows, ":" elsewhere). DDConverter reads appRootDir and writes
                        // into tempDir/output.
                        String cmd[] = { javaExe, "-cp",
                                weblogicJarPath + System.getProperty("path.separator") + wlsApiJarPath,
                                "weblogic.DDConverter", "-d", tempDir + File.separator + CONVERTED_FOLDER, appRootDir };

                        System.out
                                .println("EAR executing: java -cp " + weblogicJarPath + System.getProperty("path.separator") + wlsApiJarPath + " weblogic.DDConverter -d " + tempDir + File.separator + CONVERTED_FOLDER + "  " + appRootDir); //$NON-NLS-1$

                        // run the weblogic ddconverter against the original ear
                        // direcory
                        response = ExecHelper.syncExec(cmd, null, "ddconverter");

                        int exitVal = response.getExitVal();

                        // On a nonzero exit, DDConverter's stdout is logged as an error and the
                        // project's descriptor is left unchanged.
                        if (exitVal != 0) {
                            Object[] message = new Object[] { response.getStdout() };
                            context.logMessage(_resource.resource("upgradeDDConverterError", message),
                                    IUpgradeContext.MessageType.ERROR);
                        } else {
                            File converted = new File(tempDir + File.separator + CONVERTED_FOLDER + File.separator
                                    + "META-INF" + File.separator + "weblogic-application.xml");

                            if (converted.exists()) {

                                // The content folder name comes from a session property stored for
                                // this EAR project.
                                String contentDir = (String) UpgradeSvc.get().getSessionProperty(_ear,
                                        UpgradeSvcImpl.WLW_81_EAR_CONTENT_DIR);
                                IFolder ddFolder = _ear.getFolder(contentDir);
                                IFolder metaFolder = ddFolder.getFolder("META-INF");

                                if (metaFolder.exists() == true) {
                                    // The converted file is placed under META-INF/output in the
                                    // project so DescriptorFactory can open it by the
                                    // project-relative path used below.
                                    metaFolder.getFolder(CONVERTED_FOLDER).create(true, true, null);
                                    IFolder tmpFolder = metaFolder.getFolder(CONVERTED_FOLDER);

                                    if (tmpFolder.exists() == true) {
                                        try {
                                            IFile convertedWeblogicAppDesc = tmpFolder
                                                    .getFile("weblogic-application.xml");
                                            convertedWeblogicAppDesc.create(new FileInputStream(converted), false,
                                                    null);

                                            IWebLogicAppDescriptor src = DescriptorFactory.getAppDescriptorForRead(
                                                    _ear, "META-INF/" + CONVERTED_FOLDER
                                                            + "/weblogic-application.xml");
                                            IWebLogicAppDescriptor dest = DescriptorFactory
                                                    .getAppDescriptorForWrite(_ear);
                                            copyDescriptorInfo(src, dest, context);

                                        } finally {
                                            // The temporary output folder is removed from the
                                            // project whether or not reading or copying the
                                            // converted descriptor succeeds.
                                            tmpFolder.delete(true, null);
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        context.logException(e);
                    } finally {
                        // The local temp directory is removed in every outcome, including a
                        // nonzero DDConverter exit or an exception.
                        File tmp = new File(tempDir);

                        if (tmp.exists()) {
                            delete(tmp);
                        }
                    }
                }
            }
        }

        /**
         * Copies each section of the regenerated descriptor into the project's descriptor. Null or
         * empty sections are skipped, leaving the destination's existing content. List entries are
         * added or updated, not replaced wholesale.
         */
        private void copyDescriptorInfo(IWebLogicAppDescriptor src, IWebLogicAppDescriptor dest, IUpgradeContext context) {

            try {

                EjbElement ejb = src.getEjb();

                if (ejb != null) {
                    context.logMessage(_resource.resource("upgradeEjb"), IUpgradeContext.MessageType.INFO);
                    dest.setEjb(ejb);
                }

                XmlElement xml = src.getXml();

                if (xml != null) {
                    context.logMessage(_resource.resource("upgradeXml"), IUpgradeContext.MessageType.INFO);
                    dest.setXml(xml);
                }

                SecurityElement security = src.getSecurity();

                if (security != null) {
                    context.logMessage(_resource.resource("upgradeSecurity"), IUpgradeContext.MessageType.INFO);
                    dest.setSecurity(security);
                }

                List<ApplicationParamElement> params = src.getApplicationParams();

                if (params.size() > 0) {
                    context.logMessage(_resource.resource("upgradeParams"), IUpgradeContext.MessageType.INFO);

                    for (ApplicationParamElement param : params) {

                        // the webapp.encoding.default param is not copied
                        if (!("webapp.encoding.default".equals(param.getParamName()))) {
                            dest.addOrUpdateApplicationParam(param);
                        }
                    }
                }

                List<ListenerElement> listeners = src.getListeners();

                if (listeners.size() > 0) {
                    context.logMessage(_resource.resource("upgradeListener"), IUpgradeContext.MessageType.INFO);

                    for (ListenerElement listener : listeners) {
                        dest.addOrUpdateListener(listener);
                    }
                }

                List<StartupElement> startups = src.getStartups();

                if (startups.size() > 0) {
                    context.logMessage(_resource.resource("upgradeStartup"), IUpgradeContext.MessageType.INFO);

                    for (StartupElement startup : startups) {
                        dest.addOrUpdateStartup(startup);
                    }
                }

                List<ShutdownElement> shutdowns = src.getShutdowns();

                if (shutdowns.size() > 0) {
                    context.logMessage(_resource.resource("upgradeShutdown"), IUpgradeContext.MessageType.INFO);

                    for (ShutdownElement shutdown : shutdowns) {
                        dest.addOrUpdateShutdown(shutdown);
                    }
                }
            } finally {
                // Disposal and save run even if a copy step throws, so sections copied before the
                // failure are still saved to the project's descriptor.
                src.dispose();

                dest.saveIfNecessary(null);
                dest.dispose();
            }
        }
    }

    /**
     * <p>
     * This upgrader implementation provides upgrade support for <tt>application.xml</tt> descriptors.
     * </p>
     */
    private static class AppXmlUpgrader extends BaseUpgrader {

        private static final String SECURITY_ROLE_ELEMENT = "security-role";

        private static final String ROLE_NAME_ELEMENT = "role-name";

        private static final String DESCRIPTION_ELEMENT = "description";

        private static final String WEB_ELEMENT = "web";

        private static final String WEB_URI_ELEMENT = "web-uri";

        private static final String CONTEXT_ROOT_ELEMENT = "context-root";

        public boolean check(IResource target, IUpgradeContext context, CheckType type) {

            if (target.getType() == IResource.PROJECT) {
                String appRootDir = (String) context.getProperty(IUpgrader.PROP_SourceApplicationFolder);
                _descriptor = new File(appRootDir, "META-INF" + File.separator + "application.xml");

                if (_descriptor.exists()) {
                    try {
                        // Check mode only reads the file and returns true as soon as a
                        // security-role or web element is found.
                        if (!processDescriptor(_descriptor, true, context)) {
                            return false;
                        }

                        context.logMessage(_resource.resource("upgradeSecurityAppXml"),
                                IUpgradeContext.MessageType.INFO);

                        return true;
                    } catch (Exception e) {
                        // A failed check reports no upgrade, so upgrade will not run for this
                        // descriptor.
                        UpgradePlugin.logException(e);
                        return false;
                    }
                }
            }

            return false;
        }

        /**
         * <p>
         * This method scans the application.xml descriptor file for <code>security-role</code> and <code>web</code>
         * elements. If the method is operating in check mode, it returns true as soon as one or the other is found. If
         * it is operating in upgrade mode, then it will update the EAR project and return false.
         * </p>
         * 
         * @param descriptor File reference to the application descriptor file.
         * @param inCheck Boolean that indicates whether or not the method is operating in check or upgrade mode.
         * @return Returns TRUE in check mode if either a security-role or web element is present, FALSE otherwise.
         */
        private boolean processDescriptor(File descriptor, boolean inCheck, IUpgradeContext context) {

            try {
                // Any Throwable from parsing or processing ends this method with false. In upgrade
                // mode, roles and context roots saved before the failure stay saved.
                Document doc = EclipseDomUtil.doc(new FileReader(descriptor));

                NodeList elements = doc.getElementsByTagName(SECURITY_ROLE_ELEMENT);

                // In check mode a security-role alone is enough, so web elements are not looked
                // at.
                if (elements.getLength() > 0) {
                    if (inCheck) {
                        return true;
                    }

                    // Security roles are written before context roots, and each write opens and
                    // saves the EAR model separately.
                    processSecurityRoles(elements);
                }

                elements = doc.getElementsByTagName(WEB_ELEMENT);

                if (elements.getLength() > 0) {
                    if (!inCheck) {
                        processContextRoot(elements, context);
                    } else {
                        return true;
                    }
                }

            } catch (Throwable t) {
                context.logException(t);
            }

            // Upgrade mode always reaches here and returns false; only check mode can return true.
            return false;
        }

        /**
         * <p>
         * This method takes an array of the security roles specified in the application.xml file, and adds them to the
         * Application manifest.
         * </p>
         * 
         * @param securityRoles NodeList containing all security roles specified in the application.xml file
         */
        private void processSecurityRoles(NodeList securityRoles) {
            String roleName = null;
            String description = null;

            for (int i = 0; i < securityRoles.getLength(); i++) {

                // Reset for each security-role so a name or description cannot carry over from the
                // previous element.
                roleName = null;
                description = null;

                Node securityRole = securityRoles.item(i);
                NodeList nodes = securityRole.getChildNodes();

                for (int j = 0; j < nodes.getLength(); j++) {
                    Node node = nodes.item(j);
                    String name = node.getNodeName();

                    if (name != null) {
                        if (name.equals(ROLE_NAME_ELEMENT)) {
                            // An empty role-name element has no first child; the exception that
                            // follows ends processDescriptor.
                            roleName = node.getFirstChild().getNodeValue();
                        } else if (name.equals(DESCRIPTION_ELEMENT)) {
                            description = node.getFirstChild().getNodeValue();
                        }
                    }
                }

                // Roles with no role-name are skipped. Description is optional.
                if (roleName != null) {

                    EARArtifactEdit earEdit = EARArtifactEdit.getEARArtifactEditForWrite(_ear);

                    try {
                        Application app = earEdit.getApplication();
                        List roles = app.getSecurityRoles();

                        SecurityRole role = CommonFactory.eINSTANCE.createSecurityRole();
                        role.setRoleName(roleName);

                        if (description != null) {
                            role.setDescription(description);
                        }

                        roles.add(role);
                    } finally {
                        // Saved and disposed even when adding the role throws.
                        earEdit.saveIfNecessary(null);
                        earEdit.dispose();
                    }
                }
            }
        }

        /**
         * <p>
         * This method looks through all the web elements specified in the application.xml, and sets the context root
         * of each matching web module in the EAR project.
         * </p>
         * 
         * @param webNodes NodeList containing all web elements found in the application.xml file
         */
        private void processContextRoot(NodeList webNodes, IUpgradeContext context) {
            String webUri = null;
            String contextRoot = null;

            for (int i = 0; i < webNodes.getLength(); i++) {

                webUri = null;
                contextRoot = null;

                Node web = webNodes.item(i);
                NodeList nodes = web.getChildNodes();

                for (int j = 0; j < nodes.getLength(); j++) {
                    Node node = nodes.item(j);
                    String name = node.getNodeName();

                    if (name != null) {
                        if (name.equals(WEB_URI_ELEMENT)) {
                            webUri = node.getFirstChild().getNodeValue();
                        } else if (name.equals(CONTEXT_ROOT_ELEMENT)) {
                            contextRoot = node.getFirstChild().getNodeValue();
                        }
                    }
                }

                // A web element needs both web-uri and context-root; otherwise it is skipped.
                if (webUri != null && contextRoot != null) {
                    EARArtifactEdit earEdit = EARArtifactEdit.getEARArtifactEditForWrite(_ear);

                    try {
                        String projectPrefix = (String) context.getProperty(IUpgrader.PROP_ProjectPrefix);

                        // Account for duplicate projects. Duplication of projects
                        // will result in duplicate webUris referenced in the ear, so the webUri
                        // has to be dynamically calculated based on the project Prefix

                        if (projectPrefix != null) {

                            // Warning: the ordering matter in this case

                            if (contextRoot.equals(webUri)) {
                                // Ordering matters: the context root is compared with the
                                // unprefixed web-uri, so this test must run before web-uri is
                                // prefixed. With prefix "p_", web-uri "app" and context-root "app"
                                // both become "p_app". With context-root "/app" and the same
                                // web-uri, the root stays "/app" and the web-uri becomes "p_app".
                                contextRoot = projectPrefix + contextRoot;
                            }

                            webUri = projectPrefix + webUri;
                        }

                        // Lookup uses the possibly prefixed web-uri. With no matching module or
                        // project, no context root is set, but the edit is still saved and
                        // disposed.
                        IVirtualComponent comp = earEdit.getModule(webUri);

                        if (comp != null) {
                            IProject proj = comp.getProject();

                            if (proj != null) {
                                earEdit.setWebContextRoot(proj, contextRoot);
                            }
                        }
                    } finally {
                        earEdit.saveIfNecessary(null);
                        earEdit.dispose();
                    }
                }
            }
        }

        public void upgrade(IResource target, IUpgradeContext context, boolean firstUpdate) {
            if (target.getType() == IResource.PROJECT) {
                // _ear is set only here, never in check, and processSecurityRoles and
                // processContextRoot rely on it, so processDescriptor must not run in upgrade mode
                // before this assignment.
                _ear = (IProject) target;

                if (_descriptor != null && _descriptor.exists()) {
                    try {
                        processDescriptor(_descriptor, false, context);
                    } catch (Exception e) {
                        UpgradePlugin.logException(e);
                    }
                }
            }
        }
    }
}
