/*
 * Each check returns true when the text passes, and otherwise shows a toast with an error message
 * and returns false.
 */
package com.belnotra.sysdk.ext

import android.content.Context
import com.belnotra.sysdk.utils.ToastUtils

/**
 * 检查手机号码是否合法
 */

fun CharSequence.checkPhoneNumLegal(context: Context): Boolean {
    // `return true` leaves the function early, so the toast below runs only on failure; any 11 or
    // more characters pass, with no digit check, while 10 characters show the error.
    val error =
        if (isEmpty()) "请输入手机号"
        else if (isNotEmpty() && length >= 11) return true else "请输入正确的手机号"
    ToastUtils.showToast(context, error)
    return false
}
/**
 * 检查用户名是否合法
 */

fun CharSequence.checkUsernameLegal(context: Context): Boolean {
    val error =
        if (isEmpty()) "请输入用户名"
        else if (length >= 6) return true else "用户名长度不能小于6位"
    ToastUtils.showToast(context, error)
    return false
}
/**
 * 检查密码是否合法
 */

fun CharSequence.checkPwdLegal(context: Context): Boolean {
    val error =
        if (isEmpty()) "请输入密码"
        else if (length >= 6) return true else "密码长度不能小于6位"
    ToastUtils.showToast(context, error)
    return false
}
