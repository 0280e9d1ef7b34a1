package pers.dpal.common.util

object PhoneUtils {

    /** True for an 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    fun isMobileNONumber(phone: String?): Boolean = phone != null && Regex("^1[3-9]\\d{9}$").matches(phone)
}
