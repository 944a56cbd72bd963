/*
 * Shows a short toast through the fragment's context for each of three ad callbacks: a click, a
 * click on the creative, and a show. Each callback ignores a null ad and otherwise builds the text
 * as "广告", then the ad title, then a suffix that names the event.
 */
package app.ads;

import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.lorneno.remotecamera.csjad.live.ListMallFragment;

public final class AdInteractionLogger implements TTNativeAd.AdInteractionListener {

    /**
     * Fragment whose context field supplies the context for every toast.
     */
    public final ListMallFragment fragment;

    public AdInteractionLogger(ListMallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAdClicked(View view, TTNativeAd ad) {
        if (ad == null) {
            return;
        } else {
            ListMallFragment fragment = this.fragment;
            // For an ad titled X the toast reads 广告X被点击; a null title is appended by StringBuilder
            // as the text "null".
            StringBuilder text = new StringBuilder("广告");
            String title = ad.getTitle();
            com.bumptech.glide.MiscHelper.showToast(fragment.context, text.append(title).append("被点击").toString(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onAdCreativeClick(View view, TTNativeAd ad) {
        if (ad == null) {
            return;
        } else {
            ListMallFragment fragment = this.fragment;
            StringBuilder text = new StringBuilder("广告");
            String title = ad.getTitle();
            com.bumptech.glide.MiscHelper.showToast(fragment.context, text.append(title).append("被创意按钮被点击").toString(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onAdShow(TTNativeAd ad) {
        if (ad == null) {
            return;
        } else {
            ListMallFragment fragment = this.fragment;
            StringBuilder text = new StringBuilder("广告");
            String title = ad.getTitle();
            com.bumptech.glide.MiscHelper.showToast(fragment.context, text.append(title).append("展示").toString(), Toast.LENGTH_SHORT);
        }
    }

}
