package com.lenovo.orionrobot.maputils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class MapUtils {

    /**
     * Reads a binary PGM (P5) map: the header (width, height, largest value), then the cells. The
     * stream is left open: it belongs to the caller's file descriptor.
     */
    public static RoverMap loadPFD2RoverMap(FileInputStream inputStream) {
        // The caller's stream is wrapped but never closed here.
        try {
            InputStream in = new BufferedInputStream(inputStream);
            if (!"P5".equals(nextToken(in))) {
                throw new IllegalArgumentException("not a binary PGM map");
            }
            int width = Integer.parseInt(nextToken(in));
            int height = Integer.parseInt(nextToken(in));
            int maxValue = Integer.parseInt(nextToken(in));
            // One byte per cell when the largest value fits in a byte, else two: 4 x 3 cells with
            // maxValue 255 take 12 bytes, with maxValue 1000 take 24.
            byte[] pixels = new byte[width * height * (maxValue < 256 ? 1 : 2)];
            // A short file ends as an EOFException, rethrown unchecked; a missing header field is
            // an empty token that parseInt rejects.
            new DataInputStream(in).readFully(pixels);
            return new RoverMap(width, height, maxValue, pixels);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The next header field, and the one whitespace after it; '#' starts a comment to the line's
     * end.
     */
    private static String nextToken(InputStream in) throws IOException {
        StringBuilder token = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '#' && token.length() == 0) {
                while ((c = in.read()) != -1 && c != '\n') {
                }
            } else if (!Character.isWhitespace(c)) {
                token.append((char) c);
            } else if (token.length() > 0) {
                // The whitespace ending a token is consumed, so after the largest value exactly
                // one byte is dropped and the cells start next.
                break;
            }
        }
        return token.toString();
    }
}
