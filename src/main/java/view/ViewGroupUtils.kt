/*
 * Adds iteration over a ViewGroup's direct children; each pass over the sequence creates a fresh
 * index-based iterator that reads childCount live.
 */
package view

import android.view.View
import android.view.ViewGroup

fun ViewGroup.children(): Sequence<View> {
  return object: Sequence<View> {
    override fun iterator(): Iterator<View> = childIterator()
  }
}

fun ViewGroup.childIterator(): MutableIterator<View> {
  class ChildIterator : MutableIterator<View> {
    private var index = 0

    override fun next(): View {
      val child = this@childIterator.getChildAt(index++) ?: throw IndexOutOfBoundsException()
      return child
    }

    override fun hasNext(): Boolean {
      return index < this@childIterator.childCount
    }

    /**
     * Removes the view last returned by next and steps the index back, so the next child, which
     * shifts down into that slot, is not skipped.
     */
    override fun remove() {
      this@childIterator.removeViewAt(--index)
    }
  }
  return ChildIterator()
}
