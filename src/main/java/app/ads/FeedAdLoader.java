/*
 * Receives the result of a feed ad request and installs the first ad returned into the fragment.
 * It stores the ad and its view on the fragment, attaches two interaction listeners and adds the
 * view to the fragment's container. Load errors and a missing ad view are reported only as toasts.
 */
package app.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lorneno.remotecamera.csjad.live.ListMallFragment;

import java.util.List;

import app.media.CallbackDispatcher;

public final class FeedAdLoader implements TTAdNative.FeedAdListener {

    public final ListMallFragment fragment;

    public FeedAdLoader(ListMallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(int code, String message) {
        Context context = this.fragment.getContext();
        // The toast text joins the error code and message, for example "load error : 40000, msg"
        // for code 40000.
        String text = "load error : " + code + ", " + message;
        com.bumptech.glide.MiscHelper.showToast(context, text, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onFeedAdLoad(List ads) {
        // A null or empty list leaves the fragment untouched and shows no toast.
        if (ads == null) return;
        if (ads.size() == 0) return;

        // Only the first ad is used; any further ads in the list are ignored.
        TTFeedAd ad = (TTFeedAd) ads.get(0);
        ListMallFragment fragment = this.fragment;

        fragment.feedAd = ad;

        fragment.adView = fragment.feedAd.getAdView();
        if (fragment.adView != null) {
            fragment.feedAd.setAdInteractionListener(new CallbackDispatcher(18, fragment));
            FrameLayout container = fragment.adContainer;
            // The container is passed in both view positions of the registration call, and the
            // AdInteractionLogger gets the interaction callbacks.
            fragment.feedAd.registerViewForInteraction(container, container, new AdInteractionLogger(fragment));
            fragment.adContainer.addView(fragment.adView);
            return;
        }

        // Reached only when the ad has no view; the ad is still stored on the fragment, but
        // nothing is added to the container.
        Context context = fragment.getContext();
        com.bumptech.glide.MiscHelper.showToast(context, "load error : adView is null", Toast.LENGTH_SHORT);
    }
}
