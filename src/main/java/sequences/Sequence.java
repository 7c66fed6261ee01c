package sequences;

import java.util.Iterator;

/*
 * A sequence of values produced one by one through its iterator.
 */

public interface Sequence<T> {

    /**
     * Returns an [Iterator] that returns the values from the sequence.
     */
    public Iterator<T> iterator();

}
