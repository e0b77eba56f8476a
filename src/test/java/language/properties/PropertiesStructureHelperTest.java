/*
 * Parses the shop.properties fixture with PropertiesLanguage and builds its structure into
 * PropertiesElement objects through a TransBuilder wrapped around a PropertiesBuilder. The result
 * is checked against java.util.Properties and against exact source ranges.
 */
package language.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.bea.compiler.IAst;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.client.StructureHelper.Range;
import com.bea.language.properties.IPropertiesStructure;

import workshop9.document.properties.PropertiesBuilder;
import workshop9.lang.properties.element.PropertiesElement;
import workshop9.lang.properties.element.PropertyElement;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransBuilder;
import workshop9.sourceeditor.compiler.javelinx.transitional.structure.TransNode;

/**
 * A properties file's structure, built into the properties document's elements the way the
 * compiler service builds it.
 */
public class PropertiesStructureHelperTest {

    @Test
    public void keysValuesAndRangesFollowPropertiesRules() throws Exception {
        // Read as ISO-8859-1, the encoding Properties uses for byte streams, so the parser and the
        // expected Properties see the same text.
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/workfile/shop.properties")),
                                 StandardCharsets.ISO_8859_1);
        IAst ast = new PropertiesLanguage().parse(null, text);
        StructureHelper helper = new PropertiesLanguage().getStructureHelper(ast, null);

        TransNode root = (TransNode) helper.createStructure(new TransBuilder(new PropertiesBuilder()));
        PropertiesElement file = (PropertiesElement) root.getWrapped();

        // the same keys and values as java.util.Properties reads
        Properties expected = new Properties();
        expected.load(new StringReader(text));
        // There must be one element for each key that Properties finds.
        assertEquals(expected.size(), file.getChildCount());
        for (int i = 0; i < file.getChildCount(); i++) {
            PropertyElement property = (PropertyElement) file.getChild(i);
            String key = (String) property.getProperty(PropertyElement.KEY);
            // A value is a list of tokens; joined in order, they must equal the unescaped value
            // Properties gives for the same key.
            StringBuilder value = new StringBuilder();
            for (Object token : (List<?>) property.getProperty(PropertyElement.VALUE)) {
                value.append(token);
            }
            assertEquals(key, expected.getProperty(key), value.toString());
        }
        assertEquals("path with blanks", file.getChild(4).getProperty(PropertyElement.KEY));

        // exact ranges: key, value (continuation lines included), none for an empty value
        Range[] key = helper.getRangeInSource(new TransNode(file.getChild(1)), IPropertiesStructure.KEY);
        assertEquals("greeting", text.substring(key[0].start, key[0].end));
        Range[] value = helper.getRangeInSource(new TransNode(file.getChild(2)), IPropertiesStructure.VALUE);
        // The range runs from the value's first character through the backslash, the line break
        // and the indentation of the continuation, which Properties drops from the value itself.
        assertEquals("first \\\n    second", text.substring(value[0].start, value[0].end));
        assertNull(helper.getRangeInSource(new TransNode(file.getChild(3)), IPropertiesStructure.VALUE));
        Range[] whole = helper.getRangeInSource(new TransNode(file.getChild(0)));
        // Without a kind, the range covers the whole entry: key, separator and value.
        assertEquals("title = Shop", text.substring(whole[0].start, whole[0].end));
    }
}
