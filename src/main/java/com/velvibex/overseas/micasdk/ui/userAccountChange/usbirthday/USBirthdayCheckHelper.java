/*
 * Gates a flow on the user's age. When ConfigsHelper says the age check is off, the callback runs
 * at once. Otherwise a dialog that cannot be cancelled asks for a birthday. Unreadable text shows
 * a warning and keeps the dialog open. An age of MIN_AGE whole years or more runs the callback,
 * while a younger age shows a message and closes the calling page, which Cancel also does. The
 * helper holds no state, so one shared instance serves every caller.
 */
package com.velvibex.overseas.micasdk.ui.userAccountChange.usbirthday;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;

/**
 * The age check (configs' is_check_age = 1): asks the birthday; the flow goes on only for an age of
 * MIN_AGE or more, else (or on cancel) the page asking is closed. Without the check the flow goes on at once.
 */
public class USBirthdayCheckHelper {

    /**
     * Compared with Period.getYears, which counts whole years only: a birthday one day short of 13
     * years ago gives 12 and is refused.
     */
    static final int MIN_AGE = 13;

    private USBirthdayCheckHelper() {
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance then.
     */
    private static class SingleHolder {
        static final USBirthdayCheckHelper INSTANCE = new USBirthdayCheckHelper();
    }

    public static USBirthdayCheckHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    public interface OnCallback {
        void onCheckBirthDayDone();
    }

    public void showUSBirthdayCheckDialog(BaseActivity activity, BaseFragment fragment, OnCallback callback) {
        if (!ConfigsHelper.getInstance().isCheckAge()) {
            callback.onCheckBirthDayDone();
            return;
        }
        // With an invalid activity, neither the callback nor the dialog runs, so the flow just
        // stops.
        if (!ActivityU.isActivityValid(activity)) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.CommonTransHalfDialog);
        dialog.setContentView(R.layout.mts_us_birthday_dialog);
        // Back and outside taps cannot dismiss the dialog, so only the Cancel and OK buttons end
        // it.
        dialog.setCancelable(false);
        EditText edtBirthday = dialog.findViewById(R.id.edt_mts_us_birthday);
        TextView tvWarning = dialog.findViewById(R.id.tv_mts_us_birthday_warning);
        dialog.findViewById(R.id.btn_mts_us_birthday_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            closePage(activity, fragment);
        });
        dialog.findViewById(R.id.btn_mts_us_birthday_ok).setOnClickListener(v -> {
            LocalDate birthday = parse(edtBirthday.getText().toString().trim());
            // The dialog stays open, so the user can correct the text and press OK again.
            if (birthday == null) {
                tvWarning.setText(R.string.mts_us_birthday_format_notice);
                return;
            }
            dialog.dismiss();
            // The age is counted from the birthday up to today's date on the device.
            if (Period.between(birthday, LocalDate.now()).getYears() >= MIN_AGE) {
                callback.onCheckBirthDayDone();
            } else {
                activity.getMsgDialog().show(activity.getString(R.string.mts_us_birthday_too_young));
                closePage(activity, fragment);
            }
        });
        dialog.show();
    }

    /** yyyy-MM-dd, not in the future; null otherwise */
    private static LocalDate parse(String text) {
        try {
            LocalDate date = LocalDate.parse(text);
            return date.isAfter(LocalDate.now()) || date.getYear() < 1900 ? null : date;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * The page closes only if the activity is valid and the fragment is attached. A null fragment
     * closes nothing.
     */
    private static void closePage(BaseActivity activity, BaseFragment fragment) {
        if (ActivityU.isActivityValid(activity) && fragment != null && fragment.isAdded()) {
            activity.fragBackTool.back();
        }
    }
}
