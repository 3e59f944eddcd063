/*
 * Holds an on/off flag and a package-name list, which may be null.
 */
package com.oplus.travelengine.configdata.data

data class AddressDispatchEntity(
    var enable : Boolean,
    var packageNames : List<String>?
)
