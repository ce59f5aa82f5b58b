/*
 * Turns controller and engine state into lists of fixed command strings, and every method is
 * static. buildStateCommands picks a list from the engine state and the trigger mode.
 * buildChannelCommands builds three strings from the band value, which inputs are enabled and the
 * range weights, then appends getSampleCode's result. buildSampleRateCommands maps the current
 * range weight to one code, wraps it in fixed codes and also appends getSampleCode.
 * buildChannelCode formats one snapshot on its own.
 */
package com.mideto;

import java.util.ArrayList;

public class CommandBuilder2 {
    public static ArrayList<String> buildStateCommands(SoundEngine engine) {
        ArrayList<String> codes = new ArrayList<>();
        // Only states 1 and 2 produce codes, and any other state returns an empty list. The two
        // lists hold the same first four codes in a different order.
        int i = engine.state;
        if (i != 1) {
            if (i == 2) {
                codes.add("A401");
                codes.add("E401");
                codes.add("E601");
                codes.add("C0");
                codes.add("A55A");
            }
        } else {
            codes.add("E401");
            codes.add("E601");
            codes.add("A401");
            codes.add("C0");
            // In state 1, C2 is added only while the shared trigger controller is in mode 0.
            if (TriggerController.instance.mode == 0) {
                codes.add("C2");
            }
        }
        return codes;
    }
    
    public static ArrayList<String> buildChannelCommands(OscilloscopeController scopeController0, int channel0, int channel1) {
        ArrayList<String> settingsCodes = new ArrayList<>();
        // The band value at index 10 is truncated to an int and appended after "A00", so 2.0 gives
        // "A002".
        settingsCodes.add("A00" + ((int) scopeController0.getBandValue(10)));
        String chAMode = "AA00";
        // An input counts as enabled when it is active or when it is the fallback channel, so the
        // fallback is flagged even while inactive.
        if (scopeController0.getInput(0).isActive() || scopeController0.fallbackChannel == 0) {
            chAMode = "AA01";
        }
        String result = chAMode;
        String chBMode = "00";
        if (scopeController0.getInput(1).isActive() || scopeController0.fallbackChannel == 1) {
            chBMode = "01";
        }
        result = result.concat(chBMode);
        // Slots 2 to 7 each add two characters, which makes the string 18 long. A slot reads "01"
        // when it equals channel0 and input 2 is enabled, or equals channel1 and input 3 is
        // enabled, and "00" otherwise. For example, inputs 0 and 1 enabled with channel0 = 3 and
        // input 2 enabled gives "AA0101000100000000". channel0 is tested first, and input 3 is
        // consulted only if that test fails.
        for (int ch = 2; ch < 8; ch++) {
            if (channel0 == ch && scopeController0.getInput(2) != null && (scopeController0.getInput(2).isActive() || scopeController0.fallbackChannel == 2)) {
                result = result.concat("01");
            } else if (channel1 == ch && scopeController0.getInput(3) != null && (scopeController0.getInput(3).isActive() || scopeController0.fallbackChannel == 3)) {
                result = result.concat("01");
            } else {
                result = result.concat("00");
            }
        }
        settingsCodes.add(result);
        String rangeA = "A20";
        ChannelRange[] dataBands = scopeController0.bands;
        // The range string starts from the "A20" prefix and input 0's band weight, where each
        // input's value indexes the bands array.
        String result2 = Helpers.concatIntText(dataBands[scopeController0.getInput(0).value].weight, rangeA);
        // "0" is placed before each later weight, so a weight of 5 adds "05".
        String rangeB = "0";
        result2 = result2 + rangeB + dataBands[scopeController0.getInput(1).value].weight;
        for (int ch = 2; ch < 8; ch++) {
            if (channel0 == ch) {
                // A missing input falls back to weight 3, the same "03" that unused slots get.
                result2 = result2 + rangeB + (scopeController0.getInput(2) != null ? dataBands[scopeController0.getInput(2).value].weight : 3);
            } else if (channel1 == ch) {
                result2 = result2 + rangeB + (scopeController0.getInput(3) != null ? dataBands[scopeController0.getInput(3).value].weight : 3);
            } else {
                result2 = result2.concat("03");
            }
        }
        settingsCodes.add(result2);
        // The sample code comes last, so the list always holds four entries in a fixed order:
        // band, enables, ranges, sample.
        settingsCodes.add(getSampleCode(scopeController0));
        return settingsCodes;
    }
    public static ArrayList<String> buildSampleRateCommands(OscilloscopeController scopeController0) {
        ArrayList<String> codes = new ArrayList<>();
        // The list is the five fixed prefix codes, one code chosen by range weight, the sample
        // code, and then E401 and E601. Weight 4 therefore yields nine entries with "A313" sixth.
        // Weight 1 maps to "A300". For weights 2 to 13, the last hex digit is the weight minus
        // one, and weights outside 1 to 13 add no such code.
        ArrayList<String> codes2 = new ArrayList<>();
        codes2.add("F6");
        codes2.add("E5");
        codes2.add("F7");
        codes2.add("F8");
        codes2.add("FA");
        switch (scopeController0.getCurrentRange().weight) {
            case 1:
                codes2.add("A300");
                break;
            case 2:
                codes2.add("A311");
                break;
            case 3:
                codes2.add("A312");
                break;
            case 4:
                codes2.add("A313");
                break;
            case 5:
                codes2.add("A314");
                break;
            case 6:
                codes2.add("A315");
                break;
            case 7:
                codes2.add("A316");
                break;
            case 8:
                codes2.add("A317");
                break;
            case 9:
                codes2.add("A318");
                break;
            case 10:
                codes2.add("A319");
                break;
            case 11:
                codes2.add("A31A");
                break;
            case 12:
                codes2.add("A31B");
                break;
            case 13:
                codes2.add("A31C");
                break;
        }
        codes2.add(getSampleCode(scopeController0));
        codes.addAll(codes2);
        codes.add("E401");
        codes.add("E601");
        return codes;
    }

