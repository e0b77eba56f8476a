/*
 * Turns a stream of compiler structure calls into a tree of IDE elements. A caller first makes
 * each node with createNode, which maps a structure code to the matching Java, annotation or
 * Javadoc element class. It then passes that node back to setProperty, which stores attribute
 * values under string keys, and to addChild, which links the node into its parent. Codes the
 * builder does not recognise are logged, never thrown, so one odd construct does not stop the
 * build. The builder holds no fields, and subclasses change node types by overriding createNode.
 */
package workshop9.sourceeditor.compiler;

import com.bea.wlw.lang.AnnotationConstants;
import com.bea.wlw.lang.JavaConstants;
import com.bea.wlw.lang.JavaDocConstants;
import com.bea.wlw.lang.StructureCode;

import workshop9.element.DefaultTreeElement;
import workshop9.element.IElement;
import workshop9.element.ITreeElement;
import workshop9.lang.java.element.InvalidElement;
import workshop9.lang.java.element.JavaAnnotation;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaComment;
import workshop9.lang.java.element.JavaConstructor;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaEnumClass;
import workshop9.lang.java.element.JavaEnumMember;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.lang.javadoc.element.V9JavaDocInlineTag;
import workshop9.lang.javadoc.element.V9JavaDocTag;
import workshop9.lang.javadoc.element.V9JavaDocText;
import workshop9.sourceeditor.compiler.structure.IStructureNode;
import workshop9.upgrade.transitional.MessageSvc;

public class JavaBuilder implements ILanguageBuilder
{
  /**
   * Tests the code against each known constant with equals, in order, and returns a new element
   * for the first match. The structure cookie is passed into that element's constructor.
   */
  public IStructureNode createNode (StructureCode typeCode, Object structureCookie)
  {
    if (JavaConstants.CLASS.equals (typeCode))
    {
      return new JavaClass (structureCookie);
    }
    
    if (JavaConstants.FIELD.equals (typeCode))
    {
      return new JavaVariable (structureCookie);
    }

    if (JavaConstants.IMPORT.equals (typeCode))
    {
      return new JavaImport (structureCookie);
    }

    if (JavaConstants.METHOD.equals (typeCode))
    {
      return new JavaMethod (structureCookie);
    }

    if (JavaConstants.CONSTRUCTOR.equals (typeCode))
    {
      return new JavaConstructor (structureCookie);
    }

    if (JavaConstants.PACKAGE.equals (typeCode))
    {
      return new JavaPackage (structureCookie);
    }

    if (JavaConstants.PARAM.equals (typeCode))
    {
      return new JavaArgument (structureCookie);
    }

    if (JavaConstants.UNIT.equals (typeCode))
    {
      return new JavaUnit (structureCookie);
    }

    // AnnotationConstants codes produce the JavaComment, JavaDocAttribute and JavaDocTag elements.
    // The JavaDocConstants codes below produce the V9 Javadoc element classes instead.
    if (AnnotationConstants.COMMENT.equals (typeCode))
    {
      return new JavaComment (structureCookie);
    }

    if (AnnotationConstants.ATTRIBUTE.equals (typeCode))
    {
      return new JavaDocAttribute (structureCookie);
    }

    if (AnnotationConstants.TAG.equals (typeCode))
    {
      return new JavaDocTag (structureCookie);
    }

    if (JavaDocConstants.JAVA_DOC_COMMENT.equals (typeCode))
    {
      return new V9JavaDocComment (structureCookie);
    }

    if (JavaDocConstants.JAVA_DOC_INLINE_TAG.equals (typeCode))
    {
      return new V9JavaDocInlineTag (structureCookie);
    }

    if (JavaDocConstants.JAVA_DOC_TAG.equals (typeCode))
    {
      return new V9JavaDocTag (structureCookie);
    }

    if (JavaDocConstants.JAVA_DOC_TEXT.equals (typeCode))
    {
      return new V9JavaDocText (structureCookie);
    }

    if (JavaDocConstants.JAVA_DOC_TEXT.equals (typeCode))
    {
      return new V9JavaDocText (structureCookie);
    }

    if (JavaConstants.EXPRESSION.equals (typeCode))
    {
      return new JavaExpression (structureCookie);
    }

    if (JavaConstants.ANNOTATION_ARRAY_MEMBER_VALUE.equals (typeCode))
    {
      return new JavaAnnotationArrayMember (structureCookie);
    }

    if (JavaConstants.ANNOTATION_INSTANCE.equals (typeCode))
    {
      return new JavaAnnotationInstance (structureCookie);
    }

    if (JavaConstants.ANNOTATION.equals (typeCode))
    {
      return new JavaAnnotation (structureCookie);
    }

    if (JavaConstants.ENUM_CLASS.equals (typeCode))
    {
      return new JavaEnumClass (structureCookie);
    }

    if (JavaConstants.ENUM_MEMBER.equals (typeCode))
    {
      return new JavaEnumMember (structureCookie);
    }

    // An unknown code returns an InvalidElement that keeps both the cookie and the code.
    // setProperty later ignores that placeholder, so no property calls reach it.
    MessageSvc.get().debugLog("JavaBuilder encountered unknown structure code " + typeCode + ".  Returning dummy " +
      "element.  Cookie = " + structureCookie);

    return new InvalidElement (structureCookie, typeCode);
  }

