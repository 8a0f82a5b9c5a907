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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;

/** Drives SelneVik in real windows, started by the stand-in host as the README's start command does. */
class SelneVikTest {

    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("selnevik.SelneVik");
    private JFrame frame;

    @BeforeEach
    void start() throws Exception {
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
        final List<String> texts = onEdt(() -> Arrays.stream(((Container) this.frame.getContentPane().getComponent(0)).getComponents())
                .map(c -> c instanceof JLabel label ? label.getText() : ((JButton) c).getText()).toList());
        assertEquals(Stream.of("open", "open.multiple", "open.dir", "open.multiple.dir", "save")
                .flatMap(key -> Stream.of(key + ".label", key + ".button")).map(STRINGS::getString).toList(), texts);
    }

    @Test
    void closingEndsOnlyWhenTheUserAnswersYes() throws Exception {
        close();
        assertEquals("SelneVik: " + STRINGS.getString("confirm.message"), answer(JOptionPane.NO_OPTION));
        assertTrue(onEdt(this.frame::isDisplayable));
        close();
        answer(JOptionPane.YES_OPTION);
        await(() -> this.frame.isDisplayable() ? null : true);
    }

    private void close() {
        EventQueue.invokeLater(() -> this.frame.dispatchEvent(new WindowEvent(this.frame, WindowEvent.WINDOW_CLOSING)));
    }

    /** Answers the option pane that shows next and returns its title and message. */
    private static String answer(int option) throws Exception {
        final JOptionPane pane = dialogPart(JOptionPane.class);
        return onEdt(() -> {
            final String shown = ((JDialog) pane.getTopLevelAncestor()).getTitle() + ": " + pane.getMessage();
            pane.setValue(option);
            return shown;
        });
    }

    private static <T extends Component> T dialogPart(Class<T> type) throws Exception {
        return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                .flatMap(w -> all(w, type).stream()).findFirst().orElse(null));
    }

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
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); System.nanoTime() < end; Thread.sleep(50)) {
            final T value = onEdt(probe);
            if (value != null) {
                return value;
            }
        }
        return fail("timed out");
    }

    private static <T> T onEdt(Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        EventQueue.invokeLater(future);
        return future.get(10, TimeUnit.SECONDS);
    }
}
