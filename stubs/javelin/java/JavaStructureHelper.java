/* Stand-in for the vendor compiler framework's Java structure helper (not served by any
   registry). */
package javelin.java;

import com.bea.compiler.client.IAuthorNode;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.wlw.lang.StructureCode;

public class JavaStructureHelper extends StructureHelper {

    private final JavaParse _parse;

    public JavaStructureHelper(JavaParse parse) {
        _parse = parse;
    }

    public IStructureNode createStructure(IStructureBuilder builder) {
        throw new UnsupportedOperationException("not yet");
    }

    public Range[] getRangeInSource(IStructureNode node) {
        return null;
    }

    public Range[] getRangeInSource(IStructureNode node, StructureCode propertyCode) {
        return null;
    }

    public EditInfo addChild(IStructureNode targetNode, IAuthorNode newNode, int childIndex,
                             String indentation) {
        return null;
    }

    public EditInfo removeChild(IAuthorNode childNode) {
        return null;
    }

    public EditInfo replaceProperty(IAuthorNode oldNode, StructureCode propName, Object value) {
        return null;
    }

    public EditInfo replaceNode(IStructureNode oldNode, IAuthorNode newNode) {
        throw new UnsupportedOperationException();
    }

    public Object getSourceValue(IStructureNode node, StructureCode propCode) {
        throw new UnsupportedOperationException();
    }
}
