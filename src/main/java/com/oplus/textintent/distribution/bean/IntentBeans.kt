/*
 * Intent builders, one per kind of detected text. Each IntentBean subclass turns its data into a
 * TextIntent for PilotIntent. textIntent pins the package when one is given, adds the new-task
 * flag, and fills isInstalled and support. Most kinds use a standard platform action. The map,
 * deep-link and token kinds target a named app, and MapType supplies each map app's search link
 * template.
 */
package com.oplus.textintent.distribution.bean

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.provider.MediaStore
import androidx.annotation.Keep
import com.oplus.textintent.common.utils.PackageUtil
import org.json.JSONArray

/** One intent type's data, making the intent that opens it. */
abstract class IntentBean {
    abstract fun parseIntent(context: Context): TextIntent?

    /** Wraps the intent: installed when its package is there, or, with no package, when it resolves. */
    protected fun textIntent(context: Context, intent: Intent, pkg: String? = null): TextIntent = TextIntent().apply {
        // setPackage limits resolution of the intent to that one app.
        pkg?.let { intent.setPackage(it) }
        // The new-task flag lets startActivity accept the intent from a Context that is not an
        // activity.
        this.intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        packageName = pkg
        isInstalled = if (pkg != null) PackageUtil.isInstalled(context, pkg) else arriveCheck(context)
        // support comes from arriveCheck even when a package is given. VideoData drops the intent
        // when it is false.
        support = arriveCheck(context)
    }

    protected fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
}

class PhoneData(private val number: String) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
}

class EmailData(private val address: String) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")))
}

class CalendarData(
    private val startTime: String?,
    private val endTime: String?,
    private val location: String?,
    private val title: String?
) : IntentBean() {
    /**
     * Times that are not numeric text, such as "9:30", become null extras, so the calendar gets no
     * begin or end time.
     */
    override fun parseIntent(context: Context) = textIntent(context, Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime?.toLongOrNull())
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime?.toLongOrNull())
        .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
        .putExtra(CalendarContract.Events.TITLE, title))
}

class SchemeData(private val url: String) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context, view(url))
}

class BookData(private val text: String) : IntentBean() {
    override fun parseIntent(context: Context) =
        textIntent(context, Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, text))
}

class BaiduCloudData(private val deeplink: String) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context, view(deeplink))
}

/** Translate: the text of the first detected span goes to a text-processing (translate) activity. */
class TranslateData(private val json: String) : IntentBean() {
    override fun parseIntent(context: Context): TextIntent {
        // Reads a JSON array of spans and takes the first span's text, so [{"text":"hello"}] gives
        // hello. If parsing fails, the raw json string itself is sent for translation.
        val text = runCatching { JSONArray(json).getJSONObject(0).getString("text") }.getOrDefault(json)
        return textIntent(context, Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .putExtra(Intent.EXTRA_PROCESS_TEXT, text).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true))
    }
}

/** A currency or unit conversion span as the detection SDK gives it. */
@Keep
data class ConvertData(val intentType: String?, val text: String?)

class CalculatorData(private val data: ConvertData) : IntentBean() {
    /**
     * ACTION_MAIN with the calculator category opens a calculator app, and the span text goes
     * along as EXTRA_TEXT.
     */
    override fun parseIntent(context: Context) = textIntent(context, Intent(Intent.ACTION_MAIN)
        .addCategory(Intent.CATEGORY_APP_CALCULATOR).putExtra(Intent.EXTRA_TEXT, data.text))
}

class MusicData(private val text: String) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context,
        Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, text))
}

/** Video search; null when no app plays video from a search. */
class VideoData(private val text: String) : IntentBean() {
    override fun parseIntent(context: Context): TextIntent? = textIntent(context,
        Intent(Intent.ACTION_SEARCH).setType("video/*").putExtra(SearchManager.QUERY, text)).takeIf { it.support }
}

class AddressCarData(private val address: String) : IntentBean() {
    /**
     * A geo link at point 0,0 with a q query asks a map app to search the address, which is
     * encoded first, so spaces become %20.
     */
    override fun parseIntent(context: Context) = textIntent(context, view("geo:0,0?q=${Uri.encode(address)}"))
}

/** The map apps an address can open in, each with its search link. */
enum class MapType(val pkg: String, private val link: String) {
    AMAP("com.autonavi.minimap", "androidamap://poi?sourceApplication=sceneservice&keywords=%s"),
    BAIDU("com.baidu.BaiduMap", "baidumap://map/geocoder?src=sceneservice&address=%s"),
    TENCENT("com.tencent.map", "qqmap://map/search?keyword=%s");

    /**
     * The text is URL-encoded before it fills the %s in the template.
     */
    fun link(text: String) = String.format(link, Uri.encode(text))

    companion object {
        // Matches the enum constant name that FavoriteSelectHandle stores, such as "AMAP". An
        // unknown or null name gives null.
        fun getMapType(name: String?): MapType? = values().firstOrNull { it.name == name }
    }
}

class MapData(private val type: MapType, private val address: String) : IntentBean() {
    /**
     * Pins the map type's package, so isInstalled reflects whether that map app is installed.
     */
    override fun parseIntent(context: Context) = textIntent(context, view(type.link(address)), type.pkg)
}

class DeepLinkData(
    private val deeplink: String,
    private val pkg: String,
    private val icon: String?,
    private val appName: String?
) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context, view(deeplink), pkg).also {
        it.icon = icon
        it.appName = appName
    }
}

class IntentData(private val intent: Intent) : IntentBean() {
    /**
     * The intent's own package, if it has one, is used both for pinning and for the installed
     * check.
     */
    override fun parseIntent(context: Context) = textIntent(context, intent, intent.`package`)
}

/** A token the target app reads from the clipboard when it starts. */
class AliTokenData(
    private val token: String,
    private val pkg: String,
    private val icon: String?,
    private val appName: String?
) : IntentBean() {
    override fun parseIntent(context: Context) = textIntent(context,
        context.packageManager.getLaunchIntentForPackage(pkg) ?: Intent(Intent.ACTION_MAIN), pkg).also {
        // PilotIntent puts the token on the clipboard just before it starts the app.
        it.clipText = token
        it.icon = icon
        it.appName = appName
    }
}
