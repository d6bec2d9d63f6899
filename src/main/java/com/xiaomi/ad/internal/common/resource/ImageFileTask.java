/*
 * execute deletes the file at the given path on a new thread. Calling run directly deletes it on
 * the caller's thread instead.
 */
package com.xiaomi.ad.internal.common.resource;

import java.io.File;

/**
 * Removes an image file that exists but does not decode, off the main thread, so that a later
 * download can put a good one in its place.
 */
public final class ImageFileTask implements Runnable {
    private final String path;

    public ImageFileTask(String path) {
        this.path = path;
    }

    public void execute() {
        new Thread(this, "ImageFileTask").start();
    }

    @Override
    public void run() {
        new File(path).delete();
    }
}
