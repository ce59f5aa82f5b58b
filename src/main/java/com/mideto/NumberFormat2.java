/*
 * Turns doubles into short readable strings with an SI prefix and an optional unit name. The
 * shared static instance owns a StringBuilder plus the sign and scale of the last number handled;
 * format and formatScaled lock that instance, clear the buffer, pick a scale from the magnitude,
 * divide by it, write the digits and then append the prefix, or prefix plus unit, from unitSuffix.
 * Unit names and integer unit codes map both ways through unitSuffix and unitCode, with -1 for an
 * unknown unit. Most static helpers are thin wrappers that choose short or long digits and whether
 * the unit is written.
 */
package com.mideto;

import java.text.DecimalFormat;

public class NumberFormat2 {
    /**
     * Created on first use by the static helpers that format through an instance, and then shared
     * by them.
     */
    public static NumberFormat2 instance = null;
    public final StringBuilder buffer;
    public final DecimalFormat shortFormat;
    public DecimalFormat longFormat;
    /**
     * Divisor chosen by the latest format, formatScaled or computeScale call; formatScaledValue
     * divides by whatever it holds, 1 before any such call.
     */
    public double scale;
    public double sign;

    public NumberFormat2() {
        this.buffer = new StringBuilder();
        this.shortFormat = new DecimalFormat("#.##");
        this.longFormat = new DecimalFormat("#");
        this.scale = 1.0d;
    }

    /**
     * Truncates toward zero by an int cast, keeping more decimals as the value shrinks: 123.9
     * gives "123", 12.345 gives "12.3", 0.456 gives "0.45", 0.0567 gives "0.056", and anything
     * under 0.0001 in size gives "0". Values from 0.1 to 10 go through a double, so 1.0 prints as
     * "1.0".
     */
    public static final String formatPlain(double value) {
        if (Math.abs(value) >= 100.0d) {
            return "" + ((int) value);
        }
        if (Math.abs(value) >= 10.0d) {
            return "" + (((int) (value * 10.0d)) / 10.0d);
        }
        if (Math.abs(value) >= 0.1d) {
            return "" + (((int) (value * 100.0d)) / 100.0d);
        }
        if (Math.abs(value) < 1.0E-4d) {
            return "0";
        }
        return "" + (((int) (value * 1000.0d)) / 1000.0d);
    }

    /**
     * A prefix is chosen only when scale equals one of six exact powers of 1000, so 1.0 or any
     * other scale adds none; an unknown code returns the prefix alone, e.g. (1000, 2) gives "kHz"
     * and (1000, 99) gives "k".
     */
    public static final String unitSuffix(double scale, int code) {
        String prefix = "";
        if (scale == 1000.0d) {
            prefix = "k";
        } else if (scale == 0.001d) {
            prefix = "m";
        } else if (scale == 1000000.0d) {
            prefix = "M";
        } else if (scale == 1.0E-6d) {
            prefix = "\u00b5";
        } else if (scale == 1.0E9d) {
            prefix = "G";
        } else if (scale == 1.0E-9d) {
            prefix = "n";
        }

        switch (code) {
            case 1:
                return prefix.concat("s");
            case 2:
                return prefix.concat("Hz");
            case 3:
                return prefix.concat("Sa/s");
            case 4:
                return prefix.concat("V");
            case 5:
                return prefix.concat("dB");
            case 6:
                return prefix.concat("PSIG");
            case 7:
                return prefix.concat("A");
            case 8:
                return prefix.concat("MPa");
            case 9:
                return prefix.concat("BAR");
            case 10:
                return prefix.concat("Sa");
            case 11:
                return prefix.concat("inHg");
            case 12:
                return prefix.concat("PSIA");
            case 13:
                return prefix.concat("%");
            case 14:
                return prefix.concat("wc");
            case 15:
                return prefix.concat("mils");
            case 16:
                return prefix.concat("kPa");
            case 17:
                return prefix.concat("mb");
            case 18:
                return prefix.concat("G");
            case 19:
                return prefix.concat("W");
            case 20:
                return prefix.concat("\u03a9");
            case 21:
                return prefix.concat("mm/s2");
            case 22:
                return prefix.concat("inH2O");
            case 23:
                return prefix.concat("F");
            case 24:
                return prefix.concat("H");
            default:
                return prefix;
        }
    }

