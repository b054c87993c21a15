/*
 * Empty Activity subclass that the main screen extends; it adds no behavior of its own.
 */
package com.dorvolor.android.wfile;

import android.app.Activity;

public class BaseActivity extends Activity 
{
}
