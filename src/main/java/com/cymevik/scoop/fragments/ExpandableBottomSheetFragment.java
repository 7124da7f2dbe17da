package com.cymevik.scoop.fragments;

// Marker interface for fragments shown in an expandable bottom sheet.
public interface ExpandableBottomSheetFragment {
}
