/* Stands in for the host environment: a file of the local file system. */
package host;

import csdk.v1_0.api.filesystem.IFile;
import csdk.v1_0.api.filesystem.IFileLock;

import java.awt.Window;
import java.io.File;

record LocalFile(File file) implements IFile {

    @Override
    public String getStringPath() {
        return this.file.getAbsolutePath();
    }

    @Override
    public IFileLock acquireSharedLock(Window owner) {
        return FileLock.acquire(this.file.getAbsoluteFile(), false);
    }

    @Override
    public IFileLock acquireExclusiveLock(Window owner) {
        return FileLock.acquire(this.file.getAbsoluteFile(), true);
    }
}
