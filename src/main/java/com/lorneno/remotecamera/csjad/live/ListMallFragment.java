/*
 * Gives the fragment a bare FrameLayout as its whole view, built in code rather than inflated from
 * a layout. This class never sets feedAd or adView, so they stay null here.
 */
package com.lorneno.remotecamera.csjad.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * Page that shows one CSJ feed ad in its container (filled by app.ads.FeedAdLoader).
 */
public class ListMallFragment extends Fragment {
    public Context context;
    public FrameLayout adContainer;
    public TTFeedAd feedAd;
    public View adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read while the fragment is attached, so the container is built with a usable context.
        context = getContext();
        adContainer = new FrameLayout(context);
        return adContainer;
    }
}
