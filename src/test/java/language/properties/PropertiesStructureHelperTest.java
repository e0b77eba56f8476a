package language.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import com.bea.compiler.IAst;
import com.bea.compiler.client.IStructureBuilder;
import com.bea.compiler.client.IStructureNode;
import com.bea.compiler.client.StructureHelper;
import com.bea.compiler.client.StructureHelper.Range;
import com.bea.language.properties.IPropertiesStructure;
import com.bea.wlw.lang.StructureCode;

/**
 * A properties file's structure as the compiler hands it to the properties document.
 */
public class PropertiesStructureHelperTest {

    @Test
    public void keysValuesAndRangesFollowPropertiesRules() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/workfile/shop.properties")),
                                 StandardCharsets.ISO_8859_1);
        IAst ast = new PropertiesLanguage().parse(null, text);
        StructureHelper helper = new PropertiesLanguage().getStructureHelper(ast, null);

        final List<IStructureNode> properties = new ArrayList<IStructureNode>();
        final Map<Object, String> keys = new LinkedHashMap<Object, String>();
        IStructureNode root = helper.createStructure(new IStructureBuilder() {
            public IStructureNode createNode(final StructureCode code, final Object cookie) {
                return new IStructureNode() {
                    public StructureCode getTypeCode() { return code; }
                    public Object getCookie() { return cookie; }
                };
            }
            public void setProperty(IStructureNode node, StructureCode code, Object value) {
                if (code == IPropertiesStructure.KEY) keys.put(node, (String) value);
            }
            public void addChild(IStructureNode parent, IStructureNode child) {
                properties.add(child);
            }
        });

        // the same keys and values as java.util.Properties reads
        Properties expected = new Properties();
        expected.load(new java.io.StringReader(text));
        assertEquals(IPropertiesStructure.PROPERTIES, root.getTypeCode());
        assertEquals(expected.size(), properties.size());
        for (IStructureNode p : properties) {
            PropertyNode node = (PropertyNode) p.getCookie();
            assertEquals(expected.getProperty(keys.get(p)), node.getValue());
        }
        assertEquals("path with blanks", keys.get(properties.get(4)));

        // exact ranges: key, value (continuation lines included), none for an empty value
        Range[] key = helper.getRangeInSource(properties.get(1), IPropertiesStructure.KEY);
        assertEquals("greeting", text.substring(key[0].start, key[0].end));
        Range[] value = helper.getRangeInSource(properties.get(2), IPropertiesStructure.VALUE);
        assertEquals("first \\\n    second", text.substring(value[0].start, value[0].end));
        assertNull(helper.getRangeInSource(properties.get(3), IPropertiesStructure.VALUE));
        Range[] whole = helper.getRangeInSource(properties.get(0));
        assertEquals("title = Shop", text.substring(whole[0].start, whole[0].end));
    }
}
