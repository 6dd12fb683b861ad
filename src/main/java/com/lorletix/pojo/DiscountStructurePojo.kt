package com.lorletix.pojo

/**
 * An operator's discount; discount is shown as the server writes it.
 */
data class DiscountStructurePojo(val id: String,
                                 val operatorName: String,
                                 val discount: String)
