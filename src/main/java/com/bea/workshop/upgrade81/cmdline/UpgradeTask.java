/*
 * Ant task that runs the upgrade in a forked JVM by starting the Eclipse launcher from startup.jar
 * with the application id com.bea.workshop.upgrade81.upgradeStarter against a given workspace.
 * Each attribute setter rejects a path that does not exist as soon as it is set, and execute
 * rejects any required attribute left unset. The application file and weblogic home reach the
 * launched code as the wlw.application and weblogic.home system properties that UpgradeStarter
 * reads.
 */
package com.bea.workshop.upgrade81.cmdline;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Path;

public class UpgradeTask extends Java {

    private static final String APP_CLASSNAME = "org.eclipse.core.launcher.Main";

    private static final String APP_PLUGIN = "com.bea.workshop.upgrade81.upgradeStarter";

    private File _workspace;

    private File _prefs;

    private File _startupJar;

    private File _workshopApplication;
    
    private File _weblogicHome;




    public UpgradeTask() {
    }

    public void setData( File file ) {

        if (!file.exists()) {
            throw new BuildException("Workspace does not exist: " + file);
        }

        _workspace = file;
    }

    public void setPluginCustomization( File file ) {

        if (!file.exists()) {
            throw new BuildException("Preferences file does not exist: " + file);
        }

        _prefs = file;
    }

    /**
     * Only the derived startup.jar path is kept, and setting fails unless that jar exists directly
     * under the given directory.
     */
    public void setEclipseHome( File file ) {

        if (!file.exists()) {
            throw new BuildException("Eclipse home does not exist: " + file);
        }

        _startupJar = new File( file, "startup.jar" );

        if (!_startupJar.exists()) {
            throw new BuildException(
                    "startup.jar does not exist: " + file );
        }
    }

    public void setWlwApplication( File file ) {

        if (!file.exists()) {
            throw new BuildException(
                    "WLW application file does not exist: " + file );
        }

        _workshopApplication = file;
    }

    public void setWeblogicHome( File file ) {
        if (!file.exists()) {
            throw new BuildException(
                    "weblogic home does not exist: " + file );
        }
        
        _weblogicHome = file;
    }


    /**
     * Requires workspace, eclipse home, application file and weblogic home; pluginCustomization is
     * optional.
     */
    @Override
    public void execute() throws BuildException {

        if (_workspace == null) {
            throw new BuildException("Must set a workspace");
        }

        if (_startupJar == null) {
            throw new BuildException("Must set eclipse home");
        }

        if (_workshopApplication == null) {
            throw new BuildException("Must set a .work file" );
        }

        if (_weblogicHome == null) {
            throw new BuildException("Must set weblogicHome" );
        }


        // Forking is needed because the launcher starts its own platform and the JVM arguments and
        // system properties below apply only to a new JVM.
        setFork( true );
        setLogError( true );

        // set classpath
        setClasspath( new Path( null, _startupJar.getAbsolutePath( ) ) );

        // set jvm parameters
        createJvmarg().setValue("-Xmx1024M" );

        // set main class name
        setClassname( APP_CLASSNAME );

        // set arguments
        createArg().setValue( "-application" );
        createArg().setValue( APP_PLUGIN );

        createArg().setValue( "-data" );
        createArg().setValue( _workspace.getAbsolutePath() );

        // Passed only when a preferences file was set; without it the launched run uses plugin
        // preferences with no command-line overrides.
        if (_prefs != null) {
            createArg().setValue( "-pluginCustomization" );
            createArg().setValue( _prefs.getAbsolutePath() );
        }

            // set system properties
            createJvmarg().setValue(
                    "-Dwlw.application=" + _workshopApplication.getAbsolutePath() );
            
            // UpgradeStarter returns exit code 1 when this property is missing, so it is always
            // passed.
            createJvmarg().setValue(
                "-Dweblogic.home=" + _weblogicHome.getAbsolutePath() );


        // With failonerror set, a nonzero exit from the forked JVM, such as the 1 UpgradeStarter
        // returns on an ERROR status, fails the Ant build.
        setFailonerror( true );
        super.execute( );
    }
}
