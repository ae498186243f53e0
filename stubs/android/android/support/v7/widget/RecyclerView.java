// Stand-in for the support library's RecyclerView: a LinearLayout that creates and binds one
// holder per item of its adapter, laid out in the layout manager's orientation, and scrolls along
// it when dragged. It does not recycle; notifyDataSetChanged builds the items again.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private LayoutManager layoutManager;
    /** Length of all items along the orientation, and where the current touch last was. */
    private int contentLength;
    private float lastTouch;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // only a hint for the real view's measuring; every item is laid out here anyway
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fill();
    }

    /** Replaces the child views by a freshly bound holder for each item. */
    @SuppressWarnings("unchecked")
    void fill() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            setOrientation(((LinearLayoutManager) layoutManager).orientation);
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // viewType is always 0 here; the library passes the adapter's
            // getItemViewType(position).
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /** Items take their own length along the orientation; the view keeps what its parent gives. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        super.onMeasure(vertical ? widthMeasureSpec : unbounded, vertical ? unbounded : heightMeasureSpec);
        contentLength = vertical ? getMeasuredHeight() : getMeasuredWidth();
        setMeasuredDimension(vertical ? getMeasuredWidth() : resolveSize(contentLength, widthMeasureSpec),
                vertical ? resolveSize(contentLength, heightMeasureSpec) : getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollAlong(0);
    }

    /** Scrolls by this many pixels along the orientation, within the items. */
    private void scrollAlong(int by) {
        boolean vertical = getOrientation() == VERTICAL;
        int max = Math.max(0, contentLength - (vertical ? getHeight() : getWidth()));
        int to = Math.max(0, Math.min(max, (vertical ? getScrollY() : getScrollX()) + by));
        scrollTo(vertical ? 0 : to, vertical ? to : 0);
    }

    private float along(MotionEvent event) {
        return getOrientation() == VERTICAL ? event.getY() : event.getX();
    }

    /** Takes a touch from the items once it moves further than a tap along the orientation. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouch = along(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(along(event) - lastTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Scrolling stops when the finger lifts; there is no fling as in the library.
            scrollAlong(Math.round(lastTouch - along(event)));
        }
        lastTouch = along(event);
        return true;
    }

    public abstract static class LayoutManager {
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
