/*
 * Provides one shared entry point to tag-library information, plus the interfaces that describe
 * libraries, tag files, tags and attributes. Callers obtain the service from get(), which builds
 * the default implementation on its first call and returns the same object afterwards. The service
 * then wraps servlet tag-extension objects and answers lookups for each document.
 */
package workshop9.lang.jsp;

import java.net.URI;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import workshop9.document.IDocument;
import workshop9.jspdesigner.TagLibraryInfoSvcImpl;

/**
 * Service giving information about tag libraries, their tags and attributes.
 * The shared instance is created lazily on first access.
 */
public class TagLibraryInfoSvc {
	/**
	 * Holds the shared service. Because the field is protected, subclasses or classes in this
	 * package can assign it before get() runs, and get() then returns that value instead of
	 * building the default.
	 */
	protected static I instance = null;
	public static I get() {
		if (instance == null) {
			instance = new TagLibraryInfoSvcImpl();
		}
		return instance;
	}
	
	/**
	 * Operations of the service: wrapping the servlet API's TagLibraryInfo, TagInfo and
	 * TagAttributeInfo objects, and finding the tag libraries of a document.
	 */
	public static interface I {
		public ITagLibraryInfo getTagLibraryInfoInterface(TagLibraryInfo taglib);
		public ITagInfo getTagInfoInterface(TagInfo tag);
		public ITagAttributeInfo getTagAttributeInfoInterface(TagInfo tag, TagAttributeInfo attr);
		// The value passed to prefix must have the start and end delimiters
		// removed, that is if it's of the form <prefix>:<tag> use only <prefix>.
		public ITagLibraryInfo getTagLibraryInfo(IDocument doc, String prefix);
		public ITagLibraryInfo[] getTagLibraryInfos(IDocument doc);
		public ITagLibraryInfo[] getDisplayedTagLibraryInfos(IDocument doc);
		public ITagLibraryInfo getHtmlTagLibraryInfo();
		public ITagLibraryInfo getStandardTagLibraryInfo();
		public ITagLibraryInfo getDirectivesTagLibraryInfo();
	}
	
	public static interface ITagLibraryInfo {
		public String getDisplayName();
		public String getReliableURN();
		public String getShortName();
		public ITagInfo getTag(String name);
		public ITagInfo[] getTags();
		public String getPreferredPrefix();
		public String getPreferredURI();
		public String getInfoString();
		public boolean isCaseSensitive();
		public boolean isPseudoLibrary();
		public ITagFileInfo getTagFile(String name);
		public ITagFileInfo[] getTagFiles();
		public URI getTLDFileLocation();
		public String getPropertyEx(String key);
	}
	
	public static interface ITagFileInfo {
		public String getName();
		public String getPath();
		public ITagInfo getTagInfo();
	}
	
	/**
	 * Describes one tag. getTagLibrary leads back to its owning library, and
	 * ITagFileInfo.getTagInfo leads here from a tag file.
	 */
	public static interface ITagInfo {
		public ITagAttributeInfo[] getAttributes();
		public ITagAttributeInfo getAttribute(String name);
		public String getBodyContent();
		public String getDisplayName();
		public String getInfoString();
		public String getTagClassName();
		public ITagLibraryInfo getTagLibrary();
		public String getTagName();
		public boolean isHidden();
		public boolean isDeprecated();
		public String getPropertyEx(String key);
	}

	public static interface ITagAttributeInfo {
		public boolean canBeRequestTime();
		public String getName();
		public String getTypeName();
		public boolean isFragment();
		public boolean isRequired();
		public String getInfoString();
		public boolean isHidden();
		public boolean isDeprecated();
		public String getPropertyEx(String key);
	}
}
