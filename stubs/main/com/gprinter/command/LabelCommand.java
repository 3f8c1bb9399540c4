package com.gprinter.command;

/** Stand-in for the Gprinter SDK's LabelCommand: only the cash-drawer pin choice. */
public class LabelCommand {

    /** Cash-drawer connector pin 2 or pin 5. */
    public enum FOOT {
        F2, F5
    }
}
