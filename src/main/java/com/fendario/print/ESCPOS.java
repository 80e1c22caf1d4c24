package com.fendario.print;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.fendario.print.connection.IConnection;
import com.fendario.print.utils.BitmapUtils;
import com.fendario.print.utils.LogUtils;

import java.nio.ByteBuffer;

public class ESCPOS extends BasePrint {

	public ESCPOS(IConnection connect) {
		super(connect);
	}

	@Override
	public IConnection getConnection() {
		return connection;
	}

	/**
	 * set printer left margin
	 * 
	 * @param n
	 *            the distance between the left side of the printed paper and
	 *            the left side of the print area field of paper (minimum
	 *            margin).The left margin length is (n × 0.125 mm ). n is
	 *            transferred in a 16 bits number by the binary system.
	 * @return true if success otherwise false
	 */
	public boolean setLeftMargin(int n) {
		if (!checkRange(n, 0, 65535)) {
			return false;
		}

		byte len = 4;
		byte[] cmd = new byte[] { 0x1D, 0x4C, (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * The data sent to the printer are printed on the medium.
	 * 
	 * @param text
	 *            A String you want to print
	 * @return true if success otherwise false
	 */
	public boolean printText(String text) {
		byte[] cmd = text.getBytes(charset);
		return sendEqual(cmd, cmd.length);
	}

	/**
	 * The data sent to the printer are printed on the medium.
	 * 
	 * @param text
	 *            A String you want print
	 * @return true if success otherwise false
	 */
	public boolean printText(String text, int x, int y) {
		return printFeed(y) && setAbsolutePosition(x) && printText(text);
	}

	/**
	 * This instruction prints the line data in print buffer and advances the
	 * paper by n × 0.125mm (ESC/P) or 1/180 inch (ESC/POS).The paper feed
	 * amount from the current position is determined by start point = current
	 * position+ n × vertical motion unit(ESC/P)/n × 1/180 inch (ESC/POS).This
	 * can execute independently of the print direction in the page mode.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean printFeed(int n) {
		if (!checkRange(n, 0, 0x7FFFFFFF)) {
			return false;
		}

		byte len = 3;
		// the feed is sent in steps of at most 255 units
		int feed255 = n / 255;
		int left_feed = n % 255;
		byte[] cmd = new byte[] { 0x1B, 0x4A, (byte) 0xFF };

		for (int i = 0; i < feed255; i++) {
			boolean ret = sendEqual(cmd, len);
			if (!ret) {
				return false;
			}
		}

		cmd[2] = (byte) left_feed;

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Advance the paper (''n'') lines according to current line-spacing setting
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean printFeedLines(int n) {
		if (!checkRange(n, 0, 255)) {
			return false;
		}

		byte len = 3;
		byte[] cmd = new byte[] { 0x1B, 0x64, (byte) n };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command prints data in the print buffer and feeds the paper one line
	 * based on the current line spacing setting. This can execute
	 * independently of the print direction in the page mode.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean printLineFeed() {
		byte len = 1;
		byte[] cmd = new byte[] { 0x0A };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Executes a carriage return.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean printCarriageReturn() {
		byte len = 1;
		byte[] cmd = new byte[] { 0x0D };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Set the line spacing to the default
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setToDefaultLineSpacing() {
		byte len = 2;
		byte[] cmd = new byte[] { 0x1B, 0x32 };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Set the printer to be on a line spacing of n × vertical motion units.
	 * vMovementUnitNum n is specified in the range 0 ≤ num ≤ 255.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setLineSpacing(int n) {
		if (!checkRange(n, 0, 255)) {
			return false;
		}

		byte len = 3;
		byte[] cmd = new byte[] { 0x1B, 0x33, (byte) n };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Set right-side character spacing n dot from the system default value.
	 * num n is specified in the range 0≤n≤255 In a standard mode, the character
	 * spacing n is: 10 + n × cpi In a compressed mode, the character spacing n
	 * is: 10+n × cpi For the Asian character, the spacing n is: double size of
	 * 10 + n × cpi
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setSpacing(int n) {
		if (!checkRange(n, 0, 255)) {
			return false;
		}

		byte len = 3;
		byte[] cmd = new byte[] { 0x1B, 0x20, (byte) n };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * each of character font A, B by setting the function at will. For
	 * character font B in the page mode, the command at as in standard mode
	 * will be executed.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setCharacterFont(int n) {
		if (!checkRange(n, 0, 1)) {
			return false;
		}

		byte len = 3;
		byte temp[] = new byte[] { (byte) '0', (byte) '1' };
		byte[] cmd = new byte[] { 0x1B, 0x4D, temp[n] };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command controls emphasized characters. When the lowest bit of
	 * function assignment num n is 0, the command is invalidated. When it is 1,
	 * the command is validated.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setEmphasizedMode(boolean n) {
		byte len = 3;
		byte[] cmd = new byte[] { 0x1B, 0x45, (byte) (n ? 1 : 0) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * set the vertical or horizontal size of a character
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setCharacterSize(int width, int height) {
		if (!checkRange(width, 0, 7) || !checkRange(height, 0, 7)) {
			return false;
		}

		byte len = 3;
		byte[] cmd = new byte[] { 0x1D, 0x21, (byte) (width << 4 | height) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	public boolean setUnderlineMode(int n) {
		if (!checkRange(n, 0, 2)) {
			return false;
		}

		byte len = 3;
		byte temp[] = new byte[] { (byte) '0', (byte) '1', (byte) '2' };
		byte[] cmd = new byte[] { 0x1B, 0x2D, temp[n] };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command executes an overstrike. When the lowest bit of function
	 * assignment num n is 0, the command is invalidated. When it is 1, the
	 * command is validated.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setDoubleStrike(boolean n) {
		byte len = 3;
		byte[] cmd = new byte[] { 0x1B, 0x47, (byte) (n ? 1 : 0) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command executes an smoothing characters. When the lowest bit of
	 * function assignment num n is 0, the command is invalidated. When it is 1,
	 * the command is validated.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setSmoothingMode(boolean n) {
		byte len = 3;
		byte[] cmd = new byte[] { 0x1D, 0x62, (byte) (n ? 1 : 0) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command specifies white/black reverse characters. When the lowest
	 * bit of parameter n is 0, the command is invalidated. When it is 1, the
	 * command is validated.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setWhiteBlackReverse(boolean n) {
		byte len = 3;
		byte[] cmd = new byte[] { 0x1D, 0x42, (byte) (n ? 1 : 0) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * In Asian character mode, Asian character mode is select in the page mode,
	 * too.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setKanjiMode() {
		byte len = 2;
		byte[] cmd = new byte[] { 0x1C, 0x26 };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * In Asian character mode is canceled in the page mode, too.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean cancelKnajiMode() {
		byte len = 2;
		byte[] cmd = new byte[] { 0x1C, 0x2E };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command specifies character mode for Asian character for the lowest 3
	 * bits in function assignment num n.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setKanjiPrintMode(boolean width, boolean height,
			boolean underline) {
		byte mode = 0;

		if (width) {
			mode = (byte) (mode | 0x04);
		}

		if (height) {
			mode = (byte) (mode | 0x08);
		}

		if (underline) {
			mode = (byte) (mode | 0x80);
		}

		byte len = 3;
		byte[] cmd = new byte[] { 0x1C, 0x21, mode };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command turns underline mode on/off for Asian characters. ''n'' = 2
	 * defines double width 0 ≤n≤ 2
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setKanjiUnderLine(int n) {
		if (!checkRange(n, 0, 2)) {
			return false;
		}

		byte len = 3;
		byte temp[] = new byte[] { (byte) '0', (byte) '1', (byte) '2' };
		byte[] cmd = new byte[] { 0x1C, 0x2D, temp[n] };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command specifies left-side and right-side spacing of Asian
	 * characters using [n(1), n(2)]. n(1) specifies spaces on the left side n
	 * (2) specifies spaces on the right side
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setKanjiSpacing(int n1, int n2) {
		if (!checkRange(n1, 0, 255) || !checkRange(n2, 0, 255)) {
			return false;
		}

		byte len = 4;
		byte[] cmd = new byte[] { 0x1C, 0x53, (byte) n1, (byte) n2 };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * This command specifies quadruple size for Asian characters. When the
	 * lowest bit of parameter n is 0, the command is invalidated. When it is 1,
	 * the command is validated.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setKanjiQuadrupleSize(boolean n) {
		byte len = 3;
		byte[] cmd = new byte[] { 0x1C, 0x57, (byte) (n ? 1 : 0) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Move the print position to the position of nL + nH × 256 by number of
	 * standard units from the head of a line. It can execute independently of
	 * the printing direction in the page mode.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setAbsolutePosition(int n) {
		if (!checkRange(n, 0, 65535)) {
			return false;
		}

		byte len = 4;
		byte[] cmd = new byte[] { 0x1B, 0x24, (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Returns whether value lies within [lower, upper].
	 */
	protected boolean checkRange(int value, int lower, int upper) {
		return ((value >= lower) && (value <= upper));
	}

	/**
	 * Move the print position to the position at a distance of nL + nH × 256
	 * the current position of the printing direction.
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setRelativePosition(int n) {
		if (!checkRange(n, -0x8000, 0x7FFF)) {
			return false;
		}

		byte len = 4;
		byte[] cmd = new byte[] { 0x1B, 0x5C, (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF) };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Set the horizontal and vertical motion units for the printer. If nH / nV
	 * is 0, the motion unit is the default value.Calculate the number of dots
	 * to advance when after this command is executed with a parameter, as
	 * follows : If n=0, motion= default motion xn/yn = resolution If n≠0,
	 * motion= xn or yn (mm) 5 If n≠0,move1/n(in.).
	 */
	public boolean setMotionUnit(int nH, int nV) {
		if (!checkRange(nH, 0, 255) || !checkRange(nV, 0, 255)) {
			return false;
		}

		byte len = 4;
		byte[] cmd = new byte[] { 0x1D, 0x50, (byte) nH, (byte) nV };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Clear data in print buffer and reset printer mode to mode that was in
	 * effect when power was turned on
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean initializePrinter() {
		byte len = 2;
		byte[] cmd = new byte[] { 0x1B, 0x40 };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * put the content in line in different setting
	 * <p>
	 * return true if success otherwise return false.
	 */
	public boolean setJustification(int n) {

		if (!checkRange(n, 0, 2)) {
			return false;
		}

		byte len = 3;
		byte temp[] = new byte[] { (byte) '0', (byte) '1', (byte) '2' };
		byte[] cmd = new byte[] { 0x1B, 0x61, temp[n] };

		boolean ret = sendEqual(cmd, len);
		return ret;
	}

	/**
	 * Set CODE 128 barcode height and width,HRI char position.
	 * 
	 * @param height
	 *            1 ≤h≤ 255 is the barcode height in unit of dots.
	 * @param width
	 *            2≤ W ≤6 is the barcode width.
	 * @param HRIPosition
	 *            which can be 0 (no character printed), 1 (print character
	 *            above the bar code), 2 (print character below the bar code), 3
	 *            (print character both above and below the bar code).
	 * @param HRIFont
	 *            which can be 0 (standard font), 1 (condensed font), 2
	 *            (reserved), 3 (reserved).
	 * @return the result of the last command sent, true if none was sent
	 */
	public boolean printCode128Setting(int height, int width, int HRIPosition,
			int HRIFont) {
		byte len = 0;
		byte[] cmd = null;
		boolean ret = true;

		if (checkRange(height, 1, 255)) {
			len = 3;
			cmd = new byte[] { 0x1D, 0x68, (byte) height };
			ret = sendEqual(cmd, len);
		}

		if (checkRange(width, 2, 6)) {
			len = 3;
			cmd = new byte[] { 0x1D, 0x77, (byte) width };
			ret = sendEqual(cmd, len);
		}

		byte temp[] = new byte[] { (byte) '0', (byte) '1', (byte) '2',
				(byte) '3' };
		if (checkRange(HRIPosition, 0, 3)) {
			len = 3;
			cmd = new byte[] { 0x1D, 0x48, temp[HRIPosition] };
			ret = sendEqual(cmd, len);
		}

		if (checkRange(HRIFont, 0, 3)) {
			len = 3;
			cmd = new byte[] { 0x1D, 0x66, temp[HRIFont] };
			ret = sendEqual(cmd, len);
		}

		return ret;
	}

	/**
	 * A barcode is selected and printed according to m. If the number of data
	 * is 0, do not perform barcode processing. The printer automatically prints
	 * after the barcode data. n indicates the number of data bytes. Some
	 * printing modes are not allowed in character fonts. Further, depending on
	 * the barcode types, the valid range of data characters may be restricted.
	 * CODE128 supports 000 for subset Code C. When 000-006 with other data are
	 * specified, 000 is unexpected. When 000-006 are specified, they can be
	 * canceled by specifying {A in addition to the code at the beginning, and
	 * it is interpreted as ASCII code 000-006 data.
	 * <p>
	 * return true if success otherwise return false.
	 * 
	 * @param m
	 *            code set A, B or C (0 to 2); other values select code B
	 * @param data
	 *            the barcode content
	 * @return success return true otherwise return false
	 */
	public boolean printCode128(int m, String data) {
		if (data == null) {
			return false;

		}
		byte len = 6;
		byte temp[] = new byte[] { 0x41, 0x42, 0x43 };

		if (!checkRange(m, 0, 2)) {
			// out-of-range code sets fall back to code B
			m = 1;
		}
		byte[] cmd = new byte[] { 0x1D, 0x6B, 0x49,
				(byte) (2 + data.getBytes(charset).length), 0x7B, temp[m] };

		byte[] cmd_send = data.getBytes(charset);

		if (!checkRange(cmd_send.length, 0, 253)) {
			return false;
		}

		boolean ret = sendEqual(cmd, len);
		if (ret == false) {
			return false;
		}

		ret = sendEqual(cmd_send, cmd_send.length);
		return ret;
	}

	public boolean printQRCodeSetting(int n, int m, int k) {
		byte len = 0;
		byte[] cmd = null;
		boolean ret = true;
		byte temp1[] = new byte[] { (byte) '0', (byte) '1', (byte) '2',
				(byte) '3' };
		byte temp2[] = new byte[] { (byte) '0', (byte) '1', (byte) '2',
				(byte) '3' };

		if (checkRange(n, 1, 2)) {
			len = 9;
			cmd = new byte[] { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41,
					temp1[n], 0x00 };
			ret = sendEqual(cmd, len);
		}

		if (checkRange(m, 1, 16)) {
			len = 8;
			cmd = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) m };
			ret = sendEqual(cmd, len);
		}

		if (checkRange(k, 0, 3)) {
			len = 8;
			cmd = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45,
					temp2[k] };
			ret = sendEqual(cmd, len);
		}

		return ret;
	}

	public boolean printQRCode(String text) {
		if (text == null) {
			return false;
		}

		byte[] text_temp = null;

		text_temp = text.getBytes(charset);

		if (!checkRange(text_temp.length, 1, 7089)) {
			return false;
		}

		byte len = 8;
		byte[] cmd = new byte[] { 0x1D, 0x28, 0x6B, (byte) ((text_temp.length + 3) & 0xFF),
				(byte) (((text_temp.length + 3) >> 8) & 0xFF), 0x31, 0x50, 0x30 };
		boolean ret = sendEqual(cmd, len);
		if (ret == false) {
			return false;
		}

		ret = sendEqual(text_temp, text_temp.length);
		if (ret == false) {
			return false;
		}

		cmd = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 };
		ret = sendEqual(cmd, len);
		return ret;
	}

	public boolean printBitmapBayer(Bitmap bit, int x, int y, boolean adjust) {
		if (bit == null){
			return false;
		}
		if (bit.getConfig() != Bitmap.Config.ARGB_8888) {
			LogUtils.i("Bitmap format just support ARGB_8888");
			return false;
		}
		boolean ret = false;
		ret = printFeed(y);
		if (!ret){
			return false;
		}
		int byteLimit = this.dotByteCount;
		int width = bit.getWidth();
		int height;
		if (adjust)
			height = BitmapUtils.trimBitmap(bit);
		else
			height = bit.getHeight();
		// whole bytes per row are clipped to the printable width; a partial
		// last byte is only printed when the row is not clipped
		int printByteWidth = width / 8;
		int mod_8;
		int printByteFullWidth;
		if (printByteWidth < byteLimit) {
			mod_8 = width % 8;
			printByteFullWidth = printByteWidth * 8;
			if (mod_8 != 0) {
				printByteWidth++;
			}
		} else {
			printByteFullWidth = byteLimit * 8;
			mod_8 = 0;
			printByteWidth = byteLimit;
		}

		// rows are sent in bands of yIncrement rows, the rest in a last band
		int index = 0;
		int yPos = 0;
		int yIncrement = 48;
		int bandCount = height / yIncrement;
		int over_plus = height % yIncrement;

		byte[] lengthAdjust = new byte[] { 0x1B, 0x24, (byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF) };
		byte[] iconPreCMD = new byte[] { 0x1D, 0x76, 0x30, 0x00, (byte) (printByteWidth & 0xFF),
				(byte) ((printByteWidth >> 8) & 0xFF), 0x00, 0x00 };

		int fullLen = printByteWidth * (yIncrement * bandCount + over_plus)
				+ (bandCount + (over_plus > 0 ? 1 : 0)) * 12;
		ByteBuffer byteBuffer = ByteBuffer.allocate(fullLen);
		byte[] buffer = new byte[0];
		BitmapUtils.Bayer byParse = new BitmapUtils.Bayer();
		synchronized (connection.getLock()) {
			ret = sendEqual(new byte[] { 0x1B, 0x33, 0x00 }, 3);
			if (!ret) {
				return false;
			}

			if (bandCount > 0) {

				iconPreCMD[6] = (byte) (yIncrement);

				for (int band = 0; band < bandCount; band++) {

					buffer = new byte[printByteWidth * yIncrement];
					int rtn = 0;
					yPos = index + yIncrement;
					for (int m = index; m < yPos; m++) {
						for (int n = 0; n < printByteFullWidth; n = n + 8) {
							buffer[rtn++] = byParse.calculateByteBayer(bit, n, m);
						}
						if (mod_8 != 0) {
							byte last = 0;
							int bottom = 8;
							for (int n = printByteFullWidth; n < printByteFullWidth + mod_8; n++) {
								bottom--;
								last |= (byParse.isPrintPointBayer(bit.getPixel(n, m), n, m)) << bottom;
							}
							buffer[rtn++] = last;
						}
					}
					byteBuffer.put(lengthAdjust);
					byteBuffer.put(iconPreCMD);
					byteBuffer.put(buffer);

					index += yIncrement;
				}
			}

			if (over_plus > 0) {
				byte prime = (byte) (over_plus & 0xFF);
				byte slave = (byte) ((over_plus >> 8) & 0xFF);
				iconPreCMD[6] = prime;
				iconPreCMD[7] = slave;
				buffer = new byte[printByteWidth * over_plus];
				int rtn = 0;
				for (int m = index; m < height; m++) {
					for (int n = 0; n < printByteFullWidth; n = n + 8) {
						buffer[rtn++] = byParse.calculateByteBayer(bit, n, m);
					}
					if (mod_8 != 0) {
						byte last = 0;
						int bottom = 8;
						for (int n = printByteFullWidth; n < printByteFullWidth + mod_8; n++) {
							bottom--;
							last |= (byParse.isPrintPointBayer(bit.getPixel(n, m), n, m)) << bottom;
						}
						buffer[rtn++] = last;
					}
				}

				byteBuffer.put(lengthAdjust);
				byteBuffer.put(iconPreCMD);
				byteBuffer.put(buffer);
			}

			buffer = byteBuffer.array();
			int bufferCount = buffer.length;

			ret = sendEqual(buffer, bufferCount);
			if (!ret) {
				return false;
			}

			ret = sendEqual(new byte[] { 0x1B, 0x32, 0x1B, 0x4A, 0x00 }, 5);
			if (!ret) {
				return false;
			}

			ret = true;
		}
		return ret;
	}

	public boolean printHorizontalLine(int lineW, int lineH, int x, int y) {
		if (!checkRange(lineW, 0, 65535) || !checkRange(lineH, 0, 65535)) {
			return false;
		}

		if (!printFeed(y)) {
			return false;
		}

		int byteLimit = this.dotByteCount;
		// whole bytes per row are clipped to the printable width; a partial
		// last byte is only printed when the row is not clipped
		int printByteWidth = lineW / 8;
		int mod_8;
		int printByteFullWidth;
		if (printByteWidth < byteLimit) {
			mod_8 = lineW % 8;
			printByteFullWidth = printByteWidth * 8;
			if (mod_8 != 0) {
				printByteWidth++;
			}
		} else {
			printByteFullWidth = byteLimit * 8;
			mod_8 = 0;
			printByteWidth = byteLimit;
		}

		// rows are sent in bands of yIncrement rows, the rest in a last band
		int yIncrement = 96;
		int bandCount = lineH / yIncrement;
		int over_plus = lineH % yIncrement;

		byte[] iconPreCMD = new byte[] { 0x1D, 0x76, 0x30, 0x00, (byte) (printByteWidth & 0xFF),
				(byte) ((printByteWidth >> 8) & 0xFF), 0x00, 0x00 };

		synchronized (connection.getLock()) {

			if (bandCount > 0) {

				iconPreCMD[6] = (byte) (yIncrement);

				for (int band = 0; band < bandCount; band++) {

					byte[] buff = new byte[printByteWidth * yIncrement];
					int rtn = 0;

					for (int m = 0; m < yIncrement; m++) {
						for (int n = 0; n < printByteFullWidth; n = n + 8) {
							buff[rtn++] = -1;
						}

						if (mod_8 != 0) {
							byte last = 0;
							for (int n = 0; n <  mod_8; n++) {
								last  = (byte) (last | (0x80 >> n));
							}
							buff[rtn++] = last;
						}
					}

					if (!setAbsolutePosition(x)) {
						return false;
					}

					if (!sendEqual(iconPreCMD, 8)) {
						return false;
					}

					if (!sendEqual(buff, buff.length)) {
						return false;
					}
				}
			}

			if (over_plus > 0) {
				iconPreCMD[6] = (byte) (over_plus & 0xFF);
				iconPreCMD[7] = (byte) ((over_plus >> 8) & 0xFF);

				byte[] buff = new byte[printByteWidth * over_plus];
				int rtn = 0;

				for (int m = 0; m < over_plus; m++) {
					for (int n = 0; n < printByteFullWidth; n = n + 8) {
						buff[rtn++] = -1;
					}

					if (mod_8 != 0) {
						byte last = 0;
						for (int n = 0; n <  mod_8; n++) {
							last  = (byte) (last | (0x80 >> n));
						}
						buff[rtn++] = last;
					}
				}

				if (!setAbsolutePosition(x)) {
					return false;
				}

				if (!sendEqual(iconPreCMD, 8)) {
					return false;
				}

				if (!sendEqual(buff, buff.length)) {
					return false;
				}
			}
		}
		return true;
	}

	public Bitmap setImgSize(Bitmap bitmap, int new_width, int new_height) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) new_width / width);
		float scaleHeight = ((float) new_height / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newBitmap;

	}

	public boolean printBitmap(Bitmap bit, int x, int y, boolean adjust) {
		if (bit == null) {
			return false;
		}

		if (bit.getConfig() != Bitmap.Config.ARGB_8888) {
			LogUtils.i("Bitmap format just support ARGB_8888");
			return false;
		}

		if (!printFeed(y)) {
			return false;
		}

		int byteLimit = this.dotByteCount;
		int width = bit.getWidth();
		int height;
		if (adjust)
			height = BitmapUtils.trimBitmap(bit);
		else
			height = bit.getHeight();

		// whole bytes per row are clipped to the printable width; a partial
		// last byte is only printed when the row is not clipped
		int printByteWidth = width / 8;
		int mod_8;
		int printByteFullWidth;
		if (printByteWidth < byteLimit) {
			mod_8 = width % 8;
			printByteFullWidth = printByteWidth * 8;
			if (mod_8 != 0) {
				printByteWidth++;
			}
		} else {
			printByteFullWidth = byteLimit * 8;
			mod_8 = 0;
			printByteWidth = byteLimit;
		}

		// rows are sent in bands of yIncrement rows, the rest in a last band
		int index = 0;
		int yPos = 0;
		int yIncrement = 0x60;
		int bandCount = height / yIncrement;
		int lastvalid = height % yIncrement;

		byte[] lengthAdjust = new byte[] { 0x1B, 0x24, (byte) (x & 0xFF), (byte) ((x >> 8) & 0xFF) };
		byte[] iconPreCMD = new byte[] { 0x1D, 0x76, 0x30, 0x00, (byte) (printByteWidth & 0xFF),
				(byte) ((printByteWidth >> 8) & 0xFF), 0x00, 0x00 };

		int fullLen = printByteWidth * (yIncrement * bandCount + lastvalid)
				+ (bandCount + (lastvalid > 0 ? 1 : 0)) * 12;
		ByteBuffer byteBuffer = ByteBuffer.allocate(fullLen);
		BitmapUtils.Threshold threshold = new BitmapUtils.Threshold(bit, mGray, this.dotByteCount);
		synchronized (connection.getLock()) {
			boolean ret = sendEqual(new byte[] { 0x1B, 0x33, 0x00 }, 3);
			if (!ret) {
				return false;
			}

			if (bandCount > 0) {

				iconPreCMD[6] = (byte) (yIncrement);

				for (int band = 0; band < bandCount; band++) {
					byteBuffer.put(lengthAdjust);
					byteBuffer.put(iconPreCMD);
					yPos = index + yIncrement;
					for (int m = index; m < yPos; m++) {
						for (int n = 0; n < printByteFullWidth; n = n + 8) {
							byteBuffer.put(threshold.calculateByte(bit, n, m));
						}
						if (mod_8 != 0) {
							byte last = 0;
							int bottom = 8;
							for (int n = printByteFullWidth; n < printByteFullWidth + mod_8; n++) {
								bottom--;
								last |= threshold.isPrintPoint(bit.getPixel(n, m)) << bottom;
							}
							byteBuffer.put(last);
						}
					}

					index += yIncrement;
				}
			}

			if (lastvalid > 0) {
				iconPreCMD[6] = (byte) (lastvalid & 0xFF);
				iconPreCMD[7] = (byte) ((lastvalid >> 8) & 0xFF);
				byteBuffer.put(lengthAdjust);
				byteBuffer.put(iconPreCMD);
				for (int m = index; m < height; m++) {
					for (int n = 0; n < printByteFullWidth; n = n + 8) {
						byteBuffer.put(threshold.calculateByte(bit, n, m));
					}
					if (mod_8 != 0) {
						byte last = 0;
						int bottom = 8;
						for (int n = printByteFullWidth; n < printByteFullWidth + mod_8; n++) {
							bottom--;
							last |= threshold.isPrintPoint(bit.getPixel(n, m)) << bottom;
						}
						byteBuffer.put(last);
					}
				}
			}
			byte[] buffer = byteBuffer.array();

			int bufferCount = buffer.length;
			ret = sendEqual(buffer, bufferCount);
			if (!ret) {
				return false;
			}

			ret = sendEqual(new byte[] { 0x1B, 0x32, 0x1B, 0x4A, 0x00 }, 5);
			if (!ret) {
				return false;
			}

			return true;
		}
	}

	public static String getJarVersion() {
		return "";
	}
}
