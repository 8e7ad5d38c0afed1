/*
 * Shows a non-cancelable progress dialog whose content is replaced by a custom layout holding an
 * image that spins at constant speed. The dialog is returned so the caller can dismiss it.
 */
package com.brivenor.brother.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brivenor.brother.R;

public class LoadingDialogHelper {
    public static ProgressDialog createLoadingDialog(Context context) {
        // show() displays the dialog at once (indeterminate, not cancelable), so the custom layout
        // and animation are applied to a dialog that is already showing.
        ProgressDialog loadingDialog = ProgressDialog.show(context, null, null, true, false);
        loadingDialog.setContentView(R.layout.progress_view);
        loadingDialog.setCancelable(false);
        ImageView progressImage = (ImageView) loadingDialog.findViewById(R.id.progress_img);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_rotating);
        // A linear interpolator keeps the rotation speed even across loops, with no easing at each
        // turn.
        animation.setInterpolator(new LinearInterpolator());
        progressImage.startAnimation(animation);
        return loadingDialog;
    }
}
