/*
 * Thin wrappers over android.util.Log at the info, error and debug levels. The one-argument forms,
 * and the two-argument forms when given a null tag, all log under the fixed tag TEST.
 */
package com.lanvitia.user.util;

import android.util.Log;

/**
 * 简单的日志类
 *
 */
public class Logger
{

    public static void info(String msg)
    {
        Log.i("TEST", msg);
    }

    public static void info(String tag, String msg)
    {
        if (tag != null)
        {   
            Log.i(tag, msg);
        }
        else
        {
            Log.i("TEST", msg);
        }
    }

    public static void error(String msg)
    {
        Log.e("TEST", msg);
    }

    public static void error(String tag, String msg)
    {
        if (tag != null)
        {   
            Log.e(tag, msg);
        }
        else
        {
            Log.e("TEST", msg);
        }
    }

    public static void debug(String msg)
    {
        Log.d("TEST", msg);
    }

    public static void debug(String tag, String msg)
    {
        if (tag != null)
        {   
            Log.d(tag, msg);
        }
        else
        {
            Log.d("TEST", msg);
        }
    }

}
