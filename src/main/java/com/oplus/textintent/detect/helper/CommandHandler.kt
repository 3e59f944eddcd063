/*
 * Turns the command text (口令) in a TextContent into link data from the backend, and keeps that
 * data only when it targets an app other than the one in the foreground. distributeCommand and
 * obtainActionData both go through getCommandData, which reuses the last result for the same text
 * within ten minutes and otherwise fetches again. obtainDisplayData always fetches, then builds a
 * card through DisplayDataCreator. The last text, result and fetch time live in this object and
 * are shared by all callers.
 */
package com.oplus.textintent.detect.helper

import android.content.Context
import com.oplus.textintent.command.AliTokenHandler
import com.oplus.textintent.common.bean.DisplayData
import com.oplus.textintent.common.bean.TextContent
import com.oplus.textintent.common.utils.GsonUtil
import com.oplus.textintent.common.utils.LogUtil
import com.oplus.textintent.common.utils.PackageUtil
import com.oplus.textintent.detect.datasource.Repository
import com.oplus.textintent.distribution.bean.ActionData
import com.oplus.textintent.network.domain.data.remote.dto.response.ServiceKouLingLinkVo

object CommandHandler {
    private const val TAG = "CommandHandle"

    private const val INTERVAL_TIME = 10 * 60 * 1000L

    private var lastKoulingTime = 0L
    private var lastKouLingContent: String? = null
    private var lastKouLingLinkVo: ServiceKouLingLinkVo? = null

    /**
     * True only when the result names an app package and that value does not contain the top
     * component's package; a null result or a missing package gives false.
     */
    private fun checkValidity(vo: ServiceKouLingLinkVo?): Boolean {
        val appPackage = vo?.platform?.appPackage
        if (appPackage != null) {
            val componentName = PackageUtil.getTopComponentName()
            return !appPackage.contains(componentName?.packageName)
        }
        return false
    }

    private suspend fun getCommandData(
        context: Context,
        content: TextContent,
    ): ServiceKouLingLinkVo? {
        // Reuse needs identical text, a stored non-null result and an age under 600,000 ms; for
        // example, the same text five minutes after a fetch returns the stored result with no
        // request.
        val fromNet = !(content.content == lastKouLingContent &&
                lastKouLingLinkVo != null &&
                System.currentTimeMillis() - lastKoulingTime < INTERVAL_TIME)
        LogUtil.d(TAG, "processCommandData from " + if (fromNet) "net" else "local")
        if (fromNet) {
            return getKouLingDataFromNet(context, content)
        }
        return lastKouLingLinkVo
    }

    /**
     * @return 口令相关数据，为空或无效时返回null
     */
    private suspend fun getKouLingDataFromNet(
        context: Context,
        content: TextContent,
    ): ServiceKouLingLinkVo? {
        // For platform 11 the text is swapped for the token, which changes the caller's
        // TextContent, so the cached text becomes the token.
        if (content.commandData?.platform == 11) {
            val aliToken = AliTokenHandler.getAliToken(context, content.content)
            if (aliToken.isNullOrEmpty()) {
                lastKouLingContent = null
                lastKouLingLinkVo = null
                return null
            }
            content.content = aliToken
        }
        // The cache is written even when the repository returns null, and the fetch time is
        // stamped.
        return Repository.obtainKouLingData(context, content).apply {
            lastKouLingContent = content.content
            lastKouLingLinkVo = this
            lastKoulingTime = System.currentTimeMillis()
            LogUtil.d(TAG, "getKouLingDataFromNet deeplink:${this?.deeplink}")
        }
    }

    /**
     * 获取口令转链接口数据即执行口令指令
     */
    suspend fun distributeCommand(
        context: Context,
        content: TextContent,
    ): ServiceKouLingLinkVo? {
        val linkVo = getCommandData(context, content)
        return if (checkValidity(linkVo)) {
            linkVo
        } else {
            null
        }
    }

    /**
     * 口令指令及展示数据获取
     */
    suspend fun obtainActionData(context: Context, textContent: TextContent): ActionData? {
        val result = getCommandData(context, textContent)
        return if (textContent.commandData != null) {
            ActionData(17, GsonUtil.toJson(result))
        } else {
            null
        }
    }

    suspend fun obtainDisplayData(
        context: Context,
        textContent: TextContent,
    ): DisplayData? {
        getKouLingDataFromNet(context, textContent)
        // Reads what the fetch above just stored, which is null after a failed token lookup or an
        // empty response.
        val linkVo = lastKouLingLinkVo ?: return null

        LogUtil.d(
            TAG,
            "obtainDisplayData, platform:${textContent.commandData?.platform}"
        )
        return if (checkValidity(linkVo)) {
            DisplayDataCreator.byPlatform(context, linkVo)
        } else {
            null
        }
    }
}
