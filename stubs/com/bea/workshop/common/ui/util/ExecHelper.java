/*
 * Stand-in for the vendor's common plug-in's ExecHelper (not served by any registry): runs a process
 * to its end and captures its exit value, standard output and standard error.
 */
package com.bea.workshop.common.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bea.workshop.common.util.system.RuntimeResponse;

public class ExecHelper {

    /**
     * Runs the command and waits for it.
     *
     * @param cmd the program and its arguments
     * @param envp environment entries "NAME=value" added to this process's, or null
     * @param name a name for the process's reader threads
     */
    public static RuntimeResponse syncExec(String[] cmd, String[] envp, String name) throws IOException,
            InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(cmd);
        if (envp != null) {
            for (String entry : envp) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    builder.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
                }
            }
        }
        Process process = builder.start();
        process.getOutputStream().close();
        Drain out = new Drain(process.getInputStream(), name + "-stdout");
        Drain err = new Drain(process.getErrorStream(), name + "-stderr");
        out.start();
        err.start();
        int exitVal = process.waitFor();
        out.join();
        err.join();
        return new RuntimeResponse(exitVal, out.text(), err.text());
    }

    /** Reads a stream to its end on its own thread, so neither pipe fills up and blocks the process. */
    private static class Drain extends Thread {

        private final InputStream _in;

        private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

        Drain(InputStream in, String name) {
            super(name);
            _in = in;
            setDaemon(true);
        }

        public void run() {
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = _in.read(buffer)) > 0;) {
                    _bytes.write(buffer, 0, n);
                }
            } catch (IOException e) {
            }
        }

        String text() {
            return _bytes.toString();
        }
    }
}
