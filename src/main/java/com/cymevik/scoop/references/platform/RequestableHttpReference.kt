/*
 * Sends an HTTP request for this reference and parses the reply with gson into classOfModel. The
 * URL comes from the reference's full path plus inherited and caller query parameters, and the
 * body is a form built from formParameters. Work runs on two background threads: the first builds
 * the URL and body and then asks for inherited headers, and a second thread started from that
 * callback adds headers, runs the call and parses the result. Every outcome, success or error,
 * reaches onComplete on the main thread through onMain, with exactly one of its two arguments
 * non-null.
 */
package com.cymevik.scoop.references.platform

import android.util.Log
import com.cymevik.scoop.util.L
import com.cymevik.scoop.util.onMain
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

open class RequestableHttpReference<ResponseModel>(path: String?, parent: HttpReference?, val classOfModel: Class<ResponseModel>) : HttpReference(path, parent) {

	/**
	 * A null method skips requestBuilder.method, leaving OkHttp's builder default of GET. Any
	 * method other than exactly "GET" gets a form body, which is empty when formParameters is
	 * null.
	 */
	fun request(method: String? = null, parameters: HashMap<String, String>? = null, headers: Map<String, String>? = null, formParameters: HashMap<String, String>? = null, onComplete: ((response: ResponseModel?, error: Exception?) -> Unit)? = null) {
		Thread {
			L.i(this, "Starting request...")

			val absoluteUrl = getFullPath().joinToString("/")

			val requestBuilder = Request.Builder()
			val urlBuilder = HttpUrl.parse(absoluteUrl)?.newBuilder()
			if (urlBuilder == null) {
				onMain { onComplete?.invoke(null, Exception("Couldn't parse URL")) }
				return@Thread
			}

			// addQueryParameter appends, so a caller parameter with the same key as an inherited
			// one is sent twice rather than replacing it.
			for ((key, value) in getInheritedQueryParameters()) {
				urlBuilder.addQueryParameter(key, value)
			}

			if (parameters != null) {
				for ((key, value) in parameters) {
					urlBuilder.addQueryParameter(key, value)
				}
			}
			requestBuilder.url(urlBuilder.build())

			val body: RequestBody? = if (method == "GET") {
				null
			} else {
				val requestBodyBuilder = FormBody.Builder()
				if (formParameters != null) {
					for ((key, value) in formParameters) {
						requestBodyBuilder.add(key, value)
					}
				}
				requestBodyBuilder.build()
			}

			if (method != null) requestBuilder.method(method, body)

			L.i(this, "Getting inherited headers...")
			// The callback starts its own thread, so the blocking execute call does not run on
			// whichever thread delivers the callback.
			inheritedHeaders { inheritedHeaders, error ->
				Thread {
					if (error != null) {
						L.e(this, "Error getting inherited headers", error)
						onMain { onComplete?.invoke(null, error) }
						return@Thread
					}
					L.i(this, "Got inherited headers. Count: ${inheritedHeaders.size}")

					// Inherited headers go first, and addHeader appends, so a duplicate name
					// carries both values.
					for ((key, value) in inheritedHeaders) {
						requestBuilder.addHeader(key, value)
					}

					if (headers != null) {
						for ((key, value) in headers) {
							requestBuilder.addHeader(key, value)
						}
					}

					val request = requestBuilder.build()

					Log.i(tag, "Making ${request.method()} request to $absoluteUrl...")

					val response = try {
						client.newCall(request).execute()
					} catch (error: Exception) {
						Log.w(tag, "Error making ${request.method()} request to ${getFullPath().joinToString("/")}", error)
						onMain { onComplete?.invoke(null, error) }
						return@Thread
					}

					if (!response.isSuccessful) {
						// For a non-2xx status, the response body text becomes the error message. A body
						// that can't be read gives its own error.
						val error = try { Exception(response.body()?.string()) } catch (e: Exception) { e }
						Log.w(tag, "Error making ${request.method()} request to ${getFullPath().joinToString("/")}", error)
						onMain { onComplete?.invoke(null, error) }
						return@Thread
					}

					L.i(this, "Got successful response. Code: ${response.code()}")

					val responseText = try {
						response.body()?.string()
					} catch (error: Exception) {
						Log.w(tag, "Error reading response to ${request.method()} request to ${getFullPath().joinToString("/")}", error)
						onMain { onComplete?.invoke(null, error) }
						return@Thread
					}
					// A response with no body is reported as an error, not as a null model.
					if (responseText == null) {
						Log.w(tag, "Response has no body")
						onMain { onComplete?.invoke(null, Exception("No response body")) }
						return@Thread
					}

					// Malformed JSON reaches the caller as the thrown exception.
					val responseModel = try {
						gson.fromJson(responseText, classOfModel)
					} catch (e: Exception) {
						Log.w(tag, "Error parsing model", e)
						onMain { onComplete?.invoke(null, e) }
						return@Thread
					}

					L.i(this, "Parsed response")

					onMain { onComplete?.invoke(responseModel, null) }
				}.start()
			}
		}.start()
	}
}