  /**
   * Maps a property code to the key passed to IElement.setProperty. The value is forwarded
   * unchanged, with no type check or conversion.
   */
  public void setProperty (IStructureNode node, StructureCode typeCode, Object value)
  {
    // null nodes and placeholder elements are ignored
    if (node == null || node instanceof InvalidElement) return;
    
    // This check runs only when assertions are enabled. Otherwise a node that is not an IElement
    // fails at the cast below with a ClassCastException.
    assert node instanceof IElement : "Asked to set property on a node not " + 
      "created in the IDE.";
    IElement javaElement = (IElement) node;

    // Branches are tried in order, and only the first matching code is applied. Each matching
    // branch writes exactly one key.
    if (JavaConstants.ABSTRACT.equals(typeCode))
    {
      javaElement.setProperty ("abstract", value);
    } else if (JavaConstants.ACCESS.equals(typeCode))
    {
      javaElement.setProperty ("access", value);
    } else if (JavaConstants.FINAL.equals(typeCode))
    {
      javaElement.setProperty ("final", value);
    } else if (JavaConstants.ISINTERFACE.equals(typeCode))
    {
      javaElement.setProperty ("isInterface", value);
    } else if (JavaConstants.NAME.equals(typeCode))
    {
      // AnnotationConstants.NAME and JavaDocConstants.NAME also write "name". On any one element,
      // whichever of these codes arrives last sets the value.
      javaElement.setProperty ("name", value);
    } else if (JavaConstants.NATIVE.equals(typeCode))
    {
      javaElement.setProperty ("native", value);

    } else if (JavaConstants.ONDEMAND.equals(typeCode))
    {
      // The key name differs from the code name here, as it also does for STRICTFP, INTERTYPES,
      // THROWS and TYPE_PARAMETER.
      javaElement.setProperty ("importOnDemand", value);
    } else if (JavaConstants.STATIC.equals(typeCode))
    {
      javaElement.setProperty ("static", value);
    } else if (JavaConstants.STRICTFP.equals(typeCode))
    {
      javaElement.setProperty ("strictFloatingPoint", value);

    } else if (JavaConstants.SUPERTYPE.equals(typeCode))
    {
      javaElement.setProperty ("superType", value);
    } else if (JavaConstants.SYNCHRONIZED.equals(typeCode))
    {
      javaElement.setProperty ("synchronized", value);

    } else if (JavaConstants.TRANSIENT.equals(typeCode))
    {
      javaElement.setProperty ("transient", value);
    } else if (JavaConstants.TYPE.equals(typeCode))
    {
      javaElement.setProperty ("type", value);

    } else if (JavaConstants.EXPRESSION_TYPE.equals(typeCode))
    {
      javaElement.setProperty ("expressionType", value);
    } else if (JavaConstants.VOLATILE.equals(typeCode))
    {
      javaElement.setProperty ("volatile", value);

    } else if (JavaConstants.INTERTYPES.equals(typeCode))
    {
      javaElement.setProperty ("superInterfaces", value);
    } else if (JavaConstants.IS_DEFAULT.equals(typeCode))
    {
      javaElement.setProperty ("isDefault", value);
    } else if (JavaConstants.IS_ARGUMENT.equals(typeCode))
    {
      javaElement.setProperty ("isArgument", value);
    } else if (JavaConstants.VALUE.equals(typeCode))
    {
      // AnnotationConstants.VALUE and JavaDocConstants.VALUE share this "value" key.
      javaElement.setProperty ("value", value);
    } else if (JavaConstants.HAS_DEFAULT.equals(typeCode))
    {
      javaElement.setProperty ("hasDefault", value);
    } else if (AnnotationConstants.NAME.equals(typeCode))
    {
      javaElement.setProperty ("name", value);
    } else if (AnnotationConstants.VALUE.equals(typeCode))
    {
      javaElement.setProperty ("value", value);
    } else if (JavaConstants.THROWS.equals(typeCode))
    {
      javaElement.setProperty ("thrownExceptions", value);
    } else if (JavaConstants.TYPE_PARAMETER.equals(typeCode))
    {
      javaElement.setProperty ("typeParameters", value);
    } else if (JavaConstants.ISANONYMOUS.equals(typeCode))
    {
      // the anonymous flag is not stored
    } else if (JavaDocConstants.NAME.equals(typeCode))
    {
      javaElement.setProperty ("name", value);
    } else if (JavaDocConstants.SECTION.equals(typeCode))
    {
      javaElement.setProperty ("tagSection", value);
    } else if (JavaDocConstants.TAG_DESCRIPTION.equals(typeCode))
    {
      javaElement.setProperty ("tagDescription", value);
    } else if (JavaDocConstants.TAG_NAME.equals(typeCode))
    {
      javaElement.setProperty ("tagName", value);
    } else if (JavaDocConstants.TAG_TARGET.equals(typeCode))
    {
      javaElement.setProperty ("tagTarget", value);
    } else if (JavaDocConstants.VALUE.equals(typeCode))
    {
      javaElement.setProperty ("value", value);
    } else
    {
      // An unrecognised property is only logged, and the element keeps its earlier properties.
      MessageSvc.get().debugLog("JavaBuilder encountered unknown property code " + typeCode + ".  This property " +
        "will be ignored.");
    }
  }

  /**
   * A null parent makes this a no-op, and the child is left unattached. Otherwise the parent must
   * be a DefaultTreeElement and the child an ITreeElement, or the casts throw a
   * ClassCastException.
   */
  public void addChild (IStructureNode parent, IStructureNode child)
  {
    if (parent == null) return;
    ((DefaultTreeElement) parent).addChild ((ITreeElement)child);
  }
}
