/*
 * A Swing window lets the user pick local files or directories through the environment's local
 * file system context and shows the chosen paths in labels. For picked files it takes a shared or
 * exclusive lock, then asks a separately launched text viewer application to open each file. The
 * constructor fetches the contexts and builds the frame with its five label/button pairs, and
 * onApplicationStart shows it. Closing the window asks the environment to finish the application.
 * onApplicationEnd disposes the frame and releases the locks gathered in the shared locks list.
 */
package selnevik;

import csdk.v1_0.api.application.ApplicationException;
import csdk.v1_0.api.application.IApplication;
import csdk.v1_0.api.application.IApplicationContext;
import csdk.v1_0.api.application.IMessage;
import csdk.v1_0.api.application.IMessageSender;
import csdk.v1_0.api.core.ICSDKEnvironment;
import csdk.v1_0.api.filesystem.FileSelectionType;
import csdk.v1_0.api.filesystem.IFile;
import csdk.v1_0.api.filesystem.IFileLock;
import csdk.v1_0.api.filesystem.local.ILocalFileSystemContext;
import csdk.v1_0.api.filesystem.local.LocalFileSystemException;
import csdk.v1_0.helper.application.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Each button handler runs on the Swing event thread and reads the fields through the enclosing
 * instance.
 */
public class SelneVik implements IApplication {


    private final ICSDKEnvironment csdkInterface;
    /**
     * May be null; every button is enabled only when it is non-null, so the browse helpers below
     * are not reached without it.
     */
    private final ILocalFileSystemContext localFileSystemContext;
    private final IApplicationContext appContext;
    /**
     * Gets a lock added as soon as it is acquired, before its status is checked, so refused locks
     * are kept too; all are released in onApplicationEnd.
     */
    private final Collection<IFileLock> locks;
    /**
     * Parent of every dialog and the owner passed when acquiring and releasing locks.
     */
    private final JFrame mainFrame;

