/*
 * Reads a binary vector file into a VectorDrawable. The file holds a 4-byte length, then a payload
 * with the viewport width and height followed by six length-prefixed sections: draw commands,
 * colors, coordinates, path index pairs, path commands and path coordinates. decode opens and
 * closes the stream, and decodeStream reads and bounds-checks each section. buildPaths then
 * replays the three path sections as android.graphics.Path objects. An I/O failure, a negative
 * total length or a section that runs past the payload gives null instead of a drawable.
 */
package com.ucweb.ui.vector;

import android.graphics.Path;

import com.ucweb.base.platform.FileUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VectorDecoder {
    private static final String TAG = VectorDecoder.class.getSimpleName();

    /**
     * Creates a {@link VectorDrawable} from the specified file.
     * <p>If the file cannot be opened or read, returns {@code null}.
     *
     * @param file The name of the file to decode.
     */
    public static VectorDrawable decode(String file) {
        VectorDrawable r = null;
        // A null stream, such as when the file cannot be opened, makes decode return null without
        // decoding anything.
        final InputStream in = FileUtils.openStream(2, file);
        if (in != null) {
            final String message = file + " is decoding";
            try {
                r = decodeStream(in);
            } finally {
                // The stream is closed even if decoding throws, and a failure while closing is
                // ignored without discarding the result.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return r;
    }

    private static VectorDrawable decodeStream(final InputStream in) {
        VectorDrawable drawable = null;
        byte[] ss, ds;
        // The first four bytes give the payload length in little-endian order, and the whole
        // payload is then read into ds; a file that is too short ends in an IOException, which
        // returns null.
        final DataInputStream data = new DataInputStream(in);
        try {
            ss = new byte[4];
            data.readFully(ss);
            // The byte length.
            int l = readInt(ss, 0);
            if (l < 0) {
                return null;
            }
            ds = new byte[l];
            data.readFully(ds);
        } catch (IOException ignored) {
            return null;
        }
        {
            // i is a running byte offset into ds; each section is a 4-byte length followed by that
            // many bytes, and i advances past both.
            int i = 0;
            // Viewport parameters.
            final int vw = readInt(ds, i);
            final int vh = readInt(ds, i += 4);
            // SVG render directive.
            int l = readInt(ds, i += 4);
            i += 4;
            // The draw-command section is required, so even a zero length must still fit; later
            // sections may be empty, which leaves their arrays null.
            if (!inRange(ds, i, l)) {
                return null;
            }
            byte[] cs = copyRange(ds, i, l);
            i += l;
            // SVG color.
            l = readInt(ds, i);
            i += 4;
            if (l > 0 && !inRange(ds, i, l)) {
                return null;
            }
            // l is passed as the byte count of the section, not as an element count.
            int[] cl = l > 0 ? VgUtils.nativeBytesToInts(ds, i, l) : null;
            i += l;
            // SVG coordinates.
            l = readInt(ds, i);
            i += 4;
            if (l > 0 && !inRange(ds, i, l)) {
                return null;
            }
            float[] ps = l > 0 ? VgUtils.nativeBytesToFloats(ds, i, l) : null;
            i += l;
            // Path vector indicies;
            l = readInt(ds, i);
            i += 4;
            if (l > 0 && !inRange(ds, i, l)) {
                return null;
            }
            int[] lineIndicies = l > 0 ? VgUtils.nativeBytesToInts(ds, i, l) : null;
            i += l;
            // Path vector directives;
            l = readInt(ds, i);
            i += 4;
            if (l > 0 && !inRange(ds, i, l)) {
                return null;
            }
            byte[] lineCommands = l > 0 ? copyRange(ds, i, l) : null;
            i += l;
            // Path vector coordinates;
            l = readInt(ds, i);
            // The last section is read at i + 4 without moving i, since nothing follows it.
            if (l > 0 && !inRange(ds, i + 4, l)) {
                return null;
            }
            float[] lineCoordinates = l > 0 ? VgUtils.nativeBytesToFloats(ds, i + 4, l) : null;
            // The viewport sizes become the intrinsic size, cs drives VectorDrawable.draw, and
            // that draw takes the built paths in order for its path shapes.
            drawable = new VectorDrawable(
                vw, vh, cs, cl, ps,
                buildPaths(lineIndicies, lineCommands, lineCoordinates)
            );
        }
        return drawable;
    }

    /**
     * a holds one pair per path: the number of commands that path takes from cs, then the count
     * passed to incReserve. Commands and coordinates come from cs and ps through running cursors o
     * and p shared by all paths, so each path starts where the previous one stopped. A null or
     * odd-length a gives null.
     */
    private static Path[] buildPaths(
        final int[] a, final byte[] cs, final float[] ps
    ) {
        if (a == null) {
            return null;
        }
        // Indices come in pairs: command count and reserve size of each path.
        if (a.length % 2 != 0) {
            return null;
        }

        Path[] paths;
        paths = new Path[a.length / 2];
        // n, m, p and o are cursors into paths, a, ps and cs; they start at -1 because every read
        // pre-increments.
        int n = -1;
        int m = -1;
        int p = -1;
        int o = -1;
        int l = 0;
        // Previous command.
        int d = 0;
        // Relative offset.
        float x = 0, y = 0;
        // Current point.
        float u = 0, v = 0;
        // Start of the current sub-path.
        float s = 0, t = 0;
        // Last control point.
        float cx = 0, cy = 0;
        // The current point, sub-path start, last control point and previous command are not reset
        // here, so they carry over from one path into the next.
        while (n < paths.length - 1) {
            final Path path = new Path();
            paths[++n] = path;
            l = a[++m];
            path.incReserve(a[++m]);
            {
                while (--l >= 0) {
                    int c = cs[++o];
                    // Relative shortcut.
                    if ((c & 0x20) != 0) {
                        x = u;
                        y = v;
                        c &= ~0x20;
                    } else {
                        x = y = 0;
                    }
                    switch (c) {
                        // ZERO: fill style.
                        case 0:
                            path.setFillType(Path.FillType.EVEN_ODD);
                            break;
                        // MOVE: move to a new beginning, set as dot beginning.
                        case 1:
                            u = x + ps[++p];
                            v = y + ps[++p];
                            path.moveTo(u, v);
                            t = v;
                            s = u;
                            break;
                        // LINE.
                        case 2:
                            u = x + ps[++p];
                            v = y + ps[++p];
                            path.lineTo(u, v);
                            break;
                        // Horizontal line.
                        case 3:
                            u = x + ps[++p];
                            path.lineTo(u, v);
                            break;
                        // Vertical line.
                        case 4:
                            v = y + ps[++p];
                            path.lineTo(u, v);
                            break;
                        // Batch of lines.
                        case 5:
                            // The first value is the point count stored as a float; with 2 it
                            // reads four more values and draws two segments.
                            for (int k = (int) ps[++p]; --k >= 0; ) {
                                u = x + ps[++p];
                                v = y + ps[++p];
                                path.lineTo(u, v);
                            }
                            break;

                        // CUBIC BEZIER CURVE.
                        case 7: {
                            final float x1 = x + ps[++p];
                            final float y1 = y + ps[++p];
                            cx = x + ps[++p];
                            cy = y + ps[++p];
                            u = x + ps[++p];
                            v = y + ps[++p];
                            path.cubicTo(x1, y1, cx, cy, u, v);
                        }
                        break;
                        // Smooth cubic: the first control point mirrors the previous one.
                        case 8:
                            // Without a preceding cubic, the four values give one control point
                            // used for both handles, then the end point.
                            if (d != 7 && d != 8) {
                                cx = x + ps[++p];
                                cy = y + ps[++p];
                                u = x + ps[++p];
                                v = y + ps[++p];
                                path.cubicTo(cx, cy, cx, cy, u, v);
                            }
                            else {
                                // Reflects the last control point through the current point:
                                // current (10, 10) and control (8, 6) give (12, 14).
                                final float x1 = u * 2 - cx;
                                final float y1 = v * 2 - cy;
                                cx = x + ps[++p];
                                cy = y + ps[++p];
                                u = x + ps[++p];
                                v = y + ps[++p];
                                path.cubicTo(x1, y1, cx, cy, u, v);
                            }
                            break;

                        // QUADRATIC BEZIER CURVE.
                        case 9:
                            cx = x + ps[++p];
                            cy = y + ps[++p];
                            u = x + ps[++p];
                            v = y + ps[++p];
                            path.quadTo(cx, cy, u, v);
                            break;
                        // Smooth quadratic: the control point mirrors the previous one.
                        case 16:
                            // Without a preceding quadratic, this draws a straight line and
                            // records the old current point as the control for a following smooth
                            // quadratic.
                            if (d != 9 && d != 16) {
                                final float x1 = x + ps[++p];
                                final float y1 = y + ps[++p];
                                path.lineTo(x1, y1);
                                cy = v;
                                cx = u;
                                v = y1;
                                u = x1;
                            }
                            else {
                                // The new control mirrors the previous one around the current
                                // point, as in the smooth cubic case.
                                cx = u * 2 - cx;
                                cy = v * 2 - cy;
                                u = x + ps[++p];
                                v = y + ps[++p];
                                path.quadTo(cx, cy, u, v);
                            }
                            break;

                        // CLOSE.
                        case 17: {
                            // Draws back to the sub-path start only when the current point lies
                            // elsewhere, then makes that start the current point.
                            if (u != s || v != t) {
                                path.lineTo(s, t);
                                v = t;
                                u = s;
                            }
                        }
                        break;
                        // Unknown codes draw nothing, but they still become the previous command.
                        default:
                            break;
                    }
                    // d stores the code with the relative bit cleared, so a smooth curve can also
                    // follow a relative one.
                    d = c;
                }
            }
        }
        return paths;
    }

    /**
     * Assembles a little-endian int from the four bytes at n: bytes 0x01, 0x02, 0x00, 0x00 give
     * 0x0201, or 513.
     */
    private static int readInt(byte[] bytes, int n) {
        return bytes[n] & 0xFF |
               (bytes[++n] & 0xFF) << 8 |
               (bytes[++n] & 0xFF) << 16 |
               (bytes[++n] & 0xFF) << 24;
    }

    /**
     * Comparing len with bytes.length - off avoids the int overflow of off + len; in a 10-byte
     * array, off 8 with len 4 fails because 4 exceeds 2.
     */
    private static boolean inRange(byte[] bytes, int off, int len) {
        return off >= 0 && len >= 0 && off <= bytes.length && len <= bytes.length - off;
    }

    private static byte[] copyRange(byte[] original, int from, int newLength) {
        final byte[] a = new byte[newLength];
        System.arraycopy(original, from, a, 0, newLength);
        return a;
    }
}
