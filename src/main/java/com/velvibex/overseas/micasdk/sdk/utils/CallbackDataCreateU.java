package com.velvibex.overseas.micasdk.sdk.utils;

import android.util.ArrayMap;

import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.overseas.micasdk.repository.bean.User;

/**
 * Builds the data maps sent with the SDK's events (MTSCallback.onBack); Unity gets them as JSON
 * keyed by the MTSCallbackField names. A null value is sent as "".
 */
public class CallbackDataCreateU {

    private CallbackDataCreateU() {
    }

    /**
     * No data.
     */
    public static ArrayMap<MTSCallbackField, String> emptyData() {
        return new ArrayMap<>();
    }

    /**
     * INIT_SUCCESS / INIT_FAIL: the device id and the account id ("" when not known or not
     * allowed to be read).
     */
    public static ArrayMap<MTSCallbackField, String> initData(String deviceId, String accountId) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.DEVICE_ID, nonNull(deviceId));
        data.put(MTSCallbackField.ACCOUNT_ID, nonNull(accountId));
        return data;
    }

    /**
     * LOGOUT_SUCCESS: the token of the user who logged out.
     */
    public static ArrayMap<MTSCallbackField, String> tokenData(String token) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.TOKEN, nonNull(token));
        return data;
    }

    /**
     * PAY_SUCCESS / PAY_FAIL / PAY_CANCEL: the SDK's order id ("" when there is none).
     */
    public static ArrayMap<MTSCallbackField, String> payOrderIdData(String orderId) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        data.put(MTSCallbackField.ORDER_ID, nonNull(orderId));
        return data;
    }

    /**
     * LOGIN_SUCCESS and the other account events: the logged-in user (no data without one).
     */
    public static ArrayMap<MTSCallbackField, String> userData(User user) {
        ArrayMap<MTSCallbackField, String> data = new ArrayMap<>();
        if (user == null) {
            return data;
        }
        data.put(MTSCallbackField.TOKEN, nonNull(user.getToken()));
        data.put(MTSCallbackField.OPEN_ID, nonNull(user.getOpenId()));
        data.put(MTSCallbackField.ACCOUNT_NAME, user.getAccountNameMaybeEmpty());
        data.put(MTSCallbackField.EMAIL, nonNull(user.getEmail()));
        data.put(MTSCallbackField.PELNERA_ID, String.valueOf(user.getPelneraId()));
        data.put(MTSCallbackField.ACCOUNT_TYPE, nonNull(user.getAccountType()));
        return data;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
