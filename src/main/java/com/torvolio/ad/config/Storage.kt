package com.torvolio.ad.config

/**
 * 存储配置
 */
object Storage {
    // 存储文件名称
    const val FN_STORAGE_NAME = "FNADAPI"

    //是否已初始化
    const val FN_IS_INIT = "init"
}