    /**
     * Chooses the largest power of 1000 not above the absolute value: 2500 with code 2 gives
     * "kHz", and 0.5 with code 4 gives "mV". Anything below 1e-9 in size, 0 included, gives an
     * empty string even for a known code.
     */
    public static final String unitSuffixFor(double value, int code) {
        if (value < 0.0d) {
            value = -value;
        }

        if (value >= 1.0E9d) {
            return unitSuffix(1.0E9d, code);
        }
        if (value >= 1000000.0d) {
            return unitSuffix(1000000.0d, code);
        }
        if (value >= 1000.0d) {
            return unitSuffix(1000.0d, code);
        }
        if (value >= 1.0d) {
            return unitSuffix(1.0d, code);
        }
        if (value >= 0.001d) {
            return unitSuffix(0.001d, code);
        }
        if (value >= 1.0E-6d) {
            return unitSuffix(1.0E-6d, code);
        }
        if (value >= 1.0E-9d) {
            return unitSuffix(1.0E-9d, code);
        }
        return "";
    }

    /**
     * Holds the instance lock for the whole call, because buffer, sign and scale are shared with
     * the other formatting methods; after it returns, sign and scale still hold this value's
     * results.
     */
    public final String format(double value, int code, boolean shortForm, boolean withUnit){
        synchronized (this) {
            buffer.delete(0, buffer.length());

            // Nézzük, hogy milyen előjele van
            sign = 1d;
            if (value < 0d) {
                sign = -1d;
            }

            // Gyakorlatilag csak az abszolút érték kell:
            value = value * sign;

            // Zero keeps scale 1, so with a unit it prints "0" plus the bare unit name, e.g. "0
            // V".
            if (value == 0d) {
                scale = 1d;
                buffer.append("0");
            } else {
                if (value >= 1d) {
                    if (value >= 1000000000d) {
                        scale = 1000000000d;
                    } else if (value >= 1000000d) {
                        scale = 1000000d;
                    } else if (value >= 1000d) {
                        scale = 1000d;
                    } else {
                        scale = 1d;
                    }
                } else {
                    // Only these unit codes, and -1 for none, get milli, micro or nano scales
                    // below 1; other units write fractions unscaled. Volts below 1 always use the
                    // integer pattern: 0.0123 V scales by 1e-3 to 12.3 and prints as "12 mV".
                    if((code == 1) || (code == 4) || (code == 7) || (code == 18) || (code == -1) || (code == 23) || (code == 24)) {
                        if(code == 4) {
                            shortForm = false;
                        }
                        if (value < 1e-6d) {
                            scale = 1e-9d;
                        } else if (value < 1e-3d) {
                            scale = 1e-6d;
                        } else if(value < 1e-6d && ((code == 23) || (code == 24))) {
                            scale = 1e-9d;
                        } else if(value < 1e-9d && ((code == 23) || (code == 24))) {
                            scale = 1e-12d;
                        } else {
                            scale = 1e-3d;
                        }

                    } else {
                        scale = 1d;
                    }
                }
                // shortFormat keeps up to two decimals and longFormat none; the sign is restored
                // before dividing, so 12340 with code 2 writes "12.34" and then " kHz".
                if(shortForm) {
                    buffer.append(shortFormat.format(value * sign / scale));
                }
                else {
                    buffer.append(longFormat.format(value * sign / scale));
                }
            }

            // Without a unit only the prefix is appended, with no space: formatPrefixed(2500)
            // gives "2.5k".
            if(withUnit) {
                buffer.append(" ".concat(NumberFormat2.unitSuffix(scale, code)));
            }
            else {
                String prefix = "";
                if (scale == 1000.0d) {
                    prefix = "k";
                } else if (scale == 0.001d) {
                    prefix = "m";
                } else if (scale == 1000000.0d) {
                    prefix = "M";
                } else if (scale == 1.0E-6d) {
                    prefix = "\u00b5";
                } else if (scale == 1.0E9d) {
                    prefix = "G";
                } else if (scale == 1.0E-9d) {
                    prefix = "n";
                }

                buffer.append(prefix);
            }

            return buffer.toString();
        }
    }

