package com.evveza.timetable.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evveza.timetable.R;

/**
 * Swipes a row away to either side. A row can be swiped only while swiping is on and the listener
 * allows it for that position; the swiped position goes to the listener, which removes the row or
 * rebinds it to bring it back.
 */
public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final SwipeCallbackListener swipeCallbackListener;
    /**
     * Painted in the strip a swiped row uncovers.
     */
    private final ColorDrawable background;
    private boolean swipeEnabled = true;

    public SwipeCallback(Context context, SwipeCallbackListener swipeCallbackListener) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.swipeCallbackListener = swipeCallbackListener;
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.color_accent));
    }

    /**
     * Checked when a swipe starts, so a row already moving finishes its swipe.
     */
    public void swipeEnabled(boolean value) {
        swipeEnabled = value;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (!swipeEnabled || position == RecyclerView.NO_POSITION
                || !swipeCallbackListener.isSwipeAllowed(position)) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            swipeCallbackListener.itemSwiped(position);
        }
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View itemView = viewHolder.itemView;
            if (dX > 0) {
                background.setBounds(itemView.getLeft(), itemView.getTop(),
                        itemView.getLeft() + (int) dX, itemView.getBottom());
            } else {
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
            }
            background.draw(c);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Implemented by the adapters whose rows can be swiped away.
     */
    public interface SwipeCallbackListener {

        /**
         * The row at this adapter position was swiped out of view.
         */
        void itemSwiped(int position);

        /**
         * Asked when a swipe starts on the row at this adapter position.
         */
        boolean isSwipeAllowed(int position);
    }
}
