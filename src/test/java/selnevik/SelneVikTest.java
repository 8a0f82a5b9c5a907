/*
 * Tests SelneVik end to end through real Swing windows: before each test the host's main is run
 * again, and the shown frame with an empty title is taken as SelneVik's main window. A test clicks
 * its buttons, fills in and approves the file chooser that shows, answers option panes, and reads
 * labels and text-viewer windows. Every look at or change to a component runs on the event
 * dispatch thread through onEdt. The test thread waits for that result, and await repeats such a
 * probe until it gives non-null, so windows that appear later are found. After each test every
 * window is disposed, so later searches for showing frames and dialogs find none left over.
 */
package selnevik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Host;

/** Drives SelneVik in real windows, started by the stand-in host as the README's start command does. */
class SelneVikTest {

    /**
     * The same bundle the host's environment loads for SelneVik's keys, since it is named by the
     * registered class, so expected texts follow any change to the bundle.
     */
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("selnevik.SelneVik");
    /**
     * JUnit makes a new empty directory for each test and deletes it afterwards.
     */
    @TempDir
    File dir;
    /**
     * Viewer windows are titled with their file's path, so only SelneVik's main window has an
     * empty title.
     */
    private JFrame frame;

    @BeforeEach
    void start() throws Exception {
        // Returns once run("SelneVik") has finished on the Swing thread, but the frame may show
        // later, hence the await.
        Host.main(new String[0]);
        this.frame = await(() -> (JFrame) Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f.getTitle().isEmpty()).findFirst().orElse(null));
    }

    @AfterEach
    void disposeWindows() throws Exception {
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    @Test
    void startShowsFiveLabelsEachWithItsButton() throws Exception {
        // The first child of the content pane is expected to hold labels and buttons alternately;
        // any other component fails the JButton cast.
        final List<String> texts = onEdt(() -> Arrays.stream(((Container) this.frame.getContentPane().getComponent(0)).getComponents())
                .map(c -> c instanceof JLabel label ? label.getText() : ((JButton) c).getText()).toList());
        // Each key gives its label then its button, e.g. "open.label", "open.button",
        // "open.multiple.label", for ten texts in all.
        assertEquals(Stream.of("open", "open.multiple", "open.dir", "open.multiple.dir", "save")
                .flatMap(key -> Stream.of(key + ".label", key + ".button")).map(STRINGS::getString).toList(), texts);
    }

    @Test
    void closingEndsOnlyWhenTheUserAnswersYes() throws Exception {
        // Sends the same event as the title bar's close button, which makes SelneVik ask for
        // confirmation.
        close();
        assertEquals("SelneVik: " + STRINGS.getString("confirm.message"), answer(JOptionPane.NO_OPTION));
        assertTrue(onEdt(this.frame::isDisplayable));
        // Ends with a Yes so SelneVik finishes through its own path.
        end();
    }

    @Test
    void openFileShowsItsPathAndItsTextInAViewer() throws Exception {
        final File a = file("a.txt", "alpha");
        assertEquals("alpha", open(a));
        assertEquals(a.getPath(), label(0));
    }

    @Test
    void openMultipleFilesListsThemAndGivesEachItsViewer() throws Exception {
        final File a = file("a.txt", "alpha");
        final File b = file("b.txt", "beta");
        click("open.multiple.button");
        choose(a, b);
        assertEquals("alpha", viewerText(a));
        assertEquals("beta", viewerText(b));
        // Each path is followed by one space, the last one included, e.g. "/t/a.txt /t/b.txt ".
        assertEquals(a.getPath() + " " + b.getPath() + " ", label(1));
    }

    @Test
    void openDirectoryShowsItsPathWithoutAViewer() throws Exception {
        click("open.dir.button");
        choose(this.dir);
        assertEquals(this.dir.getPath(), label(2));
        // Checked right after the label, with no wait: only the main frame is showing, so no
        // viewer was opened.
        assertEquals(1, onEdt(() -> Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).count()));
    }

    @Test
    void openMultipleDirectoriesListsThem() throws Exception {
        final File one = new File(this.dir, "one");
        final File two = new File(this.dir, "two");
        // mkdir gives false if the directory is not made, and choosing missing directories would
        // make the host's open chooser throw.
        assertTrue(one.mkdir() && two.mkdir());
        click("open.multiple.dir.button");
        choose(one, two);
        assertEquals(one.getPath() + " " + two.getPath() + " ", label(3));
    }

    @Test
    void saveSuggestsTesteTxtAndViewsTheNewFile() throws Exception {
        final File created = new File(this.dir, "new.txt");
        click("save.button");
        final JFileChooser chooser = dialogPart(JFileChooser.class);
        // Only the name is compared, because the host places the suggested name in the chooser's
        // current directory.
        assertEquals("teste.txt", onEdt(() -> chooser.getSelectedFile().getName()));
        choose(created);
        // The chosen file does not exist yet, so the viewer shows "", which is non-null and ends
        // the wait.
        assertEquals("", viewerText(created));
        assertEquals(created.getPath(), label(4));
    }

    @Test
    void saveOntoAnOpenedFileIsRefusedItsLock() throws Exception {
        final File a = file("a.txt", "alpha");
        open(a);
        click("save.button");
        choose(a);
        // "Message" is the title Swing gives a message dialog shown without one of its own; the
        // earlier open still holds its lock, so the save is refused.
        assertEquals("Message: " + STRINGS.getString("lock.message"), answer(JOptionPane.OK_OPTION));
        // Still the one viewer from the open: the refused save opened none.
        assertEquals(1, onEdt(() -> viewers(a).size()));
    }

    @Test
    void choosingAMissingFileReportsAnErrorAndKeepsTheLabel() throws Exception {
        final File missing = new File(this.dir, "missing.txt");
        click("open.button");
        choose(missing);
        // The host's open chooser throws for a chosen file that does not exist, and the error pane
        // is titled with the application name.
        final String shown = answer(JOptionPane.OK_OPTION);
        assertTrue(shown.startsWith("SelneVik: ") && shown.contains(missing.getPath()), shown);
        assertEquals(STRINGS.getString("open.label"), label(0));
    }

    @Test
    void endingReleasesTheLocks() throws Exception {
        final File a = file("a.txt", "alpha");
        open(a);
        // The host's lock table lives on in this JVM across runs, so a lock not released here
        // would refuse the save below.
        end();
        disposeWindows();
        start();
        click("save.button");
        choose(a);
        assertEquals("alpha", viewerText(a));
    }

    private File file(String name, String text) throws IOException {
        // Creates or overwrites the file with this text.
        return Files.writeString(new File(this.dir, name).toPath(), text).toFile();
    }

    /** Opens the file with the open button and returns the text of its viewer. */
    private String open(File file) throws Exception {
        click("open.button");
        choose(file);
        return viewerText(file);
    }

    private void click(String key) throws Exception {
        onEdt(() -> {
            // Buttons are matched by their text, so the bundle's button texts must differ from
            // each other.
            final JButton button = all(this.frame, JButton.class).stream()
                    .filter(b -> b.getText().equals(STRINGS.getString(key))).findFirst().orElseThrow();
            // Queued rather than run here, so this task returns before the click opens a modal
            // dialog; otherwise the task would not finish until the dialog closed, and onEdt would
            // time out.
            EventQueue.invokeLater(button::doClick);
            return null;
        });
    }

    private String label(int index) throws Exception {
        // Labels are counted in the depth-first order of all, so index 0 is the first row.
        return onEdt(() -> all(this.frame, JLabel.class).get(index).getText());
    }

    private static void choose(File... files) throws Exception {
        final JFileChooser chooser = dialogPart(JFileChooser.class);
        onEdt(() -> {
            // setSelectedFiles also selects the first file, so one call serves single and multiple
            // choosers; approveSelection closes the dialog as if Open or Save were pressed.
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
            return null;
        });
    }

    private static List<JTextArea> viewers(File file) {
        return Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals(file.getPath()))
                .flatMap(f -> all(f, JTextArea.class).stream()).toList();
    }

    private static String viewerText(File file) throws Exception {
        // Gives null until a viewer for the file shows, so await keeps polling.
        return await(() -> viewers(file).stream().map(JTextArea::getText).findFirst().orElse(null));
    }

    private void end() throws Exception {
        close();
        answer(JOptionPane.YES_OPTION);
        // Returns true once the frame is disposed, which stops await.
        await(() -> this.frame.isDisplayable() ? null : true);
    }

    private void close() {
        // Queued so that a confirmation pane opened while handling the event does not block the
        // test thread.
        EventQueue.invokeLater(() -> this.frame.dispatchEvent(new WindowEvent(this.frame, WindowEvent.WINDOW_CLOSING)));
    }

    /** Answers the option pane that shows next and returns its title and message. */
    private static String answer(int option) throws Exception {
        final JOptionPane pane = dialogPart(JOptionPane.class);
        return onEdt(() -> {
            // Setting the value closes the pane's dialog, so the title must be read first.
            final String shown = ((JDialog) pane.getTopLevelAncestor()).getTitle() + ": " + pane.getMessage();
            pane.setValue(option);
            return shown;
        });
    }

    private static <T extends Component> T dialogPart(Class<T> type) throws Exception {
        // Takes the first showing dialog that holds such a component; this works because a test
        // never has two dialogs open at once.
        return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .flatMap(w -> all(w, type).stream()).findFirst().orElse(null));
    }

    /**
     * Collects matching descendants depth-first, parent before children; root itself is never
     * included.
     */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(all(container, type));
            }
        }
        return found;
    }

    /** Asks the Swing thread every 50 ms until the probe gives a value, for ten seconds at most. */
    private static <T> T await(Callable<T> probe) throws Exception {
        // A probe runs at about 0, 50, 100 and 150 ms, so a window shown after 120 ms is found by
        // the fourth probe.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(50)) {
            final T value = onEdt(probe);
            if (value != null) {
                return value;
            }
        }
        // fail always throws, and its generic return type lets it stand in the return.
        return fail("timed out");
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        EventQueue.invokeLater(future);
        // A task still running after ten seconds gives a TimeoutException instead of hanging the
        // test.
        return future.get(10, TimeUnit.SECONDS);
    }
}
