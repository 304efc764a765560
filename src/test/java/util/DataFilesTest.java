/*
 * Loads the game's data files through their own loaders and checks what comes back. The image,
 * sound, motion and effect lists must hold every name the scenes ask for, and bad lines in the
 * motion and effect files must be skipped. Bitmaps of 1, 4, 8 and 24 bits must decode to the right
 * pixels, and the question file check must print its lines without an error. withAdded puts text
 * around a real data file and restores the kept bytes in finally. bmp writes a small bitmap to a
 * temporary file for the loader to read.
 */
package util;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Test;

import anim.AnimCommand;
import anim.AnimMotionData;
import anim.EffectCmdData;
import anim.EffectCommand;
import anim.Fighter;

public class DataFilesTest {

    /** Every image, sound, motion and effect the scenes ask for is listed and loads. */
    @Test
    public void listsHoldWhatTheScenesAskFor() throws Exception {
        ImageList images = new ImageList();
        Vector names = new Vector();
        String[] bg = { "bgimage.GameSelect", "bgimage.TypingLesson", "bgimage.CarCrush",
            "bgimage.playerselect", "bgimage.GameConfig", "bgimage.SRK0", "bgimage.SRK1", "BONUSBG",
            "SHADE", "BONUSRESULT", "BONUSQWIN0", "typinglesson.endbutton0", "typinglesson.mos0",
            "carcrush.num0", "carcrush.num1", "carcrush.qwin0", "playerselect.plane0",
            "playerselect.versus1", "playerselect.versus2", "typingfight.qwin0" };
        for (int i = 0; i < bg.length; i++) names.addElement(bg[i]);
        // Adds the twelve names CHA to CHL.
        for (int i = 0; i < 12; i++) names.addElement("CH" + (char) ('A' + i));
        addNumbered(names, "gameselect.sp", 0, 6);
        addNumbered(names, "gameconfig.button", 0, 10);
        addNumbered(names, "typinglesson.hand", 0, 4);
        addNumbered(names, "typinglesson.key", 0, 43);
        addNumbered(names, "typinglesson.mes", 0, 4);
        addNumbered(names, "typinglesson.lv", 1, 5);
        addNumbered(names, "typinglesson.fng", 0, 7);
        addNumbered(names, "DAC", 1, 12);
        addNumbered(names, "carcrush.result", 0, 2);
        addNumbered(names, "carcrush.key", 0, 43);
        addNumbered(names, "playerselect.cursor", 0, 8);
        addNumbered(names, "typingfight.life", 0, 19);
        // Each assert carries the image name, so a failure shows which one is missing.
        for (int i = 0; i < names.size(); i++) {
            assertNotNull((String) names.elementAt(i), images.getImage((String) names.elementAt(i)));
        }
        // The image keeps its real size, so the select background is 640 wide.
        assertEquals(640, images.getImage("bgimage.GameSelect").getWidth(null));

        SoundList sounds = new SoundList();
        // Whether a sound loops comes from the list entry, and a loaded clip reports a positive
        // duration.
        assertTrue(sounds.getSound("SBB00000").isLoop);
        assertFalse(sounds.getSound("sbg00000").isLoop);
        assertTrue(sounds.getSound("chl00000").isLoop);
        assertTrue(sounds.getSound("ssz00001").getDuration() > 0);

        AnimMotionData motions = new AnimMotionData();
        EffectCmdData effects = new EffectCmdData();
        // Every one of the 12 characters needs a motion of at least two commands for every pattern
        // in animPattern, under ids made of ch, the character letter and the pattern.
        for (int c = 0; c < 12; c++) {
            for (int p = 0; p < Fighter.animPattern.length; p++) {
                String id = "ch" + (char) ('a' + c) + Fighter.animPattern[p];
                Vector motion = motions.getMotion(id);
                assertTrue(id, motion.size() >= 2);
                // Only the patterns from LIGHTPUNCHANIM to SPECIALANIM have a non-zero hit width
                // in their first command; all the others must have width zero.
                boolean attack = p >= Fighter.LIGHTPUNCHANIM && p <= Fighter.SPECIALANIM;
                assertEquals(id, attack, ((AnimCommand) motion.elementAt(0)).hitRect[0].width != 0);
            }
        }
        assertTrue(motions.getMotion("CXA03").size() >= 14);
        assertNotNull(motions.getMotion("ch000"));
        assertNotNull(motions.getMotion("ch1dc"));
        // Effect ids are three-digit strings: 1000 + id with the leading 1 dropped, so 5 becomes
        // 005 and 130 stays 130.
        int[][] ranges = { { 1, 6 }, { 11, 13 }, { 21, 26 }, { 31, 32 }, { 41, 48 }, { 51, 57 },
            { 61, 67 }, { 71, 77 }, { 81, 82 }, { 100, 134 }, { 150, 164 }, { 170, 185 }, { 190, 190 } };
        int found = 0;
        for (int r = 0; r < ranges.length; r++) {
            for (int id = ranges[r][0]; id <= ranges[r][1]; id++) {
                if (effects.getEffect(String.valueOf(1000 + id).substring(1)) != null) found++;
            }
        }
        // The sum is 111, the number of ids in these ranges that must resolve to an effect.
        assertEquals(47 + 27 + 5 + 15 + 16 + 1, found);
    }