    public static String getSampleCode(OscilloscopeController scopeController0) {
        // A band value of 2 picks the alternate string for weights 1 to 8. Weights 9 to 13 return
        // one shared string whatever the band value, which is also what weight 8 returns with
        // value 2. Any other weight returns an empty string. The strings are returned exactly as
        // written, in mixed letter case.
        int s_slowSamplePressed = (int) scopeController0.getBandValue(10);
        switch (scopeController0.getCurrentRange().weight) {
            case 1:
                if (s_slowSamplePressed == 2) {
                    return "AC07D0000342000342";
                }
                return "ac03e8000342000342";
            case 2:
                if (s_slowSamplePressed == 2) {
                    return "AC07D00009C50009C5";
                }
                return "ac03e80009c50009c5";
            case 3:
                if (s_slowSamplePressed == 2) {
                    return "AC07D0001389001389";
                }
                return "ac03e8001389001389";
            case 4:
                if (s_slowSamplePressed == 2) {
                    return "AC07D0002711002711";
                }
                return "ac03e8002711002711";
            case 5:
                if (s_slowSamplePressed == 2) {
                    return "AC07D0000001000579";
                }
                return "AC03E8000001000AF1";
            case 6:
                if (s_slowSamplePressed == 2) {
                    return "AC07D000000101868E";
                }
                return "ac000000000101868e";
            case 7:
                if (s_slowSamplePressed == 2) {
                    return "AC07D0000001030C61";
                }
                return "ac0000000001030c61";
            case 8:
                if (s_slowSamplePressed == 2) {
                    return "AC0000000001000001";
                }
                return "ac03e803d85103d851";
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                return "AC0000000001000001";
            default:
                return "";
        }
    }

    public static String buildChannelCode(SettingsSnapshot snapshot) {
        // The index is appended after "C10", then "00" for flags 0 and "01" for any other flags.
        // Index 3 with flags 5 gives "C10301".
        String s_slowSamplePressed = "C10" + snapshot.index;
        return (snapshot.flags == 0) ? s_slowSamplePressed.concat("00") : s_slowSamplePressed.concat("01");
    }

}
