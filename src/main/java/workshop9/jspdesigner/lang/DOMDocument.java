package workshop9.jspdesigner.lang;

import com.bea.compiler.html.HtmlStructureX;
import com.bea.compiler.jsp.DOMStructureX;
import com.bea.compiler.jsp.ITagLibraryFeature;
import com.bea.compiler.jsp.JspStructureX;
import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.lang.StructureCode;
import com.bea.workshop.common.util.StringUtil;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import workshop9.filesystem.FileSvc;
import workshop9.jspdesigner.JspDocument;
import workshop9.jspdesigner.JspUtil;
import workshop9.jspdesigner.TagLibraryInfoSvcImpl;
import workshop9.jspdesigner.designinfo.ElementInfo;
import workshop9.lang.jsp.IDOMCDATASection;
import workshop9.lang.jsp.IDOMDocument;
import workshop9.lang.jsp.IDOMElement;
import workshop9.lang.jsp.IDOMNode;
import workshop9.lang.jsp.IDOMNodeList;
import workshop9.lang.jsp.IDOMTextNode;
import workshop9.lang.jsp.IHTMLComment;
import workshop9.lang.jsp.IHTMLElement;
import workshop9.lang.jsp.IJspAction;
import workshop9.lang.jsp.IJspComment;
import workshop9.lang.jsp.IJspDeclaration;
import workshop9.lang.jsp.IJspDirective;
import workshop9.lang.jsp.IJspDocument;
import workshop9.lang.jsp.IJspELExpression;
import workshop9.lang.jsp.IJspExpression;
import workshop9.lang.jsp.IJspScriptlet;
import workshop9.lang.jsp.IJspTaglibDirective;
import workshop9.lang.jsp.TagLibraryInfoSvc;
import workshop9.upgrade.transitional.MessageSvc;

/**
 *
 * <p>
 * This is the top node of a DOM tree.  It wraps the document OM corresponding
 * to the top node in kanji/source document OM
 * </p><p>
 * All nodes themselves also know the ElementKey of their wrapper element.
 * </p><p>
 * All methods assume callers have obtained a read lock on this.  After obtaining this lock, all
 * DocumentEventListeners expect this lock to be held (external access is allowed, but they
 * should be quick and should not release the lock).  Once a write operation has begun,
 * the thread assumes exclusive access to this and its node tree.
 * </p>
 */
public class DOMDocument extends DOMNode implements IDOMDocument, IJspDocument
{
        private URI         _uriDocumentLocation; // may or may not exist

        boolean             _fJsp;                  // true if this is a JSP Page
        boolean             _fXMLSyntax;            // true if this is an XML syntax document
        boolean             _fELIgnored;

        transient ITagLibraryFeature _taglibFeature;

        private transient IDOMNodeList _nlTaglibDirectives;
        private transient HashMap    _mapPrefixToTaglibDirective;
        private transient HashMap    _mapURIToTaglibDirective;

        static Map  s_mapInterfaceToStructureCode = new HashMap();

        static
        {
            s_mapInterfaceToStructureCode.put(IDOMTextNode.class,               DOMStructureX.Text);
            s_mapInterfaceToStructureCode.put(IHTMLComment.class,              HtmlStructureX.Comment);
            s_mapInterfaceToStructureCode.put(IHTMLElement.class,              HtmlStructureX.Element);
            s_mapInterfaceToStructureCode.put(IJspDeclaration.class,            JspStructureX.Declaration);
            s_mapInterfaceToStructureCode.put(IJspExpression.class,             JspStructureX.Expression);
            s_mapInterfaceToStructureCode.put(IJspScriptlet.class,              JspStructureX.Scriptlet);
            s_mapInterfaceToStructureCode.put(IJspAction.class,                 JspStructureX.Action);
            s_mapInterfaceToStructureCode.put(IJspDirective.class,              JspStructureX.Directive);
            s_mapInterfaceToStructureCode.put(IJspComment.class,                JspStructureX.Comment);
            s_mapInterfaceToStructureCode.put(IHTMLElement.class,      HtmlStructureX.Element);
            s_mapInterfaceToStructureCode.put(IDOMCDATASection.class,    DOMStructureX.CDATA);
            s_mapInterfaceToStructureCode.put(IJspELExpression.class,    JspStructureX.ELExpression);
        }

