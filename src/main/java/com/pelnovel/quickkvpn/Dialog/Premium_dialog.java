package com.pelnovel.quickkvpn.Dialog;

import android.app.Dialog;
import android.content.Context;

import com.pelnovel.quickkvpn.R;

/**
 * Shows the premium offer; there is nothing to buy in the app, so it only closes.
 */
public class Premium_dialog extends Dialog {

    public Premium_dialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout is set in the constructor, so findViewById works before show().
        setContentView(R.layout.dialog_premium);
        findViewById(R.id.premium_close).setOnClickListener(v -> dismiss());
    }
}
