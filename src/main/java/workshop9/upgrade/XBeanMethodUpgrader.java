package workshop9.upgrade;

import com.bea.workshop.upgrade81.UpgradePlugin;

/**
 * Upgrader which upgrades XBeans code.
 */
public class XBeanMethodUpgrader implements SimpleJavaUpgrader.IMethodBodyUpgrader {
    private static final char SPACE = ' ';
    private static final char TAB = '\t';
    private static final char NEWLINE = '\n';
    private static final char OPEN = '(';
    private static final char CLOSE = ')';
    private static final char COMMA = ',';

    private static final String OPEN_BRACE = "{";

    private static final String EXEC_QUERY = "execQuery";
    private static final String SELECT_PATH = "selectPath";

    private static final String XMLOPTIONS_COMMENT = "//The forceXqr2002ForXpathXQuery variable was added by upgrade. ";
    private static final String XMLOPTIONS_COMMENT1 = "//It is passed as an extra parameter to execQuery() and selectPath() ";
    private static final String XMLOPTIONS_COMMENT2 = "//to indicate 2002 xquery engine is to be used";
    
    private static final String XMLOPTIONS_DECLARE = "org.apache.xmlbeans.XmlOptions forceXqrl2002ForXpathXQuery = new org.apache.xmlbeans.XmlOptions();\n";
    private static final String XMLOPTIONS_INIT = "forceXqrl2002ForXpathXQuery.put(org.apache.xmlbeans.impl.store.Path._forceXqrl2002ForXpathXQuery);\n";
    private static final String XMLOPTIONS_PARAM = ", forceXqrl2002ForXpathXQuery";
    
    /**
     * The patterns are regexes with escaped dots; the replacements are plain text.
     */
    private static final String WSSCHEMA_SOAP12ENV = "com\\.bea\\.xml\\.wsschema\\.soap12Env\\.";
    private static final String WEBLOGIC_WSEE_SOAP12 = "weblogic.wsee.jws.wlw.schemas.soap12.";
    private static final String COM_BEA_XML = "com\\.bea\\.xml\\.";
    private static final String ORG_APACHE_XMLBEANS = "org.apache.xmlbeans.";
    
    /* (non-Javadoc)
     * @see workshop9.upgrade.SimpleJavaUpgrader.IMethodBodyUpgrader#upgradeMethodBody(java.lang.String)
     */
    public String upgradeMethodBody(String methodBody) {
        try {
            // 1st upgrade class names
            methodBody = methodBody.replaceAll(WSSCHEMA_SOAP12ENV, WEBLOGIC_WSEE_SOAP12);
            methodBody = methodBody.replaceAll(COM_BEA_XML, ORG_APACHE_XMLBEANS);

            // is method invoked
            if (methodBody.indexOf(EXEC_QUERY) == -1 && methodBody.indexOf(SELECT_PATH) == -1)
                return methodBody;
            
            // determine indent
            String indent = "";
            // Copies the whitespace right after the first "{": "{\n\t\tx" gives "\n\t\t". Running
            // off the end throws, which is caught below and yields null.
            for (int i = (methodBody.indexOf(OPEN_BRACE) + 1); (methodBody.charAt(i) == NEWLINE) || (methodBody.charAt(i) == TAB) || (methodBody.charAt(i) == SPACE); i++)
                indent += methodBody.charAt(i);

            // always want a newline
            if (indent.indexOf(NEWLINE) == -1)
                indent = NEWLINE + indent;

            // add XMLOptions variable definition to the start of the method body
            if (methodBody.indexOf(XMLOPTIONS_DECLARE) == -1) {
                methodBody = methodBody.substring(0, (methodBody.indexOf(OPEN_BRACE) + 1)) + indent + XMLOPTIONS_COMMENT + indent + XMLOPTIONS_COMMENT1 + indent + XMLOPTIONS_COMMENT2
                    + indent + XMLOPTIONS_DECLARE + indent + XMLOPTIONS_INIT + methodBody.substring(methodBody.indexOf(OPEN_BRACE) + 1);
            }

            // add XMLOptions parameter to any selectPath and execQueries
            if (methodBody.indexOf(EXEC_QUERY) > -1)
                methodBody = addXMLOptionsParam(methodBody, EXEC_QUERY);
            if (methodBody.indexOf(SELECT_PATH) > -1)
                methodBody = addXMLOptionsParam(methodBody, SELECT_PATH);

            return methodBody;
        }
        catch (Throwable e) {
            UpgradePlugin.logException(e);
        }
        
        return null;
    }