        ////////////////////////////////////////////////////////////////////////
        //// Constructors

        /**
         * Document location is used to know where to store references from to an external file.
         */
        public void setDocumentLocation(URI uri)
        {
            _uriDocumentLocation = uri;
        }

        /**
         * Deviation from where most guys end tags assume endtags exist.
         */
        private boolean defaultHasEndTag(DOMSourceElement el)
        {
            // Every element has an end tag except a JSP action whose tag info declares body
            // content "empty", either directly or through the bodycontent-pref property. Actions
            // with no element or tag info keep the end tag.
            if (!(el._node instanceof JspAction))
                return true;

            JspAction action = (JspAction)el._node;
            ElementInfo ei   = action.getElementInfo();
            if (ei == null)
                return true;

            TagLibraryInfoSvc.ITagInfo tix     = ei.getTagInfoEx();
            if (tix == null)
                return true;

            if ("empty".equals(tix.getBodyContent()))
                return false;

            //
            // Legacy body content preference
            //
            if ("empty".equals(tix.getPropertyEx("bodycontent-pref")))
                return false;

            return true;
        }

        //
        // INTERFACE:  IDOMDocument
        //
        public IDOMElement createElement(Class clazz, String strTagName)
        {
            // clazz must be an element interface and an exact key of the structure-code map. A
            // subinterface or concrete class is rejected.
            if (!IDOMElement.class.isAssignableFrom(clazz))
                throw new IllegalArgumentException("Not an element.  Call createNode instead.");

            StructureCode code = (StructureCode) s_mapInterfaceToStructureCode.get(clazz);
            if (code == null)
                throw new IllegalArgumentException("Not creatable class " + clazz.getName());

            DOMBuilder builder = getBuilder();
            DOMSourceElement el = (DOMSourceElement)builder.createNode(code, null);

            builder.setProperty(el, DOMStructureX.NodeName, strTagName);
            // Every element gets an attribute-list child. getAttributeList relies on it, as the
            // attribute copying in importNode does.
            builder.addChild(el, builder.createNode(DOMStructureX.AttributeList, null));

            fixupOwnerDocument(el);
            // This runs after fixupOwnerDocument, so the element already belongs to this document
            // when its tag info is looked up.
            if (defaultHasEndTag(el))
                builder.setProperty(el, DOMStructureX.EndTag, strTagName);
            return (IDOMElement)el._node;
        }

        /**
         * See interface definition
         */
        public DOMAttribute createAttribute( String strName)
        {
            DOMBuilder builder = getBuilder();
            DOMSourceElement el = (DOMSourceElement)builder.createNode(DOMStructureX.Attribute, null);

            builder.setProperty(el, DOMStructureX.NodeName, strName);
            fixupOwnerDocument(el);
            return (DOMAttribute)el._node;
        }

        /**
         * See interface definition
         */
        public IDOMTextNode createTextNode( String str)
        {
            IDOMTextNode ret = (IDOMTextNode)createNode(IDOMTextNode.class);
            ret.setNodeValue(str);
            return ret;
        }

        /**
         * See interface definition
         */
        public IDOMNode createNode( Class clazz)
        {
            DOMBuilder builder = getBuilder();
            StructureCode code = (StructureCode) s_mapInterfaceToStructureCode.get(clazz);
            if (code == null)
                throw new IllegalArgumentException();

            DOMSourceElement el = (DOMSourceElement)builder.createNode(code, null);
            // The node is built before the element check, so a rejected class still costs one
            // created and discarded node.
            if (el._node instanceof IDOMElement)
                throw new IllegalArgumentException(clazz.getName() + " is an element.  Call createElement instead.");

            fixupOwnerDocument(el);
            return el._node;
        }

        /**
         * Enumerate all matching IDOMElements without creating omes if not already created
         */
        void getElementsByTagNameSub(Class clazz, String strTagName, IDOMNode node, List lst)
        {
            // Pre-order walk: the node itself first, then its attributes, then its children.
            // Results therefore come in document order, and the starting node is included if it
            // matches.
            if (node.matches(clazz, strTagName))
                lst.add(node);

            if (node instanceof IDOMElement)
            {
                IDOMNodeList attrs = ((IDOMElement)node).getAttributes();

                for (int i = 0; i < attrs.getLength(); i++)
                    getElementsByTagNameSub(clazz, strTagName, attrs.item(i), lst);
            }

            for (int i = 0; i < node.getChildCount(); i++)
                getElementsByTagNameSub(clazz, strTagName, node.getChildNode(i), lst);
        }

