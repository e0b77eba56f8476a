package workshop9.lang.java.element;

import workshop9.lang.javadoc.element.V9JavaDocElement;

/**
 * The visitor for Java elements.
 *
 */
public interface JavaVisitor
{
    /**
     * @param unit The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
    public Object visit(JavaUnit unit, Object arg);
    

    /**
     * @param tag The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
    public Object visit(JavaDocTag tag, Object arg);

    /**
     * @param attribute The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
    public Object visit(JavaDocAttribute attribute, Object arg);


    /**
     * @param javaClass The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
    public Object visit(JavaClass javaClass, Object arg);

    
    /**
     * @param variable The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
	public Object visit(JavaVariable variable, Object arg);

	/**
	 * @param method The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaMethod method, Object arg);

	/**
	 * @param argument The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaArgument argument, Object arg);

	/**
	 * @param importElement The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaImport importElement, Object arg);

	/**
	 * @param pkg The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaPackage pkg, Object arg);

    
	/**
     * @param comment The Java element to visit.
     * @param arg The argument that was passed into the visit method.
     * @return The result of the visit.
     */
    public Object visit(JavaComment comment, Object arg);

	/**
	 * @param constructor The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaConstructor constructor, Object arg);

	/**
	 * @param docElement The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(V9JavaDocElement docElement, Object arg);
	
    /**
	 * @param arrayMember The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaAnnotationArrayMember arrayMember, Object arg);
	
    /**
	 * @param instance The Java element to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaAnnotationInstance instance, Object arg);

	/**
	 * @param enumMember The Java enum member to visit.
	 * @param arg The argument that was passed into the visit method.
	 * @return The result of the visit.
	 */
	public Object visit(JavaEnumMember enumMember, Object arg);

	/**
	 * @param expression The Java expression element to visit.
	 * 
	 * @param arg The argument that was passed into the visit method.
	 * 
	 * @return The result of the visit.
	 */
	public Object visit(JavaExpression expression, Object arg);

}
