/* Stand-in for the vendor's tag library support (not served by any registry): JSP API tag library info over a parsed descriptor. */
package javelin.jsp;

import com.bea.compiler.jsp.ITagLibraryFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.FunctionInfo;
import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagFileInfo;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagVariableInfo;

/**
 * A tag library as the page sees it: the descriptor bound to the uri and prefix the page used.
 * getURI is the page's name for it, getReliableURN the uri the TLD declares (or, for a TLD
 * without one and for tag directories, the name the JSP specification gives it).
 */
public class TagLibInfo extends TagLibraryInfo implements ITagLibraryFeature.ITagLibInfoEx
{
    public TagLibInfo(String prefix, String uri, String reliableURN, TldDescriptor d)
    {
        super(prefix, uri);
        _d = d;
        this.urn = reliableURN;
        this.shortname = d.shortName;
        this.info = d.info;
        this.tlibversion = d.tlibVersion;
        this.jspversion = d.jspVersion;
        List<TagInfo> lt = new ArrayList<TagInfo>();
        for (TldDescriptor.Tag t : d.tags)
        {
            lt.add(new TagInfoEx(t, this));
        }
        this.tags = lt.toArray(new TagInfo[lt.size()]);
        List<TagFileInfo> lf = new ArrayList<TagFileInfo>();
        for (TldDescriptor.TagFile tf : d.tagFiles)
        {
            TldDescriptor.Tag t = tf.tag;
            // A tag file never gets a tag from parse, so this bare scriptless tag with no
            // attributes is always used, and the tag file's own directives are not read, while a
            // JSP container takes a tag file's attributes and variables from the attribute and
            // variable directives inside it.
            if (t == null)
            {
                t = new TldDescriptor.Tag();
                t.name = tf.name;
                t.bodyContent = "scriptless";
            }
            lf.add(new TagFileInfoEx(tf.name, tf.path, new TagInfoEx(t, this)));
        }
        this.tagFiles = lf.toArray(new TagFileInfo[lf.size()]);
        List<FunctionInfo> lfn = new ArrayList<FunctionInfo>();
        for (TldDescriptor.Function fn : d.functions)
        {
            lfn.add(new FunctionInfo(fn.name, fn.functionClass, fn.signature));
        }
        this.functions = lfn.toArray(new FunctionInfo[lfn.size()]);
    }

    public TldDescriptor getDescriptor()
    {
        return _d;
    }

    /**
     * Returns only this library, while the JSP API defines the result as every tag library
     * imported by taglib directives in the translation unit that refers to this one, this one
     * included.
     */
    public TagLibraryInfo[] getTagLibraryInfos()
    {
        return new TagLibraryInfo[] { this };
    }

    public String getLink(String prefix)
    {
        return getPropertyEx("link");
    }

    public String getDisplayName()
    {
        return _d.displayName != null ? _d.displayName : _d.shortName;
    }

    public String getPropertyEx(String name)
    {
        return _d.properties.get(name);
    }

    public ITagLibraryFeature.ITagInfoEx getTagEx(String name)
    {
        if (name == null)
        {
            return null;
        }
        int colon = name.indexOf(':');
        String local = colon >= 0 ? name.substring(colon + 1) : name;
        for (TagInfo t : tags)
        {
            if (_d.caseSensitive ? t.getTagName().equals(local) : t.getTagName().equalsIgnoreCase(local))
            {
                return (ITagLibraryFeature.ITagInfoEx)t;
            }
        }
        ITagLibraryFeature.ITagFileInfoEx tf = getTagFileEx(local);
        return tf == null ? null : tf.getTagInfoEx();
    }

    public ITagLibraryFeature.ITagInfoEx[] getTagsEx()
    {
        ITagLibraryFeature.ITagInfoEx[] ret = new ITagLibraryFeature.ITagInfoEx[tags.length];
        for (int i = 0; i < tags.length; i++)
        {
            ret[i] = (ITagLibraryFeature.ITagInfoEx)tags[i];
        }
        return ret;
    }

    public ITagLibraryFeature.ITagFileInfoEx getTagFileEx(String name)
    {
        for (TagFileInfo tf : tagFiles)
        {
            if (tf.getName().equals(name))
            {
                return (ITagLibraryFeature.ITagFileInfoEx)tf;
            }
        }
        return null;
    }

