// Stand-in for androidx.recyclerview's RecyclerView: a LinearLayout that, once it has a layout manager and an
// adapter (and again on each notifyDataSetChanged), makes and binds one view holder per item and adds its
// view, in the layout manager's orientation. No recycling, no scrolling of its own.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        // Any layout manager other than LinearLayoutManager throws ClassCastException here, unlike
        // RecyclerView, which takes grid and custom managers.
        setOrientation(((LinearLayoutManager) layout).orientation);
        rebuild();
    }

    public void setAdapter(Adapter<?> newAdapter) {
        if (adapter != null) {
            adapter.views.remove(this);
        }
        adapter = newAdapter;
        // A null adapter throws NullPointerException here, where RecyclerView accepts null to
        // detach its adapter.
        newAdapter.views.add(this);
        rebuild();
    }

    /**
     * Ignored here; in RecyclerView it only lets layout skip re-measuring itself when the
     * adapter's contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void rebuild() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Adapter raw = adapter;
        for (int i = 0; i < raw.getItemCount(); i++) {
            ViewHolder holder = raw.onCreateViewHolder(this, raw.getItemViewType(i));
            raw.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> views = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(views)) {
                view.rebuild();
            }
        }
    }
}
