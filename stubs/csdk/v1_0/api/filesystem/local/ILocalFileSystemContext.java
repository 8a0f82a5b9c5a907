/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.filesystem.local;

import csdk.v1_0.api.filesystem.FileSelectionType;
import csdk.v1_0.api.filesystem.IFile;

import java.awt.Window;

public interface ILocalFileSystemContext {

    IFile browseLocalFileInOpenMode(String[] fileTypes, boolean allowAll, IFile directory, FileSelectionType selectionType,
            Window owner) throws LocalFileSystemException;

    IFile[] browseMultipleLocalFilesInOpenMode(String[] fileTypes, boolean allowAll, IFile directory,
            FileSelectionType selectionType, Window owner) throws LocalFileSystemException;

    IFile browseLocalFileInSaveMode(String[] fileTypes, boolean allowAll, String suggestedName, IFile directory,
            Window owner) throws LocalFileSystemException;
}
