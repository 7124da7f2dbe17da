/*
 * Carries the proxy phone number returned by a backend number request.
 */
package com.cymevik.scoop.models.backend

class GetNumberResult constructor(val proxyPhone: String) {}
