/*
 * A plain stand-in for the application server's descriptor converter (the server is a host program,
 * not rebuilt; this class is packed into <server home>/server/lib/weblogic.jar). JDK only.
 *
 * Usage: java weblogic.DDConverter -d OUTDIR APPDIR
 *
 * Converts APPDIR/META-INF/weblogic-application.xml from the 8.1 form (DTD based) to the schema form
 * in OUTDIR/META-INF/weblogic-application.xml: the DOCTYPE goes, the top-level elements are put in
 * the schema's order, and jdbc-connection-pool elements, which the schema form no longer has, are
 * left out with a note. Exits 0 on success (also when there is nothing to convert), 1 on an error,
 * with the messages on standard output.
 */
package weblogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DDConverter {

    private static final String DESCRIPTOR = "META-INF" + File.separator + "weblogic-application.xml";

    private static final String ROOT = "weblogic-application";

    /** Top-level elements of the schema form, in order; others keep their place after these. */
    private static final List<String> ORDER = Arrays.asList("description", "ejb", "xml", "security",
            "application-param", "classloader-structure", "listener", "singleton-service", "startup",
            "shutdown", "module", "library-ref");

    /** 8.1 elements the schema form does not have. */
    private static final List<String> DROPPED = Arrays.asList("jdbc-connection-pool");

    public static void main(String[] args) {
        System.exit(run(args));
    }

    static int run(String[] args) {
        String outDir = null;
        String appDir = null;
        for (int i = 0; i < args.length; i++) {
            if ("-d".equals(args[i]) && i + 1 < args.length) {
                outDir = args[++i];
            } else if (args[i].startsWith("-")) {
                System.out.println("Unknown option " + args[i]);
                return usage();
            } else {
                appDir = args[i];
            }
        }
        if (outDir == null || appDir == null) {
            return usage();
        }
        File app = new File(appDir);
        if (!app.isDirectory()) {
            System.out.println("Not an application directory: " + app);
            return 1;
        }
        // Only this descriptor is converted; the server's own DDConverter also converts the
        // application's other deployment descriptors, including those of its modules.
        File in = new File(app, DESCRIPTOR);
        if (!in.isFile()) {
            System.out.println("Nothing to convert: " + in + " does not exist.");
            return 0;
        }
        try {
            Document doc = convert(in);
            File out = new File(outDir, DESCRIPTOR);
            out.getParentFile().mkdirs();
            write(doc, out);
            System.out.println("Converted " + in + " to " + out);
            return 0;
        } catch (Exception e) {
            System.out.println("Error converting " + in + ": " + e);
            return 1;
        }
    }

    private static int usage() {
        System.out.println("Usage: java weblogic.DDConverter -d OUTDIR APPDIR");
        return 1;
    }

    static Document convert(File in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Element source = builder.parse(in).getDocumentElement();
        if (!ROOT.equals(localName(source))) {
            throw new IllegalArgumentException("root element is <" + source.getNodeName() + ">, not <" + ROOT + ">");
        }

        Document doc = builder.newDocument();
        Element root = doc.createElementNS(source.getNamespaceURI(), ROOT);
        doc.appendChild(root);

        List<Element> children = new ArrayList<Element>();
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (DROPPED.contains(localName(n))) {
                Element dropped = (Element) n;
                String name = childText(dropped, "name");
                System.out.println("Not converted: <" + localName(n) + ">" + (name != null ? " " + name : "")
                        + "; define it as a JDBC module of the application instead.");
                continue;
            }
            children.add((Element) doc.importNode(n, true));
        }
        // A stable sort: elements of the same kind keep their order.
        Collections.sort(children, new Comparator<Element>() {
            public int compare(Element a, Element b) {
                return rank(a) - rank(b);
            }
        });
        for (Element child : children) {
            strip(child);
            root.appendChild(child);
        }
        return doc;
    }

    private static int rank(Element e) {
        int i = ORDER.indexOf(localName(e));
        return i < 0 ? ORDER.size() : i;
    }

    private static String localName(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static String childText(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    /** Drops whitespace-only text so the output can be indented afresh. */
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

    private static void write(Document doc, File out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        doc.setXmlStandalone(true);
        OutputStream stream = new FileOutputStream(out);
        try {
            t.transform(new DOMSource(doc), new StreamResult(stream));
        } finally {
            stream.close();
        }
    }
}
