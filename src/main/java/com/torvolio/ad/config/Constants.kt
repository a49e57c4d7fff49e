package com.torvolio.ad.config

/***************
 * 常量
 */
object Constants {

    // 双击返回退出最大时间间隔
    const val MAX_PRESS_BACK_INTERVAL = 2000

    //--------------- RequestCode ------------------
    const val PERMISSION_REQUEST_CAMERA = 3007
}