    public SelneVik(ICSDKEnvironment csdkInterface) {
        this.csdkInterface = csdkInterface;
        this.appContext = (IApplicationContext) this.csdkInterface.getContext(IApplicationContext.class);
        this.localFileSystemContext = (ILocalFileSystemContext) this.csdkInterface.getContext(ILocalFileSystemContext.class);
        this.locks = new ArrayList<>();
        this.mainFrame = new JFrame();
        // The close button must not dispose the frame on its own; windowClosing hands the decision
        // to the environment instead.
        this.mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.mainFrame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent event) {
                csdkInterface.finishApplication();
            }

        });
        // Must run after appContext is assigned, because every label and button text is read
        // through it.
        this.initUI();
    }

    @Override
    public boolean canEndApplication() {
        // Closing the dialog without answering gives CLOSED_OPTION, which is not YES_OPTION, so
        // the application keeps running.
        int result = JOptionPane.showConfirmDialog(this.mainFrame, this.appContext.getString(CONFIRM_MESSAGE_KEY),
                this.appContext.getApplicationName(), JOptionPane.YES_NO_OPTION);
        return result == JOptionPane.YES_OPTION;
    }

    @Override
    public void onMessageReceived(IMessage msg, IMessageSender sender) {
        // Incoming messages are ignored.
    }

    @Override
    public void onApplicationEnd() throws ApplicationException {
        // Locks are released with the same frame they were acquired with; if one release throws,
        // the remaining locks in the list are not released.
        this.mainFrame.dispose();
        for (IFileLock lock : this.locks) {
            lock.releaseLock(this.mainFrame);
        }
    }

    private void initUI() {

        final String openLabelName = this.appContext.getString(OPEN_LABEL_KEY);
        final JLabel openLabel = new JLabel(openLabelName);
        final String openButtonName = this.appContext.getString(OPEN_BUTTON_KEY);
        final JButton openButton = new JButton(openButtonName);
        openButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                IFile file = openFile(FileSelectionType.FILES_ONLY);
                if (file != null) {
                    // The path is shown before locking, so it stays visible even when the lock
                    // fails or is refused.
                    openLabel.setText(file.getStringPath());
                    try {
                        final IFileLock fileLock = file.acquireSharedLock(mainFrame);
                        locks.add(fileLock);
                        // Either lock status is accepted here, because a shared request may be
                        // satisfied by an exclusive lock. Any other status means the file is in
                        // use and only the message is shown.
                        if ((fileLock.getLockStatus() == IFileLock.LockStatus.LOCK_SHARED) || (fileLock.getLockStatus() == IFileLock.LockStatus.LOCK_EXCLUSIVE)) {
                            openFileInTextViewer(file);
                        } else {
                            final String lockMessage = appContext.getString(LOCK_MESSAGE_KEY);
                            JOptionPane.showMessageDialog(mainFrame, lockMessage);
                        }
                    } catch (Exception e) {
                        csdkInterface.handleException(e, mainFrame);
                    }
                }
            }
        });
        openButton.setEnabled(this.localFileSystemContext != null);

        final String openMultipleLabelName = this.appContext.getString(OPEN_MULTIPLE_LABEL_KEY);
        final JLabel openMultipleLabel = new JLabel(openMultipleLabelName);
        final String openMultipleButtonName = this.appContext.getString(OPEN_MULTIPLE_BUTTON_KEY);
        final JButton openMultipleButton = new JButton(openMultipleButtonName);
        openMultipleButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // The label gets every path followed by a space, e.g. "a.txt b.txt ". On a null
                // result the builder stays empty, and the label's original caption is replaced by
                // an empty string.
                IFile[] files = openMultipleFiles(FileSelectionType.FILES_ONLY);
                StringBuilder builder = new StringBuilder();
                if (files != null) {
                    for (IFile file : files) {
                        builder.append(file.getStringPath());
                        builder.append(" ");
                        // The try is per file, so a failing lock on one file reports the error and
                        // the loop continues with the next.
                        try {
                            final IFileLock fileLock = file.acquireSharedLock(mainFrame);
                            locks.add(fileLock);
                            if ((fileLock.getLockStatus() == IFileLock.LockStatus.LOCK_SHARED) || (fileLock.getLockStatus() == IFileLock.LockStatus.LOCK_EXCLUSIVE)) {
                                openFileInTextViewer(file);
                            } else {
                                final String lockMessage = appContext.getString(LOCK_MESSAGE_KEY);
                                JOptionPane.showMessageDialog(mainFrame, lockMessage);
                            }
                        } catch (Exception e) {
                            csdkInterface.handleException(e, mainFrame);
                        }
                    }
                }
                openMultipleLabel.setText(builder.toString());
            }
        });
        openMultipleButton.setEnabled(this.localFileSystemContext != null);

        final String openDirLabelName = this.appContext.getString(OPEN_DIR_LABEL_KEY);
        final JLabel openDirLabel = new JLabel(openDirLabelName);
        final String openDirButtonName = this.appContext.getString(OPEN_DIR_BUTTON_KEY);
        final JButton openDirButton = new JButton(openDirButtonName);
        openDirButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Directories are only displayed; no lock is taken and no viewer is opened.
                IFile file = openFile(FileSelectionType.DIRECTORIES_ONLY);
                if (file != null) {
                    openDirLabel.setText(file.getStringPath());
                }
            }
        });
        openDirButton.setEnabled(this.localFileSystemContext != null);

        final String openMultipleDirLabelName = this.appContext.getString(OPEN_MULTIPLE_DIR_LABEL_KEY);
        final JLabel openMultipleDirLabel = new JLabel(openMultipleDirLabelName);
        final String openMultipleDirButtonName = this.appContext.getString(OPEN_MULTIPLE_DIR_BUTTON_KEY);
        final JButton openMultipleDirButton = new JButton(openMultipleDirButtonName);
        openMultipleDirButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Same path joining as the multiple-file handler, but without locks or viewer
                // launches.
                IFile[] files = openMultipleFiles(FileSelectionType.DIRECTORIES_ONLY);
                StringBuilder builder = new StringBuilder();
                if (files != null) {
                    for (IFile file : files) {
                        builder.append(file.getStringPath());
                        builder.append(" ");
                    }
                }
                openMultipleDirLabel.setText(builder.toString());
            }
        });
        openMultipleDirButton.setEnabled(this.localFileSystemContext != null);

        final String saveLabelName = this.appContext.getString(SAVE_LABEL_KEY);
        final JLabel saveLabel = new JLabel(saveLabelName);
        final String saveButtonName = this.appContext.getString(SAVE_BUTTON_KEY);
        final JButton saveButton = new JButton(saveButtonName);
        saveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                IFile file = saveFile();
                if (file != null) {
                    saveLabel.setText(file.getStringPath());
                    try {
                        // Saving requires an exclusive lock, so unlike the open handlers a shared
                        // status counts as refused.
                        final IFileLock fileLock = file.acquireExclusiveLock(mainFrame);
                        locks.add(fileLock);
                        if (fileLock.getLockStatus() == IFileLock.LockStatus.LOCK_EXCLUSIVE) {
                            openFileInTextViewer(file);
                        } else {
                            final String lockMessage = appContext.getString(LOCK_MESSAGE_KEY);
                            JOptionPane.showMessageDialog(mainFrame, lockMessage);
                        }
                    } catch (Exception e) {
                        csdkInterface.handleException(e, mainFrame);
                    }
                }
            }
        });
        saveButton.setEnabled(this.localFileSystemContext != null);

        // JPanel's default flow layout places the pairs in the order they are added here.
        final JPanel panel = new JPanel();
        panel.add(openLabel);
        panel.add(openButton);
        panel.add(openMultipleLabel);
        panel.add(openMultipleButton);
        panel.add(openDirLabel);
        panel.add(openDirButton);
        panel.add(openMultipleDirLabel);
        panel.add(openMultipleDirButton);
        panel.add(saveLabel);
        panel.add(saveButton);
        this.mainFrame.add(panel);
    }

    @Override
    public void onApplicationStart() throws ApplicationException {
        // pack sizes the frame to its components' preferred sizes, which depend on the label texts
        // set in initUI.
        this.mainFrame.pack();
        this.mainFrame.setVisible(true);
    }

    private void openFileInTextViewer(IFile file) {
        try {
            // The id returned for the launched viewer is the address for the message; each call
            // starts the viewer through runApplication before sending.
            final String textViewerId = this.csdkInterface.runApplication(TEXT_VIEWER_NAME);
            // The viewer receives the IFile itself under the message type "file".
            final IMessage message = new Message("file", file);
            this.csdkInterface.sendMessage(textViewerId, message);
        } catch (ApplicationException e) {
            this.csdkInterface.handleException(e, this.mainFrame);
        }
    }

    private IFile openFile(FileSelectionType selectionType) {
        try {
            final String[] fileTypes = this.appContext.getApplicationFileTypes();
            // Allows a single selection, restricted by selectionType and this application's file
            // types. On failure the error is reported and null is returned, which callers treat
            // the same as nothing chosen.
            return this.localFileSystemContext.browseLocalFileInOpenMode(fileTypes, false, null, selectionType, this.mainFrame);
        } catch (LocalFileSystemException e) {
            this.csdkInterface.handleException(e, this.mainFrame);
        }
        return null;
    }

    private IFile[] openMultipleFiles(FileSelectionType selectionType) {
        try {
            final String[] fileTypes = this.appContext.getApplicationFileTypes();
            // Same as openFile but returns an array; callers guard only against a null array, not
            // null entries.
            return this.localFileSystemContext.browseMultipleLocalFilesInOpenMode(fileTypes, false, null, selectionType, this.mainFrame);
        } catch (LocalFileSystemException e) {
            this.csdkInterface.handleException(e, this.mainFrame);
        }
        return null;
    }

    private IFile saveFile() {
        try {
            final String[] fileTypes = this.appContext.getApplicationFileTypes();
            // Proposes "teste.txt" as the default name in save mode. Failures are reported and
            // yield null like the open helpers.
            return this.localFileSystemContext.browseLocalFileInSaveMode(fileTypes, false, "teste.txt", null, this.mainFrame);
        } catch (LocalFileSystemException e) {
            this.csdkInterface.handleException(e, this.mainFrame);
        }
        return null;
    }

    /**
     * Keys of localized texts read through appContext.getString.
     */
    private static final String OPEN_LABEL_KEY = "open.label";
    private static final String OPEN_BUTTON_KEY = "open.button";
    private static final String OPEN_MULTIPLE_LABEL_KEY = "open.multiple.label";
    private static final String OPEN_MULTIPLE_BUTTON_KEY = "open.multiple.button";
    private static final String OPEN_DIR_LABEL_KEY = "open.dir.label";
    private static final String OPEN_DIR_BUTTON_KEY = "open.dir.button";
    private static final String OPEN_MULTIPLE_DIR_LABEL_KEY = "open.multiple.dir.label";
    private static final String OPEN_MULTIPLE_DIR_BUTTON_KEY = "open.multiple.dir.button";
    private static final String SAVE_LABEL_KEY = "save.label";
    private static final String SAVE_BUTTON_KEY = "save.button";
    private static final String CONFIRM_MESSAGE_KEY = "confirm.message";
    private static final String LOCK_MESSAGE_KEY = "lock.message";
    /**
     * Application id passed to runApplication when a file is to be displayed.
     */
    private static final String TEXT_VIEWER_NAME = "textviewer";
}
