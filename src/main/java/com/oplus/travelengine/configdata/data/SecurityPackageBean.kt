/*
 * Pairs a package key with its package name as an immutable value.
 */
package com.oplus.travelengine.configdata.data

data class SecurityPackageBean(val packageKey: String, val packageName: String)
