/*
 * Bridges a Unity game to the native SDKs. Static methods called from C# parse JSON strings into
 * maps and hand them to MicaSDK, MicaAdSDK or the customer-service CSLib. Results go back to C#
 * through UnitySendMessage. init must come first, because it gives MicaSDK a GameImplMTSCallback
 * that turns each callback event into a message. init sets up CSLib only when a customer-service
 * base URL is supplied, and the customer-service entry points check CSLib.isInit, so they do
 * nothing when that URL was absent.
 */
package com.velvibex.sdk.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.sdk.MTSCallback;
import com.velvibex.baselib.sdk.constant.MTSCallBackEventType;
import com.velvibex.baselib.sdk.constant.MTSCallbackField;
import com.velvibex.baselib.sdk.constant.MTSInitParamKey;
import com.velvibex.baselib.sdk.constant.MTSPayParamKey;
import com.velvibex.baselib.utils.AndroidU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.tool.CompatThemeDialogHelper;
import com.velvibex.cs.sdk.CSLib;
import com.velvibex.cs.sdk.OnCSCallback;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.appreview.IOnAppReviewChoice;
import com.velvibex.overseas.thirdstats.sdk.MicaAdSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

  public class MTSDKHelper {
  // C# 必须提供的方法
  private static final String C_SHARP_CLASS_NAME = "MicaSDKListener";

  /**
   * The activity is held weakly so MicaSDK, which keeps this callback, does not keep a finished
   * activity alive; the exit events use it to show a dialog or to finish.
   */
  private static final class GameImplMTSCallback implements MTSCallback {
    private WeakReference<Activity> wrActivity;

    public GameImplMTSCallback(Activity activity) {
      wrActivity = new WeakReference<>(activity);
    }

    @Override
    public void onBack(MTSCallBackEventType type,
                       ArrayMap<MTSCallbackField, String> backParam) {
      // The whole map is serialized once for every event, but many branches send "" or a single
      // field instead. Failures send "", so C# tells failure from success by the empty payload;
      // for example, LOGIN_FAIL sends "" to OnLogin.
      String value = InterfaceImplHelper.GSON.toJson(backParam);
      switch (type) {
        case INIT_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", value);
          break;
        case INIT_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnInit", "");
          break;
        // Only the COLLECT_RES field's own string is sent here, not the JSON of the whole map.
        case GET_COLLECT_RES_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes",
              backParam.get(MTSCallbackField.COLLECT_RES));
          break;
        case GET_COLLECT_RES_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetCollectRes", "");
          break;
        case GET_GAME_RES_URLS_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls",
              backParam.get(MTSCallbackField.GAME_RES_URLS));
          break;
        case GET_GAME_RES_URLS_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetGameResUrls", "");
          break;
        case LOGIN_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogin", value);
          break;
        case LOGIN_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogin", "");
          break;
        case ACCOUNT_INFO_REFRESH:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountInfoRefresh", value);
          break;
        case REGISTER_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnRegister", value);
          break;
        case REGISTER_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnRegister", "");
          break;
        case LOGOUT_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", value);
          break;
        case LOGOUT_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnLogout", "");
          break;
        case ACCOUNT_SWITCH_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountSwitch", value);
          break;
        case ACCOUNT_SWITCH_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAccountSwitch", "");
          break;
        case GUEST_BIND_PHONE_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGuestBindPhoneSwitch", value);
          break;
        case GUEST_BIND_PHONE_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGuestBindPhoneSwitch", "");
          break;
        case SDK_CLOSED:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnSDKClosed", "");
          break;
        case EXIT_SELF_SHOW_DIALOG:
          // The dialog is built only while the activity still exists, and its texts are looked up
          // from string resources by name at runtime.
          if (wrActivity != null && wrActivity.get() != null) {
            new CompatThemeDialogHelper(wrActivity.get()).setTitle(
                    wrActivity.get().getString(
                            AndroidU.getResStringId(wrActivity.get(), "mts_notify_text_attention")))
                    .setMessage(wrActivity.get().getString(
                            AndroidU.getResStringId(wrActivity.get(), "mts_exist_game_notice")))
                    .setCancelable(true)
                    .setPositiveButton(
                            wrActivity.get().getString(
                                    AndroidU.getResStringId(wrActivity.get(), "mts_make_sure_text")),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog,
                                                  int which) {
                                dialog.dismiss();
                                // Confirming finishes the game activity, while the negative button
                                // below only dismisses the dialog.
                                wrActivity.get().finish();
                              }
                            })
                    .setNegativeButton(
                            wrActivity.get().getString(
                                    AndroidU.getResStringId(wrActivity.get(), "mts_cancel_text")),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog,
                                                  int which) {
                                dialog.dismiss();
                              }
                            }).show();
          }
          break;
        case EXIT_CHANNEL_HAD_DIALOG_OK:
          // Here the activity is finished at once, with no dialog of its own.
          wrActivity.get().finish();
          break;
        case ANTI_ADDICTION_OUT:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnAntiAddictionOut", value);
          break;
        case PERMISSION_ALL_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionAllSuccess", value);
          break;
        case PERMISSION_PART_FAIL:
          String isNecessary = backParam.get(MTSCallbackField.PERMISSION_IS_NECESSARY);
          String successArr = backParam.get(MTSCallbackField.PERMISSION_SUCCESS_ARR);
          String failedArr = backParam.get(MTSCallbackField.PERMISSION_FAILED_ARR);

          // If either list is not valid JSON, the return leaves onBack and Unity gets no message
          // for this event.
          if (!StringU.isJson(successArr) || !StringU.isJson(failedArr)) {
            return;
          }

          JsonArray successArray = JsonParser.parseString(successArr).getAsJsonArray();
          JsonArray failedArray = JsonParser.parseString(failedArr).getAsJsonArray();
          // The result is rebuilt as a JsonObject so both lists nest as real JSON arrays;
          // serializing backParam would embed them as quoted strings. Keys are the enum constant
          // names, e.g.
          // {"PERMISSION_IS_NECESSARY":…,"PERMISSION_SUCCESS_ARR":[…],"PERMISSION_FAILED_ARR":[…]}.
          JsonObject jsonObject = new JsonObject();

          jsonObject.addProperty(MTSCallbackField.PERMISSION_IS_NECESSARY.name(), isNecessary);
          jsonObject.add(MTSCallbackField.PERMISSION_SUCCESS_ARR.name(), successArray);
          jsonObject.add(MTSCallbackField.PERMISSION_FAILED_ARR.name(), failedArray);
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPermissionPartFail",
                  InterfaceImplHelper.GSON.toJson(jsonObject));

          break;
        case PAY_SUCCESS:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "0");//支付状态(0:成功;-1:失败)
          break;
        case PAY_FAIL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
          break;
        // A cancelled payment reaches C# as "-1", the same as a failed one.
        case PAY_CANCEL:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnPayFinish", "-1");
          break;
        case CHANGE_SDK_SERVER_SUCCESS_FOR_X:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnChangeSDKServerForX", "1");//切换服务器成功(1:成功; 其他:失败)
          break;
        case CHANGE_SDK_SERVER_FAIL_FOR_X:
          UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnChangeSDKServerForX", "0");
          break;
		// Events with no case above produce no message to Unity.
		default:

          break;
      }
    }
  }

  /**
   * A null or empty initParam gives an empty map. Otherwise the JSON keys must be ones Gson maps
   * to MTSInitParamKey. The same map then feeds both MicaSDK init and the customer-service setup.
   */
  public static void init(Activity activity, final String initParam) {
    ArrayMap<MTSInitParamKey, String> map = new ArrayMap<>();
    if (StringU.isNotNullOrEmpty(initParam)) {
      map = InterfaceImplHelper.GSON
          .fromJson(initParam, new TypeToken<ArrayMap<MTSInitParamKey, String>>() {}.getType());
    }
    MicaSDK.getInstance().init(activity, map, new GameImplMTSCallback(activity));

    // 客服相关
    initCustomService(activity, map);
  }

  /**
   * The token comes back as an OnGetUserToken message to C#, not as a return value.
   */
  public static void getUserToken(final Activity activity) {
    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnGetUserToken",
        MicaSDK.getInstance().getUserToken(activity));
  }

  private static void initCustomService(final Activity activity, final ArrayMap<MTSInitParamKey, String> map) {
    // Without SDK_CS_BASE_URL the whole customer-service setup is skipped, and CSLib stays
    // uninitialized.
    if (StringU.isNotNullOrEmpty(map.get(MTSInitParamKey.SDK_CS_BASE_URL))) {
      int gameChannelId = 0;
      String gameChannelIdStr = map.get(MTSInitParamKey.GAME_CHANNEL_ID);
      // The channel id falls back to 0 when it is missing or fails the numeric check: "12" gives
      // 12, while "abc" gives 0.
      if (gameChannelIdStr != null && StringU.checkStrIsNum(gameChannelIdStr)) {
        gameChannelId = Integer.parseInt(gameChannelIdStr);
      }
      CSLib.getInstance()
          .init(map.get(MTSInitParamKey.SDK_CS_BASE_URL)
              , map.get(MTSInitParamKey.SDK_ACCOUNT_BASE_URL)
              , map.get(MTSInitParamKey.SDK_CS_OSS_URL)
              , gameChannelId
              , map.get(MTSInitParamKey.GAME_NAME)
              , new OnCSCallback() {
                @Override
                public void onHaveNewMsg(boolean hasNew) {
                  LogU.d("MTSCallback CSLib onHaveNewMsg:" + hasNew);
                  // The unread-message flag reaches C# as the string "1" or "0".
                  if (hasNew) {
                    UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "1");
                    return;
                  }

                  UnityPlayer.UnitySendMessage(C_SHARP_CLASS_NAME, "OnHaveNewMsg", "0");
                }
              });
      // After setup, the customer-service language is fixed to "en".
      CSLib.getInstance().setLanguageType(activity, "en");
    }
  }

  public static void getCollectRes(final String data){
    MicaSDK.getInstance().getCollectRes(data);
  }

  public static void getGameResUrls(final String data){
    MicaSDK.getInstance().getGameResUrls(data);
  }

  public static void login() {
    MicaSDK.getInstance().login();
  }

  public static void logout() {
    MicaSDK.getInstance().logout();
  }

  public static void userCenter() {
    MicaSDK.getInstance().userCenter();
  }

  public static void accountSwitch() {
    MicaSDK.getInstance().accountSwitch();
  }

  public static void exitGame() {
    MicaSDK.getInstance().exitGame();
  }

  /**
   * A non-JSON string, or JSON that Gson cannot map to MTSPayParamKey, leaves orderParams empty,
   * and pay is still called with that empty map.
   */
  public static void pay(final String json) {
    ArrayMap<MTSPayParamKey, String> orderParams = new ArrayMap<>();
    if (StringU.isJson(json)) {
      try {
        orderParams = InterfaceImplHelper.GSON
            .fromJson(json, new TypeToken<ArrayMap<MTSPayParamKey, String>>() {}.getType());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    MicaSDK.getInstance().pay(orderParams);
  }

  /**
   * There is no try here, so a malformed JSON string makes Gson throw to the caller, and a null
   * string gives null params.
   */
  public static void trackRoleCreate(final String json) {
    ArrayMap<String, String> eventParams = InterfaceImplHelper.GSON
        .fromJson(json, new TypeToken<ArrayMap<String, String>>() {}.getType());
    MicaSDK.getInstance().track("role_create", eventParams);
  }

  public static void trackRoleEnterGame(final String json) {
    ArrayMap<String, String> eventParams = InterfaceImplHelper.GSON
        .fromJson(json, new TypeToken<ArrayMap<String, String>>() {}.getType());
    MicaSDK.getInstance().track("role_enter_game", eventParams);
  }

  public static void trackRoleLevelUp(final String json) {
    ArrayMap<String, String> eventParams = InterfaceImplHelper.GSON
        .fromJson(json, new TypeToken<ArrayMap<String, String>>() {}.getType());
    MicaSDK.getInstance().track("role_level_up", eventParams);
  }

  /**
   * This is the general form of the three role trackers above, with the event name supplied by C#.
   */
  public static void track(final String event, final String json) {
    ArrayMap<String, String> eventParams = InterfaceImplHelper.GSON
        .fromJson(json, new TypeToken<ArrayMap<String, String>>() {}.getType());
    MicaSDK.getInstance().track(event, eventParams);
  }

  //申请权限 : 所有必要权限
  public static void requestPermissionsNecessary() {

    String[] list = {};

    // The boolean marks the request as necessary; requestPermissionsOptional differs only by
    // passing false.
    MicaSDK.getInstance().requestPermissions(list,true);
  }

  //申请权限 : 任意可选权限
  public static void requestPermissionsOptional() {

    String[] list = {};

    MicaSDK.getInstance().requestPermissions(list,false);
  }

  public static void realNameAuth() {
  }

  /**
   * This does nothing unless CSLib was set up in init, and it opens customer service with the
   * current user token.
   */
  public static void csEnter(Activity activity) {
    CSLib cs = CSLib.getInstance();
    if (cs.isInit()) {
      cs.enter(activity, MicaSDK.getInstance().getUserToken(activity));
    }
  }

  public static void csQueryUnreadMsg(Activity activity) {
    CSLib cs = CSLib.getInstance();
    if (cs.isInit()) {
      cs.queryUnreadMsg(activity, MicaSDK.getInstance().getUserToken(activity));
    }
  }

  public static void userAgreement() {
  }

  /**
   * Logcat output is switched on through InterfaceImpl, not MicaSDK.
   */
  public static void openLogcat() {
    InterfaceImpl.getInstance().openLogcat();
  }

  public static void appReview(final Activity gameActivity) {
    // Only the customer-service choice has an effect here; it opens CSLib the same way csEnter
    // does.
    MicaSDK.getInstance().appReview(new IOnAppReviewChoice() {
      @Override
      public void onChoiceCustomServer() {
        CSLib cs = CSLib.getInstance();
        if (cs.isInit()) {
          cs.enter(gameActivity, MicaSDK.getInstance().getUserToken(gameActivity));
        }
      }

      @Override
      public void onToGoogleReviewApi() {
      }

      @Override
      public void onClose() {
      }
    });
  }

	/**
	 * A null or empty JSON string gives an empty value map; MicaAdSDK itself rejects an empty
	 * event name.
	 */
	public static void statsEventPreSet(Activity activity, final String eventName, final String eventValuesJson) {
		ArrayMap<String,String> eventValues = new ArrayMap<>();
		if (StringU.isNotNullOrEmpty(eventValuesJson)) {
			eventValues = InterfaceImplHelper.GSON
			.fromJson(eventValuesJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
		}
		MicaAdSDK.getInstance().statsEventPreSet(activity, eventName, eventValues);
	}

	/**
	 * The names JSON is keyed by "af", "google" and "facebook", so {"af":"x"} reaches AppsFlyer
	 * only. An empty string gives an empty map, which MicaAdSDK rejects without sending anything.
	 */
	public static void statsEventCustomSet(Activity activity, final String eventNamesJson, final String eventValuesJson) {
		ArrayMap<String,String> eventNames = new ArrayMap<>();
		if (StringU.isNotNullOrEmpty(eventNamesJson)) {
			eventNames = InterfaceImplHelper.GSON
			.fromJson(eventNamesJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
		}
		ArrayMap<String,String> eventValues = new ArrayMap<>();
		if (StringU.isNotNullOrEmpty(eventValuesJson)) {
			eventValues = InterfaceImplHelper.GSON
			.fromJson(eventValuesJson, new TypeToken<ArrayMap<String, String>>() {}.getType());
		}
		MicaAdSDK.getInstance().statsEventCustomSet(activity, eventNames, eventValues);
	}

	public static void changeSDKLanguage(final String language) {
		LogCatU.i("MTSDKHelper -- changeSDKLanguage = " + language);
		MicaSDK.getInstance().changeSDKLanguage(language);
	}

	/**
	 * Parsing runs inside the try, so bad JSON is printed and neither SDK is switched. MicaSDK
	 * switches before CSLib, so a throw from MicaSDK leaves CSLib on its old server.
	 */
	public static void changeSDKServerForX(final String jsonStr) {
		try {
			ArrayMap<MTSInitParamKey, String> map = new ArrayMap<>();
			if (StringU.isNotNullOrEmpty(jsonStr)) {
				map = InterfaceImplHelper.GSON
				.fromJson(jsonStr, new TypeToken<ArrayMap<MTSInitParamKey, String>>() {}.getType());
			}
			LogCatU.i("MTSDKHelper --  changeSDKServerForX");
			MicaSDK.getInstance().changeSDKServerForX(map);
			CSLib.getInstance().changeSDKServerForX(map);
		} catch (Exception e) {
			e.printStackTrace();
		}    
	}

}
