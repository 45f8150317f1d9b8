// Stand-in for MaterialBanner's BannerInterface (com.sergivonavi.materialbanner, not served by any
// registry): what a banner offers to its button and show/dismiss listeners.
package com.sergivonavi.materialbanner;

public interface BannerInterface {
    void dismiss();

    interface OnClickListener {
        void onClick(BannerInterface banner);
    }

    interface OnShowListener {
        void onShow();
    }

    interface OnDismissListener {
        void onDismiss();
    }
}
