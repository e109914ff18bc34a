package com.dorlavia.views.dialog;

import com.drabelia.asyncsubtitles.OSubtitle;

/**
 * Interface definition for dialog actions.
 */
public interface DialogChildView$OnSubDialogChildListener {
    /**
     * The hosting dialog implements these, so child views can switch pages or close.
     */
    void showHome();
    void showLanguage();
    void dismiss(String path, OSubtitle OSubtitle, boolean needShow);
}
