/*
 * Robolectric tests of the page-facing wx.* bridge calls on a machine without WeChat, and of
 * WeChat answers arriving through the entry activities. Argument errors and the missing-app reply
 * come back at once through call. Answers given to WXPayEntryActivity and WXEntryActivity reach
 * the CompletionHandler that WxApi holds, which the last test first leaves to a pay call and then
 * replaces with a list collector.
 */
package com.torvolio.ad

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torvolio.ad.api.WxApi
import com.torvolio.ad.wxapi.WXEntryActivity
import com.torvolio.ad.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import wendu.dsbridge.CompletionHandler

class WxApiTest : AppTestBase() {
    /**
     * Reply that each WeChat job gives when the app is missing: type -1 with the user message.
     */
    private val notInstalled = """{"msg":"用户未安装微信","type":"-1"}"""

    @Test
    fun adapayOpensThePayUrlAndChecksIt() {
        startMain()
        call("wx.Adapay", """{"url":"https://pay.example/order/1"}""")
        // A given url is opened as the started intent's data; an empty or absent url answers type
        // -1.
        assertEquals("https://pay.example/order/1", shadowOf(main).nextStartedActivity.dataString)
        assertEquals("""{"msg":"url不能为空","type":"-1"}""", call("wx.Adapay", """{"url":""}""").data()[0])
        assertEquals("-1", org.json.JSONObject(call("wx.Adapay", "{}").data()[0]).getString("type"))
    }

    @Test
    fun weChatJobsAnswerThatWeChatIsMissing() {
        startMain()
        assertEquals(notInstalled, call("wx.WeChatPay", """{"appid":"a"}""").data()[0])
        assertEquals(notInstalled, call("wx.login", "{}").data()[0])
        assertEquals(notInstalled, call("wx.onCheckInstallWeChat", "{}").data()[0])
        assertEquals(notInstalled, call("wx.share", """{"text":"hi","shareType":"0"}""").data()[0])
        // Both share calls find WeChat missing, yet this one gets the shareType error, so
        // shareType is checked before installation. openMini's url check below comes first in the
        // same way.
        assertEquals("""{"msg":"shareType 错误","type":"-1"}""", call("wx.share", """{"text":"hi"}""").data()[0])
        assertEquals(notInstalled, call("wx.openMini", """{"url":"pages/a","wx_mini_id":"gh_1"}""").data()[0])
        assertEquals("""{"msg":"小程序跳转url不能为空","type":"-1"}""", call("wx.openMini", """{"wx_mini_id":"gh_1"}""").data()[0])
    }

    @Test
    fun weChatResponsesReachThePage() {
        startMain()
        // A pay call leaves WxApi.handler waiting for WeChat's answer to the pay entry screen.
        call("wx.WeChatPay", """{"appid":"a"}""")
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        // ERR_OK reaches the page as type 0 with msg success, and the entry activity finishes
        // itself.
        pay.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertEquals("""{"msg":"success","type":"0"}""", drain().data()[0])
        assertTrue(pay.isFinishing)

        val login = mutableListOf<Any?>()
        WxApi.setHandler(object : CompletionHandler<String> {
            override fun complete(retValue: String?) { login += retValue }
            override fun complete() {}
            override fun setProgressData(value: String?) {}
        })
        // A cancelled login passes WeChat's errStr to the collector as msg, with type -1.
        Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
            .onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "cancelled" })
        assertEquals(listOf("""{"msg":"cancelled","type":"-1"}"""), login)
    }
}
