/*
 * Nothing is cached: each iterator call opens a fresh source iterator, so the sequence can be
 * walked many times and every walk re-runs the transformer. One output value is produced per
 * source value, only when next is called.
 */
package sequences;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

/*
 * Lazily applies the transformer to each value of the source sequence.
 */
public final class MappedSequence<T, R> implements Sequence<R>{


    /**
     * Nulls are rejected first; the unchecked casts then drop the wildcard bounds so the fields
     * can be used directly.
     */
    public MappedSequence(Sequence<? extends T> sequence, kotlin.jvm.functions.Function1<? super T, ? extends R> transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = (Sequence<T>) sequence;
        this.transformer = (kotlin.jvm.functions.Function1<T, R>) transformer;
    }

    public final Sequence<T> sequence;
    public final  kotlin.jvm.functions.Function1<T, R> transformer;

    @Override
    public Iterator<R> iterator(){
        return new Iterator<R>() {
            public final Iterator<T> source = MappedSequence.this.sequence.iterator();
            @Override
            public R next() {
                // The transformer runs on every next call, so reading the same position in two
                // iterations invokes it twice.
                return MappedSequence.this.transformer.invoke(this.source.next());
            }

            @Override
            public boolean hasNext() {
                return this.source.hasNext();
            }

            @Override
            public void remove() {
                // Removal is always refused, even where the source iterator would allow it.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    };
}
