/*
 * Media of the stand-in web API server (see ApiServer), since the real web API is not
 * available here: solid-colour PNG images written byte by byte, the captcha picture (its code
 * drawn with java.awt in headless mode), HLS master and variant
 * playlists with tiny MPEG-TS segments, an empty VAST document (no ad), a tiny APK, and a
 * minimal multipart/form-data reader for uploads.
 */
package server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

public class Media {

    static final String PNG = "image/png";
    static final String M3U8 = "application/vnd.apple.mpegurl";
    static final String TS = "video/mp2t";
    static final String XML = "application/xml; charset=utf-8";
    static final String APK = "application/vnd.android.package-archive";
    static final String HTML = "text/html; charset=utf-8";

    /** Stream variants: name, width, height, bandwidth. */
    static final String[][] VARIANTS = {{"v360", "640", "360", "400000"}, {"v720", "1280", "720", "1200000"}};
    static final int SEGMENT_SECONDS = 10;

    private static final Map<String, byte[]> pngCache = new ConcurrentHashMap<String, byte[]>();

    /** A w x h PNG of one colour (hex "rrggbb"). */
    static byte[] png(int w, int h, String hex) {
        String key = w + "x" + h + "/" + hex;
        byte[] cached = pngCache.get(key);
        if (cached != null) return cached;
        int rgb = Integer.parseInt(hex, 16);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            byte[] bytes = out.toByteArray();
            if (pngCache.size() < 500) pngCache.put(key, bytes);
            return bytes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The captcha picture: the code's characters, dark on a light background. */
    static byte[] captcha(String code) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf5f5f5));
        g.fillRect(0, 0, 150, 50);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0x212121));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        g.drawString(code, (150 - g.getFontMetrics().stringWidth(code)) / 2, 36);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** The master playlist: one RESOLUTION line per variant, variant addresses relative. */
    static String master() {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        for (String[] v : VARIANTS) {
            b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[3]).append(",RESOLUTION=")
                    .append(v[1]).append('x').append(v[2]).append('\n').append(v[0]).append(".m3u8\n");
        }
        return b.toString();
    }

    static int segments(int seconds) {
        return Math.max(1, Math.min(60, (seconds + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS));
    }

    /** A variant playlist of the given length; segment addresses relative. */
    static String variant(String name, int seconds) {
        int n = segments(seconds);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                .append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        int left = Math.max(1, seconds);
        for (int i = 0; i < n; i++) {
            int len = Math.min(SEGMENT_SECONDS, left);
            left -= len;
            b.append("#EXTINF:").append(Math.max(1, len)).append(".0,\n").append(name).append('_').append(i).append(".ts\n");
        }
        return b.append("#EXT-X-ENDLIST\n").toString();
    }

    static boolean isVariant(String name) {
        for (String[] v : VARIANTS) if (v[0].equals(name)) return true;
        return false;
    }

    /** A tiny MPEG-TS segment: two null packets. */
    static byte[] segment() {
        byte[] b = new byte[188 * 2];
        for (int p = 0; p < 2; p++) {
            int o = p * 188;
            b[o] = 0x47;
            b[o + 1] = 0x1f;
            b[o + 2] = (byte) 0xff;
            b[o + 3] = 0x10;
            for (int i = 4; i < 188; i++) b[o + i] = (byte) 0xff;
        }
        return b;
    }

    /** A VAST document with no ad in it. */
    static String emptyVast() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\"></VAST>\n";
    }

    /** A tiny APK stand-in: an empty zip archive. */
    static byte[] apk() {
        byte[] b = new byte[22];
        b[0] = 0x50;
        b[1] = 0x4b;
        b[2] = 0x05;
        b[3] = 0x06;
        return b;
    }

    /** A plain page: a heading and one paragraph. */
    static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An uploaded file: its name, type and bytes. */
    static class Upload {
        String filename = "file", type = "application/octet-stream";
        byte[] bytes = new byte[0];
    }

    /**
     * The file of a multipart/form-data body (the part named "file", else the first part with
     * a filename); other fields go into params. A body of any other type is the file itself.
     */
    static Upload readUpload(String contentType, byte[] body, Map<String, String> params) {
        Upload found = null, whole = new Upload();
        whole.bytes = body;
        if (!contentType.isEmpty()) whole.type = contentType;
        int bi = contentType.toLowerCase().indexOf("boundary=");
        if (!contentType.toLowerCase().startsWith("multipart/") || bi < 0) return whole;
        String delim = "--" + contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (int pos = all.indexOf(delim); pos >= 0 && !all.startsWith("--", pos + delim.length()); ) {
            int headEnd = all.indexOf("\r\n\r\n", pos), next = all.indexOf(delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = all.substring(pos + delim.length() + 2, headEnd);
            byte[] content = all.substring(headEnd + 4, Math.max(headEnd + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename != null && (found == null || "file".equals(name))) {
                found = new Upload();
                found.filename = filename;
                found.bytes = content;
                Matcher m = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                if (m.find()) found.type = m.group(1);
            } else if (filename == null && name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return found != null ? found : whole;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
