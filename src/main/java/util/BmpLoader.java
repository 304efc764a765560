/*
 * Loads an uncompressed BMP file into an AWT Image. getBmpImage opens the file, and
 * parseBitmapFile reads both headers and the palette into static fields. loadBitmapImage reads the
 * pixel rows and puts them in top-down order, and getImage builds the image through a
 * MemoryImageSource, turning the colour 0x0000FF transparent or black. All loaded data sits in
 * static fields shared by every call, so each load overwrites the previous one.
 */
package util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/** BMP画像ファイルのロードライブラリ
　引数にBMP画像ファイル名を渡してgetBmpImage()を呼び出すと、画像を返す
　16,32ビットフルカラーには対応していない
　仕様：色の並びはBGR順
*/

public class BmpLoader {
  //  BITMAPFILEHEADER 相当
  static byte[] bfType;        //     ファイルタイプ
  static int bfSize;           //　  ビットマップイメージのサイズ
  static int bfReserved1;      //     予約領域
  static int bfReserved2;      //     予約領域
  static int bfOffBits;        //     ファイルの先頭から実画像の実データまでのオフセット

  //  BITMAPINFOHEADER 相当
  static int biSize;                //     この構造体の大きさ
  static int biWidth;               //     イメージの幅
  static int biHeight;              //     イメージの高さ
  static int biPlanes;              //     プレーンの数
  static int biBitCount;            //　　  ピクセル当たりのビット数
  static int biCompression;         //　　  圧縮形式
  static int biSizeImage;           //       イメージのサイズ
  static int biXPelsPerMeter;       //       水平方向の解像度
  static int biYPelsPerMeter;       //       垂直方向の解像度
  static int biClrUsed;             //       カラーテーブルのカラー数
  static int biClrImportant;        //       重要なカラーのインデックス

  //  カラーテーブル
  static int[] bmiColors;

  //  画像データ格納域
  static byte[] bmpImage;           //       実際の画像データ
  /**
   * Total byte count of the padded rows; swapLines and getImage derive the row length from it.
   */
  static int bmpImage_len;          //　　  画像データバイト数

  //  透過色判定用マスク
  final static int PIXEL8MASK = 0xffffff;
  /**
   * PIXEL8MASK keeps the low 24 bits of a palette entry so its reserved top byte is ignored. Any
   * entry or 24-bit pixel equal to PIXEL8MASKCOLOR, full blue only, is the mask colour.
   */
  final static int PIXEL8MASKCOLOR = 0xff;

  /**
   * On an IOException, the file name and error go to standard error and null is returned. The
   * stream is closed before the image is built, because by then all the pixel data is in bmpImage.
   */
  public static final Image getBmpImage(String filename) {
	try {
	  DataInputStream dis = new DataInputStream(new FileInputStream(filename));

	  //  ロードして、画像を生成
	  try {
		parseBitmapFile(dis);
		loadBitmapImage(dis);
	  } finally {
		dis.close();
	  }

	  return getImage(false, true);
	}
	catch (IOException exc) {
	  //  ファイルロードエラー
	  System.err.println("BmpLoader:" + filename);
	  System.err.println(exc);
      return null;
  	}
  }

  //ファイルタイプチェック、bitmapヘッダ読み込み部
  private final static void parseBitmapFile(DataInputStream dis) throws IOException {
	short s;
	int v, i, i2;
	
	bfType = new byte[2];
	// DataInputStream reads big-endian while BMP fields are little-endian, so every multi-byte
	// field below is byte-reversed after reading.
	dis.read(bfType);

	// Swapping the bytes within each 16-bit half and then swapping the halves reverses all four
	// bytes: bytes 36 00 00 00 read as 0x36000000 and become 0x00000036, which is 54.
	v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
	bfSize = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
	  | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	s = dis.readShort();
	// The short cast sign-extends, so a stored 0xFFFF becomes -1.
	bfReserved1 = (short)((s & 0xff) << 8 | (s >> 8) & 0xff);  //  無条件にLE->BEを考慮する

	s = dis.readShort();
	bfReserved2 = (short)((s & 0xff) << 8 | (s >> 8) & 0xff);
    
	v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
	bfOffBits = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
	  | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	//  ここまでがファイルヘッダ

	//  次にBITMAPINFOHEADERの構造を読み込み
	//  上記と同じく、LE->BEバイトオーダー変換を使う

	v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
	biSize = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
	biWidth = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
	biHeight = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	s = dis.readShort();
	biPlanes = (short)((s & 0xff) << 8 | (s >> 8) & 0xff);
	s = dis.readShort();
	biBitCount = (short)((s & 0xff) << 8 | (s >> 8) & 0xff);
	
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biCompression = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biSizeImage = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biXPelsPerMeter = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biYPelsPerMeter = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biClrUsed = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	v = dis.readInt(); i = v & 0xffff;	i2 = (v >> 16) & 0xffff;
	biClrImportant = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
      | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);

