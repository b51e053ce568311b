/*
 * Reads the launch URL once from the bundled XML with a pull parser and keeps it in a static
 * field. init must run before getLaunchUrl, which otherwise returns the empty default.
 */
package com.alibaba.weex.commons;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.alibaba.weex.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * The app's settings from res/xml/app_config.xml: each <preference name="..." value="..."/>;
 * "launch_url" is the start page.
 */
public class AppConfig {
    private static String launchUrl = "";

    public static void init(Context context) {
        XmlResourceParser parser = context.getResources().getXml(R.xml.app_config);
        try {
            // Walks every event to the end of the document, so when several preferences match, the
            // last one wins. A matching tag without a value attribute stores null.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "preference".equals(parser.getName())
                        && "launch_url".equals(parser.getAttributeValue(null, "name"))) {
                    launchUrl = parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            // Any parse or I/O failure is rethrown unchecked, so init throws instead of leaving
            // the start page empty.
            throw new IllegalStateException("res/xml/app_config.xml cannot be read", e);
        } finally {
            parser.close();
        }
    }

    public static String getLaunchUrl() {
        return launchUrl;
    }
}
