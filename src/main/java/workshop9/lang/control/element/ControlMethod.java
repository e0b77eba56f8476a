package workshop9.lang.control.element;

import com.bea.compiler.client.MirrorUtils;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.AnnotationValue;
import com.sun.mirror.declaration.Declaration;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.MethodDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.Iterator;

import workshop9.control.ControlConstants;
import workshop9.document.IDocument;
import workshop9.document.IDocumentElement;
import workshop9.document.ILinkedElement;
import workshop9.element.IElement;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaMethod;

/**
 * Method element that answers control questions: callback handler, operation, buffering, display
 * flags and callbacks. The link accessors keep nothing: getters always return null and setters
 * discard their argument.
 */
public class ControlMethod extends JavaMethod implements ILinkedElement
{
   public ControlMethod(Object compilerCookie)
   {
      super(compilerCookie);
   }

   public IDocumentElement getLink()
   {
      return null;
   }

   public void setLink(IDocumentElement link)
   {
   }

   public void setLinkedDocument(IDocument doc)
   {
   }

   public IDocument getLinkedDocument()
   {
      return null;
   }

   /**
    * If this method is a callback handler (it has been annotated with a callback annotation) this returns the name of
    * the control that this handler listens for; otherwise it returns <code>null</code>.
    *
    * @return the handled control
    */
   public String getHandledControl(MethodDeclaration meth)
   {
      AnnotationMirror      anno = JavaElementUtil.findAnnotationInstance(meth, ControlConstants.CALLBACK_HANDLER_ANNO);
      AnnotationValue       annoVal;
      Object                val; 
      
      if (anno == null)
      {
         return null;
      }

      // Only the "field" member is read; a present value is returned in its string form, and a
      // null value yields null rather than an empty name.
      annoVal = MirrorUtils.Annotation.getAnnotationValue(anno, "field");
      val = annoVal.getValue();
      if (val == null)
      {
         return null;
      }

      return val.toString();
   }


   /**
    * If this method is a callback handler (it has been annotated with a callback annotation) this returns the name of
    * the control that this handler listens for; otherwise it returns <code>null</code>.
    *
    * @return the handled control
    */
   public String getHandledControl()
   {
      // Uses the JavaMethod overload, so the answer comes from the parsed annotation expressions
      // rather than a mirror declaration.
      return getHandledControl(this);
   }

   /**
    * If this method is a callback handler (it has been annotated with a callback annotation) this returns the name of
    * the control that this handler listens for; otherwise it returns <code>null</code>.
    *
    * @param meth the method to examine
    *
    * @return the handled control
    */
   public String getHandledControl(JavaMethod meth)
   {
      JavaAnnotationInstance anno = JavaElementUtil.findAnnotationInstance(meth, ControlConstants.CALLBACK_HANDLER_ANNO);

      if (anno == null)
      {
         return null;
      }

      // Source-level variant: the annotation's members are its JavaExpression children, scanned in
      // order; the first one named "field" wins, and an annotation without it gives null.
      Iterator memIter = anno.getChildrenByClass(JavaExpression.class).iterator();

      while (memIter.hasNext())
      {
         JavaExpression exp = (JavaExpression) memIter.next();

         if ("field".equals(exp.getName()))
         {
            return exp.getValue();
         }
      }
      return null;
   }

   /**
    * Searches the list of anotations associated with this elelemnt looking for evidence that this method is a callback
    * handler method.
    *
    * @return <code>true if this method handles a control event.</code>.
    */
   public boolean isCallbackHandler()
   {
      return isCallbackHandler(this);
   }

   /**
    * Searches the list of annotations associated withthe given method element looking for evidence that this method is
    * a callback handler method.
    *
    * @param method The method to examine
    *
    * @return <code>true if this method handles a control event.</code>.
    */
   public boolean isCallbackHandler(JavaMethod method)
   {
      // Presence of the annotation is the whole test; its "field" member is not required.
      return JavaElementUtil.findAnnotationInstance(method, ControlConstants.CALLBACK_HANDLER_ANNO) != null;
   }

