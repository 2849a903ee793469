/*
 * Carries five independent permission flags, all false by default, with a text form and a
 * field-by-field comparison.
 */
package com.gartaria.android.device.device.impl.model

open class AclEntry(
    var create: Boolean = false,
    var delete: Boolean = false,
    var execute: Boolean = false,
    var write: Boolean = false,
    var read: Boolean = false
) {
    override fun toString(): String {
        return "AclEntry[" +
            "create: $create" +
            "delete: $delete" +
            "execute: $execute" +
            "write: $write" +
            "read: $read" +
            "]"
    }

    /**
     * This is an overload, not an override, so it is picked only when the argument's static type
     * is AclEntry, as in AclEntries.equals. The == operator still calls Any.equals.
     */
    fun equals(rhs: AclEntry): Boolean {
        return this.create == rhs.create &&
            this.delete == rhs.delete &&
            this.execute == rhs.execute &&
            this.write == rhs.write &&
            this.read == rhs.read
    }

    companion object {}
}
