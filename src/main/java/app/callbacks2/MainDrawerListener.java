/*
 * Keeps the main content moving alongside the navigation drawer as it slides, and makes the drawer
 * clickable once it is open.
 */
package app.callbacks2;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorneno.remotecamera.MainActivity;

public final class MainDrawerListener implements DrawerLayout.DrawerListener {
    public final MainActivity activity;

    public MainDrawerListener(final MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Shifts the drawer layout's first child right by the drawer width times slideOffset,
     * truncated to int. A 300 px drawer half open (0.5) moves the content 150 px, and a closed
     * drawer (0) puts it back at 0.
     */
    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        //1、获取主要的内容界面
        View content = activity.drawerLayout.getChildAt(0);

        //2、获取菜单界面的宽度
        int width = drawerView.getWidth();

        //3、设置内容界面偏移
        content.setTranslationX((int) (width * slideOffset));
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        drawerView.setClickable(true);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
