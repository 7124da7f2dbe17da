/*
 * Resolves a database location by appending its cleaned path to the parent's location, or to the
 * database root when there is no parent.
 */
package com.cymevik.scoop.references.platform

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query

/**
 * Strips '.', '#', '$', '[' and ']' from the path, so "a.b#c" becomes "abc".
 */
open class RealtimeDatabaseReference(path: String? = null, parent: RealtimeDatabaseReference? = null) : Reference(path?.replace(".", "")?.replace("#", "")?.replace("$", "")?.replace("[", "")?.replace("]", ""), parent) {
    open fun getQuery(): Query {
        var query = ((parent as? RealtimeDatabaseReference)?.getQuery() ?: FirebaseDatabase.getInstance().reference)
        path?.let { query = query.ref.child(it) }

        return query
    }
}
