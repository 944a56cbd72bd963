package app.presenter;

import android.view.ViewGroup;

/** Holds the container the click-eye (mini) splash view is shown in. */
public final class ClickEyePresenter {
    public final ViewGroup view;

    public ClickEyePresenter(ViewGroup view) {
        this.view = view;
    }
}
