// Part of the cloud drive stand-in (CloudServer): the QR picture of the device-code authorization, drawn with
// the JDK only. One symbol size is enough for a link: version 4, error correction level L, byte mode, mask 0.
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class QrCode {
    private static final int SIZE = 33, DATA = 80, EC = 20, MASK = 0;
    private final boolean[][] dark = new boolean[SIZE][SIZE];
    private final boolean[][] fixed = new boolean[SIZE][SIZE];

    private QrCode() {}

    /** A PNG of the QR code of text (at most 78 bytes of UTF-8), scale pixels a module, with a quiet zone. */
    static byte[] png(String text, int scale) throws IOException {
        QrCode q = new QrCode();
        q.draw(text.getBytes(StandardCharsets.UTF_8));
        int quiet = 4, side = (SIZE + 2 * quiet) * scale;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int mx = x / scale - quiet, my = y / scale - quiet;
                boolean on = mx >= 0 && my >= 0 && mx < SIZE && my < SIZE && q.dark[my][mx];
                img.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void draw(byte[] text) {
        if (text.length > DATA - 2) throw new IllegalArgumentException("too long for the QR code: " + text.length);
        for (int i = 0; i < SIZE; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(SIZE - 4, 3);
        finder(3, SIZE - 4);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) set(26 + dx, 26 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
        }
        format();
        byte[] data = codewords(text);
        int i = 0;
        for (int right = SIZE - 1; right >= 1; right -= 2) {
            if (right == 6) right = 5;
            for (int vert = 0; vert < SIZE; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    int y = ((right + 1) & 2) == 0 ? SIZE - 1 - vert : vert;
                    if (!fixed[y][x] && i < data.length * 8) {
                        dark[y][x] = ((data[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
                        i++;
                    }
                    if (!fixed[y][x] && (x + y) % 2 == 0) dark[y][x] = !dark[y][x];
                }
            }
        }
    }

    private void set(int x, int y, boolean on) {
        dark[y][x] = on;
        fixed[y][x] = true;
    }

    private void finder(int cx, int cy) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int d = Math.max(Math.abs(dx), Math.abs(dy)), x = cx + dx, y = cy + dy;
                if (x >= 0 && x < SIZE && y >= 0 && y < SIZE) set(x, y, d != 2 && d != 4);
            }
        }
    }

    /** The 15 format bits (level L = 01, the mask) in both copies, and the dark module. */
    private void format() {
        int data = 1 << 3 | MASK, rem = data;
        for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
        for (int i = 0; i < 8; i++) set(SIZE - 1 - i, 8, bit(bits, i));
        for (int i = 8; i < 15; i++) set(8, SIZE - 15 + i, bit(bits, i));
        set(8, SIZE - 8, true);
    }

    private static boolean bit(int x, int i) { return ((x >>> i) & 1) != 0; }

    /** Mode, length, the bytes, terminator and padding to 80 data codewords, then 20 Reed-Solomon codewords. */
    private static byte[] codewords(byte[] text) {
        byte[] all = new byte[DATA + EC];
        int[] pos = {0};
        put(all, pos, 0b0100, 4);
        put(all, pos, text.length, 8);
        for (byte b : text) put(all, pos, b & 0xFF, 8);
        put(all, pos, 0, Math.min(4, DATA * 8 - pos[0]));
        pos[0] = (pos[0] + 7) / 8 * 8;
        for (int pad = 0xEC; pos[0] < DATA * 8; pad ^= 0xEC ^ 0x11) put(all, pos, pad, 8);
        byte[] divisor = new byte[EC];
        divisor[EC - 1] = 1;
        int root = 1;
        for (int i = 0; i < EC; i++) {
            for (int j = 0; j < EC; j++) {
                divisor[j] = (byte) mul(divisor[j] & 0xFF, root);
                if (j + 1 < EC) divisor[j] ^= divisor[j + 1];
            }
            root = mul(root, 2);
        }
        byte[] rem = new byte[EC];
        for (int k = 0; k < DATA; k++) {
            int factor = (all[k] ^ rem[0]) & 0xFF;
            System.arraycopy(rem, 1, rem, 0, EC - 1);
            rem[EC - 1] = 0;
            for (int i = 0; i < EC; i++) rem[i] ^= (byte) mul(divisor[i] & 0xFF, factor);
        }
        System.arraycopy(rem, 0, all, DATA, EC);
        return all;
    }

    private static void put(byte[] out, int[] pos, int value, int n) {
        for (int i = n - 1; i >= 0; i--, pos[0]++) {
            if (((value >>> i) & 1) != 0) out[pos[0] >>> 3] |= (byte) (0x80 >>> (pos[0] & 7));
        }
    }

    private static int mul(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }
}
