/*
 * Hands out consecutive integers starting at 1, one per call.
 */
package ctrl;

public class Counter
{
    private int count;

    public int next()
    {
        return ++count;
    }
}
