package workshop9.upgrade;

import com.bea.workshop.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import workshop.util.ArrayMap;

/**
 * Implementation class for carrying information about the mapping of JavaDoc
 * annotations to Annotations.
 * 
 */
public class JavadocAnnotationMapEntry
{

    /** key value for denoting a required parent array type */
	public static final String REQUIRED_PARENT_ARRAY = "JavadocAnnotationMapEntry.requireParentArray";
    
    private String _parentArrayType;
    private String _tagName;
    private String _annotationType;
    private Map<String, AttributeMapEntry> _attributeMap;

    // attribute mapping types
    /** integer */
    public static final int MEMBER_TYPE_INT = 1;
    /** boolean */
    public static final int MEMBER_TYPE_BOOLEAN = 2;
    /** String */
    public static final int MEMBER_TYPE_STRING = 3;
    /** TypeName (access as INSTANCE_NAME.class) */
    public static final int MEMBER_TYPE_TYPENAME = 4;
    /** no-quote String */
    public static final int MEMBER_TYPE_LITERAL = 5;
    /** space separated array */
    public static final int MEMBER_TYPE_STRING_ARRAY = 6;
    
    /**
     * Constructor.
     * 
     * @param mappingElements string[] defining the mapping
     */
    public JavadocAnnotationMapEntry(String[] mappingElements) {
        parseElements(mappingElements);
    }

