/*
 * Interface that maps an original offset to its current offset, with reference add and remove
 * calls.
 */
package workshop9.sourceeditor;

public interface IOffsetAdjuster
{
    int getCurrentOffset( int origOffset );
    void addReference();
    void removeReference();
}
