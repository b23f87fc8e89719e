package com.obvivia.maidongwia.wxapi;

import android.app.Activity;

/**
 * Declares no behaviour of its own; everything comes from Activity.
 */
public class PayActivity extends Activity {

}
