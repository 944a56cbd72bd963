// SetBuilder 为标准库内部类，这里需要直接访问
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package com.bumptech.glide

import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.bytedance.sdk.open.aweme.core.OpenLogService
import com.bytedance.sdk.open.aweme.core.OpenServiceManager
import com.bytedance.sdk.open.aweme.core.impl.SystemOpenLogServiceImpl
import com.lorneno.remotecamera.MainActivity
import com.lorneno.remotecamera.netdisk.CloudFileActivity
import de.mindpipe.android.logging.log4j.LogConfigurator
import detection.DetectionResult
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.Locale
import java.util.TreeSet
import kotlin.collections.builders.SetBuilder
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.FunctionBase
import kotlin.reflect.KClass
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import app.media.CrashHandler
import com.android.volley.Cache
import com.android.volley.Header
import com.android.volley.VolleyLog as HttpLog
import com.android.volley.Request as HttpRequest
import com.android.volley.NetworkResponse as HttpResponse
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import org.apache.log4j.Level
import com.android.volley.toolbox.ByteArrayPool
import com.android.volley.toolbox.PoolingByteArrayOutputStream
import app.callback.SortComparator

object AppUtils {
    @JvmField
    var classNames: Array<String>? = null

    // 主动打开授权
    @JvmStatic
    fun openAppDetailsSettings(context: Context) {
        val intent = Intent()
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag lets callers pass an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a "package:<name>" Uri, which the app details screen reads to decide which app to
        // show; the application context supplies the package name for any context passed in.
        intent.data = Uri.fromParts("package", context.applicationContext.packageName, null)
        context.startActivity(intent)
    }
    /**
     * With mean 0 and std 1, a per-channel normalization (x - mean) / std leaves each value
     * unchanged.
     */
    @JvmField
    val normMeanRgb = floatArrayOf(0.0f, 0.0f, 0.0f)
    @JvmField
    val normStdRgb = floatArrayOf(1.0f, 1.0f, 1.0f)
    /**
     * Turns a flat model output into at most 15 detection boxes. It first keeps each row whose
     * confidence is above 0.3, scaling its box to pixels and picking the best of four class
     * scores. It then sorts the kept rows with SortComparator(1) and runs greedy non-maximum
     * suppression at IoU 0.3. Earlier entries in the sorted list win over later overlapping ones.
     * predictions must hold at least 25200 * 9 = 226800 floats, or indexing throws. The shown path
     * always returns a list, never null.
     */
    @JvmStatic
    fun outputsToNmsPredictions(
        predictions: FloatArray,
        w: Float,
        h:Float,
        xGain: Float,
        yGain: Float
    ): ArrayList<DetectionResult>? {
        Log.e("PrePostProcessor","outputsToNMSPredictions()正在分析图片...")
        // Both thresholds use strict comparison: a confidence or IoU of exactly 0.3 is not enough
        // to keep a row or to suppress a box.
        val nmsConfScore = 0.3f
        val nmsLimit = 15
        val nmsThresh = 0.3f
        val results: ArrayList<DetectionResult> = ArrayList<DetectionResult>()
        // Each row is 9 floats starting at 9 * i. Slots 0 to 3 are box center x, center y, width
        // and height, in units that w and h scale to pixels. Slot 4 is the confidence, and slots 5
        // to 8 are four class scores.
        for (i in 0 until 25200) {
            if (predictions[9 * i + 4] > nmsConfScore) {
                val xPos = predictions[9 * i]
                val yPos =predictions[9 * i + 1]
                val ww = predictions[9 * i + 2]
                val hh = predictions[9 * i + 3]
                // Converts center and size to corners, for example xPos 0.5, ww 0.2 and w 640 give
                // left 640 * 0.4 = 256 and right 640 * 0.6 = 384.
                val left: Float = w * (xPos - ww / 2)
                val top: Float = h * (yPos - hh / 2)
                val right: Float = w * (xPos + ww / 2)
                val bottom: Float = h * (yPos + hh / 2)
                // Argmax over the four class scores starting from slot 5. Because the comparison
                // is strict, a tie keeps the lower class index, and j = 0 re-checks slot 5
                // harmlessly.
                var max = predictions[9 * i + 5]
                var cls = 0
                for (j in 0..3) {
                    if (predictions[9 * i + 5 + j] > max) {
                        max = predictions[9 * i + 5 + j]
                        cls = j
                    }
                }
                // xGain and yGain map the pixel box into the caller's target coordinates, and
                // toInt truncates toward zero, so 383.9 becomes 383.
                val rect =
                    Rect((xGain * left + 0).toInt(), (top * yGain + 0).toInt(), (right * xGain + 0).toInt(), (bottom * yGain + 0).toInt())
                // The stored score is the row confidence from slot 4, not the winning class score.
                val result: DetectionResult = DetectionResult(cls, predictions[i * 9 + 4], rect)
                results.add(result)
            }
        }
        // Suppression below keeps whichever box comes first in this order, so SortComparator(1)
        // decides which of two overlapping boxes survives.
        Collections.sort(results, SortComparator(1))
        val selected = ArrayList<DetectionResult>()
        // active[k] stays true until a kept box suppresses result k. numActive starts at the full
        // count and only drops on suppression.
        val active = BooleanArray(results.size)
        var numActive = active.size
        val booleanArray = active
        val size = booleanArray.size
        for (i in 0 until size) {
            booleanArray[i] = true
        }
        var done = false
        var i = 0
        // Greedy pass: each still-active box is kept, then every later active box that overlaps it
        // by more than the threshold is switched off.
        while (i < results.size && !done) {
            if (active[i]) {
                val a: DetectionResult = results[i]
                selected.add(a)
                // The limit is checked after adding, so the output holds at most nmsLimit (15)
                // boxes, and the suppression step is skipped for the last one.
                if (selected.size >= nmsLimit) {
                    break
                }
                for (j in i + 1 until results.size) {
                    if (active[j]) {
                        val b: DetectionResult = results[j]
                        // 计算两个框的交并比
                        var intersectionOverUnion = 0.0f
                        val rA = a.rect
                        // Area is computed in Int pixels before conversion. A box with zero or
                        // negative width or height has area at most 0, which leaves IoU at 0, so
                        // it neither suppresses nor is suppressed through this path.
                        val areaA: Float = ((rA!!.right - rA.left) * (rA.bottom - rA.top)).toFloat()
                        if (areaA > 0.0) {
                            val rB = b.rect
                            val areaB: Float = ((rB!!.right - rB.left) * (rB.bottom - rB.top)).toFloat()
                            if (areaB > 0.0) {
                                val intersectionMinX: Float = Math.max(rA.left, rB.left).toFloat()
                                val intersectionMinY: Float = Math.max(rA.top, rB.top).toFloat()
                                val intersectionMaxX: Float = Math.min(rA.right, rB.right).toFloat()
                                val intersectionMaxY: Float =
                                    Math.min(rA.bottom, rB.bottom).toFloat()
                                // Each side of the overlap is clamped at 0, so disjoint boxes give
                                // an intersection of 0 rather than a negative area.
                                val intersectionArea: Float =
                                    Math.max(intersectionMaxY - intersectionMinY, 0f) * Math.max(
                                        intersectionMaxX - intersectionMinX,
                                        0f
                                    )
                                // Example: two 10x10 boxes offset by 5 in x overlap 5 * 10 = 50,
                                // union 100 + 100 - 50 = 150, IoU 0.333, which is above 0.3 so the
                                // later box is dropped.
                                intersectionOverUnion = intersectionArea / (areaA + areaB - intersectionArea)
                            }
                        }
                        if (intersectionOverUnion > nmsThresh) {
                            active[j] = false
                            numActive -= 1
                            // Once the count of unsuppressed results reaches 0, done stops the
                            // outer loop as well as this inner one.
                            if (numActive <= 0) {
                                done = true
                                break
                            }
                        }
                    }
                }
            }
            i++
        }
        return selected
    }

