package com.dorlavia.streamnation.androidtv;

import android.content.Context;

import unnamed.ail;
import unnamed.aim;
import unnamed.ajl;
import unnamed.asm;

public class GlideConfiguration implements asm {
    /**
     * Sets PREFER_ARGB_8888 on the builder. registerComponents adds nothing.
     */
    @Override
    public void applyOptions(Context context, aim builder) {
        // Apply options to the builder here.
        builder.a(ajl.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, ail glide) {
    }
}
