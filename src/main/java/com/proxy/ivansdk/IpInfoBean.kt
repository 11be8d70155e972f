/*
 * Mutable data pair of an address string and its delay number.
 */
package com.proxy.ivansdk

data class IpInfoBean(
    var ip: String,
    var delay: Int
)
