/*
 * Handles a boolean notification: on true it calls d() on field a while holding the lock of field
 * b, and on false it does nothing.
 */
package com.bumptech.glide;

import com.bumptech.glide.manager.s_2;

public final class n_2 implements com.bumptech.glide.manager.b {
    public final o_2 b;
    public final s_2 a;

    public n_2(o_2 owner, s_2 tracker) {
        this.b = owner;
        this.a = tracker;
    }

    @Override // com.bumptech.glide.manager.b
    public final void a(boolean z) {
        if (z) {
            synchronized (this.b) {
                this.a.d();
            }
        }
    }
}
