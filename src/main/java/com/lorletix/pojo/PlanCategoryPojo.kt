/*
 * Groups PlanDataPojo entries under one category name in a mutable java.util.ArrayList.
 */
package com.lorletix.pojo

import java.util.ArrayList

data class PlanCategoryPojo(val planCategory: String,
                            val planData: ArrayList<PlanDataPojo>)
