/*
 * Converts a collection into an array in two ways: a() always returns an Object array, and b()
 * fills the caller's array when it is large enough or else allocates one of its component type.
 * Both walk the iterator rather than trusting size(). They trim the result when fewer elements
 * arrive and grow it when more do. An empty collection yields the shared zero-length array a.
 */
@file:JvmName("e")

package i.w.c

/**
 * A single shared empty array, so empty collections do not allocate a new one on every call.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls<Any>(0)

fun Collection<*>.a(): Array<Any?> = when {
    this.size == 0 -> a
    else -> {
        do {
            val iterator = this.iterator()
            if (!iterator.hasNext()) break
            // The array is sized from size(), but the loop ends on the iterator. For example, if
            // size() says 5 and only 3 elements arrive, the result is copyOf(3).
            var result = arrayOfNulls<Any>(this.size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // the iterator yielded more than size() reported: grow by about half
                    var newCapacity = (i * 3 + 1) ushr 1
                    // For i = 10 the grown capacity is 31 ushr 1 = 15. If i * 3 + 1 overflows, the
                    // result is not above i, so capacity is capped at 0x7ffffffd, and an
                    // OutOfMemoryError is thrown once i reaches that cap.
                    if (newCapacity <= i) {
                        if (i >= 0x7ffffffd) throw OutOfMemoryError()
                        newCapacity = 0x7ffffffd
                    }
                    result = result.copyOf(newCapacity)
                } else if (!iterator.hasNext()) return result.copyOf(i)
            }
        } while (false)
        // Reached only when size() was nonzero but the iterator yielded nothing.
        a
    }
}

fun Collection<*>.b(array: Array<Any?>?): Array<Any?> = when {
    array == null -> throw NullPointerException()
    // For an empty collection the caller's own array is returned with its first slot set to null.
    this.size == 0 -> if (array.size > 0) { array[0] = null; array } else array
    else -> {
        do {
            val iterator = this.iterator()
            if (!iterator.hasNext()) break
            // The caller's array is reused when it fits. Otherwise a new array is made by
            // reflection with the same component type, so a String array gives back a String
            // array.
            var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, this.size) as Array<Any?>
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // the iterator yielded more than size() reported: grow by about half
                    var newCapacity = (i * 3 + 1) ushr 1
                    if (newCapacity <= i) {
                        if (i >= 0x7ffffffd) throw OutOfMemoryError()
                        newCapacity = 0x7ffffffd
                    }
                    result = result.copyOf(newCapacity)
                } else if (!iterator.hasNext()) {
                    // A caller's array with spare room gets null after the last element; a freshly
                    // allocated array is trimmed to i instead.
                    if (result !== array) return result.copyOf(i)
                    else { result[i] = null; return result }
                }
            }
        } while (false)
        // The iterator was empty, so the caller's array is handled as in the empty-collection
        // case.
        if (array.size > 0) array[0] = null
        array
    }
}
