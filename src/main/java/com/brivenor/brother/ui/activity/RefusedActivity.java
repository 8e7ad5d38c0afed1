package com.brivenor.brother.ui.activity;

import com.brivenor.brother.common.base.TitleBackActivity;

public class RefusedActivity extends TitleBackActivity {
}