        /**
         * True if the criteria select taglib directives, which are served from the cache.
         */
        private boolean isTaglibDirectiveCriteria(Class clazz, String strTagName)
        {
            if (clazz == IJspDirective.class && "taglib".equals(strTagName))
                return true;

            if (clazz == IJspTaglibDirective.class && strTagName == null || "taglib".equals(strTagName))
                return true;

            return false;
        }

        /**
         * See interface definition
         */
        public IDOMNodeList getElementsByTagName(Class clazz, String strTagName)
        {
            // The read lock covers building the taglib cache as well as the tree walk.
            readLock();
            try
            {
                // use the cache
                if (isTaglibDirectiveCriteria(clazz, strTagName))
                {
                    initTaglibCache();
                    // The same cached list object is returned on every call until invalidateCaches
                    // runs.
                    return _nlTaglibDirectives;
                }
                else
                    return _getElementsByTagName(clazz, strTagName);
            }
            finally
            {
                readUnlock();
            }
        }

        private IDOMNodeList _getElementsByTagName(Class clazz, String strTagName)
        {
            List ret = new ArrayList();

            getElementsByTagNameSub(clazz, strTagName, this, ret);
            return new DOMNodeList(ret);
        }

        /**
         * See interface definition
         */
        public String getNodeName()
        {
            return "#document";
        }

        /**
         * See interface definition
         */
        public IDOMDocument getOwnerDocument()
        {
            return this;
        }

        /**
         * See interface definition
         */
        public IDOMNode getParentNode()
        {
            return null;
        }

        /**
         * Breadth-first search for the interface that has a structure code. Only the interfaces
         * declared directly on the given class seed the queue; each dequeued interface then adds
         * its own superinterfaces. The nearest match wins, and null is returned (after a debug
         * log) once the queue is exhausted.
         */
        protected static Class getCreateableInterfaceFromClass(Class clazz)
        {
            ArrayList stack = new ArrayList();
            StructureCode code;

            do
            {
                Class[] rg = clazz.getInterfaces();

                for (int i = 0; i < rg.length; i++)
                    stack.add(rg[i]);

                if (stack.isEmpty())
                {
                    MessageSvc.get().debugLog("Unable to find interface for " + clazz.getName());
                    return null;
                }

                // Taking from the front keeps the search breadth-first, so a closer interface
                // beats one further up the hierarchy.
                clazz = (Class)stack.remove(0);
                code = (StructureCode) s_mapInterfaceToStructureCode.get(clazz);
            }
            while (code == null);
            return clazz;
        }

