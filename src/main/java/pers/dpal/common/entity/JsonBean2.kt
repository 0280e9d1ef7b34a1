package pers.dpal.common.entity

/**
 * A province of the asset pca.json, with its cities and each city's areas.
 */
data class JsonBean2(var name: String, var cityList: List<CityBean>) {
    data class CityBean(var name: String, var area: List<String>)
}
