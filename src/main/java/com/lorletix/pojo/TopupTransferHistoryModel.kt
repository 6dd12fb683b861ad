package com.lorletix.pojo

/**
 * A page of the top-up history reply.
 */
data class TopupTransferHistoryModel(val data: List<TopupTransferHistoryDetail>)