   /**
    * Searches the list of annotations associated withthe given method element looking for evidence that this method is
    * a callback handler method.
    *
    * @param method the decoration to check for the evidence
    *
    * @return <code>true if this method handles a control event.</code>.
    */
   public boolean isCallbackHandler(MethodDeclaration method)
   {

      return JavaElementUtil.findAnnotationInstance(method, ControlConstants.CALLBACK_HANDLER_ANNO) != null;
   }

   /**
    * Determines if this mehtod is considered an operation. This is a highly heuristic method that needs to be tightened
    * up. At present, it returns <code>true</code> if the method is in an interface or is annotated with an operation
    * marker.
    *
    * @return <code>true if the method appears to be an operation.</code>.
    */
   public boolean isOperation()
   {
      return isOperation(this);
   }

   public static boolean isBuffered(JavaMethod method)
   {
      // Either buffer annotation, the control one or the JWS one, marks the method as buffered;
      // having both changes nothing.
      return ((JavaElementUtil.findAnnotationInstance(method, ControlConstants.CONTROL_MESSAGE_BUFFER_ANNO) != null) || 
              (JavaElementUtil.findAnnotationInstance(method, ControlConstants.JWS_MESSAGE_BUFFER_ANNO)!= null));
   }
   public static boolean isBuffered(MethodDeclaration method)
   {
      return ((JavaElementUtil.findAnnotationInstance(method, ControlConstants.CONTROL_MESSAGE_BUFFER_ANNO) != null) || 
              (JavaElementUtil.findAnnotationInstance(method, ControlConstants.JWS_MESSAGE_BUFFER_ANNO)!= null));
   }

   public boolean isBuffered()
   {
      return isBuffered(this);
   }

   /**
    * Determines if the provided method is considered an operation. This is a highly heuristic method that needs to be
    * tightened up. At present, it returns <code>true</code> if the method is in an interface or is annotated with an
    * operation marker.
    *
    * @param method The method to examine
    *
    * @return <code>true if the method appears to be an operation.</code>.
    */
   public static boolean isOperation(JavaMethod method)
   {
      // Precondition: the parent is null or a JavaClass, otherwise this cast fails with
      // ClassCastException.
      JavaClass clazz = (JavaClass) method.getParent();

      // Every method of an interface is an operation without any annotation. A class method, or
      // one with no parent, counts only if it carries the JWS method annotation.
      if ((clazz != null) && clazz.getIsInterface())
      {
         return true;
      }
      else
      {
         return (JavaElementUtil.findAnnotationInstance(method, ControlConstants.JWS_METHOD_ANNO) != null);
      }
   }

   /**
    * Determines if the provided method is considered an operation. This is a highly heuristic method that needs to be
    * tightened up. At present, it returns <code>true</code> if the method is in an interface or is annotated with an
    * operation marker.
    *
    * @param method The method to examine
    *
    * @return <code>true if the method appears to be an operation.</code>.
    */
   public static boolean isOperation(MethodDeclaration method)
   {
      TypeDeclaration parent = method.getDeclaringType();

      // Here a missing declaring type counts as an operation, whereas the JavaMethod overload
      // sends a method without a parent to the annotation check.
      if ((parent != null) && !(parent instanceof InterfaceDeclaration))
      {
         return JavaElementUtil.findAnnotationInstance(method, ControlConstants.JWS_METHOD_ANNO) != null;
      }
      else
      {
         return true;
      }
   }

   /**
    * Retrieves the hidden memeber annotation (if present) assocaited with this method. If the hidden attribute is not
    * found this return <code>false</code>.
    *
    * @return The value associated with the hidden annotation or false
    */
   public boolean isHidden()
   {
      return isHidden(this);
   }

   /**
    * Retrieves the hidden memeber annotation (if present) assocaited with the provided method. If the hidden attribute
    * is not found this return <code>false</code>.
    *
    * @param method method to examine
    *
    * @return The value associated with the hidden annotation or false
    */
   public static boolean isHidden(JavaMethod method)
   {
      // A null result reads as not hidden; otherwise the member value must be a Boolean or the
      // cast below fails.
      AnnotationValue hiddenVal = JavaElementUtil.findAnnotationValue(method, ControlConstants.MEMBER_DISPLAY_ANNO, "isHidden");

      if (hiddenVal == null)
      {
         return false;
      }
      else
      {
         return ((Boolean) hiddenVal.getValue()).booleanValue();
      }
   }

