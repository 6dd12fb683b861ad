package com.lorletix.pojo

/**
 * Plan records of a plans reply; PlansActivity keeps a slot for them.
 */
class Records
