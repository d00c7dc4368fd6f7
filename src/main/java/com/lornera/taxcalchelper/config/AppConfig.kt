package com.lornera.taxcalchelper.config

/**
 * 占位信息统一收口。
 */
object AppConfig {

    /** 关于我们 */
    const val ABOUT_US_URL: String = "https://app.sample-host.example/about"

    /** 用户协议 */
    const val USER_AGREEMENT_URL: String = "https://app.sample-host.example/agreement/app-id-placeholder/user"

    /** 隐私政策 */
    const val PRIVACY_POLICY_URL: String = "https://app.sample-host.example/agreement/app-id-placeholder/privacy"

    /** 应用商店地址 */
    const val APP_STORE_URL: String = "https://app.sample-host.example/app"

    /** 联系邮箱 */
    const val CONTACT_EMAIL: String = ""

    /** ICP备案号 */
    const val ICP_NUMBER: String = ""

    /** 商务合作 */
    const val BUSINESS_COOPERATION_URL: String = "https://app.sample-host.example/business"

    /**
     * 闪屏页“强制等待再进 Main”的倒计时秒数
     */
    const val SPLASH_COUNTDOWN_SECONDS: Int = 3
}
