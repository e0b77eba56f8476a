/*
 * Runs as the workbench's application. start reads -scenario, registers a log listener and runs
 * the workbench; once it is up, a thread calls the scenario method by reflection, closes the
 * workbench, and leaves 0 or 1 as the exit code. Scenario code runs on that thread, never on the
 * UI thread. It reaches widgets only through ui, which runs a block by syncExec and rethrows its
 * failure, and it waits through waitFor, which polls with sleeps in between. Anything that opens a
 * modal dialog is posted with asyncExec, so the scenario thread can go on to find and drive the
 * dialog.
 */
package upgrade81.tests;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.server.core.ServerCore;

import com.bea.workshop.upgrade81.IUpgradeStatus;
import com.bea.workshop.upgrade81.UpgradePlugin;

/**
 * The plug-in's GUI jobs, run in a started workbench: -scenario NAME names a public no-argument
 * method of this class. It runs on a thread of its own once the workbench is up, drives the
 * wizards, pages and views through their SWT/JFace widgets (as a user's clicks would), throws on
 * failure, and the workbench then closes with exit code 0 (passed) or 1.
 */
public class GuiScenarios implements IApplication {

    static final String PLUGIN = "com.bea.workshop.upgrade81";
    /**
     * Each waitFor gives up after 120 seconds, inside the five minutes the launching test allows
     * the whole process.
     */
    static final long TIMEOUT = 120000;

    /**
     * Set in start before the workbench runs; every helper posts its work to it.
     */
    Display display;
    /**
     * The log listener writes it on whatever thread logs, and the scenario thread reads it, hence
     * the synchronized list.
     */
    final List<IStatus> unexpected = java.util.Collections.synchronizedList(new ArrayList<IStatus>());

