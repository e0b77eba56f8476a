package workshop9.sourceeditor.compiler.javelinx;

import com.bea.compiler.IApplication;
import com.bea.compiler.ICPL;

import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import workshop9.document.IDocumentElement;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;

/**
 * Answers questions about the imports of Java source documents.
 */
public class ImportManager extends DefaultManager {

	/**
	 * A set of imports together with the URI of the document they belong to.
	 */
	private class ImportSet extends HashSet {
		/**
		 * Identifies the document's project so that on-demand imports can be resolved against its
		 * class path.
		 */
		public URI uri;
	}

	/**
	 * Represent a single import
	 */
	private static class ImportReference {
	    /**
	     * Holds the imported type name, or the package name when isPackage is true.
	     */
	    String name;
	    boolean isPackage;

	    public ImportReference(String name, boolean isPackage)
	    {
	        this.name = name;
	        this.isPackage = isPackage;
	    }

	    public ImportReference(JavaImport imp)
	    {
	        this.name = imp.getName();
	        this.isPackage = imp.getImportOnDemand();
	    }

	}

	/**
	 * Pseudo-import that represents null package
	 */
	public static final ImportReference DEFAULT_PACKAGE_IMPORT = new ImportReference(
			"[default package import]", true);

	/**
	 * Retrieves a set representing the imports in a given file.
	 * 
	 * @param doc
	 *            the doc for which we're retrieving imports
	 * @return a set of ImportReference objects including the file's package
	 *         (or DEFAULT_PACKAGE_IMPORT), or null if the document is not a
	 *         Java unit
	 */
	public Set getFileImports(ISourceDocument doc) {
		ImportSet returnSet = null;
		// Only a JavaUnit root yields a set; any other document gives null.
		IDocumentElement el = doc.getRootElement();
		if (el instanceof JavaUnit) {
			returnSet = new ImportSet();
			returnSet.uri = doc.getURI();
			List imports = ((JavaUnit) el)
					.getChildrenByClass(JavaImport.class);
			Iterator it = imports.iterator();
			while (it.hasNext()) {
				JavaImport imp = (JavaImport) it.next();
				returnSet.add(new ImportReference(imp));
			}
			List packages = ((JavaUnit) el)
					.getChildrenByClass(JavaPackage.class);
			// Only the first package declaration is used. The file's own package is stored as an
			// on-demand import, so types from that package need no import.
			if (packages != null && packages.size() > 0) {
				returnSet.add(new ImportReference(
						((JavaPackage) packages.get(0)).getName(), true));
			} else {
				returnSet.add(DEFAULT_PACKAGE_IMPORT);
			}
		}
		return returnSet;
	}

	/**
	 * Given a type and a set of imports that are on-demand,
	 * check to see if on any of the on-demand imports is such that adding
	 * (type) to them would cause a resolved type to result; if so, return the
	 * qualified type for the conflict.
	 * 
	 * @param imports
	 *            a set returned from getFileImports
	 * @param dotType
	 *            the type to check for creating conflicts, starting with a
	 *            leading period.
	 * @return the first non-default package import which causes a conflict with
	 *         this type, or null if none found
	 */
	private String getPackageImportConflict(Set imports, String dotType) {
		// The cast below relies on the set carrying the document URI.
		assert imports instanceof ImportSet : "Only the set returned from getFileImports may be passed to isImportRequired";
		IApplication app = CompilerSvc.get().getApplication();
		// When the application, project or class path is unavailable, no conflict is reported.
		if (app == null)
			return null;
		CompilerSvc.IProjectCPL projCPL = CompilerSvc.get().getProjectCPL(
				((ImportSet) imports).uri, false);
		if (projCPL == null)
			return null;
		ICPL cpl = projCPL.getCPL();
		if (cpl == null)
			return null;
		StringBuffer buf = new StringBuffer();
	
		Iterator it = imports.iterator();
		while (it.hasNext()) {
			ImportReference imp = (ImportReference) it.next();
			if (imp == DEFAULT_PACKAGE_IMPORT)
				continue;// skip default imports
			// Each candidate is the on-demand package plus dotType, for example "p.q" + ".Foo"
			// gives "p.q.Foo". The first one that resolves is returned, in the set's iteration
			// order.
			buf.setLength(0);
			buf.append(imp.name).append(dotType);
			if (CompilerSvc.get().getClientUtils().getResolvedClass(
									app.toName(buf.toString()), cpl, true) != null) {
				return buf.toString();
			}
		}
		return null;
	}

