/*
 * A camera-info screen lists every device camera with its facing and lets the user open its full
 * parameter string. loadCameraInfo emits camera indices on the computation scheduler and briefly
 * opens each camera to read its flattened parameters, releasing it right away. On the main thread
 * it appends one row per camera to the list layout, and tapping a row hands that camera's triple
 * to showCameraFlatten, which shows the parameters as key-value pairs.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.hardware.Camera
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.beautycircle.Intents
import com.pf.common.utility.Log
import com.pf.makeupcam.utility.CameraIdUtils

class ShowAllCameraInfoActivity : BaseFragmentActivity() {
    private val showAllBackImageView by lazy { findViewById<ImageView>(R.id.show_all_back_image) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_show_all_camera_info_layout)

        showAllBackImageView.setOnClickListener {
            finish()
        }

        loadCameraInfo()
    }

    private fun loadCameraInfo() {
        val showAllCameraInfoListLayout = findViewById<LinearLayout>(R.id.list_show_all_camera_info)
        val that = this
        // Registered with the activity's disposables, so enumeration can be disposed with the
        // screen.
        addDisposable(
                io.reactivex.Observable
                        .range(0, Camera.getNumberOfCameras())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .map {
                            // This stays null if Camera.open throws, so the finally block releases
                            // only a camera that was actually opened.
                            var mCam: Camera? = null
                            try {
                                val camInfo = CameraIdUtils.getCameraInfo(it)
                                // If opening fails, for example because the camera is in use, the
                                // error ends the stream and is logged, so cameras after it are not
                                // listed.
                                mCam = Camera.open(it)
                                val camParameters = mCam.parameters
                                val camInfoStr = camParameters.flatten()
                                val camFacing = when (camInfo.facing) {
                                    Camera.CameraInfo.CAMERA_FACING_BACK -> R.string.test_setting_back_camera
                                    Camera.CameraInfo.CAMERA_FACING_FRONT -> R.string.test_setting_front_camera
                                    else -> R.string.unknown
                                }

                                // Bundles the camera index, a string resource ID for the facing,
                                // and the flattened parameter string.
                                Triple(it, camFacing, camInfoStr)
                            } finally {
                                // Always released, even when reading parameters throws, so the
                                // camera is never left held by this screen.
                                mCam?.release()
                            }
                        }
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            showAllCameraInfoListLayout.addView(
                                    TestSettingActivity.PreferenceItem(that)
                                            .setLeftText(getString(R.string.u_camera) + " " + it.first)
                                            .setRightTextRes(it.second)
                                            .setOnClickListener2 { _ ->
                                                showCameraFlatten(it)
                                            }
                                            .build()
                            )
                        }) { e ->
                            Log.errorThrowable(TAG, "Init show all camera info error!", e)
                        }
        )
    }

    /**
     * Splits the flattened "key=value;key=value" string on ";" between entries and on "=" within
     * each entry for display.
     */
    private fun showCameraFlatten(camInfoTriple: Triple<Int, Int, String>) {
        Intents.showKeyValuePairs(
                this,
                "Camera Flatten",
                camInfoTriple.third,
                ";",
                "="
        )
    }

    private companion object {
        private const val TAG = "ShowAllCameraInfoActivity"
    }

}