    public ITagLibraryFeature.ITagFileInfoEx[] getTagFilesEx()
    {
        ITagLibraryFeature.ITagFileInfoEx[] ret = new ITagLibraryFeature.ITagFileInfoEx[tagFiles.length];
        for (int i = 0; i < tagFiles.length; i++)
        {
            ret[i] = (ITagLibraryFeature.ITagFileInfoEx)tagFiles[i];
        }
        return ret;
    }

    public boolean isCaseSensitive()
    {
        return _d.caseSensitive;
    }

    public String toString()
    {
        return "TagLibInfo(" + uri + " -> " + urn + ")";
    }

    private final TldDescriptor _d;

    static boolean isTrue(Map<String, String> props, String name)
    {
        return TldDescriptor.isTrue(props.get(name));
    }

    /** A tag of the library. */
    public static class TagInfoEx extends TagInfo implements ITagLibraryFeature.ITagInfoEx
    {
        TagInfoEx(TldDescriptor.Tag t, TagLibraryInfo lib)
        {
            // The tei-class from the descriptor is not passed on and no variables are given, so
            // getTagExtraInfo gives null and getTagVariableInfos an empty array, even for a TLD
            // that declares a tei-class or variable elements, which a JSP container would turn
            // into a TagExtraInfo and TagVariableInfo objects.
            super(t.name, t.tagClass, t.bodyContent, t.info, lib, null, attributes(t), t.displayName,
                  null, null, new TagVariableInfo[0], t.dynamicAttributes);
            _t = t;
        }

        private static TagAttributeInfo[] attributes(TldDescriptor.Tag t)
        {
            TagAttributeInfo[] ret = new TagAttributeInfo[t.attributes.size()];
            for (int i = 0; i < ret.length; i++)
            {
                ret[i] = new TagAttrInfoEx(t.attributes.get(i));
            }
            return ret;
        }

        public ITagLibraryFeature.ITagAttrInfoEx getAttributeEx(String name)
        {
            for (TagAttributeInfo a : getAttributes())
            {
                if (a.getName().equals(name))
                {
                    return (ITagLibraryFeature.ITagAttrInfoEx)a;
                }
            }
            return null;
        }

        public ITagLibraryFeature.ITagAttrInfoEx[] getAttributesEx()
        {
            TagAttributeInfo[] a = getAttributes();
            ITagLibraryFeature.ITagAttrInfoEx[] ret = new ITagLibraryFeature.ITagAttrInfoEx[a.length];
            for (int i = 0; i < a.length; i++)
            {
                ret[i] = (ITagLibraryFeature.ITagAttrInfoEx)a[i];
            }
            return ret;
        }

        public String getPropertyEx(String name)
        {
            return _t.properties.get(name);
        }

        public boolean isHidden()
        {
            return isTrue(_t.properties, "hidden");
        }

        public boolean isDeprecated()
        {
            return isTrue(_t.properties, "deprecated");
        }

        private final TldDescriptor.Tag _t;
    }

    /** An attribute of a tag. */
    public static class TagAttrInfoEx extends TagAttributeInfo implements ITagLibraryFeature.ITagAttrInfoEx
    {
        TagAttrInfoEx(TldDescriptor.Attribute a)
        {
            super(a.name, a.required, a.type, a.rtexprvalue, a.fragment);
            _a = a;
        }

        public String getPropertyEx(String name)
        {
            return _a.properties.get(name);
        }

        public boolean isHidden()
        {
            return isTrue(_a.properties, "hidden");
        }

        public boolean isDeprecated()
        {
            return isTrue(_a.properties, "deprecated");
        }

        public String getInfoString()
        {
            return _a.info;
        }

        private final TldDescriptor.Attribute _a;
    }

    /** A tag file of the library. */
    public static class TagFileInfoEx extends TagFileInfo implements ITagLibraryFeature.ITagFileInfoEx
    {
        TagFileInfoEx(String name, String path, TagInfoEx tag)
        {
            super(name, path, tag);
        }

        public ITagLibraryFeature.ITagInfoEx getTagInfoEx()
        {
            return (ITagLibraryFeature.ITagInfoEx)getTagInfo();
        }
    }
}