	/**
	 * Given a qualified type and a set of existing imports, look for an import
	 * conflict.  Returns the name of a non-on-demand import that
	 * already imports the unqualified type (<type>) in a different manner
	 * (thus creating a naming conflict).
	 * 
	 * A conflict also exists if an on-demand import would cause the
	 * unqualified type to resolve to an existing type.
	 * 
	 * @param imports
	 *            the set of imports that already exist
	 * @param qualifiedType
	 *            the type to be imported
	 * @return the qualified type of the conflicting import, or null if none
	 */
	public String getImportConflict(Set imports, String qualifiedType) {
		int dot = qualifiedType.lastIndexOf(".");
		// Names with no package part, or starting with a dot, never conflict.
		if (dot <= 0)
			return null;
	
		String nonArrayType = qualifiedType.endsWith("[]") ? qualifiedType
				.substring(0, qualifiedType.length() - 2) : qualifiedType;
		// dotType keeps its leading dot, so "a.b.Foo[]" gives ".Foo". The dot index is still valid
		// here because "[]" is stripped only from the end.
		String dotType = nonArrayType.substring(dot);
	
		if (imports != null) {
			assert imports.size() > 0 : "Import set should always contain the file's package";
			Iterator it = imports.iterator();
			boolean hasPackageImports = false;
			while (it.hasNext()) {
				ImportReference imp = (ImportReference) it.next();
				if (imp.isPackage) {
					hasPackageImports = true;
					continue;
				}
				// A single-type import of the same simple name from a different package conflicts.
				// For example, "x.Foo" clashes with an existing "y.Foo".
				if (imp.name.endsWith(dotType)
						&& !imp.name.equals(nonArrayType)) {
					return imp.name;
				}
			}
			// On-demand imports are checked only when no single-type import conflicts. They always
			// include the file's own package, unless it is the default package.
			if (hasPackageImports) {
				return getPackageImportConflict(imports, dotType);
			}
		}
		return null;
	}

	private static String[] PRIMITIVES = { "void", "char", "byte", "short",
			"int", "long", "boolean", "float", "double" };

	/**
	 * Given a qualified type and a set of existing imports, check if the import
	 * is required.  An import is not required for primitives, java.lang
	 * classes, or types already covered by an existing import.
	 * 
	 * The type may be an array: strip the array []'s.
	 * 
	 * @param imports
	 *            the set of imports that already exist
	 * @param qualifiedType
	 *            the type to be imported
	 * @return whether the import is required
	 */
	public boolean isImportRequired(Set imports, String qualifiedType) {
		assert imports instanceof ImportSet : "Only the set returned from getFileImports may be passed to isImportRequired";
		// ignore primitives
		String baseType = qualifiedType;
		while (baseType.endsWith("[]"))
			baseType = baseType.substring(0, baseType.length() - 2);
		for (int i = 0; i < PRIMITIVES.length; i++) {
			if (PRIMITIVES[i].equals(baseType))
				return false;
		}
	
		int dot = qualifiedType.lastIndexOf(".");
		// A simple name needs an import only when the file declares a package.
		if (dot <= 0)
			return !imports.contains(DEFAULT_PACKAGE_IMPORT); // skip if this
																// is the
																// default
																// package
		String nonArrayType = qualifiedType.endsWith("[]") ? qualifiedType
				.substring(0, qualifiedType.length() - 2) : qualifiedType;
		// Everything before the last dot is taken as the package. A nested name such as "a.B.C"
		// yields "a.B".
		String pkgName = nonArrayType.substring(0, dot);
		if ("java.lang".equals(pkgName))
			return false;
		Iterator it = imports.iterator();
		while (it.hasNext()) {
			ImportReference ref = (ImportReference) it.next();
			// An on-demand import covers only its exact package, never subpackages.
			if (ref.isPackage) {
				if (ref.name.equals(pkgName))
					return false; // package match
			} else {
				if (ref.name.equals(nonArrayType))
					return false; // exact class match
			}
		}
		return true;
	}

}
