/*
 * Reads year, month and day, joins them into one date string and hands it, with the saved token,
 * to the presenter built in initPresenter. The presenter answers through onBirthdayUpdated or
 * onBirthdayUpdateFailed, and each of these closes the loading dialog that submit opened. On
 * success the page pops itself and then runs PayHelper's birthday listener.
 */
package com.velvibex.overseas.micasdk.ui.pay;

import android.widget.EditText;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseBindPFragment;
import com.velvibex.overseas.micasdk.base.BasePresenter;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.sharedpf.UserHelper;

import java.util.Locale;

/**
 * PAY_JAPAN_BIRTHDAY: the pay check wants the user's birthday (40008). It is sent to the pay
 * server; once saved the page closes and PayHelper checks the payment again.
 */
public class PayJapanBirthdayFrag extends BaseBindPFragment implements IBaseView {

    private EditText edt_mts_pay_birthday_year;
    private EditText edt_mts_pay_birthday_month;
    private EditText edt_mts_pay_birthday_day;
    /**
     * Kept from initPresenter so that submit can call updateBirthday on the typed presenter.
     */
    private PayJapanBirthdayPresenter presenter;

    public static PayJapanBirthdayFrag newInstance(BaseActivity activity) {
        PayJapanBirthdayFrag frag = (PayJapanBirthdayFrag) activity.getSupportFragmentManager()
                .findFragmentByTag(PayJapanBirthdayFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null) {
            frag = new PayJapanBirthdayFrag();
        }
        return frag;
    }

    @Override
    public BasePresenter initPresenter() {
        return presenter = new PayJapanBirthdayPresenter();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_pay_japan_birthday_frag;
    }

    @Override
    protected void initViews() {
        edt_mts_pay_birthday_year = rootView.findViewById(R.id.edt_mts_pay_birthday_year);
        edt_mts_pay_birthday_month = rootView.findViewById(R.id.edt_mts_pay_birthday_month);
        edt_mts_pay_birthday_day = rootView.findViewById(R.id.edt_mts_pay_birthday_day);
    }

    @Override
    protected void setViewsEvent() {
        // Back pops this page without calling PayHelper's listener.
        rootView.findViewById(R.id.tv_mts_pay_birthday_back).setOnClickListener(v -> activity.fragBackTool.back());
        rootView.findViewById(R.id.btn_mts_pay_birthday_confirm).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(android.view.View v) {
                submit();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    private void submit() {
        String birthday;
        try {
            // Example: year 1990, month 7 and day 3 give 1990-07-03. Locale.US keeps the digits
            // ASCII. The numbers are not range-checked here, so month 13 gives 1990-13-03.
            birthday = String.format(Locale.US, "%04d-%02d-%02d",
                    Integer.parseInt(edt_mts_pay_birthday_year.getText().toString().trim()),
                    Integer.parseInt(edt_mts_pay_birthday_month.getText().toString().trim()),
                    Integer.parseInt(edt_mts_pay_birthday_day.getText().toString().trim()));
        } catch (NumberFormatException e) {
            // An empty or non-numeric field ends here, with no request sent and no loading dialog
            // shown.
            activity.getMsgDialog().show(getString(R.string.mts_pay_birthday_invalid));
            return;
        }
        activity.getLoadingDialog().show();
        // The loading dialog stays up until one of the two callbacks below dismisses it.
        presenter.updateBirthday(UserHelper.getInstance().getToken(activity), birthday);
    }

    /** The birthday is saved: close the page and let the pay check run again. */
    void onBirthdayUpdated() {
        activity.getLoadingDialog().dismiss();
        // The page is popped before the listener runs, so the repeated pay check starts with this
        // page already gone. With no listener, only the page closes.
        activity.fragBackTool.back();
        PayHelper.OnJapanBirthdayUpdateListener listener = PayHelper.getInstance().onJapanBirthdayUpdateListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * msg is either the server's text or the network notice from the presenter, and the page stays
     * open for another try.
     */
    void onBirthdayUpdateFailed(String msg) {
        activity.getLoadingDialog().dismiss();
        activity.getMsgDialog().show(msg);
    }
}