    /**
     * Elements are read as pairs after an optional REQUIRED_PARENT_ARRAY/type pair and the
     * tag-name/annotation-type pair. A type pair ("int:", "boolean:", "string:", "String[]:",
     * "typename:", "literal:") starts a new attribute. "ignore:", "value:" and "annotation:" pairs
     * attach to the most recent attribute. A pair with any other prefix is skipped.
     */
    private void parseElements(String[] mappingElements) {
        assert mappingElements.length > 1 : "must have at least 2 elements.";
        assert mappingElements.length % 2 == 0 : "must have an even number of elements.";
        
        int off = 0;
        // The marker must be the first element to count. With it, the tag name and annotation type
        // move to indexes 2 and 3.
        if (REQUIRED_PARENT_ARRAY.equals(mappingElements[0])) {
            _parentArrayType = mappingElements[1];
            off = 2;
            assert mappingElements.length > 3 : "must have at least 4 elements if specifying required parent array type";
        }
        _tagName = mappingElements[off++];
        _annotationType = mappingElements[off++];

        String attrName = null;
        // The i+1 bound means a trailing unpaired element is never read.
        for (int i = off; i+1 < mappingElements.length; i += 2) {
            // The first element of this pair is the javadoc value, and it maps to a null member
            // value.
            if (mappingElements[i+1].startsWith("ignore:")) {
                assert attrName != null : "type mapping found before attribute name mapping.";

                addAttributeValueMapping(attrName, mappingElements[i], null);
            }
            else if (mappingElements[i+1].startsWith("value:")) {
                assert attrName != null : "value mapping found before attribute name mapping.";

                // The prefix "value:" is 6 characters long, so "value:FOO" maps the first element
                // to "FOO".
                addAttributeValueMapping(attrName, mappingElements[i], mappingElements[i+1].substring(6));
            }
			else if (mappingElements[i+1].startsWith("annotation:")) {
				// The first element of this pair is a placeholder. The annotation goes to the
				// attribute named by the last type pair.
				assert attrName != null : "value mapping found before attribute new annotation specification.";

				addAttributeAnnotation(attrName, mappingElements[i+1].substring(11));
			}
            else if (mappingElements[i+1].startsWith("int:")) {
                // Only type pairs change attrName, so the value pairs that follow belong to this
                // attribute.
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(4);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_INT);
            }
            else if (mappingElements[i+1].startsWith("boolean:")) {
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(8);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_BOOLEAN);
            }
            else if (mappingElements[i+1].startsWith("string:")) {
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(7);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_STRING);
            }
            else if (mappingElements[i+1].startsWith("String[]:")) {
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(9);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_STRING_ARRAY);
            }
            else if (mappingElements[i+1].startsWith("typename:")) {
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(9);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_TYPENAME);
            }
            else if (mappingElements[i+1].startsWith("literal:")) {
                attrName = mappingElements[i];
                String memberName = mappingElements[i+1].substring(8);
                addAttributeMapping(attrName, memberName, MEMBER_TYPE_LITERAL);
            }
        }
    }
    
    /**
     * Constructor.
     * 
     * @param tagNode configuration element defining the mapping
     */
    public JavadocAnnotationMapEntry(Node tagNode) {
        // turn tagNode into string[] in proper format
        ArrayList parts = new ArrayList();
        
        NamedNodeMap tagAttribs = tagNode.getAttributes();
        // This builds the same flat layout that parseElements reads, so the element order here
        // must match its pairing.
        if (tagAttribs.getNamedItem("parentArrayType") != null) {
            parts.add(JavadocAnnotationMapEntry.REQUIRED_PARENT_ARRAY);
            parts.add(tagAttribs.getNamedItem("parentArrayType").getNodeValue());
        }
        // The "name" and "annotation" attributes are required. getNamedItem returns null when one
        // is absent, and getNodeValue then throws NullPointerException.
        parts.add(tagAttribs.getNamedItem("name").getNodeValue());
        parts.add(tagAttribs.getNamedItem("annotation").getNodeValue());
        
        NodeList attributeNodes = tagNode.getChildNodes();
        for (int i = 0; i < attributeNodes.getLength(); i++) {
            Node attributeNode = attributeNodes.item(i);
            // Text and comment children, such as whitespace between elements, are skipped so that
            // only element nodes add pairs.
            if (attributeNode.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap attrAttribs = attributeNode.getAttributes();
                
                parts.add(attrAttribs.getNamedItem("name").getNodeValue());
				// A type that matches none of parseElements' prefixes makes the pair be skipped.
				// Value mappings after it then attach to the previous attribute.
				String attrType = "string"; // default
				if (attrAttribs.getNamedItem("type") != null) {
					attrType = attrAttribs.getNamedItem("type").getNodeValue();
				}
				// "param" is required for the same reason as "name".
				String attrParam = attrAttribs.getNamedItem("param").getNodeValue();
	            // For example, type "int" with param "timeout" becomes "int:timeout".
	            parts.add(attrType + ':' + attrParam);

                // new annotation processing
				if (attrAttribs.getNamedItem("annotation") != null) {
	                // This placeholder keeps the list paired. parseElements ignores its value.
	                parts.add("new annotation");
	                parts.add("annotation:" + attrAttribs.getNamedItem("annotation").getNodeValue());
				}
                
                NodeList valueNodes = attributeNode.getChildNodes();
                for (int j = 0; j < valueNodes.getLength(); j++) {
                    Node valueNode = valueNodes.item(j);
                    if (valueNode.getNodeType() == Node.ELEMENT_NODE) {
                        NamedNodeMap valueAttribs = valueNode.getAttributes();

                        assert valueAttribs.getNamedItem("attribute-value") != null : "No attribute-value attribute on the value node.";
                        parts.add(valueAttribs.getNamedItem("attribute-value").getNodeValue());
                        
                        // "ignore" takes precedence over "param-value". A value node with neither
                        // adds one unpaired element and shifts all later pairs.
                        if (valueAttribs.getNamedItem("ignore") != null) {
                            parts.add("ignore:");
                        }
                        else if (valueAttribs.getNamedItem("param-value") != null) {
                            parts.add("value:"  + valueAttribs.getNamedItem("param-value").getNodeValue());
                        }
                    }
                }
            }
        }
        
        assert parts.size() > 0 : "failed to create mapping element from node " + tagNode;
        

        // turn the list into array and parse elements
        parseElements((String[])parts.toArray(new String[parts.size()]));
    }

    
    /**
     * Constructor.
     * 
     * @param tagElement configuration element defining the mapping
     */
    public JavadocAnnotationMapEntry(IConfigurationElement tagElement) {

        // turn tagElement into string[] in proper format
        
        ArrayList<String> parts = new ArrayList<String>();
        
        if (tagElement.getAttribute("parentArrayType") != null) {
            parts.add(JavadocAnnotationMapEntry.REQUIRED_PARENT_ARRAY);
            parts.add(tagElement.getAttribute("parentArrayType"));
        }
        parts.add(tagElement.getAttribute("name"));
        parts.add(tagElement.getAttribute("annotation"));
        
        // getChildren returns only elements, so no node-type filter is needed here, unlike the DOM
        // constructor.
        for (IConfigurationElement annoElement : tagElement.getChildren()) {
                parts.add(annoElement.getAttribute("name"));
				String attrType = "string"; // default
				if (annoElement.getAttribute("type") != null) {
					attrType = annoElement.getAttribute("type");
				}
				String attrParam = annoElement.getAttribute("param");
	            parts.add(attrType + ':' + attrParam);

	            // new annotation processing
				if (annoElement.getAttribute("annotation") != null) {
	                parts.add("new annotation");
	                parts.add("annotation:" + annoElement.getAttribute("annotation"));
				}
                
                for (IConfigurationElement valueNode : annoElement.getChildren()) {
                    assert valueNode.getAttribute("attribute-value") != null : "No attribute-value attribute on the value node.";
                    parts.add(valueNode.getAttribute("attribute-value"));
                    
                    if (valueNode.getAttribute("ignore") != null) {
                        parts.add("ignore:");
                    }
                    else if (valueNode.getAttribute("param-value") != null) {
                        parts.add("value:"  + valueNode.getAttribute("param-value"));
                    }
                }
        }
        
        // The tag name and annotation type are always added, so the list is never empty at this
        // point.
        assert parts.size() > 0 : "failed to create mapping element from node " + tagElement;

        // turn the list into array and parse elements
        parseElements(parts.toArray(new String[parts.size()]));
    }

    /**
     * Constructor.
     * 
     * @param tagName tag name
     * @param annotationType annotation type
     */
    public JavadocAnnotationMapEntry(String tagName, String annotationType)
    {
        _tagName = tagName;
        _annotationType = annotationType;
    }

    /**
     * Merges the contents of this object with the information from the
     * given entry.
     * @param entry
     */
    public void merge(JavadocAnnotationMapEntry entry) {
        // The tag name and parent array type of this entry are kept. Only the annotation type and
        // attributes come from the given entry.
        _annotationType = entry._annotationType;
        
        if (entry._attributeMap != null) {
            for (Iterator<String> attrIt = entry._attributeMap.keySet().iterator(); attrIt.hasNext(); ) {
                String attr = attrIt.next();
                AttributeMapEntry ae = entry._attributeMap.get(attr);

                if (_attributeMap == null) {
                    _attributeMap = new ArrayMap<String, AttributeMapEntry>();
                }
                // An attribute already present is replaced, not combined. The AttributeMapEntry
                // object is shared with the given entry, so later value mappings added through
                // either entry affect both.
                _attributeMap.put(ae.getAttributeName(), ae);
            }
        }
    }
    
    /**
     * Returns the tag name for this mapping.
     * @return tag name for this mapping
     */
    public String getTagName()
    {
        return _tagName;
    }
    
    /**
     * Returns the annotation type for this mapping.
     * @return annotation type name for this mapping
     */
    public String getAnnotationType()
    {
        return _annotationType;
    }
    
    /**
     * Returns the required parent array type that this 
     * mapping fits into.
     * (may be null)
     * 
     * @return parent array type, or null if none
     */
    public String getParentArrayType() {
        return _parentArrayType;
    }
    
    /**
     * Adds an annotation attribute mapping to the JavadocMapEntry.
     * 
     * @param attributeName attribute name 
     * @param annotationMemberName annotation member name
     * @param memberType member type (MEMBER_TYPE_*)
     */
    public void addAttributeMapping(String attributeName, String annotationMemberName, int memberType)
    {
        if (_attributeMap == null) {
            _attributeMap = new ArrayMap<String, AttributeMapEntry>();
        }
        // With assertions disabled, a duplicate replaces the earlier mapping and drops its value
        // mappings.
        assert !_attributeMap.containsKey(attributeName) : "Already defined attribute " + attributeName + " for tag " + _tagName;
        

        _attributeMap.put(attributeName, new AttributeMapEntry(attributeName, annotationMemberName, memberType));
    }
    
	/**
	 * Adds an attribute value mapping to the JavadocMapEntry.
	 * 
	 * @param attributeName attribute name 
	 * @param attrValue attribute value
	 * @param annotationValue new member value
	 */
	public void addAttributeValueMapping(String attributeName, String attrValue, String annotationValue)
	{
		// With assertions disabled, a value mapping for an undeclared attribute is silently
		// dropped.
		if (_attributeMap == null) {
			assert false : "must add attribute mapping before adding enums for attribute " + attributeName; 
			return;
		}
		AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
		if (attrEntry == null) {
			assert false : "must add attribute mapping before adding enums for attribute " + attributeName; 
			return;
		}
		attrEntry.addValueMapping(attrValue, annotationValue);
	}

	/**
	 * Sets the annotation for an attribute of the JavadocMapEntry.
	 * 
	 * @param attributeName attribute name 
	 * @param annotationValue annotation to use
	 */
	public void addAttributeAnnotation(String attributeName, String annotationValue)
	{
		// With assertions disabled, an annotation for an undeclared attribute is silently dropped.
		if (_attributeMap == null) {
			assert false : "must add attribute mapping before adding annotation for attribute " + attributeName; 
			return;
		}
		AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
		if (attrEntry == null) {
			assert false : "must add attribute mapping before adding annotation for attribute " + attributeName; 
			return;
		}
		attrEntry.setAnnotation(annotationValue);
	}

    /**
     * Returns the annotation member name that should be used for the given
     * javadocattribute.
     * 
     * @param attributeName javadoc attribute name
     * @return annotation member name, or null if none
     */
    public String getAnnotationMemberName(String attributeName)
    {
        if ((_attributeMap != null) && _attributeMap.containsKey(attributeName)) {
            AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
            return attrEntry.getAnnotationMemberName();
        }
        else {
            return null;
        }
    }

	/**
	 * Returns the annotation that should be used for the given
	 * javadocattribute.
	 * 
	 * @param attributeName javadoc attribute name
	 * @return annotation, or null if none
	 */
	public String getAnnotation(String attributeName)
	{
		if ((_attributeMap != null) && _attributeMap.containsKey(attributeName)) {
			AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
			return attrEntry.getAnnotation();
		}
		else {
			return null;
		}
	}

	/**
     * Returns the annotation member expression that should be used for the given
     * javadoc attribute and its value.
     * 
     * @param attributeName javadoc attribute name
     * @param attributeValue javadoc attribute value
     * @return annotatation member expression, or null if none
     */
    public String getAnnotationMemberExpression(String attributeName, String attributeValue)
    {
        if ((_attributeMap != null) && _attributeMap.containsKey(attributeName)) {
            AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
            return attrEntry.getAnnotationMemberExpression(attributeValue);
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the annotation member type for the given member name.
     * @param attributeName
     * @return member type name
     */
    public String getAnnotationMemberType(String attributeName) {
        if ((_attributeMap != null) && _attributeMap.containsKey(attributeName)) {
            AttributeMapEntry attrEntry = _attributeMap.get(attributeName);
            return attrEntry.getAnnotationMemberType();
        }
        else {
            // An unmapped attribute is treated as a plain String member.
            return "String";
        }
    }

	/**
     * Returns string representation of this object.
     * 
     * @return string representation
     */
    @Override
	public String toString()
    {
        return "AnnotationMapEntry " + _tagName + " -> " + _annotationType;
    }

    /**
     * Holds the mapping of one javadoc attribute: its member name, member type, optional value
     * table and optional annotation.
     */
    private static class AttributeMapEntry
    {
        private String _attrName;
        private String _annotationMember;
        private String _annotation;
        private ArrayMap<String, String> _values;
        
        /**
         * Every constructor call overwrites this default.
         */
        private int _type = MEMBER_TYPE_STRING;
        
        /**
         * Constructor.
         * 
         * @param attributeName attribute name
         * @param annotationMember annotation member name
         * @param type type of member (MEMBER_TYPE_*)
         */
        @SuppressWarnings("unused")
		public AttributeMapEntry(String attributeName, String annotationMember, int type)
        {
            _attrName = attributeName;
            _annotationMember = annotationMember;
            _type = type;
        }

        public String getAttributeName() { return _attrName; }
        public String getAnnotationMemberName() { return _annotationMember; }
		public String getAnnotation() { return _annotation; }
        
        @SuppressWarnings("unused")
        public void setMapType(int type) {
        	_type = type;
        }
        
        /**
         * The attribute value must be unique. A null member value marks a value declared with
         * "ignore:".
         */
        public void addValueMapping(String attributeValue, String memberValue)
        {
            if (_values == null) {
                _values = new ArrayMap<String, String>();
            }
            assert !_values.containsKey(attributeValue) : 
                "Mapping for enum value " + attributeValue + " already exists for attribute " + _attrName;
            _values.put(attributeValue, memberValue);
        }

        /**
         * Returns the annotation member type for this attribute.
         * @return member type name
         */
        public String getAnnotationMemberType() {
        	// Only MEMBER_TYPE_STRING reports "String". All other types are emitted as
        	// expressions, and an unknown type falls back to "String".
        	switch (_type) {
        		case MEMBER_TYPE_INT:
        		    return "EXPRESSION";
        		case MEMBER_TYPE_BOOLEAN:
        		    return "EXPRESSION";
        		case MEMBER_TYPE_STRING:
        		    return "String";
        		case MEMBER_TYPE_TYPENAME:
        		    return "EXPRESSION";
        		case MEMBER_TYPE_LITERAL:
        		    return "EXPRESSION";
        		case MEMBER_TYPE_STRING_ARRAY:
        		    return "EXPRESSION";
        		default:
        		    assert false : "unknown map type.";
        			return "String";
        	}
        }

        /**
         * Returns the annotation member expression that should be used for the given
         * enum value.
         * 
         * @param attributeValue javadoc attribute value
         * @return annotated member expression
         */
        public String getAnnotationMemberExpression(String attributeValue)
        {
            String val = attributeValue;
            
            // Once any value mapping exists, a value with no mapping yields null instead of
            // passing through. Values declared with "ignore:" also yield null.
            if (_values != null) {
                val = _values.get(attributeValue);
            }

        	if (_type == MEMBER_TYPE_STRING) {
        		val = StringUtil.escapeJava(val);
        	}
        	else if (_type == MEMBER_TYPE_STRING_ARRAY && val != null) {
        		// The split is on each single whitespace character, so "a b" gives {"a","b"} and
        		// "a  b" gives {"a","","b"}. The components are quoted but not escaped.
        		String[] components = val.split("\\s");
        		val = "{";
        		for (int i = 0; i < components.length; i++) {
        			val += "\"" + components[i] + "\""; 
        			if (i < components.length - 1) {
        				val += ",";
        			}
        		}
        		val += "}";
        	}
        	else if (_type == MEMBER_TYPE_TYPENAME && val != null) {
        		// For example, "Foo" becomes "Foo.class". MEMBER_TYPE_INT, MEMBER_TYPE_BOOLEAN and
        		// MEMBER_TYPE_LITERAL values are returned unchanged.
        		val = val + ".class";
        	}
        	
            return val;
        }
        
        /**
         * Returns string represenation of this object.
         * 
         * @return string representation
         */
        @Override
		public String toString()
        {
            return "AttributeMapEntry " + _attrName + " -> " + _annotationMember;
        }

		public void setAnnotation(String annotation) {
			_annotation = annotation;
		}
    }
}
