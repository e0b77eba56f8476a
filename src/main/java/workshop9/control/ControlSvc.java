/*
 * Finds the upgrader for the control class behind a source element. getControlClass resolves the
 * element through CompilerSvc type signatures to a type declaration, taking the field's declared
 * type for a variable, the declaring type for a method, or the declaration itself, and then climbs
 * to the outermost enclosing type. getControlUpgrader asks UpgradeSvc for an upgrader by that
 * type's qualified name and, on a miss, searches supertypes breadth first. getControlInterfaces
 * reuses the same lookup to return the class's direct superinterfaces.
 */
package workshop9.control;

import com.bea.compiler.client.MirrorUtils;
import com.bea.workshop.upgrade81.UpgradeSvc;
import com.sun.mirror.declaration.ExecutableDeclaration;
import com.sun.mirror.declaration.FieldDeclaration;
import com.sun.mirror.declaration.TypeDeclaration;
import com.sun.mirror.type.DeclaredType;
import com.sun.mirror.type.InterfaceType;
import com.sun.mirror.type.TypeMirror;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaVariable;
import workshop9.sourceeditor.ISourceDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.element.ISourceElement;
import workshop9.upgrade.IControlUpgrader;
import workshop9.upgrade.transitional.MessageSvc;

/**
 * This service is used in conjunction with the {@link IControlUpgrader}
 * service.
 * 
 * @see IControlUpgrader
 */
public class ControlSvc
{
    /**
     * Returns the {@link IControlUpgrader} for a code element.
     * 
     * @param element
     */
    public static IControlUpgrader getControlUpgrader(
        ISourceElement element )
    {
        // get the control's type declaration
        TypeDeclaration controlClass = getControlClass( element );
        // An unresolved element gives null, while a null element makes getControlClass throw
        // IllegalArgumentException.
        if ( controlClass != null )
            return getControlUpgrader( controlClass );

        return null;
    }
        
    /**
     * Breadth-first search: each miss appends the superclass and then the direct superinterfaces,
     * so nearer ancestors are tried first. For class A extends B implements I, the order is A, B,
     * I, then B's supertypes. The loop stops at the first non-null upgrader, or returns null once
     * the queue empties.
     */
    private static IControlUpgrader getControlUpgrader(TypeDeclaration controlClass)
    {
        IControlUpgrader upgrader = null;
        LinkedList<TypeDeclaration> classList = new LinkedList<TypeDeclaration>();
        classList.add(controlClass);
        while (upgrader == null && !classList.isEmpty())
        {
            controlClass = classList.removeFirst();
            // Null entries and types without a qualified name are skipped and add no supertypes to
            // the queue.
            if (controlClass == null || controlClass.getQualifiedName() == null)
            {
                continue;
            }
            // Check for the control FQN or a control that it derives from.
            upgrader = UpgradeSvc.get().getControlUpgrader(controlClass.getQualifiedName());
            
            // Consider if we can map on the super class of this class/interface.
            if( upgrader == null )
            {
                DeclaredType c = MirrorUtils.Type.getSuperType( controlClass );
                // A null supertype adds nothing to the queue.
                if( c != null )
                  classList.add(c.getDeclaration());
                @SuppressWarnings("unchecked")
                Collection<InterfaceType> interfaces = controlClass.getSuperinterfaces();
                if ( interfaces != null && !interfaces.isEmpty() )
                    for (InterfaceType type : interfaces)
                        classList.add(type.getDeclaration()); 
            }
        }
        return upgrader;
    }
    
    /**
     * Return the interfaces that the control class implements.
     * 
     * @param element
     */
    public static Collection getControlInterfaces( ISourceElement element )
    {
        TypeDeclaration controlClass = getControlClass( element );
        // These are the interfaces of the outermost class, not of a nested type the element sits
        // in.
        if (controlClass != null)
            return controlClass.getSuperinterfaces(); 
        // An unresolved element gives the shared immutable empty list.
        return Collections.EMPTY_LIST;
    }

    /**
     * Return the outermost type declaration of the control class that the element refers to.
     * 
     * @param element
     * @return type declaration of control class
     */    
    private static TypeDeclaration getControlClass( ISourceElement element )
    {
        if ( element == null ) {
            throw new IllegalArgumentException("Element must be non-null.");
        }
        
        ISourceDocument doc = (ISourceDocument) element.getDocument();
        if ( doc == null )
            return null;           

        TypeDeclaration controlClass = null;

        // The signature's type depends on the element kind: it is cast to FieldDeclaration for a
        // JavaVariable and to ExecutableDeclaration for a JavaMethod.
        Object de = CompilerSvc.get().getTypeSignatures( doc, element );
        if ( de == null ) {
            MessageSvc.get().debugLog( "Failed to getTypeSignatures for element " + element );
            return null;
        }
        else
            if ( element instanceof JavaVariable )
            {
                TypeMirror fieldType = ((FieldDeclaration)de).getType();
                // Primitive and array field types are not DeclaredType, so they leave controlClass
                // null.
                if (fieldType instanceof DeclaredType)
                {
                    controlClass = ((DeclaredType)fieldType).getDeclaration();
                }                
            }
            else
                if ( element instanceof JavaMethod )
                {
                    controlClass = ((ExecutableDeclaration)de).getDeclaringType();
                }                
                else
                    if ( de instanceof TypeDeclaration ) 
                    {
                        controlClass = (TypeDeclaration)de;
                    }
        
        // Climbing out of nesting makes an element inside Outer.Inner resolve to Outer.
        while(controlClass != null && controlClass.getDeclaringType() != null)
            controlClass = controlClass.getDeclaringType();
        
        // This case covers every resolution that found no declared type; it logs and returns null.
        if ( controlClass == null )
        {
            MessageSvc.get().debugLog( "Null IClass for declared entity: " + element );
            return null;
        }
        return controlClass;
    }    
}
