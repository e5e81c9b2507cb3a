/*
 * Shows the images of one message in a swipeable banner, lets the user save the shown image, and
 * switches the image area between a portrait card and a full-screen landscape view. onCreate
 * expands the message's image path into a list of numbered file names. When there is more than one
 * name, imageResult drops any earlier OssImageMgr and builds a new one. Its callbacks fetch files
 * one index at a time, add each saved file to bannerHelper, and show the banner once the manager's
 * index reads -1. The full-screen button requests landscape, onConfigurationChanged resizes the
 * containers for either orientation, and exitLandscapeMode goes back to portrait.
 */
package com.tg.app.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.welveto.custom.R
import com.welveto.custom.oss.OnGetOssResultCallback
import com.magicindicator.buildins.UIUtil
import com.brirolin.base.toolkit.DimenUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.app.activity.base.BaseImageMsgActivity
import com.tg.app.activity.base.ImageViewFinder
import com.tg.app.databinding.ActivityFiveImageMsgDetailBinding
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.PermissionUtil
import com.tg.appcommon.android.ResourcesUtil
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.android.TGToast
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.MessageDataBean
import com.tg.message.msg.BannerHelper
import com.tg.oss.OssImageMgr

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

class FiveImageMsgDetailActivity : BaseImageMsgActivity<ActivityFiveImageMsgDetailBinding>() {
    override fun createViewFinder(): ImageViewFinder<ActivityFiveImageMsgDetailBinding> {
        return FiveImageMsgDetailViewFinder
    }

    /**
     * The one active download manager; it is replaced on each imageResult and nulled by
     * onCancelOssImageMgrTask, so callbacks reach it only through this field.
     */
    private var ossImageMgr: OssImageMgr? = null
    /**
     * Collects the saved image paths in download order; its positions are the indexes later passed
     * to getImagePath when saving.
     */
    private val bannerHelper = BannerHelper()

    /**
     * Sets channelNumber to 0 before the binding exists; it inflates with the activity's own
     * layoutInflater, not the inflater argument.
     */
    override fun inflateBinding(inflater: LayoutInflater): ActivityFiveImageMsgDetailBinding {
        channelNumber = 0
        return ActivityFiveImageMsgDetailBinding.inflate(layoutInflater)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate because window features must be requested before any
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setUpFullScreenListener()
        bannerHelper.setBanner(binding.xBanner)
        val datas = itemsBean?.image_path ?: ""
        val imgList = getImagePaths(datas)
        // itemsBean!! cannot fail here: a null itemsBean gives "", which yields a single empty
        // name, so a count above 1 implies a non-null bean. A path with no numbered range also
        // yields one name and starts no download.
        if (imgList.count() > 1) {
            imageResult(imgList, itemsBean!!)
        }
        setListener()
        setUpFunkLinkLayout()
    }

    private fun setUpFunkLinkLayout() {
        setupRewardAdBanner(binding.raldaVoLayout)
    }

