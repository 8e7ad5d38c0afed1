/*
 * A back click finishes the activity through BaseActivity.finish(), which also hides the keyboard.
 */
package com.brivenor.brother.common.base;

import android.view.View;

public class TitleBackActivity extends BaseActivity {
    public void clickTitleBack(View view) {
        super.finish();
    }
}
