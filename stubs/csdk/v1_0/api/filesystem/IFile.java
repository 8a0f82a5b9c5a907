/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.filesystem;

import java.awt.Window;

public interface IFile {

    String getStringPath();

    IFileLock acquireSharedLock(Window owner);

    IFileLock acquireExclusiveLock(Window owner);
}
