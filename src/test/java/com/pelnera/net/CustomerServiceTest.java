/*
 * Tests the customer-service chat, the app review page and the chat list adapter. The flow tests
 * go through the MTSDKHelper bridge calls and read OnHaveNewMsg messages sent to Unity. The
 * adapter test builds rows by hand and checks which views each row shows.
 */
package com.pelnera.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.cs.R;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.ui.staffservice.StaffServiceChatAct;
import com.velvibex.cs.ui.staffservice.adapter.StaffServiceChatRVAdapter;
import com.velvibex.overseas.micasdk.sdk.MicaSDK;
import com.velvibex.overseas.micasdk.ui.FoundationActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The app review page and the customer-service chat. */
public class CustomerServiceTest extends GameTestBase {

    /** Logs a guest in as the program does after a login: the server's user saved as the current one. */
    private String initAndLogIn() throws Exception {
        // logIn saves the guest the server returns and turns the login state on, which is how the
        // program stores a user after logging in.
        initAndAccept();
        logIn("login/guest?device_id=cs-device");
        // Asks the server which account owns the token the SDK now holds. addStaffReply needs that
        // id to add a message to the right chat.
        return host.server().accountIdForToken(MicaSDK.getInstance().getUserToken(host.gameActivity()));
    }

    private static View row(RecyclerView list, int i) {
        // getChildAt returns the attached row views, so index i is the i-th row only while the
        // list is unscrolled and all rows fit.
        return list.getChildAt(i);
    }

    /**
     * The unread query sends "1" while staff messages are unread. Once the chat has shown them it
     * sends "0", and a new staff reply brings "1" back, giving the sequence 1, 0, 1.
     */
    @Test
    public void unreadStaffMessagesAreReportedUntilTheChatShowedThem() throws Exception {
        String account = initAndLogIn();
        host.exec("MTSDKHelper.csQueryUnreadMsg");
        host.waitMs(500);
        assertEquals(List.of("1"), sent("OnHaveNewMsg"));

        host.exec("MTSDKHelper.csEnter");
        host.waitMs(800);
        assertTrue(host.top() instanceof StaffServiceChatAct);
        RecyclerView list = host.top().findViewById(R.id.rv_mts_cs_chat_list);
        // Six rows: the problem, then five messages.
        assertEquals(6, list.getChildCount());
        // the problem with its two pictures, then the messages in order (user text, staff text,
        // user picture, staff picture, staff text)
        RecyclerView pics = row(list, 0).findViewById(R.id.rv_mts_cs_user_list_pics);
        assertEquals(2, pics.getChildCount());
        assertTrue(((TextView) row(list, 1).findViewById(R.id.tv_mts_cs_user_chat_01)).getText().toString().contains("receipt"));
        assertTrue(row(list, 2).findViewById(R.id.tv_mts_cs_staff_chat_01).isShown());
        assertTrue(row(list, 3).findViewById(R.id.iv_mts_cs_user_single_pic).isShown());
        View staffPic = row(list, 4).findViewById(R.id.iv_mts_cs_staff_single_pic);
        // The picture's tag holds the full URL: the server base, then "oss/" from SDK_CS_OSS_URL,
        // then the image path.
        assertEquals(host.server().baseUrl() + "oss/css/backend/mts_cs_staff_guide.png",
                staffPic.getTag(R.id.mts_cs_user_chat_single_img_tag));
        staffPic.performClick();
        host.waitMs(300);
        assertTrue(host.dialog() instanceof BigPicLookDialog);
        host.dialog().dismiss();

        host.exec("back");
        host.exec("MTSDKHelper.csQueryUnreadMsg");
        host.waitMs(500);
        assertEquals(List.of("1", "0"), sent("OnHaveNewMsg"));

        host.server().cs().addStaffReply(account, "Anything else?");
        host.exec("MTSDKHelper.csQueryUnreadMsg");
        host.waitMs(500);
        assertEquals(List.of("1", "0", "1"), sent("OnHaveNewMsg"));
    }

