/*
 * Shows a customer-service chat as a list with two row layouts, one for what the user sent and one
 * for staff replies. getItemViewType picks the layout for each ProblemAndMsg, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder sends user rows to problemInfo or msgUser and
 * staff rows to msgStaff. Message bodies are JSON objects whose type field chooses between plain
 * text and a single picture loaded with Glide; problem rows show their text and up to three
 * pictures in a horizontal strip. A tap on any picture opens the shared BigPicLookDialog, and a
 * tap on a row goes to the listener given through setOnItemClick.
 */
package com.velvibex.cs.ui.staffservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;
import com.velvibex.cs.custom.BigPicLookDialog;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.sdk.CSLib;

import java.util.ArrayList;
import java.util.List;

public class StaffServiceChatRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Starts empty so getItemCount returns 0 before any data arrives; the constructor and setList
     * store the caller's list reference rather than a copy.
     */
    private List<ProblemAndMsg> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * One dialog per adapter, built from the constructor's Context and reused by every row to show
     * a tapped picture full size.
     */
    private BigPicLookDialog bigPicLookDialog;

    /**
     * Keeps the adapter from being built without a Context, which the inflater and the dialog both
     * need.
     */
    private StaffServiceChatRVAdapter() {
    }

    public StaffServiceChatRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.bigPicLookDialog = new BigPicLookDialog(context);
    }


    public StaffServiceChatRVAdapter(Context context, List<ProblemAndMsg> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.bigPicLookDialog = new BigPicLookDialog(context);
    }

    /**
     * Replaces the whole data set and redraws every row, because no finer change information is
     * available.
     */
    public void setList(List<ProblemAndMsg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Problem rows always use the user layout. For plain messages, typeId 1 means the user sent it
     * and any other value, such as 2, means staff; an item with neither problem info nor message
     * falls back to the user layout, and msgUser then hides its contents.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).getProblemInfo() != null) {
            return TYPE_CHAT_USER;
        } else if (list.get(position).getpMessage() != null) {
            if (list.get(position).getpMessage().getTypeId() == 1) {
                return TYPE_CHAT_USER;
            } else {
                return TYPE_CHAT_STAFF;
            }
        } else {
            return TYPE_CHAT_USER;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHAT_USER) {
            View inflate = layoutInflater.inflate(R.layout.mts_cs_item_chat_user, parent, false);
            return new ViewHolderUser(inflate);
        } else {
            View inflate = layoutInflater.inflate(R.layout.mts_cs_item_chat_staff, parent, false);
            return new ViewHolderStaff(inflate);
        }
    }

    private final static int TYPE_CHAT_USER = 1;
    private final static int TYPE_CHAT_STAFF = 2;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The holder class picks the binder; a user holder serves both problem rows and user
        // messages, so the problem-info check splits them.
        if (holder instanceof ViewHolderUser) {
            if (list.get(position).getProblemInfo() != null) {
                problemInfo((ViewHolderUser) holder, position);
            } else {
                msgUser((ViewHolderUser) holder, position);
            }
        } else {
            msgStaff((ViewHolderStaff) holder, position);
        }

        // The position is fixed when the row is bound, and the item is looked up from the list
        // only when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onClick(position, v, list.get(position));
                }
            }
        });
    }

    /**
     * Fills a user row with the problem text and its pictures; because holders are recycled, it
     * also hides the single picture that an earlier message bind may have shown.
     */
    private void problemInfo(ViewHolderUser holder, int position) {
        final ProblemInfo problemInfo = list.get(position).getProblemInfo();
        holder.tv_mts_cs_user_chat_01.setVisibility(View.VISIBLE);
        holder.tv_mts_cs_user_chat_01.setText(problemInfo.getProblem());


        // The strip is hidden only when all three picture names are null or empty; otherwise it
        // gets one full URL per non-empty name, in pic1, pic2, pic3 order.
        if (StringU.isNullOrEmpty(problemInfo.getPic1()) && StringU.isNullOrEmpty(problemInfo.getPic2()) && StringU.isNullOrEmpty(problemInfo.getPic3())) {
            holder.rv_mts_cs_user_list_pics.setVisibility(View.GONE);
        } else {
            holder.rv_mts_cs_user_list_pics.setVisibility(View.VISIBLE);
            ArrayList<String> paths = new ArrayList<>();
            if (StringU.isNotNullOrEmpty(problemInfo.getPic1())) {
                paths.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic1());
            }
            if (StringU.isNotNullOrEmpty(problemInfo.getPic2())) {
                paths.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic2());
            }
            if (StringU.isNotNullOrEmpty(problemInfo.getPic3())) {
                paths.add(CSLib.getInstance().getOssUrl() + "css/sdk/" + problemInfo.getPic3());
            }

            // 54dp per picture plus 10dp between neighbouring pictures
            int width = paths.size() * 54 + (paths.size() - 1) * 10;
            if (width < 0) width = 0;
            ViewGroup.LayoutParams params = holder.rv_mts_cs_user_list_pics.getLayoutParams();
            // For two pictures the width is 2*54 + 1*10 = 118dp, converted to pixels so the strip
            // wraps its items exactly.
            params.width = PxDpU.dip2px(width);
            holder.rv_mts_cs_user_list_pics.setLayoutParams(params);
            // The holder's own PicsShowRVAdapter is reused; its click listener is set again on
            // each bind so that taps open the shared dialog with the tapped URL.
            holder.picsShowRVAdapter.setPicPathList(paths);
            holder.picsShowRVAdapter.setOnItemClick(new OnItemClick<String>() {
                @Override
                public void onClick(int position, View view, String info) {
                    if (bigPicLookDialog != null)
                        bigPicLookDialog.show(info);
                }
            });
        }


        holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);
    }


    private void msgUser(ViewHolderUser holder, int position) {
        PMessage pMessage = list.get(position).getpMessage();
        // The body is read as a JSON object: the type comes from "t", else "type", and the text
        // from "m", else "msg"; missing keys leave type 1 and an empty text.
        if (pMessage != null && StringU.isNotNullOrEmpty(pMessage.getMessage())) {
            String message = "";
            int msgType = 1;
            try {
                JsonElement parse = JsonParser.parseString(pMessage.getMessage());
                if (StringU.isJsonObject(parse)) {
                    JsonObject asJsonObject = parse.getAsJsonObject();
                    if (asJsonObject.has("t")) {
                        msgType = asJsonObject.get("t").getAsInt();
                    } else if (asJsonObject.has("type")) {
                        msgType = asJsonObject.get("type").getAsInt();
                    }
                    if (asJsonObject.has("m")) {
                        message = asJsonObject.get("m").getAsString();
                    } else if (asJsonObject.has("msg")) {
                        message = asJsonObject.get("msg").getAsString();
                    }
                }
            } catch (Exception e) {
                // A body that fails to parse, or a field of the wrong kind, is printed and keeps
                // whatever values were read before the failure.
                e.printStackTrace();
            }
            // Type 2 means the text is a picture name under css/sdk/ on the OSS base URL; any
            // other type shows the text itself.
            if (msgType == 2) {
                holder.tv_mts_cs_user_chat_01.setVisibility(View.GONE);
                holder.iv_mts_cs_user_single_pic.setVisibility(View.VISIBLE);
                final String itemPath = CSLib.getInstance().getOssUrl() + "css/sdk/" + message;
                LogU.d("itemPath = " + itemPath);
                holder.iv_mts_cs_user_single_pic.setOnClickListener(new OnceClickListener() {
                    @Override
                    public void onOnceClick(View view) {
                        if (bigPicLookDialog != null)
                            bigPicLookDialog.show(itemPath);
                    }
                });

                // The tag records which URL this ImageView last loaded, so binding the same row
                // again skips a new Glide request and keeps the image shown, while a recycled view
                // with a different URL loads again.
                String loadedPath = (String) holder.iv_mts_cs_user_single_pic.getTag(R.id.mts_cs_user_chat_single_img_tag);
                if (!itemPath.equals(loadedPath)) {
                    Glide.with(holder.iv_mts_cs_user_single_pic.getContext()).load(itemPath)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                                    .error(R.drawable.mts_cs_bg_pic_error)
                                    .centerCrop()
                            )
                            .into(holder.iv_mts_cs_user_single_pic);
                    holder.iv_mts_cs_user_single_pic.setTag(R.id.mts_cs_user_chat_single_img_tag, itemPath);
                }
            } else {
                holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);
                holder.tv_mts_cs_user_chat_01.setVisibility(View.VISIBLE);
                holder.tv_mts_cs_user_chat_01.setText(message);
            }
        } else {
            // A missing message or an empty or null body hides both the text and the picture,
            // leaving only the bubble frame.
            holder.tv_mts_cs_user_chat_01.setVisibility(View.GONE);
            holder.iv_mts_cs_user_single_pic.setVisibility(View.GONE);
        }
        // User messages never use the picture strip, which a recycled problem row may have left
        // visible.
        holder.rv_mts_cs_user_list_pics.setVisibility(View.GONE);
    }

    /**
     * Binds a staff row the same way msgUser binds a user row, except that picture names resolve
     * under css/backend/ and the unread marker is always hidden.
     */
    private void msgStaff(ViewHolderStaff holder, int position) {
        final PMessage pMessage = list.get(position).getpMessage();
        // Rows reach this method only when getItemViewType found a message with a typeId other
        // than 1, so pMessage is set here.
        if (StringU.isNotNullOrEmpty(pMessage.getMessage())) {
            String message = "";
            int msgType = 1;
            try {
                JsonElement parse = JsonParser.parseString(pMessage.getMessage());
                if (StringU.isJsonObject(parse)) {
                    JsonObject asJsonObject = parse.getAsJsonObject();
                    if (asJsonObject.has("t")) {
                        msgType = asJsonObject.get("t").getAsInt();
                    } else if (asJsonObject.has("type")) {
                        msgType = asJsonObject.get("type").getAsInt();
                    }
                    if (asJsonObject.has("m")) {
                        message = asJsonObject.get("m").getAsString();
                    } else if (asJsonObject.has("msg")) {
                        message = asJsonObject.get("msg").getAsString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (msgType == 2) {
                holder.tv_mts_cs_staff_chat_01.setVisibility(View.GONE);
                holder.iv_mts_cs_staff_single_pic.setVisibility(View.VISIBLE);
                final String itemPath = CSLib.getInstance().getOssUrl() + "css/backend/" + message;
                LogU.d("itemPath = " + itemPath);
                holder.iv_mts_cs_staff_single_pic.setOnClickListener(new OnceClickListener() {
                    @Override
                    public void onOnceClick(View view) {
                        if (bigPicLookDialog != null)
                            bigPicLookDialog.show(itemPath);
                    }
                });
                // Same skip-if-already-loaded check as in msgUser, keyed by the URL stored in this
                // view's tag.
                String loadedPath = (String) holder.iv_mts_cs_staff_single_pic.getTag(R.id.mts_cs_user_chat_single_img_tag);
                if (!itemPath.equals(loadedPath)) {
                    Glide.with(holder.iv_mts_cs_staff_single_pic.getContext()).load(itemPath)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                                    .error(R.drawable.mts_cs_bg_pic_error)
                                    .centerCrop()
                            )
                            .into(holder.iv_mts_cs_staff_single_pic);
                    holder.iv_mts_cs_staff_single_pic.setTag(R.id.mts_cs_user_chat_single_img_tag, itemPath);
                }
            } else {
                holder.iv_mts_cs_staff_single_pic.setVisibility(View.GONE);
                holder.tv_mts_cs_staff_chat_01.setVisibility(View.VISIBLE);
                holder.tv_mts_cs_staff_chat_01.setText(message);
            }

        } else {
            holder.tv_mts_cs_staff_chat_01.setVisibility(View.GONE);
            holder.iv_mts_cs_staff_single_pic.setVisibility(View.GONE);
        }
        // The unread marker is hidden on every bind, whatever the message holds.
        holder.iv_mts_cs_staff_chat_unread.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Ids equal positions, so an item's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClick<ProblemAndMsg> onItemClick;

    public void setOnItemClick(OnItemClick<ProblemAndMsg> onItemClick) {
        this.onItemClick = onItemClick;
    }


    /**
     * Holds one user bubble; the picture strip gets its adapter and horizontal layout once here,
     * and later binds only change its data and width.
     */
    static class ViewHolderUser extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_user_chat_01;
        ImageView iv_mts_cs_user_photo;
        RecyclerView rv_mts_cs_user_list_pics;
        ImageView iv_mts_cs_user_single_pic;
        PicsShowRVAdapter picsShowRVAdapter;


        ViewHolderUser(View itemView) {
            super(itemView);
            iv_mts_cs_user_photo = itemView.findViewById(R.id.iv_mts_cs_user_photo);
            tv_mts_cs_user_chat_01 = itemView.findViewById(R.id.tv_mts_cs_user_chat_01);

            rv_mts_cs_user_list_pics = itemView.findViewById(R.id.rv_mts_cs_user_list_pics);
            iv_mts_cs_user_single_pic = itemView.findViewById(R.id.iv_mts_cs_user_single_pic);

            picsShowRVAdapter = new PicsShowRVAdapter(itemView.getContext());
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            rv_mts_cs_user_list_pics.setLayoutManager(layoutManager);
            // Nested scrolling is off so the strip does not take part in the chat list's
            // scrolling, and fixed size is set because item changes do not alter its bounds, which
            // problemInfo sets directly.
            rv_mts_cs_user_list_pics.setNestedScrollingEnabled(false);
            rv_mts_cs_user_list_pics.setHasFixedSize(true);
            rv_mts_cs_user_list_pics.setAdapter(picsShowRVAdapter);
        }


    }

    /**
     * Holds one staff bubble, whose text, single picture and unread marker msgStaff sets on each
     * bind.
     */
    static class ViewHolderStaff extends RecyclerView.ViewHolder {
        TextView tv_mts_cs_staff_chat_01;
        RecyclerView rv_mts_cs_staff_keys;
        ImageView iv_mts_cs_staff_single_pic;

        TextView tv_mts_cs_staff_chat_02;
        ImageView iv_mts_cs_staff_chat_unread;

        ViewHolderStaff(View itemView) {
            super(itemView);
            tv_mts_cs_staff_chat_01 = itemView.findViewById(R.id.tv_mts_cs_staff_chat_01);
            rv_mts_cs_staff_keys = itemView.findViewById(R.id.rv_mts_cs_robot_content);
            iv_mts_cs_staff_single_pic = itemView.findViewById(R.id.iv_mts_cs_staff_single_pic);

            tv_mts_cs_staff_chat_02 = itemView.findViewById(R.id.tv_mts_cs_staff_chat_02);
            iv_mts_cs_staff_chat_unread = itemView.findViewById(R.id.iv_mts_cs_staff_chat_unread);
        }
    }


}