    // 将文件内容读取为String字符串
    @JvmStatic
    fun C(filePath: String): String? {
        // Reads a text file and re-terminates every line, the last included, with "\r\n", whatever
        // the original endings were. An empty file gives "". A path that is not a regular file, or
        // any read exception, gives null.
        val file = File(filePath)
        // isFile is already false for a missing path, so this returns null for directories and
        // absent files alike.
        if (!file.isFile || !file.exists()) {
            return null
        }
        return try {
            val fis = FileInputStream(file)
            val reader = InputStreamReader(fis)
            val bf = BufferedReader(reader)
            val sb = StringBuffer()
            // Closing the BufferedReader through use also closes the InputStreamReader and
            // FileInputStream it wraps, even when readLine throws.
            bf.use {
            while (true) {

                // 使用readLine方法，一次读一行
                val line = bf.readLine() ?: break
                sb.append(line + "\r\n")
            }
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    // 将文件保存到系统相册
    @JvmStatic
    fun saveToGallery(file: File,activity: CloudFileActivity) {
        // Copies a file into the shared Pictures or Movies collection according to its extension,
        // reporting each outcome to the user with a Toast on the given activity.
        var mimeType: String? = null

        // 根据文件扩展名确定MIME类型
        val fileName = file.name
        // Takes the text after the last dot, lowercased. For "Clip.MP4" that is "mp4", giving
        // video/mp4. A name with no dot gives lastIndexOf -1, so the whole name is used, for
        // example "readme", which is unsupported.
        val extension: String = fileName.substring(fileName.lastIndexOf(".") + 1).lowercase(Locale.getDefault())
        when (extension) {
            "jpeg", "jpg" -> mimeType = "image/jpeg"
            "png" -> mimeType = "image/png"
            "gif" -> mimeType = "image/gif"
            "mp4" -> mimeType = "video/mp4"
            "3gp" -> mimeType = "video/3gpp"
        }
        if (mimeType == null) {
            Toast.makeText(activity, "不支持的文件类型", Toast.LENGTH_SHORT).show()
            return
        }
        // From Android 10 the file goes through MediaStore with a relative path. Earlier versions
        // write straight into the public directory and then ask the media scanner to index it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上版本使用 MediaStore
            val fileName2 = file.name
            val resolver = activity.contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName2)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                if (mimeType.startsWith("image")) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
            )
            // insert returns null when the provider refuses the row, which leads to the "create
            // failed" Toast below.
            val uri = resolver.insert(
                if (mimeType.startsWith("image")) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                contentValues
            )
            if (uri != null) {
                try {
                    // openOutputStream may return null. In that case nothing is copied and no
                    // Toast is shown, while the inserted row remains.
                    resolver.openOutputStream(uri).use { outputStream ->
                        if (outputStream != null) {
                            FileInputStream(file).use { inputStream ->
                                val buffer = ByteArray(1024)
                                var len: Int
                                // Copies in 1 KB chunks until read returns -1 at end of file.
                                while ((inputStream.read(buffer).also { len = it }) > 0) {
                                    outputStream.write(buffer, 0, len)
                                }
                            }
                            Toast.makeText(activity, "文件已保存到相册", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "保存文件失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "创建文件失败", Toast.LENGTH_SHORT).show()
            }
        } else {
            // Android 9 及以下版本使用传统方法
            val fileName2 = file.name
            // Before Android 10 this writes directly into shared storage. A file of the same name
            // there is overwritten by FileOutputStream.
            val mediaPath = Environment.getExternalStoragePublicDirectory(
                if (mimeType.startsWith("image")) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
            )
            val destFile = File(mediaPath, fileName2)
            try {
                FileInputStream(file).use { inputStream ->
                    FileOutputStream(destFile).use { outputStream ->
                        val buffer = ByteArray(1024)
                        var len: Int
                        while ((inputStream.read(buffer).also { len = it }) > 0) {
                            outputStream.write(buffer, 0, len)
                        }
                        // scanFile makes the new file known to the media database so gallery apps
                        // can list it; the null callback means completion is not observed.
                        MediaScannerConnection.scanFile(
                            activity, arrayOf(destFile.absolutePath), arrayOf(
                                mimeType
                            ), null
                        )
                        Toast.makeText(activity, "文件已保存到相册", Toast.LENGTH_SHORT).show()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Toast.makeText(activity, "保存文件失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Reads a Long system property, falling back to defaultValue when the property is unset or a
     * SecurityException blocks reading it. A non-numeric value throws IllegalStateException via
     * error, and a parsed value outside min..max throws via check; defaultValue itself is never
     * range-checked. Example: "5" with range 1..10 returns 5, while "0" throws.
     */
    @JvmStatic
    fun E(name: String, defaultValue: Long, min: Long, max: Long): Long {
        var value = defaultValue
        val str2 = try {
            System.getProperty(name)
        } catch (e: SecurityException) {
            null
        }
        if (str2 != null) {
            val longStr = str2.toLongOrNull() ?: error("System property '$name' has unrecognized value '$str2'")
            value = longStr
            check(value in min..max) { // 检查范围无效
                "System property '$name' should be in range $min..$max, but is '$value'"
            }
        }
        return value
    }

    // Int 版本，掩码位 4、8 分别表示使用默认下限 1 与默认上限 Int.MAX_VALUE
    @JvmStatic
    fun F(name: String, defaultValue: Int, min: Int, max: Int, defaultsMask: Int): Int =
        E(
            name,
            defaultValue.toLong(),
            (if ((defaultsMask and 4) != 0) 1 else min).toLong(),
            (if ((defaultsMask and 8) != 0) Int.MAX_VALUE else max).toLong()
        ).toInt()


    /**
     * Opens the vendor's own permission screen where one is known. A vendor component may be
     * absent on a given ROM, so any failure falls back to openAppDetailsSettings, the system app details screen.
     */
    @JvmStatic
    fun openPermissionSettings(context: Context) {
        // Kotlin's uppercase() uses the invariant locale, so the manufacturer name matches the
        // uppercase labels below on every device language.
        val mManufacturer = Build.MANUFACTURER.uppercase()
        when (mManufacturer) {
            "HUAWEI" -> {
                // An Intent naming a component the device lacks makes startActivity throw
                // ActivityNotFoundException, which sends control to the generic app details
                // screen.
                try {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK //华为权限管理跳转
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    val comp = ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"
                    )
                    intent.component = comp
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            "MEIZU" -> {
                try {
                    //魅族权限管理
                    val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            "XIAOMI" -> {
                // Two editor activities are tried in order inside the same security app, and only
                // when both fail does it fall back to app details.
                try {

                    val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    localIntent.setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    )
                    localIntent.putExtra("extra_pkgname", context.applicationContext.packageName)
                    context.startActivity(localIntent)
                } catch (e: Exception) {
                    try {
                        val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                        localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        localIntent.setClassName(
                            "com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                        )
                        localIntent.putExtra("extra_pkgname", context.applicationContext.packageName)
                        context.startActivity(localIntent)
                    } catch (e1: Exception) { // 其他
                        openAppDetailsSettings(context)
                    }
                }
            }
            "SONY" -> {
                try {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    val comp = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
                    intent.component = comp
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            "OPPO" -> {
                try {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    val comp = ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity")
                    intent.component = comp
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            "LG" -> {
                try {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    val cmp = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessLockSummaryActivity")
                    intent.component = cmp
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            "LETV" -> {
                try {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK //乐视权限管理跳转
                    intent.putExtra("packageName", context.applicationContext.packageName)
                    val comp = ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.PermissionAndApps")
                    intent.component = comp
                    context.startActivity(intent)
                } catch (e: Exception) {
                    openAppDetailsSettings(context)
                }
            }
            else -> {
                try {
                    // For unlisted manufacturers the app details screen is tried first. If that
                    // throws, the top-level settings screen is opened, and that last attempt is
                    // not guarded.
                    openAppDetailsSettings(context)
                } catch (e1: Exception) {
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
        }
    }

    // 检查对象是否为指定参数个数的函数类型
    @JvmStatic
    fun b(n: Int, value: Any?) {
        // FunctionBase exposes the arity directly. Other values are matched against Function0 to
        // Function4 in order, and anything else gets -1, which never equals a valid n.
        val actualArity: Int = when (value) {
            is FunctionBase<*> -> value.arity
            is Function0<*> -> 0
            is Function1<*, *> -> 1
            is Function2<*, *, *> -> 2
            is Function3<*, *, *, *> -> 3
            is Function4<*, *, *, *, *> -> 4
            else -> -1
        }

        // null always passes. Any other value must be a Function whose arity equals n. Example:
        // b(1, { a: Int, b: Int -> a + b }) throws ClassCastException naming
        // kotlin.jvm.functions.Function1.
        if (value != null && !(value is Function<*> && actualArity == n)) {
            val functionClassName = "kotlin.jvm.functions.Function$n"
            val errorMessage = "${value.javaClass.name} cannot be cast to $functionClassName"
            val exception = ClassCastException(errorMessage)
            throw exception
        }
    }


    // 构建只读集合，集合为空时返回共享的空实例
    @JvmStatic
    fun c(builder: SetBuilder<*>): SetBuilder<*> {
        return builder.build() as SetBuilder<*>
    }

    /**
     * Formats bytes as uppercase hex pairs joined by colons, e.g. {0x0A, 0xFF} gives "0A:FF". %02X
     * treats a byte as unsigned, so -1 prints as "FF". Null or empty input gives null, which
     * macByInterface uses to skip interfaces without a hardware address.
     */
    @JvmStatic
    fun toHexWithColons(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        }
        val hexStringBuilder = StringBuilder()
        for (byte in bytes) {
            // Each byte yields two uppercase digits plus a colon. Because input is non-empty here,
            // a trailing colon is always present for the next step to remove; 6 bytes give 18
            // characters trimmed to 17.
            hexStringBuilder.append(String.format("%02X:", byte))
        }
        if (hexStringBuilder.isNotEmpty()) {
            hexStringBuilder.deleteCharAt(hexStringBuilder.length - 1)
        }
        return hexStringBuilder.toString()
    }

    // 取消上下文中的 Job
    @JvmStatic
    fun e(context: CoroutineContext, cause: CancellationException?) {
        // When the context holds no Job, nothing happens. A null cause cancels with the default
        // CancellationException.
        context[Job]?.cancel(cause)
    }

    @JvmStatic
    fun f() {
        // radix is fixed at 10, which lies in 2..36, so the require below passes on every call.
        val radix=10
        val minRadix = 2
        val maxRadix = 36

        require(radix in minRadix..maxRadix) { // 检查范围无效
            "radix $radix was not in valid range ${minRadix..maxRadix}"
        }
    }

    @JvmStatic
    fun configureLog(context: Context){
        // 配置log4j
        val logConfigurator = LogConfigurator()
        // The file name is appended directly to the directory string, with no separator added
        // here.
        val logFileName = getLogFileName(context)
        logConfigurator.fileName =
            (CrashHandler.getLogDir(context) + logFileName)
        // Everything logs from DEBUG upward, except loggers under org.apache, which are limited to
        // ERROR; configure() applies these settings to log4j.
        logConfigurator.rootLevel = Level.DEBUG
        logConfigurator.setLevel("org.apache", Level.ERROR)
        logConfigurator.configure()
    }

    @JvmStatic
    fun G(message: String, vararg args: Any?) {
        // Joins the arguments into one text, prefixes the message through j, and passes both to
        // the w method of the service that o returns or registers.
        val formatArgs = h(args)
        val logMessage = j(message)
        val openLogService = o()
        openLogService.w(logMessage, formatArgs)
    }

    @JvmStatic
    fun h(args: Array<out Any?>): String {
        // Each argument is preceded by a space, so non-empty input gives a leading space and empty
        // input gives "". Example: (1, null) gives " 1 null"; a Throwable contributes its full
        // stack trace.
        val content = StringBuilder()
        for (arg in args) {
            content.append(' ')
            if (arg == null) {
                content.append("null")
            } else if (arg is Throwable) {
                content.append(Log.getStackTraceString(arg))
            } else {
                content.append(arg)
            }
        }
        return content.toString()
    }
    @JvmStatic
    fun i(char: Char, other: Char, ignoreCase: Boolean): Boolean {
        // Identical characters match at once. Otherwise, only when ignoreCase is set, uppercase
        // forms are compared and then the lowercase of those. This catches letters whose case
        // mappings are not symmetric; 'a' and 'A' match only with ignoreCase true.
        if (char == other) {
            return true
        }
        if (!ignoreCase) {
            return false
        }
        val thisUpper = Character.toUpperCase(char)
        val otherUpper = Character.toUpperCase(other)
        return thisUpper == otherUpper || Character.toLowerCase(thisUpper) == Character.toLowerCase(otherUpper)
    }
    @JvmStatic
    fun H(filePath: String, content: String, append: Boolean) {
        // Writes content to the file, appending or replacing as append says. Every exception is
        // printed and swallowed, so the caller gets no signal of failure, for example when the
        // parent directory is missing.
        val file = File(filePath)
        try {
            // 确保文件存在
            if (!file.exists()) {
                file.createNewFile()
            }
            try {
                FileWriter(file, append).use { fileWriter ->
                    fileWriter.write(content)
                    Log.i(
                        "FileUtils",
                        "String saved to file successfully."
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    @JvmStatic
    fun j(str: String): String {
        // Adds the prefix only once: "abc" becomes "DYOpen_abc", while "DYOpen_abc" is returned
        // unchanged.
        return if (!str.startsWith("DYOpen_")) "DYOpen_$str" else str
    }
    // 开机自启
    @JvmStatic
    fun autoStartIntent(activity: MainActivity): Intent {
        // Only builds the Intent. The caller must start it and handle ActivityNotFoundException
        // when the named component is absent on the device. Known manufacturers get their
        // auto-start or background manager screen, and all others get the app details screen.
        val manufacturer = Build.MANUFACTURER
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The lowercase conversion uses the default locale, so the comparison depends on the
        // device language for characters whose case mapping differs by locale.
        when (manufacturer.lowercase(Locale.getDefault())) {
            "xiaomi" -> intent.setComponent(
                ComponentName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"
                )
            )
            "huawei" -> {
                intent.putExtra("packageName", activity.applicationContext.packageName)
                intent.setComponent(
                    ComponentName(
                        "com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
                    )
                )
            }
            "oppo" -> intent.setComponent(
                ComponentName(
                    "com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                )
            )
            "vivo" -> intent.setComponent(
                ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                )
            )
            "samsung" -> intent.setComponent(
                ComponentName(
                    "com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
                )
            )
            "yulong", "360" -> intent.setComponent(
                ComponentName(
                    "com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
                )
            )
            "meizu" -> intent.setComponent(
                ComponentName(
                    "com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity"
                )
            )
            "oneplus" -> intent.component = ComponentName(
                "com.oneplus.security",
                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
            )
            "letv" -> {
                // 跳转应用详情
                intent.action = "com.letv.android.permissionautoboot"
                // This later assignment replaces the action set just above, so this branch ends up
                // the same as the default branch.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
            }
        }
        return intent
    }
    // 返回 KClass 对应的 Java 类，原始类型返回其包装类
    @JvmStatic
    fun l(kc: KClass<*>): Class<*> {
        // Non-primitive classes are returned as they are. Primitives map to their boxed type, for
        // example Int::class, whose java class is int, gives java.lang.Integer, and void gives
        // java.lang.Void.
        val jClass = kc.java
        if (!jClass.isPrimitive) {
            return jClass
        }
        return when (jClass.name) {
            "double" -> Double::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "long" -> Long::class.javaObjectType
            "void" -> Void::class.java
            "boolean" -> Boolean::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "short" -> Short::class.javaObjectType
            else -> jClass
        }
    }

    // 获取本地ip地址
    @JvmStatic
    fun localIpAddress(): String {
        // Returns the first non-loopback address in interface enumeration order, which may be
        // IPv6. It returns "" when none exists or when listing interfaces throws SocketException.
        try {
            // 遍历所有网络接口
            val networkInterfaces: Enumeration<NetworkInterface> =
                NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface: NetworkInterface = networkInterfaces.nextElement()
                // 在每个网络接口中遍历所有IP地址
                val inetAddresses: Enumeration<InetAddress> = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress: InetAddress = inetAddresses.nextElement()
                    // 跳过回环地址
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress.toString()
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return ""
    }

    // 日志文件名
    @JvmStatic
    fun getLogFileName(context: Context): String {
        // The name has the form log4j-<process>-<yyyy-MM-dd>.log, so each process gets a new file
        // per day. If no running process matches this pid, the process part is empty.
        val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var currentDate: String = sdf.format(Date())
        val pid = Process.myPid()
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        var processName = ""
        if (activityManager != null) {
            // The current process name is found by matching Process.myPid() against the running
            // app processes.
            for (processInfo in activityManager.runningAppProcesses) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName
                    break
                }
            }
        }
        val logFileName: String = "log4j-${processName}-${currentDate}.log"
        return logFileName
    }

    // 获取日志服务，未注册时注册默认实现
    @JvmStatic
    fun o(): OpenLogService {
        // Looks up the shared log service and, on first use, registers the system default
        // implementation, so later calls receive that same registered instance.
        var service: OpenLogService? = OpenServiceManager.getInst().getService(OpenLogService::class.java)
        if (service == null) {
            service = SystemOpenLogServiceImpl()
            OpenServiceManager.getInst().registerService(OpenLogService::class.java, service)
        }
        return service
    }

    // 动态ip获取mac
    @JvmStatic
    fun macAddress(): String? {
        Log.i("=====", "7.0以上")
        // Each lookup runs twice, once to test and once to return. TextUtils.isEmpty treats null
        // and "" alike, and the method returns "" rather than null when both lookups fail.
        if (!TextUtils.isEmpty(macByIp())) {
            Log.i("=====", "7.0以上1")
            return macByIp()
        }
        if (!TextUtils.isEmpty(macByInterface())) {
            Log.i("=====", "7.0以上2")
            return macByInterface()
        }
        Log.i("=====", "7.0以上3")
        return ""
    }

    /**
     * 通过IP地址获取MAC地址
     */
    @JvmStatic
    fun macByIp(): String? {
        // Finds the first IPv4 non-loopback address, then the hardware address of the interface
        // that owns it, formatted as uppercase colon-separated hex. Any exception along the way,
        // such as no matching address or an interface without a hardware address, is swallowed and
        // null is returned.
        var strMacAddress: String? = null

        try {
            // 获取网卡，获取地址
            var bMacAddress: ByteArray
            var inetAddress: InetAddress? = null
            try {
                val enumeration: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                while (enumeration.hasMoreElements()) {

                    // 遍历所有ip并查找不含:的非回环地址（排除IPV6）
                    val enI: NetworkInterface = enumeration.nextElement()
                    val enumIpAddress: Enumeration<InetAddress> = enI.getInetAddresses()
                    while (enumIpAddress.hasMoreElements()) {
                        inetAddress = enumIpAddress.nextElement()
                        // IPv4 addresses are told apart by having no ':' in their text form. A
                        // match breaks with inetAddress set, and every non-match resets it to
                        // null, so a non-null value after the loop always means a match.
                        if (!inetAddress.isLoopbackAddress && inetAddress.hostAddress.indexOf(":") == -1) {
                            break
                        }
                        inetAddress = null
                    }
                    if (inetAddress != null) {
                        break
                    }
                }
            } catch (ex: SocketException) {
                ex.printStackTrace()
            }
            val network = NetworkInterface.getByInetAddress(inetAddress)
            bMacAddress = network.hardwareAddress

            // 转换为MAC字符串
            val sb = StringBuffer()
            for (i in bMacAddress.indices) {
                if (i != 0) {
                    sb.append(':')
                }
                // Masking with 0xFF reads the byte as unsigned, and single digits are zero-padded.
                // Byte -1 gives "ff" and 0x0A gives "0a", both uppercased below.
                var str = Integer.toHexString(bMacAddress[i].toInt() and 0xFF)
                sb.append(if (str.length == 1) "0$str" else str)
            }
            strMacAddress = sb.toString()
            strMacAddress = strMacAddress.uppercase(Locale.getDefault())
        } catch (e: Exception) {
        }
        return strMacAddress
    }

    /**
     * 通过网卡信息获取MAC地址备用方案
     */
    @JvmStatic
    fun macByInterface(): String? {
        // Fallback lookup that ignores IP addresses: it returns the first enumerated interface
        // with a non-empty hardware address, or null when there is none or listing fails.
        var result: String? = null
        var enumeration: Enumeration<NetworkInterface>? = null
        try {
            enumeration = NetworkInterface.getNetworkInterfaces()
        } catch (e1: SocketException) {
            e1.printStackTrace()
        }
        if (enumeration == null) {
            return null
        }
        while (enumeration.hasMoreElements()) {
            val en: NetworkInterface = enumeration.nextElement()
            try {
                result = toHexWithColons(en.hardwareAddress)
                if (result == null) {
                    continue
                }
            } catch (e: SocketException) {
                e.printStackTrace()
                continue
            }
            // Reached only when result is non-null, since the null and exception cases both
            // continue to the next interface.
            break
        }
        return result
    }

    // 读取
    @JvmStatic
    @Throws(IOException::class)
    fun v(stream: InputStream, limit: Int, pool: ByteArrayPool): ByteArray {
        // Reads the whole stream into a pooled output stream whose initial capacity is limit,
        // using a 1 KB scratch buffer from the same pool. The stream is closed and the buffers are
        // handed back in finally, on success or failure. toByteArray copies the data, so the
        // returned array is not pooled.
        val baos =  PoolingByteArrayOutputStream(pool, limit)
        var probeBytes: ByteArray? = null
        try {
            probeBytes = pool.getBuf(1024)
            var read: Int
            while ((stream.read(probeBytes).also { read = it }) != -1) {
                baos.write(probeBytes, 0, read)
            }
            val bytes = baos.toByteArray()
            return bytes
        } finally {
            try {
                stream.close()
            } catch (e: IOException) {
                HttpLog.v("Error occurred when closing InputStream")
            }
            pool.returnBuf(probeBytes)
            baos.close()
        }
    }

    // 新建请求队列并启动调度线程
    @JvmStatic
    fun newRequestQueue(context: Context): RequestQueue {
        // Volley's own queue: BasicNetwork over HurlStack, the "volley" disk cache in the cache
        // folder, one cache and four network dispatchers, started.
        return Volley.newRequestQueue(context.applicationContext)
    }

    // 创建304 响应
    @JvmStatic
    fun s(request: HttpRequest<*>, networkTimeMs: Long, list: List<Header>): HttpResponse {
        // With no cache entry, the 304 response carries no body and only the network headers.
        val cacheEntry: Cache.Entry = request.cacheEntry ?: return HttpResponse(
            HttpURLConnection.HTTP_NOT_MODIFIED,
            null,
            true,
            networkTimeMs,
            list
        )
        // Network headers come first. Cached headers are added only when no network header has the
        // same name, compared case-insensitively. For example, a network "Date" plus cached "date"
        // and "ETag" gives the network Date and the cached ETag.
        val headers: MutableList<Header> = ArrayList<Header>(list)
        val cachedResponseHeaders: TreeSet<String> =
            TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        if (list.isNotEmpty()) {
            list.forEach{
                cachedResponseHeaders.add(it.name)
            }
        }
        // The full header list of the cache entry is preferred. The name-to-value map is used only
        // when that list is null.
        if (cacheEntry.allResponseHeaders != null) {
            if (cacheEntry.allResponseHeaders!!.isNotEmpty()) {
                for (header in cacheEntry.allResponseHeaders!!) {
                    if (!cachedResponseHeaders.contains(header.name)) {
                        headers.add(header)
                    }
                }
            }
        } else if (cacheEntry.responseHeaders.isNotEmpty()) {
            for ((key, value) in cacheEntry.responseHeaders) {
                if (!cachedResponseHeaders.contains(key)) {
                    headers.add(Header(key, value))
                }
            }
        }
        // The body is the cached data, and the notModified flag is true.
        return HttpResponse(
            HttpURLConnection.HTTP_NOT_MODIFIED,
            cacheEntry.data,
            true,
            networkTimeMs,
            headers
        )
    }

    // 获取版本号
    @JvmStatic
    fun versionName(context: Context): String? {
        // Returns "" when the package cannot be found; otherwise it returns the manifest
        // versionName, which may itself be null.
        var versionName: String? = ""
        var packageManager: PackageManager = context.applicationContext.packageManager
        try {
            var packageInfo: PackageInfo = packageManager.getPackageInfo(context.applicationContext.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    // 交给上下文中的异常处理器处理协程异常，处理器自身出错时一并上报
    @JvmStatic
    fun u(context: CoroutineContext, exception: Throwable) {
        // A handler that returns normally ends the call. If the handler throws a different
        // throwable, that one is wrapped with the original added as suppressed, and the wrapper
        // goes to the thread's uncaught handler. If there is no handler, the original exception
        // goes there instead. A thread without an uncaught handler drops it.
        var reported = exception
        try {
            val handler = context[CoroutineExceptionHandler]
            if (handler != null) {
                handler.handleException(context, exception)
                return
            }
        } catch (t: Throwable) {
            if (exception !== t) {
                val wrapped = RuntimeException("Exception while trying to handle coroutine exception", t)
                wrapped.addSuppressed(exception)
                reported = wrapped
            }
            Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, reported) }
            return
        }
        Thread.currentThread().let { it.uncaughtExceptionHandler?.uncaughtException(it, reported) }
    }

    // 判断是否为 MediaStore 的 content Uri
    @JvmStatic
    fun w(uri: Uri?): Boolean {
        return uri != null && "content" == uri.scheme && "media" == uri.authority
    }

    // 调试模式或慢请求时记录响应信息
    @JvmStatic
    fun y(
        lifetime: Long,
        request: HttpRequest<*>,
        data: ByteArray?,
        statusCode: Int
    ) {
        // Logs when Volley debug logging is on or the request took more than 3000 ms, strictly
        // above; a missing body is printed as "null" for the size.
        if (HttpLog.DEBUG || lifetime > 3000) {
            HttpLog.d(
                "HTTP response for request=<%s> [lifetime=%d], [size=%s], " + "[rc=%d], [retryCount=%s]",
                request, lifetime,
                data?.size ?: "null",
                statusCode,
                request.retryPolicy.currentRetryCount
            )
        }
    }

    @JvmStatic
    fun x(ch: Char): Boolean {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch)
    }
}
