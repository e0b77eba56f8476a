/* Stand-in for the vendor utility library's file system entry point (not served by any
   registry): IFile creation and encoding-aware readers and writers. */
package workshop.util.filesystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bea.wlw.filesystem.IFile;
import com.bea.wlw.filesystem.IFileFilter;
import com.bea.wlw.filesystem.spi.IEncoding;

import workshop.util.encoding.EncodingManager;

/**
 * Reading: a byte order mark wins, then the IEncoding registered for the extension, then an
 * XML declaration, then ISO-8859-1 (which keeps every byte, so a file written back unchanged
 * is byte-identical). Writing uses the same order on the text, with the existing file's byte
 * order mark in place of the text's.
 */
public final class FS {

    /** The encoding used when nothing in the content decides it. */
    public static final String DEFAULT_ENCODING = "ISO-8859-1";

    private static final Pattern XML_DECL =
        Pattern.compile("^\\s*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

    /** How far the writer looks into the content for a declaration. */
    private static final int SNIFF_CHARS = 8192;

    /** Options for reading and writing. */
    public static class ReaderOptions {
        /** The extension (without the dot) deciding the encoding detector; null: none. */
        public String sExtension;
        /** When set, the encoding to use; nothing is detected. */
        public String sEncoding;
        /** Set by the readers and writers to the encoding they used. */
        public String sEncodingUsed;
    }

    private FS() {
    }

    public static IFile getIFile(File file) {
        return file == null ? null : new LocalFile(file);
    }

    public static IFile getIFile(URI uri) {
        return uri == null ? null : new LocalFile(new File(uri));
    }

    public static IFile getIFile(File parent, String name) {
        return new LocalFile(new File(parent, name));
    }

    public static IFile getIFile(URI parent, String name) {
        return new LocalFile(new File(new File(parent), name));
    }

    public static IFile getIFile(IFile parent, String name) {
        return new LocalFile(new File(parent.getFile(), name));
    }

    public static IFile getIFile(String path) {
        return new LocalFile(new File(path));
    }

    public static Reader getReader(IFile file) throws IOException {
        ReaderOptions opts = new ReaderOptions();
        opts.sExtension = file.getNameExtension(false);
        return decode(Files.readAllBytes(file.getFile().toPath()), opts);
    }

    public static Reader getReaderFromStream(InputStream in, ReaderOptions opts) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return decode(buf.toByteArray(), opts == null ? new ReaderOptions() : opts);
    }

    /** @return the encoding the bytes would be read with */
    public static String detectEncoding(byte[] bytes, ReaderOptions opts) {
        if (opts != null && opts.sEncoding != null) {
            return opts.sEncoding;
        }
        String bom = bomEncoding(bytes);
        if (bom != null) {
            return bom;
        }
        IEncoding enc = EncodingManager.getIEncoding(opts == null ? null : opts.sExtension);
        String e = enc == null ? null : enc.getEncoding(bytes);
        if (e == null) {
            int n = Math.min(bytes.length, SNIFF_CHARS);
            e = xmlDeclEncoding(new String(bytes, 0, n, Charset.forName("ISO-8859-1")));
        }
        return supported(e) ? e : DEFAULT_ENCODING;
    }

    private static Reader decode(byte[] bytes, ReaderOptions opts) {
        String e = detectEncoding(bytes, opts);
        opts.sEncodingUsed = e;
        // The byte order mark stays in the text as U+FEFF so that writing it back keeps it.
        return new StringReader(new String(bytes, Charset.forName(noBomVariant(e, bytes))));
    }

