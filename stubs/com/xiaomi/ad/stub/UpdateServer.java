/*
 * Stand-in for the module update server, which can't be had. It serves a folder of module APKs
 * named <module name>-<versionCode>.apk on 127.0.0.1 at a free port: a POST of ServerUpdateClient's
 * form (name, sv, ...) gets {"lUrl": ..., "forcestop": ...} naming the newest APK of that module
 * when it is newer than sv, or {} when none is; a GET of /apk/<file> gets that APK.
 */
package com.xiaomi.ad.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer {
    private static final Pattern APK_NAME = Pattern.compile("(.+)-(\\d+)\\.apk");

    private final File mApkDir;
    private final boolean mForceStop;
    private final HttpServer mServer;

    public UpdateServer(File apkDir, boolean forceStop) throws IOException {
        mApkDir = apkDir;
        mForceStop = forceStop;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/update", this::answerUpdate);
        mServer.createContext("/apk/", this::sendApk);
        mServer.start();
    }

    /** The url that SdkConfig's update server setting takes. */
    public String getUpdateUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/update";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answerUpdate(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        File newest = null;
        int newestVersion = parseInt(form.get("sv"));
        File[] files = mApkDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = APK_NAME.matcher(files[i].getName());
            if (m.matches() && m.group(1).equals(form.get("name")) && parseInt(m.group(2)) > newestVersion) {
                newest = files[i];
                newestVersion = parseInt(m.group(2));
            }
        }
        String answer = "{}";
        if (newest != null) {
            answer = "{\"lUrl\":\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/apk/" + newest.getName()
                    + "\",\"forcestop\":" + (mForceStop ? 1 : 0) + "}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void sendApk(HttpExchange exchange) throws IOException {
        File apk = new File(mApkDir, exchange.getRequestURI().getPath().substring("/apk/".length()));
        if (apk.isFile() && apk.getParentFile().equals(mApkDir)) {
            send(exchange, 200, Files.readAllBytes(apk.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
