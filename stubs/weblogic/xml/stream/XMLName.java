/* Stand-in for the vendor's streaming XML name type (not served by any registry): a namespace-qualified name. */
package weblogic.xml.stream;

/**
 * A qualified XML name. Callers read only the namespace URI and the local name.
 */
public interface XMLName
{
    /** The namespace URI, or null when the name is in no namespace. */
    String getNamespaceUri();

    String getLocalName();

    /** The prefix as written in the source, or null. */
    String getPrefix();

    /** The name as written, prefix:local or local. */
    String getQualifiedName();
}
