/*
 * Builds lazy views over iterables: IterableView yields a source's elements with nulls skipped,
 * and ConcatIterable chains several iterables one after another. Both iterators look ahead by one
 * step, keeping the next element or the next non-empty inner iterator ready so that hasNext only
 * checks a field. concatPair, append, prepend and concatAll all end in concat.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Helpers for combining and filtering {@link Iterable}s.
 */
public final class Iterables2 {

    public static class IterableView<E> implements Iterable<E> {
        public final Iterable<? extends E> source;

        public IterableView(Iterable<? extends E> source) {
            this.source = source;
        }

        @Override
        public Iterator<E> iterator() {
            // Each call creates a fresh iterator, so the view can be iterated many times and sees
            // later changes to the source.
            return new NonNullIterator<E>(source.iterator());
        }
    }

    public static class NonNullIterator<E> implements Iterator<E> {
        public final Iterator<? extends E> source;
        /**
         * Holds the element next() will return; null means the source is used up, which is why
         * null elements cannot pass through.
         */
        public E nextElement;

        public NonNullIterator(Iterator<? extends E> source) {
            this.source = source;
            // Priming here makes hasNext correct before the first next().
            advance();
        }

        public final void advance() {
            do {
                if (!source.hasNext()) {
                    return;
                }
                nextElement = source.next();
            } while (nextElement == null);
        }

        @Override
        public E next() {
            final E result = nextElement;
            if (result == null)
                throw new NoSuchElementException();
            // Cleared before advancing so that an exhausted source leaves it null and hasNext
            // turns false.
            nextElement = null;
            advance();
            return result;
        }

        @Override
        public boolean hasNext() {
            return (nextElement != null);
        }

        @Override
        public void remove() {
            // Not supported because the source has already moved past the returned element.
            throw new UnsupportedOperationException();
        }
    }

    public static class ConcatIterator<E> implements Iterator<E> {

        public final Iterator<? extends Iterable<? extends E>> outer;
        /**
         * Null once every inner iterable is used up; otherwise an iterator that still has an
         * element.
         */
        public Iterator<? extends E> current;

        public ConcatIterator(Iterable<? extends Iterable<? extends E>> outer) {
            this.outer = outer.iterator();
            advance();
        }

        public final void advance() {
            // Skips empty inner iterables, e.g. [[1], [], [2]] goes straight from the iterator
            // over [1] to the one over [2].
            while (outer.hasNext()) {
                current = outer.next().iterator();
                if (current.hasNext())
                    break;
            }
            // If the last inner iterable was empty, current is dropped so hasNext is false.
            if (current != null && !current.hasNext()) {
                current = null;
            }
        }

        @Override
        public E next() {
            if (current == null)
                throw new NoSuchElementException();
            E result = current.next();
            // Moving on right after the last element keeps current pointing at an iterator that
            // has elements.
            if (!current.hasNext()) {
                advance();
            }
            return result;
        }

        @Override
        public void remove() {
            if (current == null)
                throw new IllegalStateException();
            current.remove();
            if (!current.hasNext()) {
                advance();
            }
        }

        @Override
        public boolean hasNext() {
            return (current != null) && current.hasNext();
        }
    }

    public static class ConcatIterable<E> implements Iterable<E> {

        /**
         * The sources are copied at construction, so later changes to the outer collection are not
         * seen, while each inner iterable is read only when iterated.
         */
        public final List<Iterable<? extends E>> parts = new ArrayList<Iterable<? extends E>>();

        public ConcatIterable(Iterable<? extends Iterable<? extends E>> sources) {
            Iterables2.addAll(parts, sources);
        }

        @Override
        public Iterator<E> iterator() {
            return new ConcatIterator<E>(parts);
        }

    }

    public static <E> void addAll(Collection<? super E> target, Iterable<? extends E> source) {
        // Collections use bulk addAll; other iterables are copied one element at a time.
        if (source instanceof Collection) {
            target.addAll((Collection<? extends E>) source);
        } else {
            for (E value: source) {
                target.add(value);
            }
        }
    }

    public static <E> Iterable<E> wrap(Iterable<E> source) {
        // Avoids wrapping a view twice.
        return (source instanceof IterableView) ? source : new IterableView<E>(source);
    }

    public static <E> ConcatIterable<E> concat(Iterable<? extends Iterable<? extends E>> inputs) {
        return new ConcatIterable<E>(inputs);
    }

    public static <E> ConcatIterable<E> concatPair(Iterable<? extends E> a, Iterable<? extends E> b) {
        return concat(Arrays.asList(a, b));
    }

    /**
     * Unlike IterableView, the concatenation keeps nulls, so append(list, null) ends with a null.
     */
    public static <E> ConcatIterable<E> append(Iterable<? extends E> iterable, E value) {
        return concatPair(iterable, Collections.singleton(value));
    }

    public static <E> ConcatIterable<E> prepend(E value, Iterable<? extends E> iterable) {
        return concatPair(Collections.singleton(value), iterable);
    }

    @SafeVarargs
    public static <E> ConcatIterable<E> concatAll(Iterable<? extends E>... inputs) {
        return concat(Arrays.asList(inputs));
    }
}
