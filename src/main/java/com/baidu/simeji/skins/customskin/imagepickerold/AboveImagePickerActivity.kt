/*
 * Lets the user pick one image with the system photo picker and returns it to the calling screen.
 * onCreate sets up the views and opens the picker unless the activity is being restored or the
 * start intent forbids it; the choose button opens it again. The picker's answer arrives in
 * onActivityResult under request code 1, which keeps read access, resolves a file path and MIME
 * type and hands them to handlePickedImage. That method checks the developer "always finish
 * activities" option, test-decodes the file and finishes with RESULT_OK, while the back key and
 * the top-left icon finish with RESULT_CANCELED. Statistic events are reported along every path.
 */
package com.baidu.simeji.skins.customskin.imagepickerold

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import app.util2.DisplayUtils
import app.util2.BitmapUtils
import com.baidu.simeji.App
import com.baidu.simeji.common.statistic.Statistic
import com.baidu.simeji.common.statistic.StatisticManager2
import com.baidu.simeji.components.BaseActivity
import com.baidu.simeji.skins.customskin.CustomSkinNetManager
import com.facemoji.lite.indian.R
import gesture.UriPathResolver
import prefs.UserPreference
import util.Logger
import util.ToastHelper
import java.io.File

class AboveImagePickerActivity : BaseActivity(), View.OnClickListener {

    private var settingTopView: SettingTopView? = null
    private var chooseButton: View? = null
    private var progressView: View? = null
    /**
     * Built lazily by createAlwaysFinishDialog and reused, so repeated calls show the same dialog.
     */
    private var alwaysFinishDialog: Dialog? = null

    /**
     * Builds the dialog only once, and only while the activity is not finishing, so the field can
     * stay null. It is non-cancelable, so the positive button is the only way out.
     */
    private fun createAlwaysFinishDialog(activity: Activity) {
        if (alwaysFinishDialog == null) {
            if (!activity.isFinishing) {
                alwaysFinishDialog = AlertDialog.Builder(activity)
                    .setMessage(R.string.always_finish_activitys_message)
                    .setPositiveButton(R.string.always_finish_activitys_set) { dialog, which ->
                        // Open developer settings so the option can be turned off, then exit
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // Runs even when opening the settings screen threw, so the process always
                        // ends after the button is pressed.
                        System.exit(0)
                    }.setCancelable(false).create()
            }
        }
    }

    private fun configureTopView() {
        getActionBarController()?.getTitleView()?.apply {
            isClickable = false
        }
        settingTopView?.setImageResource(R.drawable.actionbar_quit_drawable)
    }

    private fun bindListeners() {
        // The left icon routes to onClick, which cancels the pick.
        settingTopView?.setLeftIconClickListener(this)
        chooseButton?.setOnClickListener {
            Statistic.newEvent(202049).send()
            launchImagePicker()
        }
    }

    private fun findViews() {
        settingTopView = findViewById(R.id.albums_top_view)
        settingTopView?.apply {
            setTitle(getString(R.string.skin_select_image))
            setBackgroundColor(this@AboveImagePickerActivity.resources.getColor(R.color.img_pick_item_bg))
        }
        chooseButton = findViewById(R.id.choose_photos)
        progressView = findViewById(R.id.progressview)
    }

