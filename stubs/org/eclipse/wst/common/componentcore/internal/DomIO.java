/*
 * Stand-in for part of WTP's component core (not served by any registry): reads and writes the
 * plain XML files the stand-ins keep (component file, application.xml, web.xml) with the JDK's DOM.
 */
package org.eclipse.wst.common.componentcore.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class DomIO {

    private DomIO() {
    }

    public static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);
        // Old descriptors name a DTD by URL: it is never fetched.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory.newDocumentBuilder();
    }

    public static Document newDocument() throws CoreException {
        try {
            return builder().newDocument();
        } catch (Exception e) {
            throw error(e);
        }
    }

    public static Document parse(InputStream in) throws CoreException {
        try {
            try {
                Document doc = builder().parse(in);
                strip(doc.getDocumentElement());
                return doc;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw error(e);
        }
    }

    public static Document parse(File file) throws CoreException {
        try {
            return parse(new java.io.FileInputStream(file));
        } catch (java.io.FileNotFoundException e) {
            throw error(e);
        }
    }

    /** Reads a workspace file, or returns null when it does not exist. */
    public static Document read(IFile file) throws CoreException {
        if (file.getLocation() != null && !file.exists()) {
            file.refreshLocal(IResource.DEPTH_ZERO, null);
        }
        return file.exists() ? parse(file.getContents(true)) : null;
    }

    /** Drops whitespace-only text so that writing with indentation stays tidy. */
    private static void strip(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                node.removeChild(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                strip(child);
            }
            child = next;
        }
    }

    public static byte[] toBytes(Document doc) throws CoreException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DocumentType type = doc.getDoctype();
            if (type != null) {
                if (type.getPublicId() != null) {
                    t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
                }
                if (type.getSystemId() != null) {
                    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.setXmlStandalone(true);
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw error(e);
        }
    }

    /** Writes the document to a workspace file, creating the file and its folders as needed. */
    public static void write(Document doc, IFile file) throws CoreException {
        InputStream in = new ByteArrayInputStream(toBytes(doc));
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            createFolders(file.getParent());
            file.create(in, true, null);
        }
    }

    public static void createFolders(IContainer container) throws CoreException {
        if (container instanceof IFolder && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    /** The first child element with the given local name, or null. */
    public static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    public static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(localName(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** The trimmed text of the named child, or null. */
    public static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    /** Adds a child element in the parent's namespace, with optional text. */
    public static Element add(Element parent, String name, String text) {
        Element e = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
        if (text != null) {
            e.setTextContent(text);
        }
        parent.appendChild(e);
        return e;
    }

    public static CoreException error(Throwable e) {
        return new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.common.componentcore", e.getMessage(), e));
    }
}
