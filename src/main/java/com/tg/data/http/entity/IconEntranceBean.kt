/*
 * Describes a Parcelable service entrance icon whose fields Gson fills from snake_case JSON keys,
 * such as show_place and service_status. Status flags compare serviceStatus against fixed strings,
 * so a null or unrecognized status makes every flag false. Time helpers read serviceStatusTime as
 * seconds left and turn it into a deadline or a day count against the device clock.
 */
package com.tg.data.http.entity

import android.os.Parcelable
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.annotations.SerializedName
import java.util.Date
import kotlin.math.max
import kotlinx.parcelize.Parcelize

@Parcelize
data class IconEntranceBean(
  val name: String = "",
  @SerializedName("show_place")
  val showPlace: String = "",
  @SerializedName("bg_color")
  val bgColor: String = "",
  val icon: String = "",
  val url: String = "",
  val text: String = "",
  @SerializedName("text_color")
  val textColor: String = "",
  val collapsed: Boolean = false,
  val weight: Int = 0,
  val badge: Badge?,
  @SerializedName("detail_page_background_style")
  val detailPageBackGroundStyle: DetailPageBackGroundStyle?,
  @SerializedName("service_type")
  val serviceType: String = "",
  @SerializedName("sub_service_type")
  val subServiceType: String? = null,
  /** 当前服务的状态 */
  @SerializedName("service_status")
  val serviceStatus: String? = null,
  /** 服务状态剩余的秒数 */
  @SerializedName("service_status_time")
  val serviceStatusTime: Long? = 0L
) : Parcelable {
  fun backgroundColor(): String = bgColor

  /**
   * True only when serviceStatusTime is exactly zero; a null value yields false.
   */
  val isNonactivated: Boolean
    get() = serviceStatusTime == 0L

  val isInTrial: Boolean
    get() = "in-trial" == serviceStatus

  val isFreeReceive: Boolean
    get() = "free-receive" == serviceStatus

  val isNormal: Boolean
    get() = "normal" == serviceStatus

  // 临期
  val isAboutToExpire: Boolean
    get() = "about-to-expire" == serviceStatus

  // 已购买（正常或临期）
  val purchased: Boolean
    get() = isNormal || isAboutToExpire

  val isExpired: Boolean
    get() = "expired" == serviceStatus

  val isCollapsed
    get() = collapsed

  // 截止日期 = 当前时间 + 剩余秒数
  fun expirationDate(format: String): String {
    val now = System.currentTimeMillis()
    // A null remaining time counts as zero, so the result is the current moment; 3600 seconds adds
    // 3,600,000 ms.
    val expirationTimestamp = now + (serviceStatusTime ?: 0L) * 1000
    return TimeUtils.date2String(Date(expirationTimestamp), format)
  }

  /** 获取剩余可使用的天数，不足一天按一天计，无剩余时返回 0 */
  fun remainingDays(): Int {
    val seconds = serviceStatusTime ?: return 0
    if (seconds <= 0) return 0
    // Integer division truncates: 100000 seconds gives 1 day, and 3600 gives 0, which max raises
    // to 1.
    val days = seconds / (3600 * 24)
    return max(1, days).toInt()
  }

}