        /**
         * Nodes can be imported so long as the new home has all the interfaces this node has.
         *
         * Note that endtags change anyways when crossing documents for JSP.  You can't have
         * an HTML element with no endtag or an endtag on a JSP document.  For this reason,
         * we'll assume when importing XML nodes into an HTML document that the endtags are present.
         */
        public IDOMNode importNode( IDOMNode node, boolean fDeep)
        {
            IDOMNode ret = null;

            if (node instanceof DOMAttribute)
            {
                // The quote delimiter is carried over so the attribute is written with the same
                // quote character.
                ret = createAttribute(node.getNodeName());

                ((DOMAttribute)ret)._strQuoteDelimiter = ((DOMAttribute)node)._strQuoteDelimiter;
            }
            else
            {
                Class theInterface = getCreateableInterfaceFromClass(node.getClass());
                String strEndTag = null;

                if (IDOMElement.class.isAssignableFrom(theInterface))
                {
                    String strNodeName = node.getNodeName();
                    strEndTag = ((DOMElement)node)._strEndTag;

                    //
                    // CASE:  You're inserting an XML document into an HTML document.  Its only safe to assume
                    //        certain endtags are present.
                    //
                    if (_fXMLSyntax && node instanceof IHTMLElement)
                    {
                        // In an XML-syntax target an HTML element is recreated as a JSP action.
                        // Its end tag is kept unless the HTML element has none.
                        theInterface = IJspAction.class; // pick any subclass of JspNode for action
                        if (((HTMLElement)node).hasNoEndTag())
                            strEndTag = null;
                    }

                    /*
                     * Please note that it is bad to pollute a document with junk taglib directives.
                     * Just because we have a node in the imported document that we can't resolve
                     * doesn't mean that we shouldn't import it.
                     */
                    if (node instanceof IJspAction)
                    {
                        JspAction action = (JspAction)node;
                        // The action's prefix is rewritten to this document's prefix for the same
                        // library, declaring the library here if needed. Example: "c:out" imported
                        // where that library is bound to "core" becomes "core:out". If the library
                        // can't be resolved, the original name is kept.
                        String strPrefix = ensureTaglibDirective(action);

                        if (strPrefix != null)
                            strNodeName = strPrefix + ":" + action.getSuffix();
                    }

                    ret = createElement(theInterface, strNodeName);
                }
                else
                    ret = createNode(theInterface);

                if (ret instanceof DOMElement)
                {
                    DOMElement elRet = (DOMElement)ret;
                    IDOMNodeList nlAttrs = ((IDOMElement)node).getAttributes();

                    for (int i = 0; i < nlAttrs.getLength(); i++)
                        elRet.getAttributeList().insertBefore(importNode(nlAttrs.item(i), true), null);

                    // This replaces whatever end tag createElement chose from defaultHasEndTag, so
                    // the imported element keeps the source's end tag, or null when it was dropped
                    // above.
                    elRet._strEndTag = strEndTag;
                }
            }

            //
            // This clause gets triggered for composite and atomic attributes (like text)
            //
            if (node.getChildCount() > 0)
            {
                if (fDeep)
                {
                    for (int i = 0; i < node.getChildCount(); i++)
                        ret.insertBefore(importNode(node.getChildNode(i), true), null);
                }
            }
            else
            {
                assert node.getNodeValue() == null || node.getNodeValue() instanceof String;
                ret.setNodeValue(node.getNodeValue());
            }

            return ret;
        }

        public void _writeSource(Writer writer) throws IOException
        {
            writeChildrenSource(writer);
        }

        /**
         * Scary.  Don't let this cross the API.
         */
        protected JspDocument getJspDocument()
        {
            return (JspDocument)_el.getDocument();
        }

        /**
         * EXPOSE ON:  IJspDocument
         */
        protected DOMBuilder getBuilder()
        {
            // A new builder is made on each call from the current URI and JSP flag.
            return new DOMBuilder(getDocumentURI(), _fJsp);
        }

        public IJspTaglibDirective getTaglibDirectiveFromPrefix(String strPrefix)
        {
            // Null and the built-in "jsp" prefix never map to a directive, and the cache is not
            // built for them.
            if (strPrefix == null || "jsp".equals(strPrefix))
                return null;

            initTaglibCache();
            return (IJspTaglibDirective)_mapPrefixToTaglibDirective.get(strPrefix);
        }

        public IJspTaglibDirective getTaglibDirectiveFromURI(String taglibURI)
        {
            // An empty URI is treated like null.
            if (taglibURI == null || taglibURI.length() == 0)
                return null;

            initTaglibCache();

            return (IJspTaglibDirective)_mapURIToTaglibDirective.get(taglibURI);
        }

        /**
         * EXPOSE ON:  IXmlSyntax
         */
        public IDOMElement getDocumentElement()
        {
            // Returns the first element child, skipping text and comments, or null if there is
            // none.
            for (int i = 0; i < getChildCount(); i++)
            {
                IDOMNode node = getChildNode(i);

                if (node instanceof IDOMElement)
                    return (IDOMElement)node;
            }
            return null;
        }

        /**
         * EXPOSE ON:  IJspElement
         */
        public String ensureTaglibDirective(IJspAction iaction)
        {
            JspAction action = (JspAction)iaction;
            TagLibraryInfoSvc.ITagLibraryInfo tli = action.getTagLibrary();

            if (tli == null || tli.isPseudoLibrary())
                return null;

            return addTaglibDirectivePrefix(tli, action.getPrefix());
        }

