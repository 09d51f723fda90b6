/*
 * Shows the user's tickets as one chat list and marks their staff messages read on the server.
 * onCreate reads the token from the intent, wires the list to its adapter and starts loadProblems.
 * loadProblems fetches the problem list and flattens each ticket into rows (the problem, then its
 * messages) in server order. It then shows the rows or a notice for loading, an empty list or a
 * failure. Only after a non-empty list is shown does markStaffMsgRead send one markRead request
 * per ticket that has unread staff messages, and those results are only logged.
 */
package com.velvibex.cs.ui.staffservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.http.CSApiCallback;
import com.velvibex.cs.repository.http.CSApiClient;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemDetail;
import com.velvibex.cs.ui.staffservice.adapter.StaffServiceChatRVAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the customer service: the user's tickets (problem + messages) loaded from the CS
 * server with the user's token. Showing them marks the staff messages read on the server.
 */
public class StaffServiceChatAct extends Activity {

    /**
     * Intent key for the token; CSLib.enter always puts a string here, empty when the game passed
     * null.
     */
    public static final String EXTRA_TOKEN = "mts_cs_extra_token";

    private TextView tv_mts_cs_chat_notice;
    private RecyclerView rv_mts_cs_chat_list;
    private StaffServiceChatRVAdapter chatRVAdapter;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mts_cs_staff_service_chat_act);

        // A missing extra leaves token null, which commonFields sends as an empty string.
        token = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_TOKEN);

        findViewById(R.id.tv_mts_cs_title_back).setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                finish();
            }
        });
        tv_mts_cs_chat_notice = findViewById(R.id.tv_mts_cs_chat_notice);
        rv_mts_cs_chat_list = findViewById(R.id.rv_mts_cs_chat_list);

        chatRVAdapter = new StaffServiceChatRVAdapter(this);
        rv_mts_cs_chat_list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_mts_cs_chat_list.setAdapter(chatRVAdapter);

        loadProblems();
    }

    private void showNotice(String text) {
        tv_mts_cs_chat_notice.setText(text);
        tv_mts_cs_chat_notice.setVisibility(View.VISIBLE);
    }

    /**
     * Both callbacks arrive on the main thread, so the views are changed directly.
     */
    private void loadProblems() {
        showNotice(getString(R.string.mts_cs_loading));
        CSApiClient.getInstance().queryProblemList(token, new CSApiCallback<List<ProblemDetail>>() {
            @Override
            public void onSuccess(List<ProblemDetail> problems) {
                // The answer can arrive after the user closed the screen; the views are then left
                // untouched.
                if (isFinishing()) {
                    return;
                }
                List<ProblemAndMsg> rows = new ArrayList<>();
                if (problems != null) {
                    for (ProblemDetail problem : problems) {
                        if (problem != null) {
                            // Tickets arrive oldest first, so the rows read as one timeline; for
                            // example, tickets with 2 and 3 messages give 1 + 2 + 1 + 3 = 7 rows.
                            rows.addAll(problem.toRows());
                        }
                    }
                }
                chatRVAdapter.setList(rows);
                if (rows.isEmpty()) {
                    showNotice(getString(R.string.mts_cs_no_message));
                } else {
                    tv_mts_cs_chat_notice.setVisibility(View.GONE);
                    // Marking happens only after the rows are set, so only messages the user could
                    // see are reported read.
                    markStaffMsgRead(problems);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                LogU.e("StaffServiceChatAct load failed: " + code + " " + msg);
                if (isFinishing()) {
                    return;
                }
                // The server's msg is appended only for a positive server code; the -1 of network
                // or client errors shows the generic text alone.
                if (code > 0 && msg != null && !msg.isEmpty()) {
                    showNotice(getString(R.string.mts_cs_load_fail) + " (" + msg + ")");
                } else {
                    showNotice(getString(R.string.mts_cs_load_fail));
                }
            }
        });
    }

    /**
     * The user has now seen the staff messages of every ticket shown.
     */
    private void markStaffMsgRead(List<ProblemDetail> problems) {
        for (final ProblemDetail problem : problems) {
            // A ticket without problem_info has no id to send, and one with unread_count 0 or less
            // needs no request.
            if (problem == null || problem.getProblemInfo() == null || problem.getUnreadCount() <= 0) {
                continue;
            }
            // One request per ticket, all started at once; a failed one is only logged and is not
            // retried.
            CSApiClient.getInstance().markRead(token, problem.getProblemInfo().getId(), new CSApiCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    // problem is final, so each callback logs the id of its own ticket.
                    LogU.d("StaffServiceChatAct problem " + problem.getProblemInfo().getId() + " read");
                }

                @Override
                public void onFail(int code, String msg) {
                    LogU.e("StaffServiceChatAct mark read failed: " + code + " " + msg);
                }
            });
        }
    }
}
