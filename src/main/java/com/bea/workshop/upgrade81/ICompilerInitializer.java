package com.bea.workshop.upgrade81;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

import workshop9.sourceeditor.compiler.CompilerSvc;

/**
 * <p>
 * Implementations of this interface configure or extend the compiler and contribute classpath entries to it.
 * </p>
 * 
 */
public interface ICompilerInitializer {

    /**
     * is invoked by the compiler to allow the initializer to configure or extend the compiler type system.
     * 
     * @param compiler compiler into which new sources or types may be loaded.
     */
    public void initialize(CompilerSvc.I compiler);

    /**
     * invoked by the compiler to allow the initializer to include jar/directory paths into the compiler
     * classpath.
     * 
     * @param source Java project for which the classpath is being looked up.
     * @return Returns the jar/directory paths that should be contributed to the compiler classpath.
     */
    public List<File> getClasspathContributions(IProject source);
}
