/*
 * Phone-proxy reference whose only child, number, is created lazily on first access.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.references.platform.HttpReference

class PhoneProxy(path: String?, parent: HttpReference?) : HttpReference(path, parent) {
  val number by lazy { Number("number", this) }
}
