/*
 * Declares read and write lock toggles, a query for the write-lock holder, and three lock-state
 * constants numbered 0, 1 and 2.
 */
package workshop9.sourceeditor;

public interface IReadWriteLockable
{
    int LOCK_STATE_NONE = 0;
    int LOCK_STATE_READER = LOCK_STATE_NONE + 1;
    int LOCK_STATE_WRITER = LOCK_STATE_NONE + 2;
    public void setReadLock( boolean lock );
    public void setWriteLock( boolean lock );
    boolean holdsWriteLock( Thread thread );
}
