/*
 * Reads a Realtime Database location as typed models, either once or as a continuing observation,
 * with optional ordering, range and limit filters. The filter setters change the reference,
 * getQuery applies those filters to the query built by the parent, and get and observe attach
 * listeners to that query. Each observation is stored under an integer handle so removeObserver
 * can detach it later. update writes to the plain location whatever filters are set.
 */
package com.cymevik.scoop.references.platform

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.cymevik.scoop.models.firebase.RealtimeDatabaseModel
import com.cymevik.scoop.util.FirebaseUtil
import com.cymevik.scoop.util.L

open class ObservableRealtimeDatabaseReference<Model: RealtimeDatabaseModel>(path: String?, parent: RealtimeDatabaseReference?): RealtimeDatabaseReference(path, parent) {

    private var orderByChild: String? = null
    private var startAt: Double? = null
    private var endAt: Double? = null
    private var limitToFirst: Int? = null
    private var limitToLast: Int? = null

    /**
     * Filters are applied in this fixed order and unset ones are skipped, so with none set this is
     * just the parent-built location.
     */
    override fun getQuery(): Query {
        var query = super.getQuery()
        orderByChild?.let { query = query.orderByChild(it) }
        startAt?.let { query = query.startAt(it) }
        endAt?.let { query = query.endAt(it) }
        limitToFirst?.let { query = query.limitToFirst(it) }
        limitToLast?.let { query = query.limitToLast(it) }

        return query
    }

    /**
     * The filter setters change this reference and return it for chaining. Later get and observe
     * calls use the current filters.
     */
    fun orderBy(child: String): ObservableRealtimeDatabaseReference<Model> {
        orderByChild = child
        return this
    }

    fun startAt(start: Double): ObservableRealtimeDatabaseReference<Model> {
        startAt = start
        return this
    }

    fun endAt(end: Double): ObservableRealtimeDatabaseReference<Model> {
        endAt = end
        return this
    }

    fun limitToFirst(limit: Int): ObservableRealtimeDatabaseReference<Model> {
        limitToFirst = limit
        return this
    }

    fun limitToLast(limit: Int): ObservableRealtimeDatabaseReference<Model> {
        limitToLast = limit
        return this
    }

    inline fun <reified M : Model> get(noinline onComplete: (value: M?, exception: Exception?) -> Unit) {
        get(M::class.java, onComplete)
    }

    /**
     * Reads once. The callback gets either a model or an exception: a cancellation, a missing
     * value and a failed conversion each give null with an exception.
     */
    fun <M: Model> get(type: Class<M>, onComplete: (value: M?, exception: Exception?) -> Unit) {
        getQuery().addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(tag, "Error getting ${getFullPath().joinToString("/")}", error.toException())
                onComplete(null, error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                Log.d(tag, "Got ${getFullPath().joinToString("/")}}")

                if (!snapshot.exists()) {
                    onComplete(null, Exception("No value at that path"))
                } else {
                    try {
                        val value = this@ObservableRealtimeDatabaseReference.deserialize(snapshot, type)
                        onComplete(value, null)
                    } catch (e: Exception) {
                        onComplete(null, e)
                    }
                }
            }
        })
    }

    /**
     * Each handle maps to its listener. nextHandle only grows, so a handle is never reused within
     * one instance. Both stay public because the public inline observe reads them.
     */
    val handles = HashMap<Int, ValueEventListener>()
    var nextHandle = 0

    /**
     * Unlike get, the listener stays attached and reports every change, with the same three
     * outcomes, until removeObserver is called with the returned handle.
     */
    inline fun <reified M: Model> observe(noinline onValue: (value: M?, exception: Exception?) -> Unit): Int {
        val listener = object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(tag, "Error observing ${getFullPath().joinToString("/")}", error.toException())
                onValue(null, error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                Log.d(tag, "Observed ${getFullPath().joinToString("/")}}")

                if (!snapshot.exists()) {
                    L.w(this, "Snapshot value doesn't exist")
                    onValue(null, Exception("No value at that path"))
                } else {
                    try {
                        val value = this@ObservableRealtimeDatabaseReference.deserialize(snapshot, M::class.java)
                        onValue(value, null)
                    } catch (e: Exception) {
                        onValue(null, e)
                    }
                }
            }
        }

        // The first observation gets handle 0, the next gets 1, and so on.
        val handleID = nextHandle
        nextHandle += 1
        handles[handleID] = listener

        getQuery().addValueEventListener(listener)

        return handleID
    }

    fun removeObserver(handle: Int) {
        // An unknown or already removed handle is ignored. Removing from the plain ref detaches
        // the listener whatever filters it was added with.
        handles[handle]?.let { listener ->
            getQuery().ref.removeEventListener(listener)
            handles.remove(handle)
        }
    }

    /**
     * After conversion the model's key is set from the snapshot key, so each model carries its
     * database key.
     */
    @Throws(Exception::class)
    fun <M: Model> deserialize(snapshot: DataSnapshot, type: Class<M>): M {
        return FirebaseUtil.deserialize(snapshot, type).apply {
            this.key = snapshot.key
        }
    }

    @JvmOverloads
    fun update(update: Map<String, Any?>, onComplete: ((error: DatabaseError?) -> Unit)? = null) {
        val updateKeys = update.keys.joinToString(", ")
        Log.i(tag, "Updating $updateKeys...")

        getQuery().ref.updateChildren(update) { error, _ ->
            if (error == null) {
                Log.i(tag, "Updated $updateKeys")
                onComplete?.let { it(null) }
            } else {
                Log.w(tag, "Error updating $updateKeys", error.toException())
                onComplete?.let { it(error) }
            }
        }
    }
}
