/*
 * Protocol name with a unit and an enabled flag, parsed from "name|unit|enabled" text or built
 * from a name and unit.
 */
package com.mideto;

public class ProtocolEntry {
 public String name;
 public String unit;
 public boolean enabled;

 /**
  * With fewer than three parts, name becomes empty, unit stays null and enabled stays false.
  */
 public ProtocolEntry(String input) {
  String[] parts = input.split("\\|");
  if (parts.length < 3) {
   name = "";
   return;
  }
  name = parts[0];
  unit = parts[1];
  enabled = Boolean.parseBoolean(parts[2]);
 }

 public ProtocolEntry(String name, String unit) {
  // Uppercased and cut to five characters, so "morse code" becomes "MORSE" and matches
  // isBusProtocol's exact names.
  this.name = name.toUpperCase();
  if (this.name.length() > 5) {
   this.name = this.name.substring(0, 5);
  }
  this.unit = unit;
  this.enabled = true;
 }

 public final boolean isBusProtocol() {
  return name.equals("LIN") ||
   name.equals("UART") ||
   name.equals("CAN-L") ||
   name.equals("MORSE") ||
   name.equals("CLK");
 }

 @Override
 public final String toString() {
  return name + ": " + unit;
 }

}
