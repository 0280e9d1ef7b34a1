/*
 * Computes the great-circle distance in meters between two points with the haversine formula. It
 * treats the earth as a sphere of radius 6378137 m and rounds the result to four decimal places.
 */
package pers.dpal.common.util

/**
 * 获取两个地址的距离
 */
class DistanceUtil{
    private val EARTH_RADIUS = 6378137.0  //地球半径

    private fun rad(d: Double): Double {
        return d * Math.PI / 180.0
    }

    /**
     * Longitude comes before latitude in each pair.
     */
    fun getDistance(longitude1: Double, latitude1: Double,
                    longitude2: Double, latitude2: Double): Double{
        // 纬度
        val lat1 = rad(latitude1)
        val lat2 = rad(latitude2)
        // 经度
        val lng1 = rad(longitude1)
        val lng2 = rad(longitude2)
        var s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2.0)  +
                Math.cos(lat1) * Math.cos(lat2) * Math.pow(
            Math.sin((lng1 - lng2) / 2),
            2.0
        )
        )
        )
        s *= EARTH_RADIUS
        // Rounds to four decimals, e.g. 1234.56789 → 12345678.9 → 12345679 → 1234.5679.
        s = Math.round(s * 10000.0) / 10000.0
        return s
    }
}
