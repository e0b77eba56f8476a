/* Stand-in for the vendor file system layer's encoding detector (not served by any registry):
   registered per file extension with workshop.util.encoding.EncodingManager and asked by
   workshop.util.filesystem.FS when reading and writing files of that extension. */
package com.bea.wlw.filesystem.spi;

public interface IEncoding {

    /**
     * @param content the raw bytes of the file (after any byte order mark was checked)
     * @return the charset name the content declares or implies, or null when undecided
     */
    String getEncoding(byte[] content);

    /**
     * @param text the text about to be written
     * @return the charset name the text declares or implies, or null when undecided
     */
    String getEncoding(CharSequence text);
}
