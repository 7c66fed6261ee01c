/*
 * Tests MappedSequence: the mapping function runs only while the sequence is iterated, never at
 * construction. Iterating through SequenceWrapper yields the mapped values in source order, the
 * iterator refuses remove, and a null source fails at construction with NullPointerException.
 */
package sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class MappedSequenceTest {

    @Test
    public void mapsLazilyAndIsReadOnly() {
        Sequence<String> words = new Sequence<String>() {
            @Override
            public Iterator<String> iterator() {
                return Arrays.asList("a", "bb", "ccc").iterator();
            }
        };
        final List<String> seen = new ArrayList<String>();
        Function1<String, Integer> length = new Function1<String, Integer>() {
            @Override
            public Integer invoke(String s) {
                seen.add(s);
                return s.length();
            }
        };
        MappedSequence<String, Integer> lengths = new MappedSequence<String, Integer>(words, length);
        // No call to length yet shows that construction maps nothing.
        assertEquals(0, seen.size());

        List<Object> out = new ArrayList<Object>();
        // The for-each loop only compiles because SequenceWrapper is Iterable, which adapts the
        // Sequence for plain Java iteration.
        for (Object o : new SequenceWrapper(lengths)) {
            out.add(o);
        }
        assertEquals(Arrays.<Object>asList(1, 2, 3), out);
        try {
            // remove is called before any next, so the test requires UnsupportedOperationException
            // whatever the iterator's position.
            lengths.iterator().remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            new MappedSequence<String, Integer>(null, length);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
