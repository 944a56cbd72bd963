/*
 * Shows text in the activity's marquee view padded with a long run of spaces on both sides,
 * requests focus, and installs a MultiClickListener with code 1 that receives this task, giving
 * that listener access to the holder and all three texts.
 */
package app.callbacks2;

import web.callbacks.MultiClickListener;

public final class TextUpdateTask implements Runnable {
    public final MainUpdateListener holder;
    public final String text;
    public final String secondaryText;
    public final String tertiaryText;

    public TextUpdateTask(MainUpdateListener holder, String text, String secondaryText, String tertiaryText) {
        this.holder = holder;
        this.text = text;
        this.secondaryText = secondaryText;
        this.tertiaryText = tertiaryText;
    }

    @Override
    public void run() {
        // 两侧用空格填充，使文字滚动显示
        holder.activity.marqueeView.setText("                                                                                " + text + "                                                                                ");
        holder.activity.marqueeView.requestFocus();
        // A new listener replaces the previous one each time this task runs.
        holder.activity.marqueeView.setOnClickListener(new MultiClickListener(1, this));
    }
}