    /**
     * Uses the scale left by an earlier call instead of choosing one: after computeScale(2500)
     * sets 1000, formatScaledValue(2500) gives "2.5".
     */
    public final String formatScaledValue(double value) {
        StringBuilder builder = this.buffer;
        builder.delete(0, builder.length());

        double nozzleDia = value / this.scale;

        builder.append(this.shortFormat.format(nozzleDia));
        String result = builder.toString();

        return result;
    }

    /**
     * Same magnitude ladder as format, but for every value and with no unit check: 2500 gives
     * 1000, 0.0005 gives 1e-6, and 0, being below 1e-6, gives 1e-9. It also updates sign.
     */
    public final double computeScale(double value) {
        if (value < 0d) {
            sign = -1d;
        } else {
            sign = 1d;
        }

        double absolute = value * sign;

        if (absolute >= 1d) {
            if (absolute >= 1_000_000_000d) {
                scale = 1_000_000_000d;
            } else if (absolute >= 1_000_000d) {
                scale = 1_000_000d;
            } else if (absolute >= 1_000d) {
                scale = 1_000d;
            } else {
                scale = 1d;
            }
        } else {
            if (absolute < 1e-6d) {
                scale = 1e-9d;
            } else if (absolute < 1e-3d) {
                scale = 1e-6d;
            } else {
                scale = 1e-3d;
            }
        }

        return scale;
    }

    /**
     * Exact, case-sensitive inverse of unitSuffix at scale 1 for all 24 codes, so unitCode("kPa")
     * is 16; any other string gives -1.
     */
    public static int unitCode(String str) {
        if (str.equals("s")) {
            return 1;
        } else if (str.equals("Hz")) {
            return 2;
        } else if (str.equals("Sa/s")) {
            return 3;
        } else if (str.equals("V")) {
            return 4;
        } else if (str.equals("dB")) {
            return 5;
        } else if (str.equals("PSIG")) {
            return 6;
        } else if (str.equals("PSIA")) {
            return 12;
        } else if (str.equals("A")) {
            return 7;
        } else if (str.equals("kPa")) {
            return 16;
        } else if (str.equals("MPa")) {
            return 8;
        } else if (str.equals("BAR")) {
            return 9;
        } else if (str.equals("Sa")) {
            return 10;
        } else if (str.equals("inHg")) {
            return 11;
        } else if (str.equals("inH2O")) {
            return 22;
        } else if (str.equals("%")) {
            return 13;
        } else if (str.equals("wc")) {
            return 14;
        } else if (str.equals("mils")) {
            return 15;
        } else if (str.equals("mb")) {
            return 17;
        } else if (str.equals("G")) {
            return 18;
        } else if (str.equals("W")) {
            return 19;
        } else if (str.equals("\u03a9")) {
            return 20;
        } else if (str.equals("mm/s2")) {
            return 21;
        } else if (str.equals("F")) {
            return 23;
        } else if (str.equals("H")) {
            return 24;
        } else {
            return -1;
        }
    }

    /**
     * The unit is written only for a real code; with -1 the result ends in the bare prefix, as in
     * formatPrefixed.
     */
    public static String formatShort(double value, int code) {
        if(null == instance)
            instance = new NumberFormat2();
        return instance.format(value, code, true, code != -1);
    }

