package com.example.ui.impl;

import android.view.View;

/**
 * A state page (loading, empty, error) that an adapter shows in place of its rows.
 */
public interface IAdapterConstraint {

    /** The view to show. */
    View getView();
}
