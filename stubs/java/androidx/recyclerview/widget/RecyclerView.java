// Stand-in for androidx.recyclerview.widget.RecyclerView (androidx.recyclerview AAR); a small stand-in, not
// AndroidX's code. A LinearLayout that, once it has both a LayoutManager and an Adapter (and again on each
// notifyDataSetChanged), creates one ViewHolder per item through onCreateViewHolder(this, getItemViewType(pos)),
// binds it with onBindViewHolder and adds its itemView, in the layout manager's orientation and order.
// No recycling and no scrolling of its own; as with the real one, nothing is laid out without a LayoutManager.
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
    public static final long NO_ID = -1;

    private Adapter<? extends ViewHolder> adapter;
    private LayoutManager layoutManager;
    private boolean hasFixedSize;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        if (layout instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layout).getOrientation());
        }
        rebuild();
    }

    public void setAdapter(Adapter<? extends ViewHolder> newAdapter) {
        if (adapter != null) {
            adapter.observers.remove(this);
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.observers.add(this);
        }
        rebuild();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    // setNestedScrollingEnabled(boolean) is View's own.

    /** Drops every item view and makes and binds one holder per item again. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void rebuild() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        Adapter raw = adapter;
        int count = raw.getItemCount();
        boolean reverse = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getReverseLayout();
        for (int i = 0; i < count; i++) {
            int pos = reverse ? count - 1 - i : i;
            ViewHolder holder = raw.onCreateViewHolder(this, raw.getItemViewType(pos));
            raw.onBindViewHolder(holder, pos);
            View itemView = holder.itemView;
            if (itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created."
                        + " Ensure that you are not passing 'true' to the attachToRoot parameter of LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            addView(itemView);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /** Every RecyclerView showing this adapter makes its item views again. */
        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(observers)) {
                rv.rebuild();
            }
        }
    }
}
