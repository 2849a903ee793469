/*
 * Holds an ordered, mutable list of AclEntry values that can be compared position by position.
 */
package com.gartaria.android.device.device.impl.model

open class AclEntries(
    var items: ArrayList<AclEntry> = arrayListOf()
) {
    override fun toString(): String {
        return "AclEntries[" +
            "items: $items" +
            "]"
    }

    fun equals(rhs: AclEntries): Boolean {
        // The sizes are checked first, so indexing rhs never runs past its end. Two empty lists
        // count as equal.
        return this.items.size == rhs.items.size && this.items.indices.all { this.items[it].equals(rhs.items[it]) }
    }

    companion object {}
}
