/*
 * Rewrites a file in place by exchanging 8-byte blocks. Each integer percentage p picks one offset
 * near p percent of the file length and another near 100 minus p percent, and the two blocks trade
 * places. Swaps run in list order through one RandomAccessFile opened for reading and writing.
 */
package com.mideto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileBlockSwapper {
   // Swaps 8-byte blocks between the given percentage position and its mirrored position in the file
   public static void swapBlocks(File file, ArrayList positions) throws IOException {
      int size = positions.size();
      int[] percents = new int[size];
      int index = 0;

      for (int i = 0; i < size; i++) {
         // The list must hold Integer values; anything else fails the cast.
         percents[i] = (Integer) positions.get(i);
      }

      long length = file.length();
      RandomAccessFile access = new RandomAccessFile(file, "rw");
      byte[] frontBlock = new byte[8];
      byte[] backBlock = new byte[8];

      for (; index < size; index++) {
         int percent = percents[index];
         // For a 10,000-byte file and p = 30, front starts at 3000 and back at 7000 before
         // adjustment.
         long front = percent * length / 100L;
         if (front > percent - 2000) {
            front -= 2000L;
         }

         // Both offsets are kept at least 100 bytes into the file.
         if (front < 100L) {
            front = 100L;
         }

         long back = (100 - percent) * length / 100L;
         if (back > -1900 - percent) {
            back -= 2000L;
         }

         if (back < 100L) {
            back = 100L;
         }

         // Both blocks are read before either is written, so each ends up at the other's offset.
         access.seek(front);
         access.read(frontBlock);
         access.seek(back);
         access.read(backBlock);
         access.seek(front);
         access.write(backBlock);
         access.seek(back);
         access.write(frontBlock);
      }

      access.close();
   }
}
