/*
 * Stand-in for the vendor's common plug-in's RuntimeResponse (not served by any registry): the
 * outcome of a finished process (exit value, standard output and error).
 */
package com.bea.workshop.common.util.system;

public class RuntimeResponse {

    private final int _exitVal;

    private final String _stdout;

    private final String _stderr;

    public RuntimeResponse(int exitVal, String stdout, String stderr) {
        _exitVal = exitVal;
        _stdout = stdout;
        _stderr = stderr;
    }

    public int getExitVal() {
        return _exitVal;
    }

    public String getStdout() {
        return _stdout;
    }

    public String getStderr() {
        return _stderr;
    }
}