    /**
     * Always uses the integer pattern and writes the unit: formatNumber(2600, 2) gives "3 kHz".
     */
    public static String formatNumber(double value, int code) {
        if(null == instance)
            instance = new NumberFormat2();
        return instance.format(value, code, false, true);
    }

    public static String formatWithUnit(double value, int code) {
        return formatShort(value, code);
    }

    /**
     * Known units go through formatShort; any other unit string is appended right after the
     * prefixed number, so (2500, "Ohm") gives "2.5kOhm".
     */
    public static String formatWithUnit(double value, String unit) {
        int code = unitCode(unit);
        return code > 0 ? formatShort(value, code) : formatPrefixed(value) + unit;
    }

    public static String formatValue(double value, int code) {
        return formatShort(value, code);
    }

    public static String formatAutoUnit(double value) {
        return formatPrefixed(value);
    }

    public static String formatScaleLabel(double scale, int code) {
        return unitSuffix(scale, code);
    }

    public static String formatPrefixed(double value) {
        if(null == instance)
            instance = new NumberFormat2();
        return instance.format(value, -1, true, false);
    }

    /**
     * Variant with its own rounding and a narrower unit rule: only codes 1 and 4, "s" and "V", get
     * sub-unit scales. After dividing, values above 100 are cut to tens (456.7 gives 450), values
     * above 10 to integers, values from 0.1 upward are rounded up to one decimal (3.21 gives 3.3),
     * and smaller ones go to formatPlain. The space and suffix are always appended, so 0.0456 with
     * code 4 gives "45 mV".
     */
    public static String formatScaled(final double n, final int unitCode) {
        if (NumberFormat2.instance == null) {
            NumberFormat2.instance = new NumberFormat2();
        }
        final NumberFormat2 instance = NumberFormat2.instance;
        synchronized (instance) {
            final StringBuilder buffer = instance.buffer;
            buffer.delete(0, instance.buffer.length());
            if (n < 0.0) {
                instance.sign = -1.0;
            }
            else {
                instance.sign = 1.0;
            }
            final double abs = n * instance.sign;
            if (abs == 0.0) {
                instance.scale = 1.0;
                instance.buffer.append("0");
            }
            else {
                if (abs >= 1.0) {
                    if (abs >= 1.0E9) {
                        instance.scale = 1.0E9;
                    }
                    else if (abs >= 1000000.0) {
                        instance.scale = 1000000.0;
                    }
                    else if (abs >= 1000.0) {
                        instance.scale = 1000.0;
                    }
                    else {
                        instance.scale = 1.0;
                    }
                }
                else if (unitCode == 1 || unitCode == 4) {
                    if (abs < 1.0E-6) {
                        instance.scale = 1.0E-9;
                    }
                    else if (abs < 0.001) {
                        instance.scale = 1.0E-6;
                    }
                    else {
                        instance.scale = 0.001;
                    }
                }
                else {
                    instance.scale = 1.0;
                }
                final double n2 = abs / instance.scale;
                // Exactly 100 falls to the next branch and prints "100"; exactly 10 prints "10.0".
                if (n2 > 100.0) {
                    instance.buffer.append("" + ((int)(instance.sign * n2 / 10.0) * 10));
                }
                else if (n2 > 10.0) {
                    instance.buffer.append("" + (int)(instance.sign * n2));
                }
                else if (n2 >= 0.1) {
                    instance.buffer.append("" + instance.sign * Math.ceil(n2 * 10.0) / 10.0);
                }
                else {
                    instance.buffer.append(formatPlain(instance.sign * n2));
                }
            }
            instance.buffer.append(" ".concat(unitSuffix(instance.scale, unitCode)));
            return instance.buffer.toString();
        }
    }

    /**
     * The pattern sets the short form; the long form is the integer pattern of the default
     * constructor.
     */
    public NumberFormat2(String formatPattern) {
        buffer = new StringBuilder();
        shortFormat = new DecimalFormat(formatPattern);
        longFormat = new DecimalFormat("#");
        scale = 1.0d;
    }
}
