package com.cymevik.scoop.references.platform

import java.lang.reflect.Constructor
import kotlin.reflect.full.isSubclassOf

open class Reference(var path: String? = null, var parent: Reference? = null) {
    val tag: String
        get() = this.javaClass.simpleName

    fun getFullPath(): ArrayList<String> {
        // Segments run root first, and null paths are skipped. For example, parent "users" with
        // child "42" gives ["users", "42"].
        val fullPath = this.parent?.getFullPath() ?: ArrayList()
        fullPath.let { this.path?.let { path -> it.add(path) }  }

        return fullPath
    }

    // Instantiates the child through its (String, Reference subtype) constructor
    @Suppress("UNCHECKED_CAST")
    fun <C: Reference>child(path: String, typeOfChild: Class<C>) : C? {
        // The first constructor taking exactly (String, Reference subtype) is used. If none
        // matches, the result is null.
        return (typeOfChild.constructors as? Array<Constructor<C>>)?.firstOrNull { it.parameterTypes.size == 2 && it.parameterTypes.getOrNull(0) == String::class.java  && (it.parameterTypes.getOrNull(1)?.kotlin?.isSubclassOf(Reference::class) == true) }?.newInstance(path, this)
    }
}
