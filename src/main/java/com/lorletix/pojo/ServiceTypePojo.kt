package com.lorletix.pojo

/**
 * An id and a name: a service type, or a bank in the money-transfer spinner, which shows toString.
 */
data class ServiceTypePojo(val serviceTypeID: String,
                           val serviceTypeName: String)
{
    override fun toString() = serviceTypeName
}
