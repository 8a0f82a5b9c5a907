/* Stands in for the host environment: a lock in the one lock table that the host keeps for all its applications. */
package host;

import csdk.v1_0.api.filesystem.IFileLock;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FileLock implements IFileLock {

    private static final Map<File, List<FileLock>> TABLE = new HashMap<>();
    private final File file;
    private final LockStatus status;

    private FileLock(File file, LockStatus status) {
        this.file = file;
        this.status = status;
    }

    /** A shared lock is granted unless an exclusive one is held, an exclusive one only when no lock is held. */
    static synchronized FileLock acquire(File file, boolean exclusive) {
        final List<FileLock> held = TABLE.computeIfAbsent(file, f -> new ArrayList<>());
        final boolean granted = exclusive ? held.isEmpty() : held.stream().noneMatch(l -> l.status == LockStatus.LOCK_EXCLUSIVE);
        final FileLock lock = new FileLock(file,
                !granted ? LockStatus.LOCK_REFUSED : exclusive ? LockStatus.LOCK_EXCLUSIVE : LockStatus.LOCK_SHARED);
        if (granted) {
            held.add(lock);
        }
        return lock;
    }

    @Override
    public LockStatus getLockStatus() {
        return this.status;
    }

    @Override
    public void releaseLock(Window owner) {
        synchronized (FileLock.class) {
            TABLE.get(this.file).remove(this);
        }
    }
}
