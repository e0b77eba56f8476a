package workshop9.lang.control.element;

import com.bea.compiler.client.MirrorUtils;
import com.sun.mirror.declaration.AnnotationMirror;
import com.sun.mirror.declaration.InterfaceDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;

import java.util.List;

import workshop9.control.ControlConstants;
import workshop9.element.IElement;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaUnit;

/**
 * Control-specific view of a Java class; the static overloads run the same tests on plain
 * JavaClass elements and on mirror declarations.
 */
public class ControlClass extends JavaClass
{
   public ControlClass(Object compilerCookie)
   {
      super(compilerCookie);
   }

   /**
    * Chekcs to see if this class represents a callback interface. This is a highly heuristical method that should be
    * tightened up over time.
    *
    * @return <code>true</code> if this class is a callback interface
    */
   public boolean isCallbackInterface()
   {
      return isCallbackInterface(this);
   }

   /**
    * Chekcs to see if the provided class represents a callback interface. This is a highly heuristical method that
    * should be tightened up over time.
    *
    * @param clazz the class to be examined
    *
    * @return <code>true</code> if this class is a callback interface
    */
   public static boolean isCallbackInterface(JavaClass clazz)
   {
      // All four must hold: an interface, a name containing "Callback" anywhere (so
      // "CallbackHandlers" matches), and a parent that is itself a class. A top-level interface
      // never qualifies here.
      return ((clazz.getIsInterface()) &&
              (clazz.getName() != null) &&
              (clazz.getName().indexOf("Callback") != -1) &&
              ((clazz.getParent() != null) && (clazz.getParent() instanceof JavaClass)));
   }

   /**
    * Determines if this mirror initialization class represents a callback interface. This is a highly heuristical
    * method that should be tightened up over time.
    *
    * @param clazz the declaration to be checked
    *
    * @return <code>true</code> if the declaration is a callback interface for the control
    */
   public static boolean isCallbackInterface(TypeDeclaration clazz)
   {
      String displayName = clazz.getQualifiedName();

      if (displayName == null)
      {
         return false;
      }

      // Unlike the JavaClass test, the qualified name must end with "Callback", so a mere
      // substring does not match.
      if ((clazz instanceof InterfaceDeclaration) && displayName.endsWith("Callback") && (MirrorUtils.Type.getTopType(clazz) == clazz.getDeclaringType()))
      {
         return true;
      }

      // The annotation alone is enough: it marks a type as a callback interface whatever its kind,
      // name or nesting.
      AnnotationMirror anno = JavaElementUtil.findAnnotationInstance(clazz, ControlConstants.CALLBACK_INTERFACE_ANNO);

      if (anno != null)
      {
         return true;
      }

      return false;
   }

   /**
    * Determines if this class is considered the main class for the parent translation unit. If it's not the first class
    * in a translation unit it's not a main class
    *
    * @return <code>true</code> indicates that the class is the first class in the parent element
    */
   public boolean isMainClass()
   {
      return isMainClass(this);
   }

   /**
    * Determines if this class is considered the main class for the parent translation unit. If it's not the first class
    * in a translation unit it's not a main class
    *
    * @param clazz The class to examine
    *
    * @return <code>true</code> indicates that the class is the first class in the parent element
    */
   public static boolean isMainClass(JavaClass clazz)
   {
      IElement parent = clazz.getParent();
      boolean  isMain = false;

      // A class with no parent counts as main; one nested in something other than a unit, such as
      // another class, never does.
      if (parent == null)
      {
         isMain = true;
      }
      else if (! (parent instanceof JavaUnit))
      {
         isMain = false;
      }
      else
      {
         List classes = ((JavaUnit) parent).getChildrenByClass(JavaClass.class);

         if (classes.size() == 0)
         {
            isMain = false;//this can never happen as clazz will alway sbe in classes
         }
         else
         {
            isMain = classes.get(0) == clazz; //identity compare
         }
      }
      return isMain;
   }
}
