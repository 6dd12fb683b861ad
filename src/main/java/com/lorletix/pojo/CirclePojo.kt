package com.lorletix.pojo

/**
 * A circle as GetCircles answers it. The spinner shows toString, so it gives the circle's name.
 */
data class CirclePojo(val circleID: String,
                      val circleName: String,
                      val circleCode: String)
{
    override fun toString() = circleName
}