    /**
     * Uses Settings.Global above API 17 and Settings.System on API 17 and lower. An unset value
     * reads as 0, and only exactly 1 counts as enabled.
     */
    private fun isAlwaysFinishActivitiesEnabled(context: Context): Boolean {
        val alwaysFinish: Int
        alwaysFinish = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0
            )
        } else {
            Settings.System.getInt(
                context.contentResolver,
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 0
            )
        }
        return alwaysFinish == 1
    }

    /**
     * The caller gets RESULT_CANCELED with extra_entry 2.
     */
    private fun finishWithCancel() {
        StatisticManager2.onEvent(101075)
        val data = Intent()
        data.putExtra("extra_entry", 2)
        setResult(Activity.RESULT_CANCELED, data)
        finish()
    }

    /**
     * If the developer option is on, the image is dropped and the exit dialog is shown instead.
     * Otherwise the path becomes a file Uri and is test-decoded at the screen's real width. A null
     * path, a failed decode or OutOfMemoryError shows a toast and leaves the activity open. On
     * success the file Uri, not the picker's content Uri, is returned with the MIME type under the
     * key "mineType".
     */
    private fun handlePickedImage(path: String?, mimeType: String, uri: Uri) {
        StatisticManager2.onEvent(100876)
        Statistic.newEvent(202046).send()
        if (isAlwaysFinishActivitiesEnabled(this)) {
            showAlwaysFinishDialog(this)
            return
        }

        val u: Uri? = path?.let { Uri.fromFile(File(it)) }
        if (u != null) {
            try {
                // The bitmap is only checked for null here; the caller receives the Uri, not the
                // decoded image.
                val bitmap = BitmapUtils.decodeUri(u, DisplayUtils.getRealWidth())
                if (bitmap == null) {
                    ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips)
                    StatisticManager2.onEvent(100879)
                    // This event carries both the picker's content Uri and the resolved path, so
                    // decode failures can be matched to their source.
                    Statistic.newEvent(202044)
                        .put("type", "bitmapEmpty")
                        .put("uri", uri)
                        .put("path", path)
                        .send()
                    return
                } else {
                    progressView?.visibility = View.VISIBLE
                    StatisticManager2.onEvent(100877)
                    val data = Intent()
                    data.putExtra("mineType", mimeType)
                    data.data = u
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            } catch (e: OutOfMemoryError) {
                ToastHelper.getInstance().showResource(R.string.custom_skin_crop_too_large_quit_tips)
                return
            }
        } else {
            ToastHelper.getInstance().showResource(R.string.custom_skin_crop_error_image_quit_tips)
            StatisticManager2.onEvent(100878)
            return
        }
    }

    /**
     * Runs only on API 33 and later; on older versions nothing opens. Four MIME types are always
     * allowed, and the key_image_support_mine_type preference adds webp and gif, for six in all.
     */
    private fun launchImagePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val intent = Intent(MediaStore.ACTION_PICK_IMAGES)
            intent.setType("image/*")
            val supportMineType = UserPreference.getBoolean(
                this, "key_image_support_mine_type", false
            )
            val mineTypes = mutableListOf("image/jpeg", "image/png", "image/jpg", "image/x-ms-bmp")
            if (supportMineType) {
                mineTypes.add("image/webp")
                mineTypes.add("image/gif")
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mineTypes.toTypedArray())
            // Assigning flags replaces any flags already on the intent, leaving only CLEAR_TOP.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            try {
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(intent, 1)
            } catch (e: Exception) {
                Statistic.newEvent(202044)
                    .put("type", "startActivityError")
                    .put("error", e.message)
                    .send()
            }
            // Sent even when starting the picker threw.
            Statistic.newEvent(202045).send()
        }
    }

    fun showAlwaysFinishDialog(activity: Activity) {
        createAlwaysFinishDialog(activity)
        // Guards the null case from createAlwaysFinishDialog and avoids calling show on a dialog
        // that is already showing.
        if (alwaysFinishDialog != null && !alwaysFinishDialog!!.isShowing) {
            alwaysFinishDialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result or missing data reports 202047 and leaves the activity open. An OK
        // result whose Uri is null does nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                if (uri != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // A failure here is only reported; the flow goes on to resolve the
                            // path anyway.
                            contentResolver.takePersistableUriPermission(
                                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                            )
                        }
                    } catch (e: Exception) {
                        Statistic.newEvent(202044)
                            .put("type", "takePersistableUriPermission")
                            .put("uri", uri)
                            .put("error", e.message)
                            .send()
                    }

                    val imageFileAbsolutePath = UriPathResolver.getPath(this, uri)
                    // An empty path is only reported here; handlePickedImage turns a null path
                    // into an error toast.
                    if (TextUtils.isEmpty(imageFileAbsolutePath)) {
                        Statistic.newEvent(202044)
                            .put("type", "uriParsePath")
                            .put("uri", uri)
                            .send()
                    }

                    var mineType = UriPathResolver.getMimeType(this, uri)
                    // A null MIME type becomes an empty string because handlePickedImage takes a
                    // non-null String.
                    if (mineType == null) {
                        mineType = ""
                    }

                    if (Logger.enabled) {
                        Logger.debugTag("AboveImagePickerActivity", "uri:$uri")
                        Logger.debugTag("AboveImagePickerActivity", "path:$imageFileAbsolutePath")
                        Logger.debugTag("AboveImagePickerActivity", "mimeType:$mineType")
                    }

                    handlePickedImage(imageFileAbsolutePath, mineType, uri)
                    return
                }
            } else {
                Statistic.newEvent(202047).send()
                return
            }
        }
    }

    override fun onClick(v: View) {
        finishWithCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fresco is set up lazily, once per process.
        if (!App.requireInstance().isFrescoInitialized())
            App.requireInstance().initFresco()
        getActionBarController()?.hide()
        setContentView(R.layout.above_image_picker_activity)
        findViews()
        configureTopView()
        bindListeners()
        if (!UserPreference.getBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", false)) {
            UserPreference.putBoolean(App.requireInstance(), "key_user_enter_custom_thme_layout", true)
        }
        CustomSkinNetManager.requestSkinData(true)
        val result = intent?.getBooleanExtra(
            "extra_forbid_auto_show_photo_selector", false) ?: false
        // A null savedInstanceState means a fresh start, so a recreated activity does not open a
        // second picker.
        if (savedInstanceState == null && !result) {
            launchImagePicker()
        }
        Statistic.newEvent(202048).send()
        StatisticManager2.onEvent(101078)
    }


    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        var handled: Boolean
        when (keyCode) {
            // Back is handled on key up and cancels the pick; all other keys go to the base class.
            KeyEvent.KEYCODE_BACK -> {
                finishWithCancel()
                handled = true
            }
            else -> {
                handled = super.onKeyUp(keyCode, event)
            }
        }

        return handled
    }

    companion object {
        @JvmStatic
        fun createIntent(forbidAutoShowPhotoSelector: Boolean): Intent {
            val intent = Intent(App.requireInstance(), AboveImagePickerActivity::class.java)
            intent.putExtra("extra_forbid_auto_show_photo_selector", forbidAutoShowPhotoSelector)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
