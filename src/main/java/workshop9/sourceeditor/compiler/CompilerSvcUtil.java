package workshop9.sourceeditor.compiler;

import com.sun.mirror.declaration.TypeDeclaration;

import java.util.ArrayList;
import java.util.Set;

import workshop9.lang.java.element.JavaImport;
import workshop9.sourceeditor.ISourceDocument;

// helper methods for CompilerSvc
public class CompilerSvcUtil
{
  /**
   * Returns the name to write for fullType in document and, if allowed, the import that makes that
   * short name valid. The full name is returned unchanged when the file's imports are unknown, no
   * prefix of the name resolves, the type is in the default package, or an import would clash.
   */
  public static CompilerSvc.ITypeSuggestion suggestShortType (ISourceDocument document, String fullType, boolean suggestImport)
  {
    Set info = CompilerSvc.get().getFileImports(document);
    if (info == null)
      return new TypeSuggestion (null, fullType);
    
    CompilerSvc.IProjectCPL prjCpl = CompilerSvc.get().getProjectCPL (document.getIFile(), false);
    ArrayList endPieces = new ArrayList();
    String origFullType = fullType;
    TypeDeclaration type =
      CompilerSvc.get().getClientUtils().getTypeDeclaration (fullType, prjCpl.getCPL());
    // strip trailing segments until a known type is found
    while (type == null)
    {
      int lastDot = fullType.lastIndexOf ('.');
      
      if (lastDot == -1)
        return new TypeSuggestion (null, origFullType);
            
      // Trailing segments are collected last-first. For "p.Outer.Inner.x" where only "p.Outer"
      // resolves, endPieces becomes ["x", "Inner"].
      endPieces.add (fullType.substring (lastDot + 1));
      
      fullType = fullType.substring (0, lastDot);
      type =
        CompilerSvc.get().getClientUtils().getTypeDeclaration (fullType, prjCpl.getCPL());
    }
    
    // A type in the default package cannot be imported, so no short form is offered.
    if (type.getPackage() == null || type.getPackage().getQualifiedName().length() == 0)
      return new TypeSuggestion (null, origFullType);
    
    // This drops the package and its dot. For "p.Outer.Inner" in package "p" it gives
    // "Outer.Inner".
    String shortType = type.getQualifiedName().substring (type.getPackage().getQualifiedName().length() + 1);

    int firstDot = shortType.indexOf ('.');
    if (firstDot != -1)
    {
      // nested type: the import is for the outermost enclosing type
      fullType = type.getPackage().getQualifiedName() + '.' + shortType.substring (0, firstDot);
    }
    else
      fullType = type.getPackage().getQualifiedName() + '.' + shortType;
      
    // tack on the end pieces
    for (int i = endPieces.size() - 1; i >= 0; --i)
      shortType = shortType + '.' + endPieces.get(i);

    if (!CompilerSvc.get().isImportRequired (info, fullType))
      return new TypeSuggestion (null, shortType);  // already imported
    
    // A type that still needs an import keeps its full name when the caller does not want imports
    // added.
    if (!suggestImport)
      return new TypeSuggestion (null, origFullType);
    
    // if we are about to suggest an import, we have to be careful that the short name we are proposing
    // does not conflict with any imports
    if (CompilerSvc.get().getImportConflict (info, fullType) != null)
      return new TypeSuggestion (null, origFullType);  // don't shorten...can't import
    
    return new TypeSuggestion (fullType, shortType);
  }
  
  
  private static class TypeSuggestion implements CompilerSvc.ITypeSuggestion
  {
    public TypeSuggestion (String importName, String type)
    {
      _type = type;
      if (importName != null)
      {
        _import = new JavaImport(null);
        _import.setName (importName);
      }
    }
    
    public JavaImport getNeededImport()
    {
      return _import;
    }
    
    public String getType()
    {
      return _type;
    }
    
    private JavaImport _import;
    private String _type;
  }
}
