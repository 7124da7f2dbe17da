/*
 * Root reference: one shared instance, its base taken from the scoop.backend.url system property
 * or a default, with a lazy api child.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.references.platform.HttpReference

class Backend(path: String?, parent: HttpReference?) : HttpReference(path, parent) {
  companion object {
    @JvmStatic
    val instance = Backend(System.getProperty("scoop.backend.url", "https://api.backend.example"), null)
  }

  val api by lazy { Api("api", this) }
}