    /**
     * Returns bare file names, not full paths: the last path segment first, then any extra names
     * implied by a "prefix_A-B.ext" pattern. Example: "x/img_5-2.jpg?t=1" loses its query and
     * becomes "img_5-2.jpg". The range part is A=5 and B=2, so the loop runs from 3 to 5 and the
     * result is [img_5-2.jpg, img_5-3.jpg, img_5-4.jpg, img_5-5.jpg].
     */
    private fun getImagePaths(imgUrl: String): List<String> {
        var url = imgUrl
        val allPaths = mutableListOf<String>()
        val idx = url.indexOf("?")
        if (idx != -1) {
            url = url.substring(0, idx)
        }
        // The regex escapes "/" and splits on it; trailing empty segments are dropped, so an empty
        // input gives an empty array and pathStr becomes "".
        val paths = url.split("\\/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val pathStr = paths.lastOrNull() ?: ""
        allPaths.add(pathStr)
        if (!StringUtils.isEmpty(pathStr) && pathStr.contains("_")) {
            val arr = pathStr.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Only names with exactly one dot, one underscore and one dash match; anything else
            // returns just the single segment.
            if (arr.size == 2) {
                val arr2 = arr[0].split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (arr2.size == 2 && arr2[1].contains("-")) {
                    val numberPaths = arr2[1].split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (numberPaths.size == 2 && StringUtils.isNumeric(numberPaths[0]) && StringUtils.isNumeric(numberPaths[1])) {
                        val prefix = arr2[0]
                        val suffix = arr[1]
                        val numberPath2 = numberPaths[1].toInt() + 1
                        val numberPath1 = numberPaths[0].toInt()
                        // When B+1 exceeds A (for example "img_2-5.jpg"), no extra names are
                        // added.
                        if (numberPath2 <= numberPath1) {
                            for (i in numberPath2..numberPath1) {
                                val addNumberItem = "%s_%s-%s.%s".format(prefix, numberPaths[0], i, suffix)
                                allPaths.add(addNumberItem)
                            }
                        }

                    }

                }

            }

        }
        return allPaths

    }

    /**
     * Starts the sequential fetch of the listed files for this message. It picks ossIdImage when
     * present, else ossId, and converts start_time to epoch milliseconds for the manager.
     */
    fun downloadImage(list: List<String>, itemsBean: MessageDataBean.ItemsBean) {
        val str = getStringList(list)
        val start_ts = itemsBean.startTs
        val getStart_time = itemsBean.start_time
        val getOssidImage = itemsBean.ossIdImage
        val deviceId = mDeviceItem?.id
        val getOssid = itemsBean.ossId
        val useOssImage = if (itemsBean.ossIdImage.isNullOrEmpty()) itemsBean.ossId else itemsBean.ossIdImage
        TGLog.d(
            TAG,
            "downloadImage list $str,start_ts = $start_ts,getStart_time =$getStart_time" +
                    ", getOssidImage = $getOssidImage, deviceId = $deviceId, getOssid = $getOssid useOssImage = $useOssImage"
        )

        val deviceTimeZone: TimeZone = TimeZone.getDefault()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Parses start_time with the "yyyy-MM-dd HH:mm:ss" pattern and reads it in the device's
        // default zone. A string of any other shape makes LocalDateTime.parse throw.
        val localDateTime: LocalDateTime = LocalDateTime.parse(itemsBean.start_time, formatter)
        val deviceTimestamp: Long =
            localDateTime.atZone(deviceTimeZone.toZoneId()).toInstant().toEpochMilli()

        TGLog.d(
            TAG,
            "Local Date: $localDateTime, Device Timestamp: $deviceTimestamp,deviceTimeZone = ${deviceTimeZone.displayName}"
        )
        ossImageMgr = OssImageMgr(
            this,
            deviceTimestamp,
            list,
            mDeviceItem?.id.toString(),
            useOssImage,
            object : OnGetOssResultCallback {
                // Clears results from any earlier run, then requests index 0; later indexes are
                // requested by downloadAndShowBanner.
                override fun onOssInitSuccess() {
                    TGLog.d(TAG, "onOssInitSuccess")
                    bannerHelper.clear()
                    ossImageMgr?.getFile(0L)
                }

                override fun onOssSuccess(fileData: ByteArray, itemIndex: Long) {
                    // Writes the received bytes to a file through the manager and adds that path
                    // to the banner list.
                    val path = ossImageMgr!!.getSaveImageFile(this@FiveImageMsgDetailActivity,itemIndex.toInt(),fileData)
                    TGLog.d(TAG, "onOssSuccess path = $path")
                    val bean = BannerHelper.EntryBean()
                    bean.url = path
                    bannerHelper.addData(bean)
                    downloadAndShowBanner()
                }
                // Failures also advance to the next file, so one bad image does not stall the
                // rest; it simply never enters the banner.
                override fun onOssFailed(errorInfo: String, errorType: Int) {
                    TGLog.d(TAG, "onOssFailed = $errorInfo$errorType")
                    downloadAndShowBanner()
                }

                override fun onOssOtherError(errorInfo: String) {
                    TGLog.d(TAG, "onOssOtherError = $errorInfo")
                    downloadAndShowBanner()
                }
            })
    }

    /**
     * Called after every per-file outcome. It asks for the next file, then posts a UI-thread check
     * that refreshes and shows the banner only when the manager's index reads -1.
     */
    private fun downloadAndShowBanner() {
        downloadNextImageFile()
        TGThreadPool.executeOnUiThread {
            if (ossImageMgr?.index == -1) {
                bannerHelper.refresh()
                showBanner()
            }
        }
    }

    /**
     * With needBlur set, the banner stays hidden and the download button is not shown.
     */
    private fun showBanner() {
        if (needBlur) {
            bannerHelper.showBanner(false)
            return
        }
        bannerHelper.initBanner(this)
        bannerHelper.showBanner(true)
        binding.btnDownloadText.visibility = View.VISIBLE
        // cover1 is hidden 500 ms later, and only if at least one image reached the banner; with
        // zero images the cover stays visible.
        if (bannerHelper.realCount > 0) {
            TGThreadPool.executeOnUiThreadDelayed({
                binding.cover1.visibility = View.GONE
            }, 500)
        }
    }

    /**
     * A missing manager or a nextIndex of -1 stops the chain.
     */
    private fun downloadNextImageFile() {
        val nextIndex = ossImageMgr?.nextIndex ?: return
        if (nextIndex != -1) {
            ossImageMgr?.getFile(nextIndex.toLong())
        }
    }

    /**
     * Joins the items with a trailing space after each one; used only for the log line.
     */
    private fun getStringList(stringList: List<String>): String {
        val stringBuffer = StringBuilder()
        for (item in stringList) {
            stringBuffer.append(item).append(" ")
        }
        return stringBuffer.toString()
    }

    /**
     * Cancels first, so at most one manager feeds bannerHelper at a time.
     */
    fun imageResult(list: List<String>, lampEventMessageBean: MessageDataBean.ItemsBean) {
        onCancelOssImageMgrTask()
        downloadImage(list, lampEventMessageBean)
    }

    /**
     * Cancels and destroys the current manager, then nulls the field so later UI-thread checks see
     * no manager. It also empties and hides the banner, and runs both before a new download and on
     * destroy.
     */
    private fun onCancelOssImageMgrTask() {
        ossImageMgr?.let {
            it.onCancelTask()
            it.onDestroy()
            ossImageMgr = null
        }
        bannerHelper.clear()
        bannerHelper.showBanner(false)
    }


    override fun onDestroy() {
        onCancelOssImageMgrTask()
        super.onDestroy()
    }

    private fun setListener() {
        // Saves whichever banner page is on screen when tapped; nothing happens if itemsBean is
        // null.
        binding.btnDownloadText.setOnClickListener {
            itemsBean?.let { item -> moveFile(this, bannerHelper.bannerCurrentItem, item) }
        }
    }

    private fun moveFile(context: Context, img: Int, item: MessageDataBean.ItemsBean) {
        val noPermTitle = ResourcesUtil.getString(R.string.no_permission_to_work_with_image)
        val noPermTxt = ResourcesUtil.getString(R.string.enable_permission_storage)
        // moveFileImpl runs only through the permission check's callback; the two strings supply
        // the text shown when the permission is missing.
        PermissionUtil(this).checkLegacyStoragePermission(
            { moveFileImpl(context, img, item) },
            noPermTitle,
            noPermTxt
        )
    }

    @Suppress("DEPRECATION")
    private fun moveFileImpl(context: Context, img: Int, item: MessageDataBean.ItemsBean) {
        val pictureFolderPath =
            Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
        ImageUtils.saveImage(context, bannerHelper.getImagePath(img))
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(pictureFolderPath))
        intent.data = contentUri
        context.sendBroadcast(intent)
        TGToast.showToast(R.string.txt_image_download_succuss)
    }

