package workshop9.sourceeditor.element;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaUnit;
import workshop9.sourceeditor.compiler.javelinx.change.OffsetAdjuster;
import workshop9.sourceeditor.document.DefaultSourceModel;
import workshop9.util.StickyRange;

/**
 * The elements built from a compile hold their offset adjuster; one removed from the tree lets go
 * of it.
 */
public class AdjusterReferenceTest {

    @Test
    public void removedElementReleasesItsAdjuster() throws Exception {
        DefaultSourceModel model = new DefaultSourceModel();
        model.insertString(0, "import a.B;\n", null);
        OffsetAdjuster adjuster = new OffsetAdjuster(model);
        JavaUnit unit = new JavaUnit(new Object());
        JavaImport imp = new JavaImport(new Object());
        unit.addChild(imp);
        imp._range = new StickyRange(model, 0, 11);
        imp.initializeRange(null, adjuster);

        unit.removeChild(0);
        // the last holder is gone, so the adjuster no longer follows the model's edits
        model.insertString(0, "x", null);
        assertEquals(0, adjuster.getCurrentOffset(0));
    }
}