    /**
     * Add the XMLOptions parameter to the selectPath/exeQuery method call if necessary
     * 
     * @param methodBody - the current method body content
     * @param methodName - method to check for
     * @return the current method body content
     */
    private String addXMLOptionsParam(String methodBody, String methodName) {
        return addXMLOptionsParam(methodBody, methodName, 0);
    }
    
    /**
     * Add the XMLOptions parameter to the selectPath/exeQuery method call if necessary
     * 
     * @param methodBody - the current method body content
     * @param methodName - method to check for
     * @param startPos - search start position in method body 
     * @return the current method body content
     */
    private String addXMLOptionsParam(String methodBody, String methodName, int startPos) {
        // Each occurrence is handled in one recursive call. The search resumes right after the
        // name, before any text inserted after it.
        int index = methodBody.indexOf(methodName, startPos);
        if (index == -1)
            return methodBody;

        // skip method name
        index += methodName.length();

        // determine the locations of opening and closing parenthesis
        char[] methodBodyArray = methodBody.toCharArray();
        // 0 marks a name followed by something other than "(", as in "selectPaths". This still
        // lets the search go on to the next occurrence.
        int parenthesisIndex = getOpenParenthesis(methodBodyArray, index);
        if (parenthesisIndex > 0) {
            int openParenthesisIndex = parenthesisIndex;
            parenthesisIndex = getCloseParenthesis(methodBodyArray, parenthesisIndex + 1);
            if (parenthesisIndex > 0) {
                // check for no params
                String between = methodBody.substring(openParenthesisIndex + 1, parenthesisIndex);
                // Empty argument lists are skipped. This covers "execQuery()" in the inserted
                // comment lines.
                if (between != null && between.trim().length() > 0) {
                    // only single-argument calls get the parameter
                    if (between.indexOf(COMMA) == -1) {
                        // "execQuery(q)" becomes "execQuery(q, forceXqrl2002ForXpathXQuery)". A
                        // nested call with commas, such as "execQuery(f(a,b))", is left untouched.
                        methodBody = methodBody.substring(0, parenthesisIndex) + XMLOPTIONS_PARAM + methodBody.substring(parenthesisIndex);
                    }
                }
            }
        }

        // no more op/cl parenthesis
        if (parenthesisIndex == -1)
            return methodBody;

        return addXMLOptionsParam(methodBody, methodName, index);
    }

    /**
     * Get the open parenthesis.
     * 
     * @param methodBodyArray - the current method body characters
     * @param index - current position
     * @return the open parenthesis index, 0 if another non-whitespace character comes first, or -1 if the end is reached
     */
    private int getOpenParenthesis(char[] methodBodyArray,
        int index) {
        while (index < methodBodyArray.length) {
            if (methodBodyArray[index] == OPEN)
                return index;
            // Only spaces, tabs and newlines may stand between the name and "(".
            if ((methodBodyArray[index] != SPACE) && (methodBodyArray[index] != TAB) && (methodBodyArray[index] != NEWLINE))
                return 0;
            index++;
        }
        return -1;
    }

    /**
     * Get the close parenthesis.
     * 
     * @param methodBodyArray - the current method body characters
     * @param index - current position
     * @return the close parenthesis index or -1 if none
     */
    private int getCloseParenthesis(char[] methodBodyArray,
        int index) {
        // Counts nesting so the ")" that closes the call is found. Parentheses inside string
        // literals are counted like any others.
        int openCount = 0;
        while (index < methodBodyArray.length) {
            if (methodBodyArray[index] == CLOSE && openCount == 0)
                return index;
            if (methodBodyArray[index] == OPEN)
                openCount++;
            else if (methodBodyArray[index] == CLOSE)
                openCount--;
            index++;
        }
        return -1;
    }    
}