        public IDOMNode getSelectedNode()
        {
            return null; //UNDONE: figure this out
        }

        /**
         * See implementer comments above.
         */
        public void beginEdit()
        {
            // Does nothing without a source model. Each beginEdit should be paired with an
            // endEdit.
            if (_el.getSourceModel() != null)
                _el.getSourceModel().beginEdit();
        }

        public void endEdit()
        {
            if (_el.getSourceModel() != null)
                _el.getSourceModel().endEdit();
        }

        /**
         * Used by various structural change methods to set owner document a node added.
         */
        private void fixupOwnerDocument(DOMSourceElement el)
        {
            // The backing document is attached only when this DOM has one. The owner is always set
            // to this.
            if (_el.getDocument() != null)
                el.setDocument(_el.getDocument());
            el._node.setOwnerDocument(this);
        }

        /**
         * EXPOSE ON:  IJspDocument
         */
        public URI getDocumentURI()
        {
            // The backing document's URI takes precedence over the location set through
            // setDocumentLocation.
            if (_el.getDocument() != null)
                return _el.getDocument().getURI();
            return _uriDocumentLocation;
        }

        /**
         * EXPOSE ON:  IDOMDocument
         */
        public IDOMDocument createCompatibleDocument()
        {
            // Only the JSP flag, location and tag library feature are carried over to the new
            // document.
            DOMDocument ret = (DOMDocument)((DOMSourceElement)getBuilder().createNode(HtmlStructureX.Document, null)).getDOMNode();

            ret._fJsp = _fJsp;
            ret.setDocumentLocation(getDocumentURI());
            ret._taglibFeature = _taglibFeature;
            return ret;
        }

        /**
         * EXPOSE ON:  IDomChildValidity
         */
        public boolean canHaveParent(IDOMNode nodeParent)
        {
            return false;
        }

        /**
         * EXPOSE ON:  IDomChildValidity
         */
        public boolean canHaveChild(IDOMNode nodeChild)
        {
            return JspUtil.canContainText(this);
        }

        /**
         * There's a known defect here.  For speed, this check is usually performed against the cache.
         * This is fine for the add taglib dialog since it won't get reopened until it returns.  However,
         * if somebody does something smart, like add a taglib at design time while the DT is running.  We
         * need to force a refresh.  This may require wrapping most calls by read/write lock...sigh.
         */
        protected boolean isTaglibPrefixInUse(String strPrefix)
        {
            // XML-syntax documents count a prefix as used only when the root declares
            // xmlns:prefix. JSP directives are not consulted there.
            if (_fXMLSyntax)
            {
                IDOMElement elRoot = getDocumentElement();
                if (elRoot.getAttribute("xmlns:" + strPrefix) != null)
                    return true;
                return false;
            }
            // "jsp" is reserved in non-XML documents.
            if ("jsp".equals(strPrefix))
                return true;

            return getTaglibDirectiveFromPrefix(strPrefix) != null;
        }

        protected String decidePrefix(TagLibraryInfoSvc.ITagLibraryInfo tli, String strPrefix)
        {
            if (strPrefix == null || strPrefix.length() == 0)
                strPrefix = tli.getPreferredPrefix();

            String strPrefixTry = strPrefix;
            int    iTry = 0;

            // append increasing numbers until an unused prefix is found
            for (; isTaglibPrefixInUse(strPrefixTry); strPrefixTry = strPrefix + iTry++)
                ;

            return strPrefixTry;
        }