    @Test
    public void withoutTheCsUrlBothCallsDoNothing() throws Exception {
        // The regex removes the SDK_CS_BASE_URL entry together with its trailing comma. This
        // relies on initParams always placing SDK_CS_OSS_URL after it. The privacy page then has
        // to be accepted by hand, because initAndAccept is not used.
        host.exec("MTSDKHelper.init " + initParams("pelnera", "1").replaceAll("\"SDK_CS_BASE_URL\":\"[^\"]*\",", ""));
        host.waitMs(500);
        host.tap("btn_mts_user_privacy_accept");
        host.waitMs(500);
        host.exec("MTSDKHelper.csQueryUnreadMsg");
        host.exec("MTSDKHelper.csEnter");
        host.waitMs(500);
        // With no customer-service URL, neither call sends OnHaveNewMsg and neither opens the
        // chat.
        assertTrue(sent("OnHaveNewMsg").isEmpty());
        assertTrue(host.top() instanceof XGameActivity);
    }

    /**
     * The customer-service choice opens the chat. The Google and close choices each return
     * straight to the game activity.
     */
    @Test
    public void theReviewPagesCustomerServiceChoiceOpensTheChatAndTheOthersJustClose() throws Exception {
        initAndLogIn();
        host.exec("MTSDKHelper.appReview");
        assertTrue(host.top() instanceof FoundationActivity);
        host.tap("btn_mts_app_review_cs");
        host.waitMs(500);
        assertTrue(host.top() instanceof StaffServiceChatAct);
        host.exec("back");

        for (String choice : new String[]{"btn_mts_app_review_google", "btn_mts_app_review_close"}) {
            // A one-second gap is kept before each appReview call, as the SDK drops a second
            // bridge call within a second.
            host.waitMs(1000);
            host.exec("MTSDKHelper.appReview");
            assertTrue(host.top() instanceof FoundationActivity);
            host.tap(choice);
            host.waitMs(300);
            assertTrue(host.top() instanceof XGameActivity);
        }
    }

    /** A chat row with a message from typeId with the body message. */
    private static ProblemAndMsg msg(int typeId, String message) {
        PMessage m = new PMessage();
        m.setTypeId(typeId);
        m.setMessage(message);
        return new ProblemAndMsg(m);
    }

    /**
     * typeId 1 picks the user layout, and 2 and 3 both pick the staff layout. Long keys
     * "type"/"msg" and short keys "t"/"m" both work. A t of 2 shows a picture instead of text. A
     * non-JSON body shows an empty user text, an empty body shows neither text nor picture, and a
     * null PMessage shows no user text.
     */
    @Test
    public void chatRowsTakeTheirLayoutFromTheSenderAndTheirContentFromTheMessageJson() throws Exception {
        List<ProblemAndMsg> rows = new ArrayList<>();
        rows.add(msg(1, "{\"type\":1,\"msg\":\"long keys\"}"));
        rows.add(msg(3, "{\"t\":1,\"m\":\"any other sender is staff\"}"));
        rows.add(msg(1, "not json"));
        rows.add(msg(2, "{\"t\":2,\"m\":\"p.png\"}"));
        rows.add(msg(1, ""));
        rows.add(new ProblemAndMsg((PMessage) null));
        RecyclerView list = new RecyclerView(host.gameActivity());
        list.setLayoutManager(new LinearLayoutManager(host.gameActivity(), RecyclerView.VERTICAL, false));
        list.setAdapter(new StaffServiceChatRVAdapter(host.gameActivity(), rows));
        ((ViewGroup) host.gameActivity().getWindow().getDecorView()).addView(list);

        // Rows exist to read only because the list was added to the activity's decor view, which
        // lays it out and lets isShown be true.
        assertEquals("long keys", ((TextView) row(list, 0).findViewById(R.id.tv_mts_cs_user_chat_01)).getText().toString());
        assertEquals("any other sender is staff", ((TextView) row(list, 1).findViewById(R.id.tv_mts_cs_staff_chat_01)).getText().toString());
        TextView notJson = row(list, 2).findViewById(R.id.tv_mts_cs_user_chat_01);
        assertTrue(notJson.isShown());
        assertEquals("", notJson.getText().toString());
        assertTrue(row(list, 3).findViewById(R.id.iv_mts_cs_staff_single_pic).isShown());
        assertTrue(!row(list, 3).findViewById(R.id.tv_mts_cs_staff_chat_01).isShown());
        assertTrue(!row(list, 4).findViewById(R.id.tv_mts_cs_user_chat_01).isShown());
        assertTrue(!row(list, 4).findViewById(R.id.iv_mts_cs_user_single_pic).isShown());
        assertTrue(!row(list, 5).findViewById(R.id.tv_mts_cs_user_chat_01).isShown());
    }
}
