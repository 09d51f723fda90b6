package com.velvibex.overseas.micasdk.custom.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.OrientationEventListener;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Switches the language of the SDK's texts by setting the locale of a Context's resources.
 */
public class LocaleLanguageTool {

    private LocaleLanguageTool() {
    }

    /**
     * Sets the locale of context's resources to languageCode ("en", "ja", "zh-TW", "pt_BR", ...);
     * an empty code uses the saved (or default) language.
     */
    @SuppressWarnings("deprecation")
    public static void changeLocaleLanguage(Context context, String languageCode) {
        if (context == null) {
            return;
        }
        String code = StringU.isNotNullOrEmpty(languageCode)
                ? languageCode
                : ConfigsHelper.getInstance().getLanguageCode(context);
        Locale locale = toLocale(code);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (locale.equals(configuration.getLocales().get(0))) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        LogU.d("changeLocaleLanguage -> " + locale);
    }

    /**
     * "zh-TW" / "zh_TW" -> language zh, country TW; "en" -> language en.
     */
    public static Locale toLocale(String code) {
        String[] parts = code.trim().split("[-_]");
        if (parts.length >= 2 && !parts[1].isEmpty()) {
            return new Locale(parts[0].toLowerCase(Locale.US), parts[1].toUpperCase(Locale.US));
        }
        return new Locale(parts[0].toLowerCase(Locale.US));
    }

    /**
     * A rotation can make the system reset the activity's resources to the device language; this
     * listener applies the SDK's language again whenever the screen turns to another side.
     */
    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {

        private final WeakReference<Activity> wrActivity;
        /** the side (0, 90, 180, 270) the language was last applied for; -1 = none yet */
        private int lastSide = -1;

        public MyOrientationDetectorForResetLanguage(Activity activity) {
            super(activity);
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int side = ((orientation + 45) / 90 % 4) * 90;
            if (side == lastSide) {
                return;
            }
            lastSide = side;
            Activity activity = wrActivity.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));
        }
    }
}
