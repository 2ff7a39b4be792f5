package com.midaza.util;

import android.app.Application;

/**
 * 应用的Application类(在manifest中声明)
 */
public class GlobalContext extends Application {
}
