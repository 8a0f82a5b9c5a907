/* Stand-in for the host environment's API: only the members that SelneVik and the stand-in host call. */
package csdk.v1_0.api.filesystem;

import java.awt.Window;

public interface IFileLock {

    enum LockStatus {
        LOCK_SHARED,
        LOCK_EXCLUSIVE,
        LOCK_REFUSED
    }

    LockStatus getLockStatus();

    void releaseLock(Window owner);
}
