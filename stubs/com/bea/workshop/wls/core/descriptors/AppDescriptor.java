/*
 * Stand-in for the vendor's server-tools descriptor model (not served by any registry): a
 * weblogic-application.xml read and written with the JDK's DOM. Elements are found by local name,
 * so a descriptor with or without a namespace reads alike; copied elements take the namespace of the
 * descriptor they are copied into and are placed in the descriptor's element order.
 */
package com.bea.workshop.wls.core.descriptors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.internal.DomIO;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppDescriptor implements IWebLogicAppDescriptor {

    /** The order of the top-level elements; unknown ones sort last. */
    static final List<String> ORDER = Arrays.asList("description", "ejb", "xml", "jdbc-connection-pool",
            "security", "application-param", "classloader-structure", "listener", "singleton-service",
            "startup", "shutdown", "module", "library-ref", "fair-share-request", "response-time-request",
            "context-request", "max-threads-constraint", "min-threads-constraint", "capacity", "work-manager",
            "session-descriptor", "library-context-root", "prefer-application-packages");

    private final IFile _file;

    private final boolean _forWrite;

    private Document _doc;

    private boolean _dirty;

    AppDescriptor(IFile file, boolean forWrite) throws CoreException {
        _file = file;
        _forWrite = forWrite;
        try {
            if (file.getLocation() != null && !file.exists()) {
                file.refreshLocal(IResource.DEPTH_ZERO, null);
            }
            if (file.exists()) {
                _doc = DomIO.parse(file.getContents(true));
            } else if (forWrite) {
                _doc = DomIO.newDocument();
                _doc.appendChild(_doc.createElement("weblogic-application"));
                _dirty = true;
            } else {
                throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core", "No descriptor at "
                        + file.getFullPath()));
            }
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core", file.getFullPath() + ": "
                    + e.getMessage(), e));
        }
    }

    private List<Element> elements(String tag) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = _doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(DomIO.localName(n))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private Element first(String tag) {
        List<Element> list = elements(tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** A copy of the element in this document, in its root's namespace. */
    private Element copy(Element source) {
        Element root = _doc.getDocumentElement();
        Element copy = _doc.createElementNS(root.getNamespaceURI(), DomIO.localName(source));
        if (root.getPrefix() != null) {
            copy.setPrefix(root.getPrefix());
        }
        NamedNodeMap attrs = source.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getName())) {
                copy.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
            }
        }
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                copy.appendChild(copy((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                copy.appendChild(_doc.createTextNode(n.getNodeValue()));
            }
        }
        return copy;
    }

    private static int rank(String tag) {
        int i = ORDER.indexOf(tag);
        return i < 0 ? ORDER.size() : i;
    }

    /** Puts the element after the last top-level element that comes before or with it. */
    private void insert(Element element) {
        Element root = _doc.getDocumentElement();
        int rank = rank(DomIO.localName(element));
        Node before = null;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && rank(DomIO.localName(n)) > rank) {
                before = n;
                break;
            }
        }
        root.insertBefore(element, before);
        _dirty = true;
    }

    /** Replaces the single element of that kind, or adds it. */
    private void set(String tag, DescriptorElement value) {
        Element old = first(tag);
        if (value == null) {
            if (old != null) {
                old.getParentNode().removeChild(old);
                _dirty = true;
            }
            return;
        }
        Element copy = copy(value.getElement());
        if (old != null) {
            old.getParentNode().replaceChild(copy, old);
            _dirty = true;
        } else {
            insert(copy);
        }
    }

    /** Replaces the element of that kind with the same key, or adds it after the others. */
    private void addOrUpdate(String tag, DescriptorElement value) {
        String key = value.getKey();
        Element copy = copy(value.getElement());
        for (Element e : elements(tag)) {
            if (key != null && key.equals(DomIO.text(e, keyName(tag)))) {
                e.getParentNode().replaceChild(copy, e);
                _dirty = true;
                return;
            }
        }
        insert(copy);
    }

    private static String keyName(String tag) {
        return "application-param".equals(tag) ? "param-name" : tag + "-class";
    }

    public EjbElement getEjb() {
        Element e = first(EjbElement.TAG);
        return e == null ? null : new EjbElement(e);
    }

    public void setEjb(EjbElement ejb) {
        set(EjbElement.TAG, ejb);
    }

    public XmlElement getXml() {
        Element e = first(XmlElement.TAG);
        return e == null ? null : new XmlElement(e);
    }

    public void setXml(XmlElement xml) {
        set(XmlElement.TAG, xml);
    }

    public SecurityElement getSecurity() {
        Element e = first(SecurityElement.TAG);
        return e == null ? null : new SecurityElement(e);
    }

    public void setSecurity(SecurityElement security) {
        set(SecurityElement.TAG, security);
    }

    public List<ApplicationParamElement> getApplicationParams() {
        List<ApplicationParamElement> list = new ArrayList<ApplicationParamElement>();
        for (Element e : elements(ApplicationParamElement.TAG)) {
            list.add(new ApplicationParamElement(e));
        }
        return list;
    }

    public void addOrUpdateApplicationParam(ApplicationParamElement param) {
        addOrUpdate(ApplicationParamElement.TAG, param);
    }

    public List<ListenerElement> getListeners() {
        List<ListenerElement> list = new ArrayList<ListenerElement>();
        for (Element e : elements(ListenerElement.TAG)) {
            list.add(new ListenerElement(e));
        }
        return list;
    }

    public void addOrUpdateListener(ListenerElement listener) {
        addOrUpdate(ListenerElement.TAG, listener);
    }

    public List<StartupElement> getStartups() {
        List<StartupElement> list = new ArrayList<StartupElement>();
        for (Element e : elements(StartupElement.TAG)) {
            list.add(new StartupElement(e));
        }
        return list;
    }

    public void addOrUpdateStartup(StartupElement startup) {
        addOrUpdate(StartupElement.TAG, startup);
    }

    public List<ShutdownElement> getShutdowns() {
        List<ShutdownElement> list = new ArrayList<ShutdownElement>();
        for (Element e : elements(ShutdownElement.TAG)) {
            list.add(new ShutdownElement(e));
        }
        return list;
    }

    public void addOrUpdateShutdown(ShutdownElement shutdown) {
        addOrUpdate(ShutdownElement.TAG, shutdown);
    }

    public void saveIfNecessary(IProgressMonitor monitor) {
        if (!_forWrite || !_dirty || _doc == null) {
            return;
        }
        try {
            DomIO.write(_doc, _file);
            _dirty = false;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot save " + _file.getFullPath() + ": " + e.getMessage(), e);
        }
    }

    public void dispose() {
        _doc = null;
    }
}
