/*
 * Helpers that turn a bitmap into printable bits. trimBitmap finds how many rows from the top hold
 * ink. Threshold and Bayer each pack eight horizontal pixels into one byte, with 1 meaning print,
 * using either a fixed luminance cutoff or a 5×5 ordered dither. byteToHexArrays spells a byte as
 * two ASCII hex digits.
 */
package com.fendario.print.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * ASCII codes of the uppercase hex digits, indexed by nibble value 0 to 15.
     */
    private static byte[] HEX = new byte[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    //查找Y轴中最短距离
    public static int trimBitmap(Bitmap bitMap) {

        // Scans rows bottom-up and returns one past the lowest row with any non-white pixel: 100
        // rows with last ink in row 59 gives 60, and an all-white bitmap gives 0.
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();

        int heightSort = 0;

        for (int y = height - 1; y >= 0; y--) {
            boolean bool = false;
            for (int x = 0; x < width; x++) {
                int pix = bitMap.getPixel(x, y);
                // Alpha is dropped, so transparent black (0x00000000) still counts as ink.
                pix = pix & 0xffffff;
                if (pix != 0xffffff) {
                    bool = true;
                    break;
                }
            }
            if (bool) {
                heightSort = y + 1;
                break;
            }

        }

        return heightSort;
    }



    public static class Threshold {
        //当前阈值
        private int gray;
        //一行byte数
        private int byteWidth;

        public Threshold(Bitmap bm, int gray, int n) {
            this.gray = gray;
        }

        // 按八位处理
        public byte calculateByte(Bitmap bm, int x, int y) {
            // Pixels x to x+7 fill bits 7 down to 0; with width 10 and x 8, only bits 7 and 6 can
            // be set.
            byte result = 0;
            int width = bm.getWidth();
            int cal = 7;
            //逐位计算
            for (int i = cal; i >= 0; i--) {
                //是否超出bitmap范围
                byte black = 0;
                if (x < width) {
                    black = isPrintPoint(bm.getPixel(x, y));
                }
                result |= black << i;
                x++;
            }
            return result;
        }

        //按点计算 是否需要打印
        public byte isPrintPoint(int color) {
            int blue = (color & 0x0000FF) >> 0;
            int green = (color & 0x00FF00) >> 8;
            int red = (color & 0xFF0000) >> 16;
            // The weights sum to 1, so c is 0 to 255; pure red gives 76, which prints when gray is
            // 128.
            int c = (int) (red * 0.30 + green * 0.59 + blue * 0.11);
            byte b = 0;
            if (c < gray) {
                b = 1;
            }
            return b;
        }
    }

    public static class Bayer {
        // 5×5 ordered dither: 0 to 24 once each, neighbouring thresholds far apart
        private char[][] BayerPattern2 = {
                {0, 11, 22, 8, 19},
                {7, 18, 4, 10, 21},
                {14, 20, 6, 17, 3},
                {16, 2, 13, 24, 5},
                {23, 9, 15, 1, 12},
        };

        public byte calculateByteBayer(Bitmap bm, int x, int y) {
            byte result = 0;
            //逐位计算
            for (int i = 7; i >= 0; i--) {
                //是否超出bitmap范围
                byte black = 0;
                // Columns past the width stay 0, as in Threshold.
                if (x < bm.getWidth()) {

                    black = isPrintPointBayer(bm.getPixel(x, y), x, y);
                }
                result |= black << i;
                x++;
            }
            return result;
        }

        //按点计算 是否需要打印
        public byte isPrintPointBayer(int color, int x, int y) {
            int blue = (color & 0x0000FF) >> 0;
            int green = (color & 0x00FF00) >> 8;
            int red = (color & 0xFF0000) >> 16;

            int gray = (blue + green + red) / 3;
            // Dividing by 9 spreads 0–255 over about 0–28 against cells 0–24: gray 90 gives 10,
            // beating 10 of 25 cells so 15 dots print; white never prints, black always does.
            double i = gray / 9.0;
            double j = BayerPattern2[x % 5][y % 5];
            return (i > j) ? (byte) 0 : 1;
        }
    }

    public static byte[] byteToHexArrays(byte b) {
        byte[] res = new byte[2];
        // Masking before the shift stops sign extension, so (byte)0xAB gives 'A', 'B'.
        res[0] = HEX[(b & 0xf0) >> 4];
        res[1] = HEX[b & 0xf];
        return res;
    }
}
