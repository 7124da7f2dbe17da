/*
 * Puts the Material bottom sheet's touch handling behind a local flag that starts false.
 * setDraggable only records that flag, and both touch hooks pass events to the base behavior only
 * while it is true, so a locked sheet reacts to no touches.
 */
package com.cymevik.scoop.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

// Bottom sheet behavior that ignores touch events unless dragging has been enabled.
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * False until setDraggable(true) is called, so a new sheet starts locked.
     */
    private boolean draggable = false;

    public LockableBottomSheetBehavior() {}

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setDraggable(boolean draggable) {
        // Stores only this class's flag; the base class setter is not called.
        this.draggable = draggable;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The && short-circuits, so while locked the base behavior never sees the event and false
        // leaves it to the sheet's children.
        return draggable && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return draggable && super.onTouchEvent(parent, child, event);
    }
}
