/*
 * Splits the index range from 0 to size into consecutive half-open chunks of chunkSize, the last
 * one clipped to size. The constructor computes the number of chunks up front, and next() walks
 * position forward while counting that number down, so iteration ends on the count rather than on
 * position.
 */
package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ChunkIterator implements Iterator<ChunkIterator.Chunk> {
    public final int chunkSize;
    public int chunksLeft;
    public int position;
    public final int size;

    /**
     * A half-open range: start is included and end is excluded, so one chunk's end equals the next
     * chunk's start.
     */
    public static final class Chunk {
        public final int end;
        public final int start;

        public Chunk(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public ChunkIterator(int size, int chunkSize) {
        this.size = size;
        this.chunkSize = chunkSize;
        // Rounds up so a partial tail still gets a chunk; for example size 10 and chunkSize 4 give
        // ceil(2.5) = 3 chunks: [0,4), [4,8), [8,10).
        this.chunksLeft = (int) Math.ceil((double) size / (double) chunkSize);
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return hasRemaining();
    }

    @Override // java.util.Iterator
    public Chunk next() {
        if (!hasRemaining()) {
            throw new NoSuchElementException();
        }
        int start = this.position;
        int end = start + this.chunkSize;
        // Only the last chunk is clipped; in the example above its end of 12 becomes 10.
        if (end > this.size) {
            end = this.size;
        }
        this.position = end;
        // hasRemaining() reads this count, so it and position must both change on every successful
        // next().
        this.chunksLeft--;
        return new Chunk(start, end);
    }

    public final boolean hasRemaining() {
        return this.chunksLeft > 0;
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
