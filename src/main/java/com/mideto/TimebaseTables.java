/*
 * Holds four fixed tables of ChannelRange rows; as interface fields they are implicitly public
 * static final, so any class can read them by name or by implementing TimebaseTables. Rows are
 * built with either four or three arguments. Within each run of rows that share a second argument,
 * the first argument times the third stays constant, so halving one doubles the other.
 */
package com.mideto;

public interface TimebaseTables {

    /**
     * Twenty rows. The product of the first and third values is 250000 for the seven rows with 68
     * and 500000 for the three with 100. The groups with 8 and 0 are interleaved by first value,
     * so 5000000 appears twice: once with 0 and 16, once with 8 and 2.
     */
    ChannelRange[] timebaseTable1 = {
            new ChannelRange(781.25, 68, 320, 1),
            new ChannelRange(1562.5, 68, 160, 1),
            new ChannelRange(3125.0, 68, 80, 1),
            new ChannelRange(6250.0, 68, 40, 1),
            new ChannelRange(12500.0, 68, 20, 1),
            new ChannelRange(25000.0, 68, 10, 1),
            new ChannelRange(50000.0, 68, 5, 1),
            new ChannelRange(125000.0, 100, 4, 1),
            new ChannelRange(250000.0, 100, 2, 1),
            new ChannelRange(500000.0, 100, 1, 1),
            new ChannelRange(625000.0, 12, 1),
            new ChannelRange(1250000.0, 8, 8),
            new ChannelRange(2500000.0, 8, 4),
            new ChannelRange(5000000.0, 0, 16),
            new ChannelRange(5000000.0, 8, 2),
            new ChannelRange(10000000.0, 0, 8),
            new ChannelRange(10000000.0, 8, 1),
            new ChannelRange(20000000.0, 0, 4),
            new ChannelRange(40000000.0, 0, 2),
            new ChannelRange(80000000.0, 0, 1)
    };

    /**
     * Twenty rows. The nine rows with 68 all have a product of 250000. The group with 8 (product
     * 12500000) comes before the group with 0 (product 100000000), so the first value falls from
     * 12500000 back to 6250000 and the array is not sorted by it.
     */
    ChannelRange[] timebaseTable2 = {
            new ChannelRange(781.25, 68, 320, 1),
            new ChannelRange(1562.5, 68, 160, 1),
            new ChannelRange(3125.0, 68, 80, 1),
            new ChannelRange(6250.0, 68, 40, 1),
            new ChannelRange(12500.0, 68, 20, 1),
            new ChannelRange(25000.0, 68, 10, 1),
            new ChannelRange(50000.0, 68, 5, 1),
            new ChannelRange(125000.0, 68, 2, 1),
            new ChannelRange(250000.0, 68, 1, 1),
            new ChannelRange(500000.0, 100, 1),
            new ChannelRange(781250.0, 12, 1),
            new ChannelRange(1562500.0, 8, 8),
            new ChannelRange(3125000.0, 8, 4),
            new ChannelRange(6250000.0, 8, 2),
            new ChannelRange(12500000.0, 8, 1),
            new ChannelRange(6250000.0, 0, 16),
            new ChannelRange(12500000.0, 0, 8),
            new ChannelRange(25000000.0, 0, 4),
            new ChannelRange(50000000.0, 0, 2),
            new ChannelRange(100000000.0, 0, 1)
    };

    /**
     * Twenty-one rows. The leading groups use 4 and 36 with products 50000 and 125000. The last
     * two rows both use 0 and 1, so the final 250000000 row breaks the 0 group's constant product
     * of 125000000.
     */
    ChannelRange[] timebaseTable3 = {
            new ChannelRange(781.25, 4, 64, 1),
            new ChannelRange(1562.5, 4, 32, 1),
            new ChannelRange(3125.0, 4, 16, 1),
            new ChannelRange(6250.0, 4, 8, 1),
            new ChannelRange(12500.0, 4, 4, 1),
            new ChannelRange(25000.0, 4, 2, 1),

            new ChannelRange(62500.0, 36, 2, 1),
            new ChannelRange(125000.0, 36, 1, 1),

            new ChannelRange(250000.0, 68, 1),
            new ChannelRange(500000.0, 100, 1),
            new ChannelRange(976562.5, 12, 1),
            new ChannelRange(1953125.0, 8, 8),
            new ChannelRange(3906250.0, 8, 4),
            new ChannelRange(7812500.0, 8, 2),
            new ChannelRange(15625000.0, 8, 1),
            new ChannelRange(7812500.0, 0, 16),
            new ChannelRange(15625000.0, 0, 8),
            new ChannelRange(31250000.0, 0, 4),
            new ChannelRange(62500000.0, 0, 2),
            new ChannelRange(125000000.0, 0, 1),
            new ChannelRange(250000000.0, 0, 1)
    };

    /**
     * Twenty-one rows: the first ten match the second table's first ten, and the remaining eleven
     * match the third table's last eleven.
     */
    ChannelRange[] timebaseTable4 = {
            new ChannelRange(781.25, 68, 320, 1),
            new ChannelRange(1562.5, 68, 160, 1),
            new ChannelRange(3125.0, 68, 80, 1),
            new ChannelRange(6250.0, 68, 40, 1),
            new ChannelRange(12500.0, 68, 20, 1),
            new ChannelRange(25000.0, 68, 10, 1),
            new ChannelRange(50000.0, 68, 5, 1),
            new ChannelRange(125000.0, 68, 2, 1),
            new ChannelRange(250000.0, 68, 1, 1),
            new ChannelRange(500000.0, 100, 1),
            new ChannelRange(976562.5, 12, 1),
            new ChannelRange(1953125.0, 8, 8),
            new ChannelRange(3906250.0, 8, 4),
            new ChannelRange(7812500.0, 8, 2),
            new ChannelRange(15625000.0, 8, 1),
            new ChannelRange(7812500.0, 0, 16),
            new ChannelRange(15625000.0, 0, 8),
            new ChannelRange(31250000.0, 0, 4),
            new ChannelRange(62500000.0, 0, 2),
            new ChannelRange(125000000.0, 0, 1),
            new ChannelRange(250000000.0, 0, 1)
    };
}
