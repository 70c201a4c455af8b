/* Stand-in for the PDF engine ("fitz") document reader: reads a PDF's page objects (count and
 * MediaBox size) and its outline (titles, depth, target page) by plain text scanning of the
 * uncompressed object syntax. Compressed object streams are not read. */
package com.evtania.app.pdf.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PdfFile {

    /**
     * Only objects of generation 0 are found, by text search over the whole file, whereas MuPDF
     * reaches objects through the cross-reference table.
     */
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+0\\s+obj(.*?)endobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern TITLE = Pattern.compile("/Title\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final Pattern PARENT = Pattern.compile("/Parent\\s+(\\d+)\\s+0\\s+R");
    private static final Pattern DEST = Pattern.compile("/D(?:est)?\\s*\\[\\s*(\\d+)\\s+0\\s+R");
    private static final Pattern OUTLINES = Pattern.compile("/Type\\s*/Outlines");

    private final List<Integer> pageObjects = new ArrayList<Integer>();
    private final List<float[]> pageSizes = new ArrayList<float[]>();
    private final List<OutlineItem> outline = new ArrayList<OutlineItem>();

    public PdfFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + path);
        }
        parse(text);
        if (pageObjects.isEmpty()) {
            throw new IOException("no pages found: " + path);
        }
    }

    private void parse(String text) {
        Map<Integer, String> objects = new LinkedHashMap<Integer, String>();
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            objects.put(Integer.parseInt(m.group(1)), m.group(2));
        }
        // A page without its own MediaBox takes the last box seen on any non-page object, not its
        // own ancestors' box as PDF inheritance gives.
        float[] inherited = {612f, 792f};
        for (String body : objects.values()) {
            Matcher box = MEDIA_BOX.matcher(body);
            if (!PAGE.matcher(body).find() && box.find()) {
                inherited = size(box);
            }
        }
        // Pages are numbered in the order their objects appear in the file, not in the page tree's
        // Kids order that MuPDF follows.
        for (Map.Entry<Integer, String> e : objects.entrySet()) {
            if (PAGE.matcher(e.getValue()).find()) {
                pageObjects.add(e.getKey());
                Matcher box = MEDIA_BOX.matcher(e.getValue());
                pageSizes.add(box.find() ? size(box) : inherited);
            }
        }
        Integer root = null;
        Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
        for (Map.Entry<Integer, String> e : objects.entrySet()) {
            if (OUTLINES.matcher(e.getValue()).find()) {
                root = e.getKey();
            }
            Matcher p = PARENT.matcher(e.getValue());
            if (p.find()) {
                parents.put(e.getKey(), Integer.parseInt(p.group(1)));
            }
        }
        if (root == null) {
            return;
        }
        for (Map.Entry<Integer, String> e : objects.entrySet()) {
            Matcher t = TITLE.matcher(e.getValue());
            if (!t.find() || !parents.containsKey(e.getKey())) {
                continue;
            }
            int level = 0;
            Integer parent = parents.get(e.getKey());
            while (parent != null && !parent.equals(root) && level < 32) {
                level++;
                parent = parents.get(parent);
            }
            if (parent == null) {
                continue;
            }
            Matcher d = DEST.matcher(e.getValue());
            int page = d.find() ? pageObjects.indexOf(Integer.parseInt(d.group(1))) : -1;
            // Escapes only lose their backslash, so octal codes stay as digits and hex-string
            // titles never match, unlike MuPDF, which decodes PDF text strings.
            outline.add(new OutlineItem(level, t.group(1).replaceAll("\\\\(.)", "$1"), page));
        }
    }

    private static float[] size(Matcher box) {
        return new float[]{
                Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
    }

    public int countPages() {
        return pageObjects.size();
    }

    /** @return width and height of the page in points */
    public float[] getPageSize(int index) {
        return pageSizes.get(index);
    }

    /** @return the outline entries in document order */
    public OutlineItem[] getOutline() {
        return outline.toArray(new OutlineItem[0]);
    }
}