   /**
    * Retrieves the hidden memeber annotation (if present) assocaited with the provided method. If the hidden attribute
    * is not found this return <code>false</code>.
    *
    * @param method method to examine
    *
    * @return The value associated with the hidden annotation or false
    */
   public static boolean isHidden(Declaration method)
   {
      // Same rule as the JavaMethod overload: null means not hidden, and a non-Boolean value fails
      // the cast.
      AnnotationValue hiddenVal = JavaElementUtil.findAnnotationValue(method, ControlConstants.MEMBER_DISPLAY_ANNO, "isHidden");

      if (hiddenVal == null)
      {
         return false;
      }
      else
      {
         return ((Boolean) hiddenVal.getValue()).booleanValue();
      }
   }

   /**
    * Retrieves the expert memeber annotation (if present) assocaited with this method. If the expert attribute is not
    * found this return <code>false</code>.
    *
    * @return The value associated with the expert annotation or false
    */
   public boolean isExpert()
   {
      return isExpert(this);
   }

   /**
    * Retrieves the expert memeber annotation (if present) assocaited with the provided method. If the expert attribute
    * is not found this return <code>false</code>.
    *
    * @param method the method to examine
    *
    * @return The value associated with the expert annotation or false
    */
   public static boolean isExpert(JavaMethod method)
   {
      // A null result reads as not expert; otherwise the value must be a Boolean for the cast to
      // succeed.
      AnnotationValue val = JavaElementUtil.findAnnotationValue(method, ControlConstants.MEMBER_DISPLAY_ANNO, "isExpert");

      if (val == null)
      {
         return false;
      }
      else
      {
         return ((Boolean) val.getValue()).booleanValue();
      }
   }

   /**
    * Retrieves the expert memeber annotation (if present) assocaited with the provided method. If the attribute is not
    * found this return <code>false</code>.
    *
    * @param method the method declaration to examine
    *
    * @return The value associated with the expert annotation or false
    */
   public static boolean isExpert(Declaration method)
   {
      AnnotationValue val = JavaElementUtil.findAnnotationValue(method, ControlConstants.MEMBER_DISPLAY_ANNO, "isExpert");

      if (val == null)
      {
         return false;
      }
      else
      {
         return ((Boolean) val.getValue()).booleanValue();
      }
   }

   /**
    * Determines if the provided method is considered a callback. This is a highly heuristic method. At present, it
    * returns <code>true</code> if the method is contained in an interface that appears to be a callback.
    *
    * @param method The method to examine
    *
    * @return <code>true</code> if the method appears to be a callback
    */
   public static boolean isCallback(JavaMethod method)
   {
      // Only a method whose parent is a JavaClass can be a callback, and that class must pass the
      // nested-interface name test, so methods of a top-level interface never qualify.
      IElement parent = method.getParent();

      if ((parent != null) && parent instanceof JavaClass)
      {
         return ControlClass.isCallbackInterface((JavaClass) parent);
      }
      else
      {
         return false;
      }
   }

   /**
    * Determines if the provided method is considered a callback. This is a highly heuristic method. At present, it
    * returns <code>true</code> if the method is contained in an interface that appears to be a callback.
    *
    * @param method The method to examine
    *
    * @return <code>true</code> if the method appears to be a callback
    */
   public static boolean isCallback(MethodDeclaration method)
   {
      TypeDeclaration parent = method.getDeclaringType();

      if (parent == null)
      {
         return false;
      }
      else
      {
         // Delegates to the declaration test, which also accepts types carrying the callback
         // interface annotation regardless of name.
         return ControlClass.isCallbackInterface(parent);
      }
   }

   /**
    * Determines if this method is considered a callback. This is a highly heuristic method. At present, it returns
    * <code>true</code> if the method is contained in an interface that appears to be a callback.
    *
    * @return <code>true</code> if the method appears to be a callback
    */
   public boolean isCallback()
   {
      return isCallback(this);
   }
}
