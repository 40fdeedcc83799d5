/*
 * Shows a device-change notice naming the last device and the current one, and lets the user
 * either go on to face recognition or close the app. The last device name comes from the shared
 * user info. When that name is missing, the screen falls back to the last four characters of a
 * stored device id. The current name is built from android.os.Build fields.
 */
package com.valrevia.fragment.auth;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;

public class DeviceChangedFragment extends AuthBaseFragment {

    private Button mVerifyButton;
    private Button mBackOriginButton;

    @Override
    protected String getRootName() {
        return "R.layout.nut_device_changed_fragment";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onRootViewInflated(View root) {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        mVerifyButton = (Button) findView("R.id.nut_device_changed_verify");
        mBackOriginButton = (Button) findView("R.id.nut_device_changed_back_origin");
        TextView tvLastDevice = (TextView) findView("R.id.nut_device_changed_last_device");
        TextView tvCurrentDevice = (TextView) findView("R.id.nut_device_changed_current_device");

        if (mVerifyButton != null) {
            mVerifyButton.setOnClickListener(listener);
        }
        if (mBackOriginButton != null) {
            mBackOriginButton.setOnClickListener(listener);
        }
        if (tvLastDevice != null) {
            tvLastDevice.setText(getLastDeviceName(userInfo));
        }
        if (tvCurrentDevice != null) {
            tvCurrentDevice.setText(getCurrentDeviceName());
        }
    }

    @Override
    public void onClicks(int id) {
        if (mVerifyButton != null && id == mVerifyButton.getId()) {
            QGFragmentManager.getInstance(mActivity).replaceCurrent(new FaceRecognitionFragment());
        } else if (mBackOriginButton != null && id == mBackOriginButton.getId()) {
            if (mActivity != null) {
                mActivity.finish();
                // After the activity finishes, the whole process is ended as well.
                System.exit(0);
            }
        }
    }

    private String getLastDeviceName(QGUserInfo userInfo) {
        if (userInfo == null || userInfo.getUserdata() == null) {
            return "未知设备";
        }
        String deviceName = userInfo.getUserdata().getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        // The user data's last device id is tried first, then the one on the user info itself; for
        // example, "A1B2C3D4" gives "C3D4". If both give a blank suffix, the unknown-device text
        // is returned.
        String suffix = getDeviceSuffix(userInfo.getUserdata().getLastDeviceId());
        if (TextUtils.isEmpty(suffix)) {
            suffix = getDeviceSuffix(userInfo.getLastDeviceId());
        }
        if (TextUtils.isEmpty(suffix)) {
            return "未知设备";
        }
        return "iPhone xx " + suffix;
    }

    private String getDeviceSuffix(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        // Trimming first means a whitespace-only id yields an empty suffix, which the caller
        // treats as missing. Ids of four characters or fewer are returned whole.
        String trimmed = deviceId.trim();
        if (trimmed.length() <= 4) {
            return trimmed;
        }
        return trimmed.substring(trimmed.length() - 4);
    }

    private String getCurrentDeviceName() {
        String deviceName = getBuildDeviceName();
        return TextUtils.isEmpty(deviceName) ? "Android" : deviceName;
    }

    private String getBuildDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        // An empty model gives "", so getCurrentDeviceName shows "Android". A missing manufacturer
        // shows the model alone; otherwise the result is the manufacturer, device code name and
        // model separated by spaces.
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        if (TextUtils.isEmpty(manufacturer)) {
            return model;
        }
        return manufacturer + " " + device + " " + model;
    }
}