    public Object start(IApplicationContext context) throws Exception {
        String[] args = Platform.getApplicationArgs();
        String name = null;
        // The loop stops one short of the end so args[i + 1] exists. With no usable -scenario,
        // name stays null, and runScenario then fails on the method lookup and returns 1.
        for (int i = 0; i < args.length - 1; i++) {
            if ("-scenario".equals(args[i])) {
                name = args[i + 1];
            }
        }
        final String scenario = name;
        // Starts at 1, so a workbench that closes before the scenario thread writes here reports
        // failure; the array lets that thread write it.
        final int[] result = {1};
        display = PlatformUI.createDisplay();
        Platform.addLogListener(new ILogListener() {
            public void logging(IStatus status, String plugin) {
                // errors thrown by this plug-in's code (a logged exception) fail any scenario
                StringWriter trace = new StringWriter();
                // A status without an exception leaves the trace empty and never counts, so the
                // exception-less error that logView logs does not fail it.
                if (status.getException() != null) {
                    status.getException().printStackTrace(new PrintWriter(trace));
                }
                // Only ERROR statuses whose stack trace passes through this code's own packages
                // are collected; errors from other plug-ins are ignored.
                if (status.getSeverity() == IStatus.ERROR && (trace.toString().contains("com.bea.workshop")
                        || trace.toString().contains("workshop9."))) {
                    unexpected.add(status);
                }
            }
        });
        try {
            PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
                public String getInitialWindowPerspectiveId() {
                    return "org.eclipse.ui.resourcePerspective";
                }

                // Called on the UI thread, which must keep dispatching events; the scenario blocks
                // in syncExec and sleeps, so it runs on a thread of its own.
                public void postStartup() {
                    new Thread("scenario " + scenario) {
                        public void run() {
                            try {
                                result[0] = runScenario(scenario);
                            } finally {
                                // Being in finally and posted with asyncExec, the close runs on
                                // the UI thread whatever the scenario did, and it ends
                                // createAndRunWorkbench.
                                display.asyncExec(() -> PlatformUI.getWorkbench().close());
                            }
                        }
                    }.start();
                }
            });
        } finally {
            // The display is disposed once the workbench loop has returned, and also when it ends
            // by an exception.
            display.dispose();
        }
        return Integer.valueOf(result[0]);
    }

    int runScenario(String name) {
        try {
            // Anything the scenario throws arrives wrapped in an InvocationTargetException.
            getClass().getMethod(name).invoke(this);
            // A scenario that returned normally still fails if an error was logged; the first
            // logged status gives the message, and its exception gives the cause.
            if (!unexpected.isEmpty()) {
                throw new AssertionError("error logged: " + unexpected.get(0).getMessage(),
                        unexpected.get(0).getException());
            }
            System.out.println("SCENARIO PASSED: " + name);
            return 0;
        } catch (Throwable t) {
            // Unwraps the reflection wrapper to print what the scenario threw, so a failure inside
            // importWizard prints as the error itself. An AssertionError is kept whole, because
            // its cause is the logged exception rather than a wrapper.
            Throwable cause = t.getCause() != null && !(t instanceof AssertionError) ? t.getCause() : t;
            System.out.println("SCENARIO FAILED: " + name);
            cause.printStackTrace(System.out);
            // leave no modal dialog behind, so the workbench can close
            ui(() -> {
                // Only shells with a parent, that is dialogs, are closed; the workbench window is
                // left for the close posted in start.
                for (Shell shell : display.getShells()) {
                    if (shell.getParent() != null) {
                        shell.close();
                    }
                }
                return null;
            });
            return 1;
        }
    }

    public void stop() {
    }

    // ---- UI helpers: each call runs on the UI thread and waits for it ----

    <T> T ui(Callable<T> call) {
        // out[0] holds the result and out[1] anything thrown, because the Runnable given to
        // syncExec can neither return a value nor throw a checked exception.
        Object[] out = new Object[2];
        display.syncExec(() -> {
            try {
                out[0] = call.call();
            } catch (Throwable t) {
                out[1] = t;
            }
        });
        // Unchecked throwables, including the AssertionErrors the helpers throw, reach the caller
        // unchanged; checked ones are wrapped in a RuntimeException.
        if (out[1] instanceof RuntimeException) {
            throw (RuntimeException)out[1];
        } else if (out[1] instanceof Error) {
            throw (Error)out[1];
        } else if (out[1] != null) {
            throw new RuntimeException((Throwable)out[1]);
        }
        @SuppressWarnings("unchecked")
        T t = (T)out[0];
        return t;
    }

    /** Waits for a non-null answer from the UI thread. */
    <T> T waitFor(String what, Callable<T> call) throws InterruptedException {
        // Each poll runs the call on the UI thread and then sleeps 100 ms on this thread, so the
        // UI keeps dispatching between polls.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            T t = ui(call);
            // Null and Boolean.FALSE both mean not yet, so a Boolean condition can be polled:
            // closed waits until isDisposed gives true. Any other value, such as a shell, is
            // returned.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The open shell whose window is of the given class (by simple name). */
    Shell shell(String windowClass) throws InterruptedException {
        return waitFor(windowClass, () -> {
            for (Shell shell : display.getShells()) {
                // JFace keeps a window as the data of its shell, so the data's simple class name,
                // such as WizardDialog, tells which dialog a shell belongs to; shells not yet
                // visible are passed over.
                if (shell.getData() != null && shell.getData().getClass().getSimpleName().equals(windowClass)
                        && shell.isVisible()) {
                    return shell;
                }
            }
            return null;
        });
    }

    void closed(Shell shell) throws InterruptedException {
        waitFor("the dialog to close", () -> shell.isDisposed());
    }

    /**
     * Depth-first with each control before its children, so the list follows the widget tree, and
     * scenarios pick widgets by index in it, such as the second Combo of a page.
     */
    static <T> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite)root).getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** A dialog button by its id (JFace keeps the id as the button's data). */
    static Button button(Shell shell, int id) {
        for (Button b : find(shell, Button.class)) {
            if (Integer.valueOf(id).equals(b.getData())) {
                return b;
            }
        }
        throw new AssertionError("no button " + id);
    }

    static Button button(Control root, String text) {
        for (Button b : find(root, Button.class)) {
            // The & mnemonic markers are dropped before comparing, so "Select &All" matches
            // "Select All"; the tooltip is compared too.
            if (text.equals(b.getText().replace("&", "")) || text.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void click(Button b) {
        // A disabled button is refused, as a user could not press it.
        Scenarios.check(b.isEnabled(), "button disabled: " + b.getText());
        // notifyListeners changes no widget state, so check and radio buttons are flipped first
        // and the listener reads the new selection.
        if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            b.setSelection(!b.getSelection());
        }
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** Clicks a button whose listener opens a modal dialog: does not wait for it. */
    void clickLater(Shell shell, int id) {
        // The button check runs now, but the event is posted: a modal dialog's event loop would
        // otherwise hold this syncExec, and with it the scenario thread.
        ui(() -> {
            Button b = button(shell, id);
            Scenarios.check(b.isEnabled(), "button disabled: " + b.getText());
            display.asyncExec(() -> b.notifyListeners(SWT.Selection, new Event()));
            return null;
        });
    }

    static void select(Combo combo, String item) {
        int index = combo.indexOf(item);
        Scenarios.check(index >= 0, "no item " + item + " in " + String.join(", ", combo.getItems()));
        // Combo.select sends no Selection event, so the listeners are notified by hand, as a
        // user's choice would notify them.
        combo.select(index);
        combo.notifyListeners(SWT.Selection, new Event());
    }

    /** Shows the control's context menu and runs its item with the given text. */
    static void menu(Control control, String text) {
        Menu menu = control.getMenu();
        // The Show event lets listeners that fill or enable items at show time run before the
        // items are read; Hide is sent afterwards in every case, even when the item is missing or
        // disabled.
        menu.notifyListeners(SWT.Show, new Event());
        try {
            for (MenuItem item : menu.getItems()) {
                if (text.equals(item.getText().replace("&", ""))) {
                    Scenarios.check(item.isEnabled(), "menu item disabled: " + text);
                    item.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            throw new AssertionError("no menu item " + text);
        } finally {
            menu.notifyListeners(SWT.Hide, new Event());
        }
    }

    /**
     * Flattens a tree depth-first with each item before its children: SampleApp, then web, util
     * and the other projects under it.
     */
    static List<String> texts(TreeItem[] items) {
        List<String> texts = new ArrayList<String>();
        for (TreeItem item : items) {
            texts.add(item.getText());
            texts.addAll(texts(item.getItems()));
        }
        return texts;
    }

    Shell window() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    static IProject project(String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    void idle() throws InterruptedException {
        // Polls until the job manager has no job running or waiting, so work started by a finished
        // dialog has ended.
        waitFor("the jobs to end", () -> Job.getJobManager().isIdle());
    }

    /** The object contribution's action delegate, as the popup menu creates it. */
    static IObjectActionDelegate action(String id) throws Exception {
        // Each call builds a new delegate from the class attribute of the first action element
        // with that id in any popupMenus contribution.
        for (IConfigurationElement contribution
                : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
            for (IConfigurationElement action : contribution.getChildren("action")) {
                if (id.equals(action.getAttribute("id"))) {
                    return (IObjectActionDelegate)action.createExecutableExtension("class");
                }
            }
        }
        throw new AssertionError("no action " + id);
    }

    // ---- The import wizard ----

    /** A copy of the sample application outside the workspace, and a server runtime. */
    static File sample(boolean brokenDescriptor) throws IOException {
        // The sample folder and the server location come from system properties the launching test
        // sets.
        Path from = new File(System.getProperty("upgrade81.sample")).toPath();
        // next to the workspace (the .work file may not sit in the workspace root)
        Path to = Files.createTempDirectory(
                ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getParentFile().toPath(), "sample");
        // Files.walk lists a folder before its contents, so each directory exists before its files
        // are copied into it. The first path is the sample folder itself, which resolves to the
        // new temporary folder, and REPLACE_EXISTING lets that empty folder be replaced.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>)paths::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // A runtime is created only when none exists, so later calls reuse it; its name is the one
        // importToReport selects.
        if (ServerCore.getRuntimes().length == 0) {
            ServerCore.createRuntime(null, "Server runtime",
                    new org.eclipse.core.runtime.Path(System.getProperty("upgrade81.wlserver")));
        }
        if (brokenDescriptor) {
            // An element left open makes the descriptor unparseable, which is the error
            // abortDialog needs the upgrade to meet.
            Files.writeString(to.resolve("META-INF/weblogic-application.xml"), "<weblogic-application>\n");
        }
        return new File(to.toFile(), "SampleApp.work");
    }

    /**
     * The EAR project and the five projects of the sample, each carrying the Up_ prefix that
     * importToReport sets.
     */
    static final String[] IMPORTED = {"Up_SampleApp", "Up_web", "Up_util", "Up_controls", "Up_ejbs", "Up_schemas"};

    /**
     * File > Import > the 8.1 application wizard, up to its report page: picks the .work file,
     * deselects and selects all projects, sets the prefix and the runtime.
     */
    /** File > Import > the 8.1 application wizard, open. */
    Shell openImportWizard() {
        // Opened without blocking, so the syncExec returns and the scenario thread can drive the
        // shell.
        return ui(() -> {
            IWorkbenchWizard wizard = PlatformUI.getWorkbench().getImportWizardRegistry()
                    .findWizard("com.bea.workshop.upgrade81.wizard.ProjectImportWizard").createWizard();
            wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
            WizardDialog dialog = new WizardDialog(window(), wizard);
            dialog.setBlockOnOpen(false);
            dialog.open();
            return dialog.getShell();
        });
    }

    /** Imports the sample through the wizard up to its report page, then ends it with the button. */
    void importSample(int buttonId) throws Exception {
        Shell shell = importToReport(sample(false));
        ui(() -> {
            click(button(shell, buttonId));
            return null;
        });
        // Waits until the dialog is disposed and then until its jobs have ended, so the checks
        // that follow see finished work.
        closed(shell);
        idle();
    }

    Shell importToReport(File work) throws Exception {
        Shell shell = openImportWizard();
        ui(() -> {
            // The first Combo takes the .work path, and the project tree is checked right after,
            // so it must already be filled from that file.
            find(shell, Combo.class).get(0).setText(work.getPath());
            Tree tree = find(shell, Tree.class).get(0);
            Scenarios.check(texts(tree.getItems()).equals(List.of("SampleApp", "web", "util", "controls", "ejbs", "schemas")),
                    "projects listed: " + texts(tree.getItems()));
            // With all projects deselected, web must be unticked and Next disabled; Select All
            // must then tick every project under the application.
            click(button(shell, "Deselect All"));
            Scenarios.check(!tree.getItem(0).getItem(0).getChecked(), "web still ticked");
            Scenarios.check(!button(shell, IDialogConstants.NEXT_ID).isEnabled(), "Next with no project");
            click(button(shell, "Select All"));
            for (TreeItem item : tree.getItem(0).getItems()) {
                Scenarios.check(item.getChecked(), item.getText() + " not ticked");
            }
            // The prefix checkbox is ticked, the Text whose name data is
            // upgrade.ProjectPrefix.text gets Up_, and the second Combo picks the runtime that
            // sample created.
            click(button(shell, "Add a prefix to the project names:"));
            for (Text text : find(shell, Text.class)) {
                if ("upgrade.ProjectPrefix.text".equals(text.getData("name"))) {
                    text.setText("Up_");
                }
            }
            select(find(shell, Combo.class).get(1), "Server runtime");
            click(button(shell, IDialogConstants.NEXT_ID));
            // the upgrade options page, then the report page (which imports the projects)
            click(button(shell, IDialogConstants.NEXT_ID));
            return null;
        });
        // All six projects must exist here, before Finish or Cancel is pressed.
        for (String name : IMPORTED) {
            Scenarios.check(project(name).exists(), name + " not imported");
        }
        // The report is the tree on the visible page; it must list the properties file still in
        // the web content folder.
        List<String> report = ui(() -> texts(visibleTree(shell).getItems()));
        Scenarios.check(report.contains("/Up_web/WebContent/resources/messages.properties"), "report: " + report);
        Scenarios.check(ui(() -> page().findView("com.bea.wlw.upgrade.views.upgradeLogView")) != null,
                "the upgrade log view is not open");
        return shell;
    }

    /** Finish imports and upgrades the sample. */
    public void importWizard() throws Exception {
        importSample(IDialogConstants.FINISH_ID);
        File ws = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
        File work = new File(System.getProperty("upgrade81.sample"));
        // Both files are read as ISO-8859-1, which maps each byte to one char, so any byte
        // difference between the copy and the sample's file shows.
        Scenarios.check(Files.readString(new File(ws, "Up_web/src/resources/messages.properties").toPath(),
                StandardCharsets.ISO_8859_1).equals(Files.readString(
                new File(work, "web/resources/messages.properties").toPath(), StandardCharsets.ISO_8859_1)),
                "properties not copied to the source folder");
        String appXml = Files.readString(new File(ws, "Up_SampleApp/EarContent/META-INF/application.xml").toPath());
        Scenarios.check(appXml.contains("<context-root>sample</context-root>"), appXml);
        for (String name : IMPORTED) {
            // Finish leaves every imported project open.
            Scenarios.check(project(name).isOpen(), name + " not open");
        }
    }

    /**
     * A contributed java-upgrader (the example contributor's FullNameUpgrader) rewrites a call in a
     * source the import upgrades in the IDE.
     */
    public void javaUpgraderContribution() throws Exception {
        importSample(IDialogConstants.FINISH_ID);
        String source = Scenarios.text(project("Up_web").getFile("src/hello/HelloService.java"));
        // Both halves are checked, so a source with the new call added beside the old one fails.
        Scenarios.check(source.contains("Names.fullName(first, last)") && !source.contains("Names.full("), source);
    }

    /**
     * At startup the workspace-upgrade step carries the old preferences (written by
     * GuiScenariosIT before the start) over into the plug-in's store, and the preference page
     * shows them.
     */
    public void oldPreferencesCarriedOver() throws Exception {
        File settings = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(),
                ".metadata/.plugins/org.eclipse.core.runtime/.settings");
        // Both conditions are tested in one poll: the old file is gone and its prefix value is in
        // the plug-in's store.
        waitFor("the old preferences to be carried over", () -> !new File(settings, "com.bea.wlw.upgrade.prefs").exists()
                && "Old_".equals(UpgradePlugin.getPreferences().getString("upgradeProjectImportPrefix")));
        // The plug-in's own preference file must now exist in the same folder.
        Scenarios.check(new File(settings, "com.bea.workshop.upgrade81.prefs").exists(), "the old file was not renamed");
        Shell shell = preferences();
        ui(() -> {
            // The second Combo shows the message level: WARNING from the old file appears as
            // Warnings and errors, the label preferencePage stores as WARNING.
            Combo level = find(shell, Combo.class).get(1);
            Scenarios.check(level.getText().equals("Warnings and errors"), "shown: " + level.getText());
            shell.close();
            return null;
        });
        closed(shell);
    }

    /** New... beside the target runtime adds a server runtime, which the wizard then offers. */
    public void newRuntime() throws Exception {
        Shell shell = openImportWizard();
        ui(() -> {
            Button create = button(shell, "New...");
            // New... opens a modal dialog, so the click is posted with asyncExec rather than run
            // inside this syncExec.
            display.asyncExec(() -> click(create));
            return null;
        });
        Shell dialog = shell("NewRuntimeDialog");
        ui(() -> {
            // The dialog's first Text takes the runtime's name and the second its location.
            List<Text> texts = find(dialog, Text.class);
            texts.get(0).setText("Added runtime");
            texts.get(1).setText(System.getProperty("upgrade81.wlserver"));
            click(button(dialog, IDialogConstants.OK_ID));
            return null;
        });
        closed(dialog);
        // Exactly one runtime is expected, because this scenario never calls sample, which would
        // add its own.
        Scenarios.check(ServerCore.getRuntimes().length == 1
                && ServerCore.getRuntimes()[0].getLocation().toFile().equals(new File(System.getProperty("upgrade81.wlserver"))),
                "no runtime added");
        ui(() -> {
            // The wizard's runtime Combo must list the new runtime without being reopened.
            List<String> items = List.of(find(shell, Combo.class).get(1).getItems());
            Scenarios.check(items.contains("Added runtime"), "runtimes offered: " + items);
            shell.close();
            return null;
        });
        closed(shell);
    }

    /** Cancel on the report page removes what was imported. */
    public void importWizardCancel() throws Exception {
        // importSample has already waited for the jobs, so the removal is complete when the
        // projects are checked.
        importSample(IDialogConstants.CANCEL_ID);
        for (String name : IMPORTED) {
            Scenarios.check(!project(name).exists(), name + " left in the workspace");
        }
    }

    // ---- The Upgrade and Migrate actions ----

    /** Runs the popup action on the file; it opens its dialog (if any) asynchronously. */
    void runAction(String id, IResource resource) throws Exception {
        IObjectActionDelegate delegate = action(id);
        ui(() -> {
            // A bare Action stands in for the menu's action, which every delegate call receives.
            Action action = new Action() {
            };
            // The delegate gets the active part and a selection holding only the resource, as a
            // right-click on that file would give it.
            delegate.setActivePart(action, page().getActivePart());
            delegate.selectionChanged(action, new StructuredSelection(resource));
            // run may open a modal wizard, so it is posted, and the scenario then finds the dialog
            // through shell.
            display.asyncExec(() -> delegate.run(action));
            return null;
        });
    }

    /**
     * The imported sample's web project with a new properties file in its web content, right-clicked
     * with the given action: the wizard through its report page. Returns the report.
     */
    List<String> actionToReport(String id, Shell[] wizard) throws Exception {
        // The sample is imported first, and extra.properties is added afterwards, so only the
        // action can handle it.
        importSample(IDialogConstants.FINISH_ID);
        IFile extra = Scenarios.file(project("Up_web"), "WebContent/resources/extra.properties", "greeting=hi\n");
        runAction(id, extra);
        // The array passes the wizard's shell back to the caller, which needs it to press Finish.
        wizard[0] = shell("WizardDialog");
        return ui(() -> {
            // One Next leads to the report page, whose visible tree gives the listed paths.
            click(button(wizard[0], IDialogConstants.NEXT_ID));
            return texts(visibleTree(wizard[0]).getItems());
        });
    }

    /** Right-click > Upgrade: the upgrade wizard through its pages to Finish. */
    public void upgradeAction() throws Exception {
        Shell[] wizard = new Shell[1];
        List<String> report = actionToReport("com.bea.workshop.upgrade81.actions.FileUpgradeAction", wizard);
        // Upgrade lists the new file, and Finish must copy it into the source folder, as the
        // import did for messages.properties.
        Scenarios.check(report.contains("/Up_web/WebContent/resources/extra.properties"), "report: " + report);
        ui(() -> {
            click(button(wizard[0], IDialogConstants.FINISH_ID));
            return null;
        });
        closed(wizard[0]);
        Scenarios.check(project("Up_web").getFile("src/resources/extra.properties").exists(),
                "the properties file was not copied to the source folder");
    }

    /**
     * Right-click > Migrate runs only the upgraders declared for MIGRATE: none of this plug-in's,
     * so the report lists nothing to do and Finish leaves the file where it is.
     */
    public void migrateAction() throws Exception {
        Shell[] wizard = new Shell[1];
        List<String> report = actionToReport("com.bea.workshop.upgrade81.actions.FileMigrateAction", wizard);
        Scenarios.check(!report.contains("/Up_web/WebContent/resources/extra.properties"), "report: " + report);
        ui(() -> {
            click(button(wizard[0], IDialogConstants.FINISH_ID));
            return null;
        });
        closed(wizard[0]);
        // Checked after the dialog has closed, so Finish had its chance to copy the file.
        Scenarios.check(!project("Up_web").getFile("src/resources/extra.properties").exists(),
                "the properties file was copied by Migrate");
    }

    // ---- The preference page ----

    Shell preferences() {
        // Opens the preference dialog on the upgrade page without blocking, and returns its shell.
        return ui(() -> {
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window(),
                    "com.bea.workshop.upgrade81.wizard.UpgradePreferencePage", null, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            return dialog.getShell();
        });
    }

    /** Window > Preferences > the upgrade page: change, Apply, OK, reopen, Cancel. */
    public void preferencePage() throws Exception {
        Shell shell = preferences();
        ui(() -> {
            // The first Combo is the error handling choice and the second the message level; Apply
            // must store the level at once, before OK.
            List<Combo> combos = find(shell, Combo.class);
            select(combos.get(0), "Ask on error");
            select(combos.get(1), "Warnings and errors");
            click(button(shell, "Apply"));
            return null;
        });
        // The choice Warnings and errors is stored as WARNING.
        Scenarios.check(UpgradePlugin.getPreferences().getString("upgradeHarnessMessageLevel").equals("WARNING"),
                "level not applied");
        ui(() -> {
            // After Errors only and OK, the stored level is ERROR, and Ask on error has switched
            // the abort dialog on.
            select(find(shell, Combo.class).get(1), "Errors only");
            click(button(shell, IDialogConstants.OK_ID));
            return null;
        });
        closed(shell);
        Scenarios.check(UpgradePlugin.getPreferences().getString("upgradeHarnessMessageLevel").equals("ERROR"),
                "level not saved");
        Scenarios.check(UpgradePlugin.getPreferences().getBoolean("upgradeHarnessShowAbortDialog"),
                "error handling not saved");

        // reopened, the page shows the saved values; so it does for a level set elsewhere
        // (a customization file)
        Shell again = preferences();
        ui(() -> {
            List<Combo> combos = find(again, Combo.class);
            Scenarios.check(combos.get(0).getText().equals("Ask on error"), "shown: " + combos.get(0).getText());
            Scenarios.check(combos.get(1).getText().equals("Errors only"), "shown: " + combos.get(1).getText());
            click(button(again, IDialogConstants.CANCEL_ID));
            return null;
        });
        closed(again);
        // A level set straight in the store, outside the page, must show the next time the page
        // opens.
        UpgradePlugin.getPreferences().setValue("upgradeHarnessMessageLevel", "WARNING");
        Shell third = preferences();
        ui(() -> {
            Combo level = find(third, Combo.class).get(1);
            Scenarios.check(level.getText().equals("Warnings and errors"), "shown: " + level.getText());
            third.close();
            return null;
        });
        closed(third);
    }

    // ---- The log view ----

    /** A status as the upgrade logs it: with its resource, parent and children. */
    static class LoggedStatus extends MultiStatus implements IUpgradeStatus {
        /**
         * The status's resource; the details dialog must show its path, /p/src/A.java for the
         * first status.
         */
        final IResource resource;
        /**
         * Set by the parent's constructor; null for a top-level status.
         */
        IStatus parent;

        LoggedStatus(int severity, String message, IResource resource, LoggedStatus... children) {
            // MultiStatus takes the children's highest severity, so a status without children
            // would be OK; setSeverity then puts the given severity in its place.
            super(PLUGIN, 0, children, message, null);
            setSeverity(severity);
            this.resource = resource;
            // Each child learns its parent, which getParent reports.
            for (LoggedStatus child : children) {
                child.parent = this;
            }
        }

        public IResource getResource() {
            return resource;
        }

        public IStatus getParent() {
            return parent;
        }

        public String getTimeStamp() {
            // A fixed time stamp keeps the statuses independent of the clock.
            return "2000-01-01 00:00:00.000";
        }
    }

    /**
     * The log view shows each logged message once; copy, clear, select all, expand and collapse,
     * go to, and the details dialog with next and previous.
     */
    public void logView() throws Exception {
        // Two files in project p give the statuses real resources for Go to Resource and for the
        // details dialog.
        IFile a = Scenarios.file(Scenarios.project("p"), "src/A.java", "class A {}\n");
        IFile b = Scenarios.file(Scenarios.project("p"), "src/B.java", "class B {}\n");
        Tree tree = ui(() -> {
            page().showView("com.bea.wlw.upgrade.views.upgradeLogView");
            // The log view's tree is the one with four columns, and Clear starts it empty.
            Tree t = find(window(), Tree.class).stream().filter(x -> x.getColumnCount() == 4).findFirst().get();
            menu(t, "Clear");
            return t;
        });
        ui(() -> {
            // a view closed and opened again listens as well
            page().hideView(page().findView("com.bea.wlw.upgrade.views.upgradeLogView"));
            page().showView("com.bea.wlw.upgrade.views.upgradeLogView");
            return null;
        });
        // The reopened view has a new tree, so it is looked up again.
        Tree view = ui(() -> find(window(), Tree.class).stream().filter(x -> x.getColumnCount() == 4)
                .findFirst().get());
        // Three statuses are logged: an INFO, a WARNING with one child, and an ERROR without an
        // exception, which the log listener does not count as unexpected.
        UpgradePlugin.getDefault().getLog().log(new LoggedStatus(IStatus.INFO, "Checking file A.java", a));
        UpgradePlugin.getDefault().getLog().log(new LoggedStatus(IStatus.WARNING, "Checking file B.java", b,
                new LoggedStatus(IStatus.WARNING, "B has an old tag", b)));
        UpgradePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN, "Upgrade failed"));
        waitFor("three rows", () -> view.getItemCount() >= 3);
        // A further half second after the third row lets any duplicate rows arrive, so the exact
        // list below catches a message shown twice.
        Thread.sleep(500);
        ui(() -> {
            List<String> rows = new ArrayList<String>();
            // Only top-level rows are read here; B's child appears only after Expand All.
            for (TreeItem item : view.getItems()) {
                rows.add(item.getText());
            }
            Scenarios.check(rows.equals(List.of("Checking file A.java", "Checking file B.java", "Upgrade failed")),
                    "rows: " + rows);
            menu(view, "Expand All");
            Scenarios.check(texts(view.getItems()).contains("B has an old tag") && view.getItem(1).getExpanded(),
                    "not expanded");
            menu(view, "Collapse All");
            Scenarios.check(!view.getItem(1).getExpanded(), "not collapsed");
            menu(view, "Select All");
            // Select All, then Copy puts the rows' text on the clipboard, which is read back as
            // plain text.
            menu(view, "Copy");
            String copied = (String)new Clipboard(display).getContents(TextTransfer.getInstance());
            Scenarios.check(copied != null && copied.contains("Checking file B.java")
                    && copied.contains("Upgrade failed"), "copied: " + copied);
            // setSelection sends no event, so the view is notified as a user's click would notify
            // it, before Go to Resource runs.
            view.setSelection(view.getItem(0));
            view.notifyListeners(SWT.Selection, selectionEvent(view.getItem(0)));
            menu(view, "Go to Resource");
            IEditorPart editor = page().getActiveEditor();
            Scenarios.check(editor != null && ((IFileEditorInput)editor.getEditorInput()).getFile().equals(a),
                    "A.java not opened");
            // Closed without saving; the editor only had to open A.java.
            page().closeAllEditors(false);
            // double-click opens the details of the first message
            display.asyncExec(() -> view.notifyListeners(SWT.DefaultSelection, selectionEvent(view.getItem(0))));
            return null;
        });
        Shell details = shell("MsgDetailsDialog");
        ui(() -> {
            // The dialog's labels and texts hold the message and the resource path; Next message
            // moves to B's warning, and Previous message returns to A.
            Scenarios.check(labels(details).contains("Checking file A.java"), "details: " + labels(details));
            Scenarios.check(labels(details).contains("/p/src/A.java"), "details: " + labels(details));
            click(button(details, "Next message"));
            Scenarios.check(labels(details).contains("Checking file B.java")
                    && labels(details).contains("Warning"), "next: " + labels(details));
            click(button(details, "Previous message"));
            Scenarios.check(labels(details).contains("Checking file A.java"), "previous: " + labels(details));
            details.close();
            menu(view, "Clear");
            // Clear must leave no row.
            Scenarios.check(view.getItemCount() == 0, "not cleared");
            return null;
        });
    }

    static Tree visibleTree(Shell shell) {
        // A wizard hides every page but the current one, so the first visible Tree belongs to the
        // current page.
        return find(shell, Tree.class).stream().filter(Tree::isVisible).findFirst().get();
    }

    static Event selectionEvent(TreeItem item) {
        // The row goes in the event's item field, which tree selection events carry; the rest of
        // the event stays empty.
        Event e = new Event();
        e.item = item;
        return e;
    }

    static List<String> labels(Shell shell) {
        // Label texts come first and Text contents after, each in widget-tree order.
        List<String> texts = new ArrayList<String>();
        for (Label l : find(shell, Label.class)) {
            texts.add(l.getText());
        }
        for (Text t : find(shell, Text.class)) {
            texts.add(t.getText());
        }
        return texts;
    }

    // ---- The abort dialog ----

    /**
     * With "Ask on error", an upgrade that meets an error (here the server's descriptor converter
     * failing on the application's descriptor) asks whether to stop; its details give the status
     * message once, after its severity; Yes stops it, and the wizard stays open.
     */
    public void abortDialog() throws Exception {
        // Switches asking on error on, the setting preferencePage shows as Ask on error.
        UpgradePlugin.getPreferences().setValue("upgradeHarnessShowAbortDialog", true);
        Shell shell = importToReport(sample(true));
        // Finish is posted rather than clicked inside ui, because the abort dialog it leads to is
        // modal.
        clickLater(shell, IDialogConstants.FINISH_ID);
        Shell abort = shell("UpgradeAbortDialog");
        ui(() -> {
            Scenarios.check(labels(abort).toString().contains("Up_SampleApp"), "asked: " + labels(abort));
            click(button(abort, IDialogConstants.DETAILS_ID));
            // The dialog's status is read from its private _status field by reflection, to compare
            // its message with the details text.
            Field field = abort.getData().getClass().getDeclaredField("_status");
            field.setAccessible(true);
            String message = ((IStatus)field.get(abort.getData())).getMessage();
            String details = find(abort, Text.class).get(0).getText();
            // The details must start with Error, a colon and the message, and the message must
            // occur in them only once.
            Scenarios.check(details.startsWith("Error: " + message + "\n")
                    && details.indexOf(message) == details.lastIndexOf(message), "details: " + details);
            // Yes stops the upgrade.
            click(button(abort, IDialogConstants.YES_ID));
            return null;
        });
        closed(abort);
        // isDisposed is tested first, so button never searches a disposed shell; either a closed
        // wizard or an enabled Finish ends the wait.
        waitFor("the finish to end", () -> shell.isDisposed() || button(shell, IDialogConstants.FINISH_ID).isEnabled());
        // The wizard must still be open; if it had closed, the finish would have been taken as a
        // success.
        Scenarios.check(!ui(() -> shell.isDisposed()), "the wizard closed as if the upgrade had succeeded");
        idle();
        // messages.properties was never copied into the source folder, so the upgrade stopped
        // before that step.
        Scenarios.check(!project("Up_web").getFile("src/resources/messages.properties").exists(),
                "the upgrade went on");
        ui(() -> {
            // Cancel closes the wizard, which stayed open.
            click(button(shell, IDialogConstants.CANCEL_ID));
            return null;
        });
        closed(shell);
    }
}