	//  カラーテーブルの読み込み
	int numPaletteColors = (bfOffBits - biSize - 14) / 4;
    // The palette fills the bytes between the 14-byte file header plus the info header and the
    // pixel data, at four bytes per entry; biSize 40 and bfOffBits 1078 give (1078 - 40 - 14) / 4
    // = 256 entries.
    bmiColors = new int[numPaletteColors];
	switch (biBitCount) {
    case 16:
	case 32:
	  for (int k = 0; k < numPaletteColors; k++) {
		//  バイトオーダ変換し、RGB順を並べ変える
		v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
		bmiColors[k] = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
          | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	  }
	  break;
	// A null palette is what sends getImage down the direct-colour path.
	case 24:
	  //  無し
	  bmiColors = null;
	  break;
    case 8:
	case 4:
	case 1:
	  //  バイトオーダ変換し、RGB順を並べ変える
	  for (int k = 0; k < numPaletteColors; k++) {
		// Entries are stored as blue, green, red, reserved; the reversal puts red in bits 16 to 23
		// and blue in bits 0 to 7.
		v = dis.readInt(); i = v & 0xffff; i2 = (v >> 16) & 0xffff;
		bmiColors[k] = ((i & 0xff) << 8 | (i >> 8) & 0xff) << 16
		  | ((i2 & 0xff) << 8 | (i2 >> 8) & 0xff);
	  }
	  break;
	  
	}
  }

  //  実画像ロード部

  private final static void loadBitmapImage(DataInputStream dis) throws IOException {
	// BMP rows are padded to a multiple of 4 bytes. For example, a width of 30 at 8 bits gives (240
	// + 31) / 32 * 4 = 32 bytes.
	int imageSizePerLine = (biWidth * biBitCount + 31) / 32 * 4;
	// A negative biHeight marks top-down rows, so the absolute value gives the row count.
	int imageSize = imageSizePerLine * Math.abs(biHeight);

	bmpImage = new byte[bmpImage_len = imageSize];
    dis.read(bmpImage, 0, imageSize);
	// Bottom-up rows are flipped; top-down files just get a positive height, which getImage
	// divides by.
	if (biHeight > 0)
      swapLines();
	else
	  biHeight = -biHeight;
  }

  //bitmapは上下が逆→反転させる
  private final static void swapLines() {
	final int bytesPerLine = 
	  (biWidth * biBitCount + 31) / 32 * 4;
	final int height = Math.abs(biHeight);

	byte[] tmp = new byte[bytesPerLine];
	// Row i swaps with row height-1-i through tmp. With 4 rows, 0 swaps with 3 and 1 with 2, and
	// the middle row of an odd height stays in place.
	for (int i = 0; i < height / 2; i++) {
      	final int from = bytesPerLine * i;
      	final int to = bmpImage_len - bytesPerLine * (i + 1);

	    System.arraycopy(bmpImage, from, tmp, 0, bytesPerLine);
      	System.arraycopy(bmpImage, to, bmpImage, from, bytesPerLine);
      	System.arraycopy(tmp, 0, bmpImage, to, bytesPerLine);
    }
  }

  //  読み込み済みデータからのイメージ生成
  public final static Image getImage() {
	// Builds with maskTransparent true, as getBmpImage does; a build sets bmpImage to null, so a
	// new load must come before each call.
	return getImage(false, true);
  }

  public final static Image getImage(boolean transparent, boolean maskTransparent) {
    // rows as loadBitmapImage padded them (biHeight is positive by now)
    int bytesPerLine = bmpImage_len / biHeight;
    if (bmiColors == null) {
      //  24ビット：BGRの並びをRGBに直す
      int[] rgb = new int[biWidth * biHeight];
      for (int i = 0; i < rgb.length; i++) {
        // Pixel i sits in row i / biWidth at byte (i % biWidth) * 3 of that row, stored as blue,
        // green, red; with width 10 and 32-byte rows, pixel 25 starts at 2*32 + 5*3 = 79.
        int p = i / biWidth * bytesPerLine + i % biWidth * 3;
        // Packed as 0xRRGGBB with alpha 0. Other colours then get full alpha, while the mask
        // colour keeps alpha 0 when maskTransparent and otherwise becomes opaque black.
        rgb[i] = (bmpImage[p + 2] & 0xff) << 16 | (bmpImage[p + 1] & 0xff) << 8 | bmpImage[p] & 0xff;
        // the same masking colour as the palette entries below
        if (rgb[i] != PIXEL8MASKCOLOR)
          rgb[i] |= 0xff000000;
        else if (!maskTransparent)
          rgb[i] = 0xff000000;
      }
      bmpImage = null;
      return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(biWidth, biHeight, rgb, 0, biWidth));
    }
    if (biBitCount < 8) {
      //  1,4ビット：1ピクセル1バイトに展開
      byte[] pixels = new byte[biWidth * biHeight];
      for (int i = 0; i < pixels.length; i++) {
        // Bits are taken most significant first. At 4 bits, column 3 gives bit 12, so byte 1
        // shifted by 8-4-4 = 0 keeps the low nibble; at 1 bit, column 10 reads byte 1 shifted by
        // 8-1-2 = 5.
        int bit = i % biWidth * biBitCount;
        int b = bmpImage[i / biWidth * bytesPerLine + bit / 8] & 0xff;
        pixels[i] = (byte)(b >> (8 - biBitCount - bit % 8) & ((1 << biBitCount) - 1));
      }
      bmpImage = pixels;
      // The expanded buffer has one byte per pixel and no padding, so its scan length is the
      // width.
      bytesPerLine = biWidth;
    }
    byte[] red = new byte[bmiColors.length];
    byte[] green = new byte[bmiColors.length];
    byte[] blue = new byte[bmiColors.length];
    byte[] alpha = new byte[bmiColors.length];

    for (int i = 0; i < bmiColors.length; i++) {
      red[i] = (byte)(bmiColors[i] >> 16 & 0xff);
      green[i] = (byte)(bmiColors[i] >> 8 & 0xff);
      blue[i] = (byte)(bmiColors[i] & 0xff);
      // A palette entry equal to the mask colour is transparent when maskTransparent and opaque
      // black otherwise; every other entry is opaque.
      if ((bmiColors[i] & PIXEL8MASK) == PIXEL8MASKCOLOR) {
        if (maskTransparent)
          alpha[i] = 0x00;
        else {
          red[i] = 0x00;
          green[i] = 0x00;
          blue[i] = 0x00;
          alpha[i] = (byte)0xff;
        }
      } else {
        alpha[i] = (byte)0xff;
      }
    }
    IndexColorModel dbm = new IndexColorModel(biBitCount, bmiColors.length, red, green, blue, alpha);

    MemoryImageSource mimg = new MemoryImageSource(biWidth, biHeight, dbm, bmpImage, 0, bytesPerLine);

	//  画像生成
	Image tmpImage =
	  Toolkit.getDefaultToolkit().createImage(mimg);
	
	bmpImage = null;
	
    return tmpImage;
  }

  //  LE->BE swappers
  final private static int swab4(int a) {
	int one = a & 0xffff;
	int two = (a >> 16) & 0xffff;
	return ((one & 0xff) << 8 | (one >> 8) & 0xff) << 16
	  | ((two & 0xff) << 8 | (two >> 8) & 0xff);
  }

  /**
   * Swaps the two low bytes; higher bits are dropped.
   */
  final private static int swab2(int a) {
	return (a & 0xff) << 8 | (a >> 8) & 0xff;
  }

  final private static int swab1(int a) {
	return (a & 0xf) << 8 | (a >> 4) & 0xf;
  }
}
