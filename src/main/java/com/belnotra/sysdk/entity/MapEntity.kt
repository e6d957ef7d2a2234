/*
 * Groups five required strings, H5_MOBILE_PAY through PAY_QUERY, as immutable values with
 * data-class equality.
 */
package com.belnotra.sysdk.entity

data class MapEntity(
    val H5_MOBILE_PAY: String,
    val REPORT_DATA: String,
    val H5_MOBILE_PAY1: String,
    val H5_MOBILE_PAY2: String,
    val PAY_QUERY: String
)
