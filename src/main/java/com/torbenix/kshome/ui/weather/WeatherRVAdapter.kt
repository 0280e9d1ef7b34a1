/*
 * Binds one day's forecast from the AMap weather SDK into each list row: the date, a weekday
 * label, the day and night temperatures, and an icon chosen from the daytime description. Every
 * row comes from one layout, and each bind finds its views again through itemView instead of
 * caching them in the holder.
 */
package com.torbenix.kshome.ui.weather

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.weather.LocalDayWeatherForecast
import com.torbenix.kshome.R

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Items come from the base adapter's getItem, and binding only uses the plain
 * RecyclerView.ViewHolder type.
 */
class WeatherRVAdapter : BaseRVAdapter<LocalDayWeatherForecast, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_weather_item, parent, false)
        return WeatherViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Only the first three dash-separated parts are joined again, so a three-part date prints
        // unchanged and anything after a third dash is dropped.
        val split = item.date.split("-")
        holder.itemView.findViewById<TextView>(R.id.tv_swather_date).text =
            split[0] + "-" + split[1] + "-" + split[2]
        // week is compared as a string from "1" (Monday) to "7" (Sunday); any other value leaves
        // the weekday text as it was.
        if (item.week == "7") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周日"
        } else if (item.week == "1") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周一"
        } else if (item.week == "2") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周二"
        } else if (item.week == "3") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周三"
        } else if (item.week == "4") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周四"
        } else if (item.week == "5") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周五"
        } else if (item.week == "6") {
            holder.itemView.findViewById<TextView>(R.id.tv_swather_week).text = "周六"
        }
        holder.itemView.findViewById<TextView>(R.id.tv_weather).text =
            item.dayTemp + "°/" + item.nightTemp + "°"
        // The first matching branch wins, so a description containing both 晴 and 雨 shows the sunny
        // icon, and 雷阵雨 must stay above 雨 or thunder showers get the plain rain icon.
        when {
            item.dayWeather.contains("晴") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_sunny)
            }
            item.dayWeather.contains("云") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_cloud)
            }
            item.dayWeather.contains("雷阵雨") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_thunder_shower)
            }
            item.dayWeather.contains("雨") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_rain)
            }
            item.dayWeather.contains("雪") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_snow)
            }
            item.dayWeather.contains("阴") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_overcast)
            }
            item.dayWeather.contains("霾") -> {
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_wumai)
            }
            else -> {
                // Any description matching none of the keywords, an empty one included, gets the
                // unknown icon.
                holder.itemView.findViewById<ImageView>(R.id.img_weather)
                    .setImageResource(R.drawable.icon_weather_unknown)
            }
        }
    }

    /**
     * Holds no view references and only wraps the inflated row.
     */
    class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
