/*
 * Adapts a raw Sequence to Iterable so for-each loops can walk it, delegating each iterator call
 * straight to the sequence.
 */
package sequences;

import java.util.Iterator;

public final class SequenceWrapper implements Iterable<Object> {
    public final Sequence sequence;
    public SequenceWrapper(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator<Object> iterator() {
        return this.sequence.iterator();
    }
}