        /**
         * EXPOSE ON:  IJspDocument
         *             desc:comment='Adds a taglib directive of this taglib if not already existent'
         */
        public String addTaglibDirectivePrefix(TagLibraryInfoSvc.ITagLibraryInfo tli, String strPrefix)
        {
            if (tli == null)
                return null;

            // If a directive or xmlns declaration for the library already exists, its prefix is
            // reused and nothing is added.
            String strTry = getTagLibraryPrefix(tli);

            if (strTry != null)
                return strTry;

            if (_fXMLSyntax)
            {
                IDOMElement root = getDocumentElement();

                // An XML-syntax document can only declare a library on its root element, so
                // without a root nothing is added and null is returned.
                if (root == null)
                    return null;

                strPrefix = decidePrefix(tli, strPrefix);

                root.setAttribute("xmlns:" + strPrefix, tli.getPreferredURI());
                return strPrefix;
            }
            else
            {
                JspTaglibDirective dir = (JspTaglibDirective)createElement(IJspDirective.class, "taglib");
                // A newline separator is added only when this DOM is backed by a JspDocument.
                boolean fAddWhitespace = getJspDocument() != null;

                dir.setAttribute("uri", tli.getPreferredURI());
                dir.setAttribute("prefix", decidePrefix(tli, strPrefix));

                IDOMNode nodeRef = getLocationForTaglib();

                if (nodeRef != null)
                {
                    // Result: anchor, "\n", new directive.
                    insertBefore(dir, nodeRef.nextSibling());

                    if (fAddWhitespace)
                        insertBefore(createTextNode("\n"), dir);
                }
                else
                {
                    // Both go in at index 0, newline first, so the order ends up directive, "\n",
                    // old first child.
                    if (fAddWhitespace)
                        insertBefore(createTextNode("\n"), getChildNode(0));
                    insertBefore(dir, getChildNode(0));
                }

                // The prefix is read back from the directive, so it is whatever decidePrefix
                // settled on.
                return dir.getPrefix();
            }
        }

        /**
         * EXPOSE ON: IJspDocument
         */
        public void addTaglibDirective( String uri, String prefix)
        {
            JspTaglibDirective dir = (JspTaglibDirective)createElement(IJspDirective.class, "taglib");
            boolean fAddWhitespace = getJspDocument() != null;

            dir.setAttribute("uri", uri);
            dir.setAttribute("prefix", prefix);

            IDOMNode nodeRef = getLocationForTaglib();

            if (nodeRef != null)
            {
                insertBefore(dir, nodeRef.nextSibling());

                if (fAddWhitespace)
                    insertBefore(createTextNode("\n"), dir);
            }
            else
            {
                if (fAddWhitespace)
                    insertBefore(createTextNode("\n"), getChildNode(0));
                insertBefore(dir, getChildNode(0));
            }
        }

        public IProject getProject()
        {
            // Resolving the project requires the document URI to map to a workspace file.
            IFile file = FileSvc.get().getIFile(getDocumentURI());
            org.eclipse.core.resources.IFile efile = FileSvc.get().getIFile(file);
            assert efile != null;
            return efile.getProject();
        }

        public ITagLibraryFeature getTagLibraryFeature()
        {
            // An explicitly set feature overrides the project's feature.
            if (_taglibFeature != null)
                return _taglibFeature;

            return TagLibraryInfoSvcImpl.s_getTagLibraryFeature(getProject());
        }

        /**
         * Where should you put your taglibs directives?  Must be above you and below all instances of <%@ page.
         * If no existing directives, may return null.
         */
        protected IDOMNode getLocationForTaglib()
        {
            // Scans only the leading run of children. Page and taglib directives move the anchor
            // forward. Other directives, whitespace text and JSP or HTML comments are passed over.
            // Anything else ends the scan. Example: page, "\n", comment, taglib, <html> returns
            // the taglib directive.
            IDOMNode nodeLast = null;
            for (int i = 0; i < getChildCount(); i++)
            {
                IDOMNode node = getChildNode(i);

                if (node instanceof IJspDirective)
                {
                    if ("page".equals(node.getNodeName()) ||
                        "taglib".equals(node.getNodeName()))
                    {
                        nodeLast = node;
                    }
                }
                else if (node instanceof IDOMTextNode)
                {
                    if (!JspUtil.isWhitespace(node))
                        return nodeLast;
                }
                else if (node instanceof IJspComment || node instanceof IHTMLComment)
                {
                    // permit these
                }
                else
                    return nodeLast;

            }
            return nodeLast;
        }

        /**
         * If the mode supports encoding node values, do it here.  At the present, we're only
         * doing this for JSP escape sequences.
         */
        public IDOMTextNode encodeNodeValue(String strValue)
        {
            String strEncoded = strValue;
            // Only JSP documents escape the value. Others store it unchanged.
            if (isJspFile())
                strEncoded = StringUtil.replaceAll(strValue, "<%", "<\\%");

            return createTextNode(strEncoded);
        }