    /**
     * Selects which container goes full screen; only 0 is ever set, and both branches below pick
     * playerContainer1.
     */
    private var fullScreenIndex: Int = 0
    /**
     * The button only requests landscape and hides itself; the layout change happens when the new
     * orientation reaches onConfigurationChanged.
     */
    private fun setUpFullScreenListener() {
        binding.fullScreenBtn1.setOnClickListener {
            fullScreenIndex = 0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.fullScreenBtn1.visibility = View.GONE
        }
    }

    /**
     * Copy of playerContainer1's portrait params, taken on the first landscape pass and restored
     * and cleared on return to portrait. A later landscape entry therefore saves a fresh copy.
     */
    private var fullRootViewLayoutParams1: FrameLayout.LayoutParams? = null

    private fun saveLayoutParams(
        src: FrameLayout.LayoutParams,
        dest: FrameLayout.LayoutParams,
    ) {
        // Copies size, margins and gravity field by field onto the copied params object.
        dest.width = src.width
        dest.height = src.height
        dest.leftMargin = src.leftMargin
        dest.topMargin = src.topMargin
        dest.rightMargin = src.rightMargin
        dest.bottomMargin = src.bottomMargin
        dest.gravity = src.gravity
    }

    /**
     * Rebuilds the layout for the new orientation. The order matters: resizeRootView first gives
     * the containers a fixed size, and the blocks after it override some of those sizes.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        isLand = newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

        rootScrollView = binding.rootScrollView
        updateScrollViewScrolling(isLand)
        binding.rootScrollView.setOnTouchListener(null)
        binding.rootScrollView.overScrollMode = View.OVER_SCROLL_NEVER
        // While a finger is on cover1 the scroll view may not intercept, so drags reach the image
        // instead of scrolling the page. Intercepting is allowed again on up or cancel. Returning
        // false leaves the event for cover1's own handling.
        binding.cover1.setOnTouchListener { _, ev ->

            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    binding.rootScrollView.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    binding.rootScrollView.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    binding.rootScrollView.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    binding.rootScrollView.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        // Landscape Back Button
        binding.landScapeBackBtn.apply {
            visibility = if (isLand) View.VISIBLE else View.GONE
            isEnabled = isLand
            isClickable = isLand
            if (isLand) {
                bringToFront()
            }
        }

        if (isLand) {
            binding.cover1.setCanScale(true)
            binding.playerRoot.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            binding.cover1.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            binding.playerContainerParent.clipToOutline = false
            binding.root.setBackgroundColor(Color.BLACK)
            binding.topLayout.setBackgroundColor(Color.BLACK)
        } else {
            binding.playerRoot.setLayerType(View.LAYER_TYPE_NONE, null)
            binding.cover1.setLayerType(View.LAYER_TYPE_NONE, null)
            binding.playerContainerParent.clipToOutline = true
            changeBgColor()
            binding.rootScrollView.setBackgroundColor(resources.getColor(R.color.global_customize_fixed_color_light_gray))
            StatusBarUtil.setStatusBarTransparent(this)
        }
        val view =
            if (fullScreenIndex == 0) {
                binding.playerContainer1
            } else {
                binding.playerContainer1
            }
        if (isLand) {
            binding.landScapeBackBtn.bringToFront()
            // Saves the portrait params only once, so repeated landscape changes do not overwrite
            // the saved copy with full-screen values.
            if (fullRootViewLayoutParams1 == null) {
                val originParams = (binding.playerContainer1.layoutParams as FrameLayout.LayoutParams)
                fullRootViewLayoutParams1 = FrameLayout.LayoutParams(originParams)
                saveLayoutParams(originParams, fullRootViewLayoutParams1!!)
            }

            with(view.layoutParams as FrameLayout.LayoutParams) {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                view.layoutParams = this
            }
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // On API 30+ the activity's display gives the real size including system bars; older
            // versions use the deprecated defaultDisplay size.
            val display =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    this.display
                } else {
                    @Suppress("DEPRECATION")
                    windowManager.defaultDisplay
                }

            val point = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.getRealSize(point)
            } else {
                @Suppress("DEPRECATION")
                display?.getSize(point)
            }
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                view,
                point.x,
                point.y
            )
            binding.back.visibility = View.GONE
            binding.playerRoot1.visibility =
                if (fullScreenIndex == 0) View.VISIBLE else View.GONE
            binding.bottomLayout.visibility = View.GONE
            // Mutates the same params object resizeRootView just sized, replacing the fixed size
            // with MATCH_PARENT without reassigning it; the change applies on the next layout.
            with(binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams) {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
            }
            with(binding.playerRoot.layoutParams as FrameLayout.LayoutParams) {
                gravity = Gravity.CENTER
                binding.playerRoot.layoutParams = this
            }
            if (fullScreenIndex == 0) {
                with(
                    binding.playerRoot1.layoutParams as LinearLayout.LayoutParams
                ) {
                    width = LayoutParams.MATCH_PARENT
                    height = LayoutParams.MATCH_PARENT
                    gravity = Gravity.CENTER
                    binding.playerRoot1.layoutParams = this
                }
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Restores the saved portrait params if present and clears them.
            fullRootViewLayoutParams1?.let {
                binding.playerContainer1.layoutParams = it
                fullRootViewLayoutParams1 = null
            }

            // The portrait card is the screen width minus 20 dp. Example: 1080 px at density 3
            // gives 1080-60=1020; the height is then 1020*9/16=573 for a horizontal device or
            // 1020*16/9=1813 for a vertical one.
            val playerContainerParentWidth =
                UIUtil.getScreenWidth(this) - DimenUtil.dp2px(
                    this,
                    20f
                )
            val playerContainerParentHeight =
                if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) (playerContainerParentWidth * 16f / 9f).toInt() else (playerContainerParentWidth * 9f / 16f).toInt()
            resizeRootView(
                binding.playerContainerParent,
                binding.playerRoot,
                view,
                playerContainerParentWidth,
                playerContainerParentHeight
            )
            binding.back.visibility = View.VISIBLE
            binding.playerRoot1.visibility = View.VISIBLE
            binding.bottomLayout.visibility = View.VISIBLE

            // The parent and playerRoot go back to wrap-content, so the fixed size set by
            // resizeRootView remains on playerContainer1. playerRoot1 gets the computed height
            // explicitly.
            with(binding.playerContainerParent.layoutParams as FrameLayout.LayoutParams) {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
                binding.playerContainerParent.layoutParams = this
            }
            with(binding.playerRoot.layoutParams as FrameLayout.LayoutParams) {
                width = LayoutParams.MATCH_PARENT
                height = LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
                binding.playerRoot.layoutParams = this
            }
            with(binding.playerRoot1.layoutParams as LinearLayout.LayoutParams) {
                width = LayoutParams.MATCH_PARENT
                height = playerContainerParentHeight
                gravity = Gravity.CENTER
                binding.playerRoot1.layoutParams = this
            }
            binding.cover1.setCanScale(false)
            // recovery and requestLayout run on a later message-loop turn, after the layout
            // changes queued above.
            binding.cover1.post {
                binding.cover1.recovery()
                binding.cover1.requestLayout()
            }
        }
    }

    /**
     * Gives all three views one size, with CENTER gravity on rootView, which must have FrameLayout
     * params. In landscape the height is the screen height and the width follows the aspect: with
     * a 2400x1080 point, a horizontal device gets 1080*16/9=1920 and a vertical one 1080*9/16=607.
     * In portrait the passed width and height are ignored and recomputed from the screen width
     * minus 20 dp.
     */
    private fun resizeRootView(
        rootViewGroup: View,
        rootView: View,
        playerView: View,
        screenWidth: Int,
        screenHeight: Int
    ) {
        TGLog.i(TAG, "[resizeRootView] isLand = $isLand")
        var finalHeight = screenHeight
        val finalWidth =
            if (isLand) {
                if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
                    (screenHeight * 9f / 16f)
                } else {
                    (screenHeight * 16f / 9f)
                }.toInt()
            } else {
                val fullScreenWidth = (UIUtil.getScreenWidth(this@FiveImageMsgDetailActivity) - DimenUtil.dp2px(this, 20f))
                finalHeight = if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
                    (fullScreenWidth * 16f / 9f)
                } else {
                    (fullScreenWidth * 9f / 16f)
                }.toInt()
                fullScreenWidth
            }
        TGLog.i(TAG, "[resizeRootView] final width = $finalWidth")
        TGLog.i(TAG, "[resizeRootView] final height = $finalHeight")
        with(rootViewGroup.layoutParams) {
            width = finalWidth
            height = finalHeight
            rootViewGroup.layoutParams = this
        }
        with(playerView.layoutParams) {
            width = finalWidth
            height = finalHeight

            playerView.layoutParams = this
        }
        with(rootView.layoutParams as FrameLayout.LayoutParams) {
            width = finalWidth
            height = finalHeight
            gravity = Gravity.CENTER
            rootView.layoutParams = this
        }
    }

    /**
     * Requests portrait. When isHuaweiDevice() returns true, it also calls onConfigurationChanged
     * directly with a copy of the current configuration forced to portrait, so the portrait layout
     * is applied right away.
     */
    override fun exitLandscapeMode() {
        toggleFullBtnShow()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (isHuaweiDevice()) {
            val config = resources.configuration
            val newConfig = android.content.res.Configuration(config)
            newConfig.orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT
            onConfigurationChanged(newConfig)
        }
    }

    companion object {
        private const val TAG = "FiveImageMsgDetailActivity"
    }
}
