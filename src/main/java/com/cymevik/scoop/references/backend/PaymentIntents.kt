/*
 * Path-only reference that groups payment intents under the stripe reference.
 */
package com.cymevik.scoop.references.backend

import com.cymevik.scoop.references.platform.HttpReference

class PaymentIntents(path: String?, parent: HttpReference?) : HttpReference(path, parent) {}