    private static void addNumbered(Vector names, String prefix, int from, int to) {
        // Both ends are included, so from 0 to 6 adds seven names.
        for (int i = from; i <= to; i++) names.addElement(prefix + i);
    }

    interface Check {
        /**
         * Lets the checks below throw checked exceptions from loaders inside lambdas.
         */
        void run() throws Exception;
    }

    /** Runs check with text added to the file, then puts the file back as it was. */
    static void withAdded(String file, String before, String after, Check check) throws Exception {
        Path path = Paths.get(file);
        // The original bytes are kept whole, so the finally block can write back exactly what was
        // there even if the check throws.
        byte[] kept = Files.readAllBytes(path);
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(before.getBytes("UTF-8"));
            b.write(kept);
            b.write(after.getBytes("UTF-8"));
            Files.write(path, b.toByteArray());
            check.run();
        } finally {
            Files.write(path, kept);
        }
    }

    /** A line that does not parse is skipped; the groups after it still load. */
    @Test
    public void badMotionAndEffectLinesAreSkipped() throws Exception {
        // The added line has a non-numeric second field and fails to parse, yet effect 130 keeps
        // its two lines from the file, and 190, later in the file, still loads.
        withAdded("DATA/DAT05/date.dat", "130,x,50,blank,0,0\n", "", () -> {
            EffectCmdData effects = new EffectCmdData();
            assertEquals(2, effects.getEffect("130").size());
            assertNotNull(effects.getEffect("190"));
        });
        // A bad motion line at the top likewise leaves CXA03 loading in full.
        withAdded("DATA/DAT05/datm.dat", "chast,0,x,0,0,0,0\n", "", () -> {
            assertTrue(new AnimMotionData().getMotion("CXA03").size() >= 14);
        });
    }

    /** Bottom-up rows padded to four bytes; a pixel is an RGB value at 24 bits, else an index. */
    static File bmp(int width, int height, int bits, int[] palette, int[][] rows) throws Exception {
        // Each row takes width*bits bits, rounded up to a multiple of 32 and counted in bytes: 33
        // pixels at 1 bit take 8 bytes, and 5 pixels at 24 bits take 16. The data starts after the
        // 14-byte file header, the 40-byte info header and 4 bytes per palette entry.
        int line = (width * bits + 31) / 32 * 4, off = 54 + palette.length * 4;
        ByteBuffer b = ByteBuffer.allocate(off + line * height).order(ByteOrder.LITTLE_ENDIAN);
        // This is the standard little-endian BMP layout: the BM tag, file size, reserved word and
        // data offset, then an info header with one plane, the bit depth, no compression, the
        // image size and the palette count.
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(off);
        b.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) bits);
        b.putInt(0).putInt(line * height).putInt(0).putInt(0).putInt(palette.length).putInt(0);
        for (int i = 0; i < palette.length; i++) b.putInt(palette[i]);
        byte[] data = b.array();
        for (int y = 0; y < height; y++) {
            // Rows are stored bottom-up, so row y goes to stored line height-1-y.
            int start = off + (height - 1 - y) * line;
            for (int x = 0; x < width; x++) {
                int v = rows[y][x], bit = x * bits;
                if (bits == 24) {
                    // 24-bit pixels are written low byte first, so blue, green, then red.
                    for (int k = 0; k < 3; k++) data[start + x * 3 + k] = (byte) (v >> 8 * k);
                } else {
                    // Indexed pixels pack from the high bit: at 4 bits, pixel x=1 has bit 4 and
                    // shift 8-4-4=0, so it fills the low nibble of the first byte.
                    data[start + bit / 8] |= v << (8 - bits - bit % 8);
                }
            }
        }
        File f = File.createTempFile("bmp", ".dat");
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void bitmapsOfEveryDepthLoadUnsheared() throws Exception {
        int[] palette = { 0x000000, 0xffffff, 0xff0000, 0x00ff00, 0x0000ff };
        int[] depths = { 1, 4, 8, 24 }, widths = { 33, 9, 30, 5 };
        for (int d = 0; d < depths.length; d++) {
            int width = widths[d], height = 3, colours = depths[d] == 1 ? 2 : 5;
            int[][] rows = new int[height][width];
            int[] expected = new int[width * height];
            for (int i = 0; i < expected.length; i++) {
                // The index runs diagonally as (x+y) mod the colour count, so a row decoded with
                // the wrong stride would show the wrong colours.
                int index = (i % width + i / width) % colours;
                rows[i / width][i % width] = depths[d] == 24 ? palette[index] : index;
                // Palette colour 4, 0x0000ff, is expected back fully transparent, and every other
                // colour opaque; the 1-bit case uses only two colours, so index 4 never appears
                // there.
                expected[i] = index == 4 ? 0x000000ff : 0xff000000 | palette[index];
            }
            // 24-bit files carry no palette, and 1-bit files carry just the first two entries.
            int[] used = depths[d] == 24 ? new int[0] : palette;
            if (depths[d] == 1) used = new int[] { palette[0], palette[1] };
            Image image = BmpLoader.getBmpImage(bmp(width, height, depths[d], used, rows).getPath());
            int[] pixels = new int[width * height];
            // PixelGrabber fills default ARGB values, so the top byte shows the alpha.
            new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
            for (int i = 0; i < pixels.length; i++) {
                assertEquals(depths[d] + " bits, pixel " + i, expected[i], pixels[i]);
            }
        }
    }

    @Test
    public void unlistedSoundThrows() throws Exception {
        try {
            // Asking for a name that is not in the list is expected to throw NullPointerException.
            new SoundList().getSound("nothing");
            fail();
        } catch (NullPointerException e) {
        }
    }

    @Test
    public void commandLinesParse() {
        // Fields map by position: pattern 1, time 120, ofsy -4, then a hit box with corners 10,20
        // and 30,50, which becomes width 20 and height 30; the last field names the sound.
        AnimCommand full = new AnimCommand("chast,1,120,3,-4,5,6,10,20,30,50,1,1,2,2,0,0,0,0,0,0,0,0,0,0,0,0,sse00001");
        assertEquals("1", full.pattern);
        assertEquals(120, full.time);
        assertEquals(-4, full.ofsy);
        assertEquals(new java.awt.Rectangle(10, 20, 20, 30), full.hitRect[0]);
        assertEquals("sse00001", full.sfxName);
        // A line cut off inside the hit numbers leaves an empty hit rectangle and no sound name.
        AnimCommand cut = new AnimCommand("chast,0,100,0,0,0,0,1,2,3");
        assertTrue(cut.hitRect[0].isEmpty());
        assertNull(cut.sfxName);
        try {
            // A non-numeric time throws NumberFormatException here, while the file loaders pass
            // over such lines, as tested above.
            new AnimCommand("chast,0,x,0,0,0,0");
            fail();
        } catch (NumberFormatException e) {
        }

        EffectCommand effect = new EffectCommand("130,2,50,blank,-3,4");
        // frame is the second field and name the fourth; only a seventh field sets the sound.
        assertEquals(2, effect.frame);
        assertEquals("blank", effect.name);
        assertNull(effect.sfxName);
        assertEquals("ssf00001", new EffectCommand("130,2,50,blank,-3,4,ssf00001").sfxName);
    }

    /** Job 11: every question line is printed with its key string and no error flag. */
    @Test
    public void questionFileCheckFlagsNothing() throws Exception {
        // The one-argument constructor prints its file check to standard output, so output is
        // captured and System.out is put back in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true));
            new CreateQuestion(new GameData(false));
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\n");
        assertTrue(lines.length >= 30);
        // Each printed line holds the kanji, its reading and its mode-0 spelling, each followed by
        // a tab.
        assertEquals("桜\tさくら\tsakura\t", lines[2]);
        assertEquals(-1, buf.toString().indexOf("Error"));
        GameData data = new GameData(false);
        // Mode 1 spellings are checked as well, so neither spelling mode may flag a line.
        data.kanaConverter.ChangeModeKey(1);
        buf.reset();
        System.setOut(new PrintStream(buf, true));
        try {
            new CreateQuestion(data);
        } finally {
            System.setOut(out);
        }
        assertEquals(-1, buf.toString().indexOf("Error"));
        // printed is the count from an unmodified file; the run with the added lines must match
        // it.
        final int printed = buf.toString().split("\n").length;

        // a blank line and a line with one field are passed over, as the game passes them over
        withAdded("data/dat05/dat05.dat", "", "\n桜\n", () -> {
            buf.reset();
            System.setOut(new PrintStream(buf, true));
            try {
                new CreateQuestion(new GameData(false));
            } finally {
                System.setOut(out);
            }
            assertEquals(printed, buf.toString().split("\n").length);
        });
    }
}
