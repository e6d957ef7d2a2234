/*
 * Looks up resource ids by name and type in the app's own package with Resources.getIdentifier,
 * and inflates a layout found that way. Each id getter returns 0 when no resource of that name and
 * type exists, which callers must treat as not found.
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;

public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getViewId(Context context, View view, String name) {
        return view.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static View getLayoutView(Context context, String name) {
        // Inflates with a null root, so the layout parameters of the XML root are not applied and
        // the view is not attached to any parent.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = getLayoutId(context, name);
        // If the name is unknown the id is 0 and getLayout throws Resources.NotFoundException.
        XmlResourceParser parser = context.getResources().getLayout(layoutId);
        View inflate = layoutInflater.inflate(parser, null);
        // Closes the XML parser once inflation has finished with it.
        parser.close();
        return inflate;
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
