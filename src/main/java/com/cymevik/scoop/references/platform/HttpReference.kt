/*
 * Builds HTTP headers and query parameters by walking up a chain of parent references, with
 * subclasses adding their own entries through the two open methods. Headers come back through a
 * callback, while query parameters are returned directly.
 */
package com.cymevik.scoop.references.platform

import com.google.gson.Gson
import com.instabug.library.okhttplogger.InstabugOkhttpInterceptor
import okhttp3.OkHttpClient

open class HttpReference(path: String?, parent: HttpReference?): Reference(path, parent) {
    companion object {
        val client = OkHttpClient.Builder()
                .addInterceptor(InstabugOkhttpInterceptor())// <-- para la librería de Instabug
                .build()

        val gson = Gson()
    }

    /**
     * Adds no headers and reports no error; overrides supply this reference's own headers.
     */
    open fun headers(onComplete: (headers: HashMap<String, String>, exception: Exception?) -> Unit) {
        onComplete(HashMap(), null)
    }

    fun inheritedHeaders(onComplete: (headers: HashMap<String, String>, exception: Exception?) -> Unit) {
        val parent = parent as? HttpReference

        if (parent == null) {
            headers(onComplete)
        } else {
            // The parent's headers are gathered first, from the root down, and then this
            // reference's entries are put on top, so a child value wins for the same key. An error
            // anywhere in the chain gives an empty map with that exception.
            parent.inheritedHeaders { parentHeaders, exception ->
                if (exception == null) {
                    headers { headers, exception ->
                        if (exception == null) {
                            val allHeaders = parentHeaders
                            allHeaders.putAll(headers)

                            onComplete(allHeaders, null)
                        } else {
                            onComplete(HashMap(), exception)
                        }
                    }
                } else {
                    onComplete(HashMap(), exception)
                }
            }
        }
    }

    open fun getQueryParameters(): HashMap<String, String> {
        return HashMap()
    }

    /**
     * Works the same way as the header merge but returns at once: parent {a=1} and child {a=2,
     * b=3} give {a=2, b=3}. A parent that is not an HttpReference ends the chain.
     */
    fun getInheritedQueryParameters(): HashMap<String, String> {
        val parent = parent as? HttpReference

        if (parent == null) {
            return getQueryParameters()
        } else {
            val allQueryParameters = parent.getInheritedQueryParameters()
            allQueryParameters.putAll(getQueryParameters())

            return allQueryParameters
        }
    }
}
