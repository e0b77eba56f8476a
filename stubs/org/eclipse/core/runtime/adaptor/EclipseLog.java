/*
 * Stand-in for Equinox 3.x's org.eclipse.core.runtime.adaptor.EclipseLog (removed from the served
 * org.eclipse.osgi 3.15): a FrameworkLog that appends entries to a file in the platform's .log
 * format (!ENTRY, !MESSAGE, !STACK, !SUBENTRY).
 */
package org.eclipse.core.runtime.adaptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;
import org.osgi.framework.FrameworkEvent;

public class EclipseLog implements FrameworkLog {

    private static final String LINE = System.getProperty("line.separator");

    private File _file;

    private Writer _writer;

    private boolean _consoleLog;

    private boolean _append = true;

    public EclipseLog() {
    }

    public EclipseLog(File file) {
        _file = file;
    }

    public EclipseLog(Writer writer) {
        _writer = writer;
    }

    public synchronized void log(FrameworkEvent event) {
        String name = event.getBundle() != null ? event.getBundle().getSymbolicName() : "org.eclipse.osgi";
        log(new FrameworkLogEntry(name, event.getType() == FrameworkEvent.ERROR ? FrameworkLogEntry.ERROR : FrameworkLogEntry.INFO, 0,
                "FrameworkEvent " + event.getType(), 0, event.getThrowable(), null));
    }

    public synchronized void log(FrameworkLogEntry entry) {
        if (entry == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // No !SESSION header is ever written before the first entry, whereas Equinox's EclipseLog
        // starts each session's part of the log with one.
        text.append(LINE);
        append(text, entry, 0);
        String s = text.toString();
        if (_consoleLog) {
            System.out.print(s);
        }
        try {
            if (_writer != null) {
                _writer.write(s);
                _writer.flush();
            } else if (_file != null) {
                File parent = _file.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // The file grows without bound, whereas Equinox's EclipseLog rolls it over to
                // backup files once it passes a size limit.
                Writer out = new OutputStreamWriter(new FileOutputStream(_file, _append), StandardCharsets.UTF_8);
                try {
                    out.write(s);
                } finally {
                    out.close();
                }
                _append = true;
            }
        } catch (IOException e) {
            System.err.print(s);
        }
    }

    private void append(StringBuilder text, FrameworkLogEntry entry, int depth) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        if (depth == 0) {
            text.append("!ENTRY ");
        } else {
            text.append("!SUBENTRY ").append(depth).append(' ');
        }
        // The !ENTRY and !SUBENTRY lines carry only the entry name and date here, whereas Equinox
        // also writes the severity and bundle code between them.
        text.append(entry.getEntry()).append(' ').append(date).append(LINE);
        text.append("!MESSAGE ").append(entry.getMessage()).append(LINE);
        Throwable t = entry.getThrowable();
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            text.append("!STACK ").append(entry.getStackCode()).append(LINE).append(trace.toString());
        }
        FrameworkLogEntry[] children = entry.getChildren();
        if (children != null) {
            for (FrameworkLogEntry child : children) {
                append(text, child, depth + 1);
            }
        }
    }

    public synchronized void setWriter(Writer newWriter, boolean append) {
        _writer = newWriter;
        _file = null;
        _append = append;
    }

    public synchronized void setFile(File newFile, boolean append) throws IOException {
        _file = newFile;
        _writer = null;
        _append = append;
    }

    public synchronized File getFile() {
        return _file;
    }

    public void setConsoleLog(boolean consoleLog) {
        _consoleLog = consoleLog;
    }

    public synchronized void close() {
        if (_writer != null) {
            try {
                _writer.close();
            } catch (IOException e) {
            }
        }
    }
}
