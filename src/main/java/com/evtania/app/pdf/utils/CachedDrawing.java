/*
 * Plain mutable holder for a drawing's path, size, raw bytes and saved flag.
 */
package com.evtania.app.pdf.utils;

public class CachedDrawing {
    public String path;
    public int width;
    public int height;
    public byte[] data;
    public boolean saved;
}
