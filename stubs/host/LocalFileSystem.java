/* Stands in for the host environment: its local file system, browsed with Swing's file chooser. */
package host;

import csdk.v1_0.api.filesystem.FileSelectionType;
import csdk.v1_0.api.filesystem.IFile;
import csdk.v1_0.api.filesystem.local.ILocalFileSystemContext;
import csdk.v1_0.api.filesystem.local.LocalFileSystemException;

import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

final class LocalFileSystem implements ILocalFileSystemContext {

    @Override
    public IFile browseLocalFileInOpenMode(String[] fileTypes, boolean allowAll, IFile directory, FileSelectionType selectionType,
            Window owner) throws LocalFileSystemException {
        final IFile[] files = browse(fileTypes, allowAll, directory, selectionType, false, owner);
        return files == null ? null : files[0];
    }

    @Override
    public IFile[] browseMultipleLocalFilesInOpenMode(String[] fileTypes, boolean allowAll, IFile directory,
            FileSelectionType selectionType, Window owner) throws LocalFileSystemException {
        return browse(fileTypes, allowAll, directory, selectionType, true, owner);
    }

    @Override
    public IFile browseLocalFileInSaveMode(String[] fileTypes, boolean allowAll, String suggestedName, IFile directory,
            Window owner) {
        final JFileChooser chooser = chooser(fileTypes, allowAll, directory);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggestedName));
        return chooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION ? new LocalFile(chooser.getSelectedFile()) : null;
    }

    private static IFile[] browse(String[] fileTypes, boolean allowAll, IFile directory, FileSelectionType selectionType,
            boolean multiple, Window owner) throws LocalFileSystemException {
        final JFileChooser chooser = chooser(fileTypes, allowAll, directory);
        chooser.setFileSelectionMode(selectionType == FileSelectionType.DIRECTORIES_ONLY ? JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(multiple);
        if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        final File[] chosen = multiple ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
        final IFile[] files = new IFile[chosen.length];
        for (int i = 0; i < chosen.length; i++) {
            if (!chosen[i].exists()) {
                throw new LocalFileSystemException("No such file: " + chosen[i]);
            }
            files[i] = new LocalFile(chosen[i]);
        }
        return files;
    }

    private static JFileChooser chooser(String[] fileTypes, boolean allowAll, IFile directory) {
        final JFileChooser chooser = new JFileChooser(directory == null ? null : directory.getStringPath());
        chooser.setAcceptAllFileFilterUsed(allowAll);
        chooser.setFileFilter(new FileNameExtensionFilter(String.join(", ", fileTypes), fileTypes));
        return chooser;
    }
}
