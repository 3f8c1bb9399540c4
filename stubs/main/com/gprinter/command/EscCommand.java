package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/** Stand-in for the Gprinter SDK's EscCommand: builds ESC/POS receipt-printer bytes. */
public class EscCommand {

    private static final byte ESC = 0x1B;
    private static final byte LF = 0x0A;

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT
    }

    public enum FONT {
        FONTA, FONTB
    }

    public enum ENABLE {
        OFF, ON
    }

    private final Vector<Byte> command = new Vector<>();

    /** ESC @ */
    public void addInitializePrinter() {
        add(ESC, (byte) '@');
    }

    /** ESC d n: print and feed n lines */
    public void addPrintAndFeedLines(byte n) {
        add(ESC, (byte) 'd', n);
    }

    /** ESC a n: 0 left, 1 center, 2 right */
    public void addSelectJustification(JUSTIFICATION just) {
        add(ESC, (byte) 'a', (byte) just.ordinal());
    }

    /** ESC ! n: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleheight, ENABLE doublewidth, ENABLE underline) {
        int n = 0;
        if (font == FONT.FONTB) n |= 0x01;
        if (emphasized == ENABLE.ON) n |= 0x08;
        if (doubleheight == ENABLE.ON) n |= 0x10;
        if (doublewidth == ENABLE.ON) n |= 0x20;
        if (underline == ENABLE.ON) n |= 0x80;
        add(ESC, (byte) '!', (byte) n);
    }

    public void addText(String text) {
        add(text.getBytes(Charset.forName("GB18030")));
    }

    public void addPrintAndLineFeed() {
        add(LF);
    }

    /** ESC p m t1 t2: cash-drawer pulse on pin 2 (m 0) or pin 5 (m 1), on t1*2 ms, off t2*2 ms */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(ESC, (byte) 'p', (byte) foot.ordinal(), t1, t2);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
