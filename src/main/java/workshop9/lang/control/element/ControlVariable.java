package workshop9.lang.control.element;

import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.FieldDeclaration;

import workshop9.control.ControlConstants;
import workshop9.document.IDocument;
import workshop9.document.IDocumentElement;
import workshop9.document.ILinkedElement;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaVariable;

/**
 * An extention that hndles the extra attributes that a Control variable can have.
 */
public class ControlVariable extends JavaVariable implements ILinkedElement
{
   /**
    * Standard constructor for the element.
    *
    * @param compilerCookie The real start of the compiler element
    */
   public ControlVariable(Object compilerCookie)
   {
      super(compilerCookie);
   }

   /**
    * Gets the link for this element
    *
    * @return the linked element.
    */
   public IDocumentElement getLink()
   {
      // Links are not stored: both getters always return null and both setters ignore their
      // argument.
      return null;
   }

   /**
    * Sets the linked document for this element
    *
    * @param doc document to link
    */
   public void setLinkedDocument(IDocument doc)
   {
      return;
   }

   /**
    * Sets the link for this element
    *
    * @param link link value
    */
   public void setLink(IDocumentElement link)
   {
      return;
   }

   /**
    * Gets the linked document for this element
    *
    * @return document to link
    */
   public IDocument getLinkedDocument()
   {
      return null;
   }

   /**
    * Retrieves the document for the implementation of the control instance associated with this variable. At present
    * this always returns <code>null</code>.
    *
    * @return Documnt for the implementation of the control instance assocaited with this variable.
    */
   public IDocument getImplDocument()
   {
      return null;
   }

   /**
    * Overrides the document for the implementation class. At present the value is ignored.
    *
    * @param implDoc document to set
    */
   public void setImplDocument(IDocument implDoc)
   {
      return;
   }

   /**
    * Determines if this variable is a factory for control instances. This is expressed by the type of the control
    * instance being annotated with "Factory" e.g.
    *
    * <pre>
    *
    * public void &#64;Control
    *       MyFactory myControlFactory;
    *
    * </pre>
    *
    * it is a factory for the type MyControl. The difference between this and isContext in that contexts provide
    * convenience methods to getting the control while the factory is just an instance of the control implementation
    * itself.
    *
    * @return <code>true</code> if it is a factory
    */
   public boolean isFactory()
   {
      String type = getType();

      // Only a case-sensitive suffix counts: "MyControlFactory" is a factory, "FactoryBean" is
      // not, and a null type is never a factory.
      return (type != null) && type.endsWith("Factory");
   }

   /**
    * Get type of element when it is a facotry
    */
   public String getNonFactoryType()
   {
      // Strips one trailing "Factory" only, e.g. "MyControlFactory" becomes "MyControl"; a type
      // without the suffix comes back unchanged. There is no null check, so call it only when
      // isFactory is true.
      return getType().replaceFirst("Factory$", "");
   }

   /**
    * Determines if this variable is a control instance. Checks for the present of @Control anootation.
    *
    * @return <code>true</code> if the annotation is a control instance
    */
   public boolean isControlInstance()
   {
      return isControlInstance(this);
   }

   /**
    * Determines if the given variable is a control instance. Checks for the present of @Control anootation.
    *
    * @param var the variable provided for the control instance
    *
    * @return <code>true</code> if the annotation is a control instance
    */
   public static boolean isControlInstance(JavaVariable var)
   {
      // Only the Control annotation is checked; the variable's type plays no part, unlike
      // isFactory.
      return JavaElementUtil.findAnnotationInstance(var, ControlConstants.CONTROL_ANNO) != null;
   }

   /**
    * Determines if the given declaration is a control instance. Checks for the present of @Control anootation.
    *
    * @param var the variable provided for the control instance
    *
    * @return <code>true</code> if the annotation is a control instance
    */
   public static boolean isControlInstance(FieldDeclaration var)
   {
      // The cast fixes the static argument type, so the Declaration overload of
      // findAnnotationInstance is chosen.
      return JavaElementUtil.findAnnotationInstance((Declaration) var, ControlConstants.CONTROL_ANNO) != null;
   }

   /**
    * Determines if this variable is a context variable. *
    *
    * @return a value indicating if the variable is a context var.
    */
   public boolean isContextVariable()
   {
      return isContextVariable(this);
   }

   /**
    * Determines if the provided variable is a context variable.
    *
    * @param var the variable to check
    *
    * @return a value indicating if the variable is a context var.
    */
   public static boolean isContextVariable(JavaVariable var)
   {
      // Presence of the context annotation is the whole test, independent of the variable's type.
      return JavaElementUtil.findAnnotationInstance(var, ControlConstants.CONTEXT_ANNO) != null;
   }

   /**
    * Determines if this variable is a callback variable. The presence of a callback instance annotation on the
    * variable indicates that it represents an instance to the class implementing a callback interface.
    *
    * @return a value indicating if the variable is a callback var.
    */
   public boolean isCallbackVariable()
   {
      return isCallbackVariable(this);
   }

   /**
    * Determines if the provided variable is a callback variable. The presence of a callback instance annotation on the
    * variable indicates that it represents an instance to the class implementing a callback interface.
    *
    * @param var the variable to check
    *
    * @return a value indicating if the variable is a callback var.
    */
   public static boolean isCallbackVariable(JavaVariable var)
   {
      return JavaElementUtil.findAnnotationInstance(var, ControlConstants.CALLBACK_INSTANCE_ANNO) != null;
   }

   /**
    * Declaration-based twin of the JavaVariable check; a field counts as a callback variable when
    * it carries the callback instance annotation.
    */
   public static boolean isCallbackVariable(FieldDeclaration var)
   {
      return JavaElementUtil.findAnnotationInstance((Declaration) var, ControlConstants.CALLBACK_INSTANCE_ANNO) != null;
   }
   
   /**
    * Declaration-based twin of the JavaVariable check: the context annotation alone decides.
    */
   public static boolean isContextVariable(FieldDeclaration var)
   {
      return JavaElementUtil.findAnnotationInstance((Declaration) var, ControlConstants.CONTEXT_ANNO) != null;
   }
   
   /**
    * Determines whether the instance pointed to by the variable is a legacy control.
    *
    * @return <code>false</code>
    */
   public boolean isLegacyVariable()
   {
      // Legacy controls are never recognised, so every variable reads as non-legacy.
      return false;
   }
}