    /**
     * Returns a writer for the stream. It reads ahead in content (which must support mark, or
     * is left unread when it does not) for a declared encoding and resets it, so the caller can
     * then copy content to the writer.
     */
    public static Writer getWriterForStream(OutputStream os, Reader content, IFile file,
                                            ReaderOptions opts) throws IOException {
        if (opts == null) {
            opts = new ReaderOptions();
        }
        String ext = opts.sExtension != null ? opts.sExtension
                                             : (file == null ? null : file.getNameExtension(false));
        String e = opts.sEncoding;
        if (e == null && content != null && content.markSupported()) {
            char[] head = new char[SNIFF_CHARS];
            content.mark(SNIFF_CHARS + 1);
            int n = 0;
            int r;
            while (n < head.length && (r = content.read(head, n, head.length - n)) > 0) {
                n += r;
            }
            content.reset();
            String text = new String(head, 0, n);
            IEncoding enc = EncodingManager.getIEncoding(ext);
            e = enc == null ? null : enc.getEncoding(text);
            if (e == null) {
                e = xmlDeclEncoding(text.startsWith("\uFEFF") ? text.substring(1) : text);
            }
            if (e == null && text.startsWith("\uFEFF") && file != null && file.isFile()) {
                e = bomEncoding(readHead(file.getFile(), 4));
            }
        }
        if (e == null && file != null && file.isFile()) {
            e = bomEncoding(readHead(file.getFile(), 4));
        }
        if (!supported(e)) {
            e = DEFAULT_ENCODING;
        }
        opts.sEncodingUsed = e;
        // A BOM present in the text is written as a character, so the variant without one is used.
        return new OutputStreamWriter(os, Charset.forName(noBomVariant(e, null)));
    }

    private static byte[] readHead(File f, int n) {
        byte[] b = new byte[n];
        try (InputStream in = Files.newInputStream(f.toPath())) {
            int got = in.read(b);
            if (got < n) {
                byte[] c = new byte[Math.max(got, 0)];
                System.arraycopy(b, 0, c, 0, c.length);
                return c;
            }
        } catch (IOException ex) {
            return new byte[0];
        }
        return b;
    }

    static String bomEncoding(byte[] b) {
        if (b.length >= 3 && (b[0] & 0xff) == 0xEF && (b[1] & 0xff) == 0xBB && (b[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFE && (b[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        if (b.length >= 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        return null;
    }

    /** "UTF-16" would drop the BOM on reading and add one on writing; use a fixed byte order. */
    private static String noBomVariant(String e, byte[] bytes) {
        if ("UTF-16".equalsIgnoreCase(e)) {
            return bytes != null && "UTF-16LE".equals(bomEncoding(bytes)) ? "UTF-16LE" : "UTF-16BE";
        }
        return e;
    }

    static String xmlDeclEncoding(String text) {
        Matcher m = XML_DECL.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static boolean supported(String e) {
        try {
            return e != null && Charset.isSupported(e);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** A file of the local file system. */
    static final class LocalFile implements IFile {
        private final File _file;

        LocalFile(File file) {
            _file = file.getAbsoluteFile();
        }

        public URI getURI() {
            return _file.toURI();
        }

        public String getName() {
            return _file.getName();
        }

        public String getNameExtension(boolean withDot) {
            String name = _file.getName();
            int dot = name.lastIndexOf('.');
            if (dot <= 0) {
                return "";
            }
            return withDot ? name.substring(dot) : name.substring(dot + 1);
        }

        public boolean exists() {
            return _file.exists();
        }

        public boolean isFile() {
            return _file.isFile();
        }

        public boolean isDirectory() {
            return _file.isDirectory();
        }

        public boolean canRead() {
            return _file.canRead();
        }

        public boolean canWrite() {
            return _file.canWrite();
        }

        public long length() {
            return _file.length();
        }

        public File getFile() {
            return _file;
        }

        public String getRawPath() {
            return _file.getPath();
        }

        public IFile getParentIFile() {
            File p = _file.getParentFile();
            return p == null ? null : new LocalFile(p);
        }

        public boolean isInArchive() {
            return false;
        }

        public IFile[] listAllIFiles(IFileFilter filter, Object reserved) {
            List<IFile> out = new ArrayList<IFile>();
            collect(_file, filter, out);
            return out.toArray(new IFile[out.size()]);
        }

        private static void collect(File dir, IFileFilter filter, List<IFile> out) {
            File[] kids = dir.listFiles();
            if (kids == null) {
                return;
            }
            java.util.Arrays.sort(kids);
            for (File k : kids) {
                IFile f = new LocalFile(k);
                if (filter == null || filter.accept(f)) {
                    out.add(f);
                    if (k.isDirectory()) {
                        collect(k, filter, out);
                    }
                }
            }
        }

        public boolean equalsExact(IFile other) {
            return other != null && _file.getPath().equals(other.getFile().getPath());
        }

        public boolean equals(Object o) {
            return o instanceof LocalFile && _file.equals(((LocalFile) o)._file);
        }

        public int hashCode() {
            return _file.hashCode();
        }

        public String toString() {
            return _file.getPath();
        }
    }
}
