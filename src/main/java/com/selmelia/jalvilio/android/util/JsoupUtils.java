/*
 * Pulls a login URL out of a page. For HTML it takes the href of the first anchor; for XML, parsed
 * with an XML tree builder, it takes the text of the first LoginURL element. Either method returns
 * an empty string when no such element exists.
 */
package com.selmelia.jalvilio.android.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;

public class JsoupUtils {

    public static String getHrefFromHtmlForWIFI(String html) {
        String url = "";
        Element element = Jsoup.parse(html).select("a").first();
        if (null != element) {
            url = element.attr("href");
        }
        return url;
    }

    public static String getHrefFromXMLForWIFI(String xml) {
        String url = "";
        Element element = Jsoup.parse(xml, "", new Parser(new XmlTreeBuilder())).select("LoginURL").first();
        if (null != element) {
            url = element.text();
        }
        return url;
    }
}
