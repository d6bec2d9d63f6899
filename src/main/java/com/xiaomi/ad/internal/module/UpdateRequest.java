/*
 * Mutable description of one update request: URL, method, form params and headers. A ModuleSource
 * subclass fills it and fetchUpdate reads it. toString renders it as a URL with a query string for
 * logging.
 */
package com.xiaomi.ad.internal.module;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class UpdateRequest {
    public String url;
    /**
     * Defaults to GET, which fetchUpdate sends as a POST carrying the params in a form body.
     */
    public int method = RequestMethod.GET;
    public final List<NameValuePair> params = new ArrayList<>();
    public final List<NameValuePair> headers = new ArrayList<>();

    public final void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    @SuppressWarnings("unused")
    private void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    @Override
    public final String toString() {
        try {
            String paramString = URLEncodedUtils.format(params, "UTF-8");

            String urlRet = url;
            if (!urlRet.contains("?")) {
                urlRet += "?";
            }
            return urlRet + paramString;
        } catch (Exception e) {
            // A null url makes contains throw, and then null is returned.
            return url;
        }
    }
}