        /**
         * See above comments.
         */
        public String decodeNodeValue(IDOMTextNode node)
        {
            String strValue = node.getNodeValue();
            // Non-JSP documents return the stored value unchanged.
            if (isJspFile())
                strValue = StringUtil.replaceAll(strValue, "<\\\\%", "<%");
            return strValue;
        }

        /**
         * EXPOSE ON:  IJspDocument
         */
        public boolean isJspFile()
        {
            return _fJsp;
        }

        /**
         * EXPOSE ON:  JspDocument
         */
        public boolean isXMLSyntax()
        {
            return _fXMLSyntax;
        }

        /**
         * See implementer note.
         */
        public boolean isTerminated()
        {
            return false;
        }

        /**
         * Built once and then reused until invalidateCaches clears it, so directives added or
         * removed in between are not seen. Every directive goes into the list, but only the first
         * directive for a given prefix or URI is indexed. A null prefix or URI is not indexed.
         */
        private void initTaglibCache()
        {
            if (_nlTaglibDirectives != null) // They don't like refreshing.  I don't either.  See defect above.
                return;

            _mapPrefixToTaglibDirective = new HashMap();
            _mapURIToTaglibDirective    = new HashMap();

            List lst = new ArrayList();

            _nlTaglibDirectives = _getElementsByTagName(IJspTaglibDirective.class, "taglib");
            for (int i = 0; i < _nlTaglibDirectives.getLength(); i++)
            {
                IJspTaglibDirective dir = (IJspTaglibDirective)_nlTaglibDirectives.item(i);
                String strPrefix = dir.getPrefix();
                String uri       = dir.getURI();

                lst.add(dir);

                if (strPrefix != null && !_mapPrefixToTaglibDirective.containsKey(strPrefix))
                    _mapPrefixToTaglibDirective.put(strPrefix, dir);

                if (uri != null && !_mapURIToTaglibDirective.containsKey(uri))
                    _mapURIToTaglibDirective.put(uri, dir);
            }
        }

        /**
         * Called write after a write to the source, purges some caches based on finding <taglib directives in JSP's.
         */
        public void invalidateCaches()
        {
            _mapPrefixToTaglibDirective = null;
            _mapURIToTaglibDirective    = null;
            // Clearing the list is what makes the next lookup rebuild the taglib cache.
            _nlTaglibDirectives         = null;
        }

        /**
         * Add a taglib directive.  This is callable from any thread (probably).
         * Please do not to call this within dt/dsimpl.
         *
         * EXPOSE ON:  JspDocument
         */
        public IJspTaglibDirective addTaglibDirective(TagLibraryInfoSvc.ITagLibraryInfo tli)
        {
            // Declares the library if needed with its preferred prefix, then looks up the
            // directive through the prefix cache.
            return getTaglibDirectiveFromPrefix(addTaglibDirectivePrefix(tli, null));
        }

        protected TagLibraryInfoSvc.ITagLibraryInfo resolveTagLibrary(String strURI, String strPrefix, int iSource)
        {
            ITagLibraryFeature feature = getTagLibraryFeature();

            if (feature == null)
                return null;

            return TagLibraryInfoSvcImpl.wrapTagLibrary(getProject(), feature.getTagLibraryInfo(strURI, strPrefix, iSource));
        }

        public boolean copyProperties(IDOMNode other)
        {
            boolean fRet = super.copyProperties(other);
            // other must be a DOMDocument, or the cast fails. The XML-syntax flag, tag library
            // feature and EL flag are copied here.
            DOMDocument docOther = (DOMDocument)other;

            _fXMLSyntax      = docOther._fXMLSyntax;
            _taglibFeature   = docOther._taglibFeature;
            _fELIgnored      = docOther._fELIgnored;
            return fRet;
        }

        /**
         * EXPOSE ON:  IJspReferenceTypeInfo
         */
        public String getTypeLabel()
        {
            return getNodeName();
        }

