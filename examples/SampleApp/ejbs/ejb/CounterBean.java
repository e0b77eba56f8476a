/*
 * Hands out consecutive integers starting at 1, one per increment call.
 */
package ejb;

public class CounterBean
{
    private int count;

    public int increment()
    {
        return ++count;
    }
}
