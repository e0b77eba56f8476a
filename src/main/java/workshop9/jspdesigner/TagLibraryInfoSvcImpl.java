/*
 * Adapts the compiler's extended tag-library descriptors (ITagLibInfoEx, ITagInfoEx,
 * ITagAttrInfoEx, ITagFileInfoEx) to the editor's TagLibraryInfoSvc interfaces. The service
 * methods get the tag-library feature from a JspDocument, look up one library by reliable URN or
 * list several, and wrap each result in a TagLibraryInfoExImpl that also holds the document's
 * project. The wrappers form a parent chain: a library wrapper creates tag wrappers that point
 * back to it, and tag wrappers create attribute wrappers that point back to them. Most getters
 * delegate directly to the wrapped descriptor. The project is used only to find the TLD file
 * location. Static helpers compare libraries, follow prefix links and wrap the built-in libraries
 * from the default feature.
 */
package workshop9.jspdesigner;

import com.bea.compiler.jsp.ITagLibraryFeature;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import javelin.jsp.JspTagLibraryFeature;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import workshop9.document.IDocument;
import workshop9.filesystem.FileSvc;
import workshop9.lang.jsp.TagLibraryInfoSvc;
import workshop9.sourceeditor.compiler.CompilerSvc;

public class
TagLibraryInfoSvcImpl
implements
	TagLibraryInfoSvc.I
{
	/**
	 * Returns null for any document that is not a JspDocument, so the public lookups below treat
	 * such documents as having no tag libraries.
	 */
	private ITagLibraryFeature
	getTagLibraryFeature(IDocument document)
	{
		if (!(document instanceof JspDocument))
			return null;
		ITagLibraryFeature feature =
			((JspDocument) document).getTagLibraryFeature();
		return feature;
	}
	
	/**
	 * Uses the same JspDocument check, then resolves the workspace file through FileSvc and
	 * returns the project that contains it.
	 */
	private IProject
	getProject(IDocument document)
	{
		if (!(document instanceof JspDocument))
			return null;
		IFile efile = FileSvc.get().getIFile(document.getIFile());
		return efile.getProject();
	}

	/**
	 * Passes an empty string and 0 as the extra lookup arguments. The result is null when the
	 * document is not JSP or the feature does not know the URN.
	 */
	public TagLibraryInfoSvc.ITagLibraryInfo
	getTagLibraryInfo(IDocument document, String strReliableURN)
	{
		ITagLibraryFeature feature = getTagLibraryFeature(document);
		if (feature == null)
			return null;
		ITagLibraryFeature.ITagLibInfoEx tlix =
			feature.getTagLibraryInfo(strReliableURN, "", 0);
		if (tlix == null)
			return null;
		// The wrapper keeps the document's project so that its getTLDFileLocation can query that
		// project's feature.
		return new TagLibraryInfoExImpl(getProject(document), tlix);
	}
	
	// From TagLibraryInfo
	public TagLibraryInfoSvc.ITagLibraryInfo
	getTagLibraryInfoInterface(TagLibraryInfo tli)
	{
		if (!(tli instanceof ITagLibraryFeature.ITagLibInfoEx))
			return null;
		// Built without a project, so getTLDFileLocation on this wrapper always returns null.
		return new TagLibraryInfoExImpl(
			null,
			(ITagLibraryFeature.ITagLibInfoEx) tli);
	}

	public TagLibraryInfoSvc.ITagInfo
	getTagInfoInterface(TagInfo ti)
	{
		if (!(ti instanceof ITagLibraryFeature.ITagInfoEx))
			return null;
		// The parent is derived from the tag's own library. If that library is not an
		// ITagLibInfoEx, the parent is null and getTagLibrary on the result returns null.
		return new TagInfoExImpl(
			(TagLibraryInfoExImpl)
			this.getTagLibraryInfoInterface(ti.getTagLibrary()),
			(ITagLibraryFeature.ITagInfoEx) ti);
	}
	
	public TagLibraryInfoSvc.ITagAttributeInfo
	getTagAttributeInfoInterface(TagInfo ti, TagAttributeInfo tai)
	{
		if (!(tai instanceof ITagLibraryFeature.ITagAttrInfoEx))
			return null;
		// The owning tag wrapper is null when ti is not an ITagInfoEx, even though the attribute
		// itself is wrapped.
		return new TagAttrInfoExImpl(
			(ITagLibraryFeature.ITagAttrInfoEx) tai,
			(TagInfoExImpl) getTagInfoInterface(ti));
	}
	
	/**
	 * Creates one wrapper per element, in the same order, and every wrapper shares the given
	 * project. An empty input gives an empty array.
	 */
	private TagLibraryInfoSvc.ITagLibraryInfo[]
	makeTagLibraryArray(
		IProject project,
		ITagLibraryFeature.ITagLibInfoEx[] rgtli)
	{
		TagLibraryInfoSvc.ITagLibraryInfo[] ret =
			new TagLibraryInfoSvc.ITagLibraryInfo[rgtli.length];
		for (int i = 0; i < rgtli.length; i++)
			ret[i] = new TagLibraryInfoExImpl(project, rgtli[i]); 
		return ret;
	}

	public TagLibraryInfoSvc.ITagLibraryInfo[]
	getTagLibraryInfos(IDocument document)
	{
		ITagLibraryFeature feature = getTagLibraryFeature(document);
		if (feature == null)
			return new TagLibraryInfoSvc.ITagLibraryInfo[0];
		ITagLibraryFeature.ITagLibInfoEx[] rgtli =
			feature.getTagLibraries();
		return this.makeTagLibraryArray(getProject(document), rgtli);
	}
	
	public TagLibraryInfoSvc.ITagLibraryInfo[]
	getDisplayedTagLibraryInfos(IDocument document)
	{
		ITagLibraryFeature feature = getTagLibraryFeature(document);
		if (feature == null)
			return new TagLibraryInfoSvc.ITagLibraryInfo[0];
		ITagLibraryFeature.ITagLibInfoEx[] rgtli =
			feature.getTagLibraries(1);
		return this.makeTagLibraryArray(getProject(document), rgtli);
	}

	static class
	TagLibraryInfoExImpl
	implements
		TagLibraryInfoSvc.ITagLibraryInfo
	{
		/**
		 * Matches the longest leading run of characters that are neither whitespace nor the listed
		 * punctuation, and it may match zero characters. For example, "c:core" yields "c", while
		 * "my-tags" stays whole because '-' is not excluded.
		 */
		static Pattern s_patTaglibPrefix =
			Pattern.compile(
				"[^ \\t\\r\\n~!@#$%^&*()+=|;:,/<>?\\{\\}\\[\\]\\\"\\`\\'\\\\]*");
		IProject _project;
		ITagLibraryFeature.ITagLibInfoEx _tli;
		
		TagLibraryInfoExImpl(
			IProject project,
			ITagLibraryFeature.ITagLibInfoEx tli)
		{
			_project = project;
			_tli = tli;
		}
		
		public String
		getInfoString()
		{
			return _tli.getInfoString();
		}
		
		public String
		getDisplayName()
		{
			return _tli.getDisplayName();
		}
	
		public String
		getPreferredPrefix()
		{
			String strRet = _tli.getShortName();
			if (strRet != null)
			{
				Matcher m = s_patTaglibPrefix.matcher(strRet);
				// lookingAt always succeeds here because the pattern can match an empty run. A
				// short name such as "/x" becomes "", which the next check turns into "taglib".
				if (m.lookingAt())
					strRet = m.group();
			}
			if (strRet == null || strRet.length() == 0)
				strRet = "taglib";
			return strRet;
		}

		public String
		getPreferredURI()
		{
			String strURI = _tli.getURI();
			// A null or empty URI falls back to the reliable URN, which may itself be null.
			if (strURI == null || strURI.length() <= 0)
				return _tli.getReliableURN();
			return strURI;
		}
	
		public String
		getPropertyEx(String strPropertyName)
		{
			return _tli.getPropertyEx(strPropertyName);
		}
			
		public String
		getReliableURN()
		{
			return _tli.getReliableURN();
		}
	
		public String
		getShortName()
		{
			return _tli.getShortName();
		}
	
		public TagLibraryInfoSvc.ITagInfo
		getTag(String strTagName)
		{
			ITagLibraryFeature.ITagInfoEx tix = _tli.getTagEx(strTagName);
			if (tix == null)
				return null;
			// The new tag wrapper points back to this library wrapper, so its getTagLibrary
			// returns this object.
			return new TagInfoExImpl(this, tix);
		}
	
		public TagLibraryInfoSvc.ITagInfo[]
		getTags()
		{
			ITagLibraryFeature.ITagInfoEx[] rgtix = _tli.getTagsEx();
			TagLibraryInfoSvc.ITagInfo[] rgti =
				new TagLibraryInfoSvc.ITagInfo[rgtix.length];
			for (int i = 0; i < rgtix.length; i++)
				rgti[i] = new TagInfoExImpl(this, rgtix[i]);
			return rgti;
		}
		
		public TagLibraryInfoSvc.ITagFileInfo
		getTagFile(String strName)
		{
			ITagLibraryFeature.ITagFileInfoEx tfi = _tli.getTagFileEx(strName);
			if (tfi == null)
				return null;
			// The tag-file wrapper holds a tag wrapper built from the file's own tag info and
			// parented to this library.
			return new TagFileInfoExImpl(
				new TagInfoExImpl(this, tfi.getTagInfoEx()),
				tfi);
		}
		
		public TagLibraryInfoSvc.ITagFileInfo[]
		getTagFiles()
		{
			ITagLibraryFeature.ITagFileInfoEx[] rgtfi = _tli.getTagFilesEx();
			TagLibraryInfoSvc.ITagFileInfo[] ret =
				new TagLibraryInfoSvc.ITagFileInfo[rgtfi.length];
			for (int i = 0; i < rgtfi.length; i++)
				ret[i] = new TagFileInfoExImpl(
					new TagInfoExImpl(this, rgtfi[i].getTagInfoEx()),
					rgtfi[i]);
			return ret;
		}
	
		public boolean
		isCaseSensitive()
		{
			return _tli.isCaseSensitive();
		}
	
		/**
		 * Checks for an exact match against three reliable URNs. These are the same URNs that the
		 * built-in HTML, directives and standard library getters below request.
		 */
		public boolean
		isPseudoLibrary()
		{
			String strReliableURN = getReliableURN();
			if (strReliableURN == null)
				return false;
			return strReliableURN.equals(
				"http://www.bea.com/workshop/jsp-tags-html-1.0") ||
				strReliableURN.equals(
				"http://www.bea.com/workshop/jsp-directives-1.0") ||
				strReliableURN.equals(
				"http://java.sun.com/JSP/Page");
		}
		
		/**
		 * Returns null when no project was supplied, so such wrappers never report a TLD location.
		 * Unlike s_getTagLibraryFeature, it has no default fallback.
		 */
		private ITagLibraryFeature
		getFeature()
		{
			if (_project == null)
				return null;
			return (ITagLibraryFeature)
				CompilerSvc.get().
				getFeature(_project, ITagLibraryFeature.class);
		}
		
		private ClassLoader
		getClassLoader()
		{
			return JspUtil.getTldxClassLoader();
		}

		public URI
		getTLDFileLocation()
		{
			ITagLibraryFeature feature = getFeature();
			if (feature == null)
				return null;
			// The location is looked up by the library's URI, not by its reliable URN.
			return feature.getTLDfileLocation(_tli.getURI());
		}
	}
	
	/**
	 * Wraps a tag descriptor together with its owning library wrapper, which getTagLibrary returns
	 * as is.
	 */
	static class TagInfoExImpl
	implements TagLibraryInfoSvc.ITagInfo
	{
		ITagLibraryFeature.ITagInfoEx _ti;
		TagLibraryInfoExImpl _tli;
	
		TagInfoExImpl(
			TagLibraryInfoExImpl tli,
			ITagLibraryFeature.ITagInfoEx ti)
		{
			_tli = tli;
			_ti = ti;
		}
		
		public TagLibraryInfoSvc.ITagAttributeInfo
		getAttribute(String strName)
		{
			ITagLibraryFeature.ITagAttrInfoEx taix = _ti.getAttributeEx(strName);
			if (taix == null)
				return null;
			// Each call creates a new attribute wrapper whose owner is this tag wrapper.
			return new TagAttrInfoExImpl(taix, this);
		}
		
		public TagLibraryInfoSvc.ITagAttributeInfo[]
		getAttributes()
		{
			ITagLibraryFeature.ITagAttrInfoEx[] rgtaix = _ti.getAttributesEx();
			TagLibraryInfoSvc.ITagAttributeInfo[] ret =
				new TagLibraryInfoSvc.ITagAttributeInfo[rgtaix.length];
			for (int i = 0; i < rgtaix.length; i++)
				ret[i] = new TagAttrInfoExImpl(rgtaix[i], this);
			return ret;
		}
		
		public String
		getBodyContent()
		{
			return _ti.getBodyContent();
		}
		
		public String
		getDisplayName()
		{
			return _ti.getDisplayName();
		}
		
		public String
		getInfoString()
		{
			return _ti.getInfoString();
		}
		
		public String
		getPropertyEx(String srtPropertyName)
		{
			return _ti.getPropertyEx(srtPropertyName);
		}
		
		public String
		getTagClassName()
		{
			return _ti.getTagClassName();
		}
		
		public TagLibraryInfoSvc.ITagLibraryInfo
		getTagLibrary()
		{
			return _tli;
		}
		
		public String
		getTagName()
		{
			return _ti.getTagName();
		}
		
		public boolean
		isHidden()
		{
			return _ti.isHidden();
		}
		
		public boolean isDeprecated() {
			return _ti.isDeprecated();
		}

	}
	
	/**
	 * Holds an attribute descriptor and its owning tag wrapper. The owner can be null when
	 * getTagAttributeInfoInterface builds the wrapper.
	 */
	static class TagAttrInfoExImpl
	implements TagLibraryInfoSvc.ITagAttributeInfo
	{
		ITagLibraryFeature.ITagAttrInfoEx _tai;
		TagInfoExImpl _ti;
	
		TagAttrInfoExImpl(
			ITagLibraryFeature.ITagAttrInfoEx tai,
			TagInfoExImpl ti)
		{
			_tai = tai;
			_ti = ti;
		}
		
		public boolean
		canBeRequestTime()
		{
			return _tai.canBeRequestTime();
		}
			
		public String
		getName()
		{
			return _tai.getName();
		}
			
		public String
		getPropertyEx(String strPropertyName)
		{
			return _tai.getPropertyEx(strPropertyName);
		}
	
		public String
		getTypeName()
		{
			return _tai.getTypeName();
		}
			
		public boolean
		isFragment()
		{
			return _tai.isFragment();
		}
		
		public boolean
		isRequired()
		{
			return _tai.isRequired();
		}
		
		public boolean
		isHidden()
		{
			return _tai.isHidden();
		}
		
		public boolean isDeprecated() {
			return _tai.isDeprecated();
		}

		
		public String
		getInfoString()
		{
			return _tai.getInfoString();
		}
	}
	
	/**
	 * Pairs a tag-file descriptor with a tag wrapper already built by the library wrapper. Name
	 * and path come from the descriptor.
	 */
	static class TagFileInfoExImpl
	implements TagLibraryInfoSvc.ITagFileInfo
	{
		ITagLibraryFeature.ITagFileInfoEx _tfi;
		TagLibraryInfoSvc.ITagInfo _ti;
	
		TagFileInfoExImpl(
			TagLibraryInfoSvc.ITagInfo ti,
			ITagLibraryFeature.ITagFileInfoEx tfi)
		{
			_tfi = tfi;
			_ti = ti;
		}

		public String
		getName()
		{
			return _tfi.getName();
		}
		
		public String
		getPath()
		{
			return _tfi.getPath();
		}
		
		public TagLibraryInfoSvc.ITagInfo
		getTagInfo()
		{
			return _ti;
		}
	}
	
    // From ITagLibInfoEx to TagLibraryInfoExImpl
    public static TagLibraryInfoSvc.ITagLibraryInfo
    wrapTagLibrary(IProject project, ITagLibraryFeature.ITagLibInfoEx tlix)
    {
		// A null descriptor gives null rather than a wrapper around null.
		if (tlix == null)
			return null;
    	return new TagLibraryInfoExImpl(project, tlix);
    }
    
    public TagLibraryInfoSvc.ITagLibraryInfo    
    getHtmlTagLibraryInfo()
    { 
        return getBuiltInTagLibraryInfo(
        	"http://www.bea.com/workshop/jsp-tags-html-1.0", "");
    }
    
    public TagLibraryInfoSvc.ITagLibraryInfo    
    getStandardTagLibraryInfo()
    {
        // The standard library is requested with the prefix "jsp", while the HTML and directives
        // libraries use an empty prefix.
        return getBuiltInTagLibraryInfo("http://java.sun.com/JSP/Page", "jsp");
    }
    
    public TagLibraryInfoSvc.ITagLibraryInfo    
    getDirectivesTagLibraryInfo()
    {
        return getBuiltInTagLibraryInfo(
        	"http://www.bea.com/workshop/jsp-directives-1.0", "");
    }
    
    private TagLibraryInfoSvc.ITagLibraryInfo
    getBuiltInTagLibraryInfo(String strURI, String strPrefix)
    {
    	// With a null project this always uses the default feature. The wrapper also gets a null
    	// project, so built-in libraries report no TLD location.
    	ITagLibraryFeature feature = s_getTagLibraryFeature(null);
    	if (feature == null)
    		return null;
    	return TagLibraryInfoSvcImpl.wrapTagLibrary(
    		null,
    		feature.getTagLibraryInfo(strURI, strPrefix));
    }
    
    /**
     * Prefers the feature that CompilerSvc registers for the project. It falls back to the default
     * implementation when the project is null or has no such feature.
     */
    public static ITagLibraryFeature
    s_getTagLibraryFeature(IProject project)
    {
    	if (project != null)
    	{
    		ITagLibraryFeature feature =
    			(ITagLibraryFeature)
    				CompilerSvc.get().
    					getFeature(
						project,
    					ITagLibraryFeature.class);
    		if (feature != null)
    			return feature;
    	}
    	return JspTagLibraryFeature.getDefaultImpl();
    }
    
    public static boolean isTaglibEqual(
    		TagLibraryInfoSvc.ITagLibraryInfo tli1,
    		TagLibraryInfoSvc.ITagLibraryInfo tli2)
    {
    	// Two libraries match if they are the same reference, including both null, or if they have
    	// equal reliable URNs. When both URNs are null they match only if both TLD locations are
    	// known and equal. When exactly one URN is null they never match.
    	if (tli1 == tli2)
    		return true;
    	if (tli1 == null || tli2 == null)
    		return false;

        if (tli1.getReliableURN() == null && tli2.getReliableURN() == null)
        {
        	URI uri1 = tli1.getTLDFileLocation();
        	URI uri2 = tli2.getTLDFileLocation();
        	if (uri1 == null || uri2 == null)
        		return false;
        	return uri1.equals(uri2);
        }
        if (tli1.getReliableURN() == null || tli2.getReliableURN() == null)
        	return false;
        return tli1.getReliableURN().equals(tli2.getReliableURN());        	
    }
    
    /**
     * Only libraries produced by this class can be linked. The link for the prefix is read from
     * the wrapped descriptor and then resolved in the document as a reliable URN through the
     * registered service.
     */
    public static TagLibraryInfoSvc.ITagLibraryInfo
    getLinkedLibrary(
		TagLibraryInfoSvc.ITagLibraryInfo itli, IDocument doc, String strPrefix)
	{
        if (!(itli instanceof TagLibraryInfoExImpl))
            return null;
        TagLibraryInfoExImpl tli = (TagLibraryInfoExImpl) itli;
        String strURI = tli._tli.getLink(strPrefix);
        if (strURI == null)
            return null;
        return TagLibraryInfoSvc.get().getTagLibraryInfo(doc, strURI);
	}		
}
