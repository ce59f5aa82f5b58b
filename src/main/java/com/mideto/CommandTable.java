/*
 * Fixed CommandSpec constants, each built from an int pair whose meaning is defined by
 * CommandSpec. Some are single specs and some are ordered arrays. Interface fields initialize in
 * textual order, so the static helper methods run during interface initialization and supply the
 * values of commandE, commandG, commandO and commandR.
 */
package com.mideto;

public interface CommandTable {
    public static final CommandSpec commandA = new CommandSpec(177, 1);
    public static final CommandSpec commandB = new CommandSpec(11, 1);
    public static final CommandSpec commandC = new CommandSpec(92, 2);
    public static final CommandSpec commandD = new CommandSpec(268, 1);
    /**
     * Only the spec that createCommandE returns is stored here.
     */
    public static final CommandSpec commandE = createCommandE();

    // constructs further specs whose instances are not kept
    static CommandSpec createCommandE() {
        new CommandSpec(12, 1);
        new CommandSpec(8192, 2);
        new CommandSpec(80, 1);
        new CommandSpec(7, 1);
        return new CommandSpec(24, 2);
    }

    public static final CommandSpec commandF = new CommandSpec(90, 2);
    /**
     * Takes the second spec built by createCommandG, the (97, 1) pair.
     */
    public static final CommandSpec commandG = createCommandG();

    static CommandSpec createCommandG() {
        new CommandSpec(3, 1);
        return new CommandSpec(97, 1);
    }

    public static final CommandSpec commandH = new CommandSpec(9, 1);
    public static final CommandSpec commandI = new CommandSpec(10, 1);
    public static final CommandSpec commandJ = new CommandSpec(86, 4);
    public static final CommandSpec commandK = new CommandSpec(6, 1);
    public static final CommandSpec commandL = new CommandSpec(82, 4);
    public static final CommandSpec commandM = new CommandSpec(36, 2);
    public static final CommandSpec commandN = new CommandSpec(1, 1);
    /**
     * Holds two specs in fixed order: (273, 1) first, then (272, 1).
     */
    public static final CommandSpec[] commandO = createCommandO();

    static CommandSpec[] createCommandO() {
        new CommandSpec(50, 2);
        new CommandSpec(2, 1);
        new CommandSpec(74, 1);
        new CommandSpec(75, 1);
        return new CommandSpec[]{new CommandSpec(273, 1), new CommandSpec(272, 1)};
    }

    public static final CommandSpec commandP = new CommandSpec(122, 1);
    /**
     * Its last element uses the same pair as commandD but is a separate instance.
     */
    public static final CommandSpec[] commandQ = {new CommandSpec(46, 2), new CommandSpec(48, 2), new CommandSpec(268, 1)};
    /**
     * The returned array repeats (38, 2) at positions 0 and 2, so its three entries hold only two
     * distinct pairs.
     */
    public static final CommandSpec[] commandR = createCommandR();

    static CommandSpec[] createCommandR() {
        new CommandSpec(46, 2);
        new CommandSpec(48, 2);
        new CommandSpec(16, 2);
        new CommandSpec(18, 2);
        new CommandSpec(50, 2);
        new CommandSpec(54, 2);
        new CommandSpec(58, 2);
        new CommandSpec(62, 2);
        new CommandSpec(66, 2);
        new CommandSpec(70, 2);
        new CommandSpec(68, 2);
        new CommandSpec(72, 2);
        return new CommandSpec[]{new CommandSpec(38, 2), new CommandSpec(42, 2), new CommandSpec(38, 2)};
    }

    public static final CommandSpec[] commandS = {new CommandSpec(278, 2), new CommandSpec(276, 2)};
    public static final CommandSpec[] commandT = {new CommandSpec(266, 2), new CommandSpec(264, 2)};
    /**
     * initPacketSpec returns true unconditionally, so this flag is always true once the interface
     * is initialized.
     */
    public static final boolean initialized = initPacketSpec();

    static boolean initPacketSpec() {
        new IndexedEntry(4096, 2, 0);
        return true;
    }
}
