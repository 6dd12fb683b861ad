/*
 * Immutable value type holding four strings: desc, last_update, rs and validity.
 */
package com.lorletix.pojo

data class threeglist(val desc:String,
                      val last_update:String,
                      val rs:String,
                      val validity:String
)
