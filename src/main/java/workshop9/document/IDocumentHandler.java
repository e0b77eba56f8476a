package workshop9.document;

import java.net.URI;

/**
 * Command object for our handling chain that determines what object type shall be the handler
 *
 */
public interface IDocumentHandler
{
	/**
	 * Values rise from IGNORE to HIGHEST. UNKNOWN sits between HIGH and HIGHEST and is paired with
	 * resolveUnknownPriority().
	 */
	public static class Priority
	{
		public static int IGNORE		= 0;
		public static int INFO_ONLY		= 1;	// Can't open doc, but can provide info
		public static int LOWEST		= 2;
		public static int LOW			= 3;
		public static int MEDIUM		= 4;
		public static int HIGH			= 5;
		public static int UNKNOWN		= 6;	// For use with resolveUnknownPriority()
		public static int HIGHEST		= 7;
	}
		
	public interface IHandlerContext
	{
		/**
		 * Each key is a distinct Object and is matched by identity, so only these constants fetch
		 * the values stored under them.
		 */
		public static final Object KEY_IFILE			= new Object(); // Provides the IFile object as data.
		public static final Object KEY_BINARYINFIRST1K	= new Object();
		public static final Object KEY_ISBINARY			= new Object();
		public static final Object KEY_FIRST1KTEXT		= new Object();
		public static final Object KEY_FULLTEXT			= new Object();
		public static final Object KEY_FULLDATA			= new Object();
		
		public URI getURI();
		public Object getValue(Object keyValue);
		
		public Object setValue(Object keyValue, Object value);
	}
	
	/**
	 * The context supplies the URI and the values stored under the KEY_ constants above.
	 */
	public int resolveUnknownPriority(IHandlerContext context);
	public String getHandlerId(); // Just a debugging method for absolute handler identity.
	public URI createNewFile(URI uriToDirectory, String name);
	public IDocument openDocument(URI uriFile);
	
	// Wizard support
	public String getDefaultExtension();
	public String getBaseName(String completeName);
	public String invalidNameCheck(String suggestedName);
	
	public String suggestValidName(String suggestedName);
	
}
