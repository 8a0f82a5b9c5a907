/* Stands in for the host environment: its text viewer application, which shows the text of the file sent to it. */
package host;

import csdk.v1_0.api.application.IApplication;
import csdk.v1_0.api.application.IMessage;
import csdk.v1_0.api.application.IMessageSender;
import csdk.v1_0.api.core.ICSDKEnvironment;
import csdk.v1_0.api.filesystem.IFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class TextViewer implements IApplication {

    public TextViewer(ICSDKEnvironment environment) {
    }

    @Override
    public void onApplicationStart() {
    }

    @Override
    public boolean canEndApplication() {
        return true;
    }

    @Override
    public void onApplicationEnd() {
    }

    /** On a "file" message, opens a window titled with the file's path that shows its text, empty for a new file. */
    @Override
    public void onMessageReceived(IMessage message, IMessageSender sender) {
        if ("file".equals(message.getType())) {
            final Path path = Path.of(((IFile) message.getValue()).getStringPath());
            final JFrame frame = new JFrame(path.toString());
            try {
                frame.add(new JScrollPane(new JTextArea(Files.exists(path) ? Files.readString(path) : "", 20, 60)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        }
    }
}
