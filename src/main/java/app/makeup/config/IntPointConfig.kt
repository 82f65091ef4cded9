/*
 * Snapshots the x and y of a native UIIntPoint as plain Ints and builds a new UIIntPoint with
 * those coordinates when asked; the copy constructor copies both values.
 */
package app.makeup.config

import com.torletro.youcammakeup.jniproxy.UIIntPoint
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class IntPointConfig {

    constructor(intPoint: UIIntPoint) {
        x = intPoint.getX()
        y = intPoint.getY()
    }

    fun toUIIntPoint(): UIIntPoint {
        return UIIntPoint().also { point ->
            point.setX(x)
            point.setY(y)
        }
    }

    constructor(intPoint: IntPointConfig) {
        x = intPoint.x
        y = intPoint.y
    }

    private val x: Int

    private val y: Int
}
