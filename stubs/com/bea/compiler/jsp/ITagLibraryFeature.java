/* Stand-in for the vendor's tag library feature of a CPL (not served by any registry): resolves taglib URIs to tag library descriptors. */
package com.bea.compiler.jsp;

import java.net.URI;

/**
 * Resolves the tag libraries a page names. The info objects are javax.servlet.jsp.tagext
 * TagLibraryInfo, TagInfo, TagAttributeInfo and TagFileInfo objects that also implement the
 * nested interfaces, which add what the designer needs beyond the JSP API.
 */
public interface ITagLibraryFeature
{
    /** The name is the uri of a taglib directive. */
    int SOURCE_URI = 0;
    /** The name is the tagdir of a taglib directive. */
    int SOURCE_TAGDIR = 1;
    /** The name is the value of an xmlns attribute of a JSP document. */
    int SOURCE_XMLNS = 2;

    /** For getTagLibraries: every library found. */
    int ALL_LIBRARIES = 0;
    /** For getTagLibraries: the libraries to offer to the user. */
    int DISPLAYED_LIBRARIES = 1;

    /**
     * @param uri the name the page uses for the library
     * @param prefix the prefix it is bound to
     * @param source SOURCE_URI, SOURCE_TAGDIR or SOURCE_XMLNS
     * @return the library, or null if it cannot be resolved
     */
    ITagLibInfoEx getTagLibraryInfo(String uri, String prefix, int source);

    /** Same as getTagLibraryInfo(uri, prefix, SOURCE_URI). */
    ITagLibInfoEx getTagLibraryInfo(String uri, String prefix);

    /** @return the location of the TLD the uri resolves to (file: or jar: URI), or null */
    URI getTLDfileLocation(String uri);

    ITagLibInfoEx[] getTagLibraries();

    ITagLibInfoEx[] getTagLibraries(int which);

    /** A tag library (implemented by javax.servlet.jsp.tagext.TagLibraryInfo subclasses). */
    interface ITagLibInfoEx
    {
        /** @return the name the page used for the library */
        String getURI();

        /** @return the uri the TLD declares for itself, the library's stable name */
        String getReliableURN();

        /** @return the uri of a library this one links to for the prefix, or null */
        String getLink(String prefix);

        String getShortName();

        String getDisplayName();

        String getInfoString();

        /** @return the text of a TLD element that the JSP API does not model, or null */
        String getPropertyEx(String name);

        ITagInfoEx getTagEx(String name);

        ITagInfoEx[] getTagsEx();

        ITagFileInfoEx getTagFileEx(String name);

        ITagFileInfoEx[] getTagFilesEx();

        boolean isCaseSensitive();
    }

    /** A tag (implemented by javax.servlet.jsp.tagext.TagInfo subclasses). */
    interface ITagInfoEx
    {
        ITagAttrInfoEx getAttributeEx(String name);

        ITagAttrInfoEx[] getAttributesEx();

        String getBodyContent();

        String getDisplayName();

        String getInfoString();

        String getPropertyEx(String name);

        String getTagClassName();

        String getTagName();

        boolean isHidden();

        boolean isDeprecated();
    }

    /** A tag attribute (implemented by javax.servlet.jsp.tagext.TagAttributeInfo subclasses). */
    interface ITagAttrInfoEx
    {
        boolean canBeRequestTime();

        String getName();

        String getPropertyEx(String name);

        String getTypeName();

        boolean isFragment();

        boolean isRequired();

        boolean isHidden();

        boolean isDeprecated();

        String getInfoString();
    }

    /** A tag file (implemented by javax.servlet.jsp.tagext.TagFileInfo subclasses). */
    interface ITagFileInfoEx
    {
        String getName();

        String getPath();

        ITagInfoEx getTagInfoEx();
    }
}