        /**
         * EXPOSE ON:  IHTMLElement
         */
        public String quoteAttributeValue(Class clazzElement, String value)
        {
            // A null value is written as an empty quoted string.
            if (value == null)
                value = "";

            // Values containing a double quote but no single quote go in single quotes. Otherwise
            // they go in double quotes with inner double quotes escaped: by backslash for JSP, by
            // &quot; for HTML. Example: a"b gives 'a"b'.
            if (clazzElement == IJspAction.class || clazzElement == IJspDirective.class)
            {
                if (value.indexOf("\"") >= 0 && value.indexOf("'") < 0)
                    return '\'' + value + '\'';

                return '\"' + StringUtil.replaceAll(value, "\"", "\\\"") + '\"';
            }

            if (clazzElement == IHTMLElement.class)
            {
                // HTML values always have "<" replaced with "&lt;", whichever quote is chosen.
                value = StringUtil.replaceAll(value, "<", "&lt;");

                if (value.indexOf("\"") >= 0 && value.indexOf("'") < 0)
                    return "'" + value + "'";

                return '\"' + StringUtil.replaceAll(value, "\"", "&quot;") + '\"';
            }
            // The class is compared by identity, so subinterfaces of the three accepted ones also
            // land here.
            throw new IllegalArgumentException("clazzElement must be IJspAction.class, IHTMLElement.class, or IJspDirective.class");
        }

        /**
         * EXPOSE ON:  IJspElement
         */
        public IDOMElement createElement(TagLibraryInfoSvc.ITagLibraryInfo tli, String strTagName)
        {
            // This may add a taglib directive or xmlns declaration as a side effect.
            String strPrefix = addTaglibDirectivePrefix(tli, null);
            return createElement(IJspAction.class, strPrefix + ":" + strTagName);
        }

        private String composeName(String strPrefix, String strName)
        {
            // A null or empty prefix gives the bare name. Otherwise the result is "prefix:name".
            if (strPrefix == null || strPrefix.length() == 0)
                return strName;

            return strPrefix + ":" + strName;
        }

        /**
         * EXPOSE ON:  IXmlSyntax
         */
        public IDOMNodeList getElementsByTagName(TagLibraryInfoSvc.ITagLibraryInfo tli, String strTagName)
        {
            String strPrefix = getTagLibraryPrefix(tli);

            // An undeclared library yields an empty list rather than null.
            if (strPrefix == null)
                return new DOMNodeList(Collections.EMPTY_LIST);
            return getElementsByTagName(IDOMElement.class, composeName(strPrefix, strTagName));
        }

        public String getTagLibraryPrefix(TagLibraryInfoSvc.ITagLibraryInfo tli)
        {
            if (_fXMLSyntax)
            {
                ITagLibraryFeature feature = getTagLibraryFeature();

                if (feature == null)
                    return null;

                IDOMElement root = getDocumentElement();

                if (root == null)
                    return null;

                IDOMNodeList nlAttrs = root.getAttributes();

                for (int i = 0; i < nlAttrs.getLength(); i++)
                {
                    IDOMNode attr = nlAttrs.item(i);

                    if (attr.getNodeValue() instanceof String && attr.getNodeName().startsWith("xmlns:"))
                    {
                        // "xmlns:" is six characters, so "xmlns:c" yields prefix "c". Only
                        // string-valued xmlns: attributes on the root are considered, and the
                        // first one resolving to an equal library wins.
                        String strPrefixTry = attr.getNodeName().substring(6);
                        TagLibraryInfoSvc.ITagLibraryInfo tliCompare = resolveTagLibrary(attr.getNodeValue(), strPrefixTry, 2);

                        if (tliCompare != null && TagLibraryInfoSvcImpl.isTaglibEqual(tli, tliCompare))
                            return strPrefixTry;
                    }
                }
                return null;
            }
            else
            {
                assert !_fXMLSyntax;
                initTaglibCache();

                // Non-XML documents answer from the taglib cache. The first directive in document
                // order whose library matches supplies the prefix.
                for (int i = 0; i < _nlTaglibDirectives.getLength(); i++)
                {
                    IJspTaglibDirective dir = (IJspTaglibDirective)_nlTaglibDirectives.item(i);

                    if (TagLibraryInfoSvcImpl.isTaglibEqual(dir.getITagLibraryInfo(), tli))
                        return dir.getPrefix();
                }
                return null;
            }
        }

        public boolean isELIgnored()
        {
            // Documents that are not JSP always ignore EL.
            if (!isJspFile())
                return true;
            return _fELIgnored;
        }
}
