/*
 * Holds one plan's rs, description, validity and last_update, all kept as Strings.
 */
package com.lorletix.pojo

data class PlanDataPojo(val rs: String,
                        val desc: String,
                        val validity: String,
                        val last_update: String)
