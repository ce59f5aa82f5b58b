/*
 * Runnable that, in mode 0, shuts down the recorder's AudioRecord and, in any other mode, does one
 * non-blocking read of PCM data into the recorder's pair of frame buffers. Each read lands in
 * pcmBufferC. It is then copied into pcmBufferA or pcmBufferB, chosen by recordState, at the fill
 * position readIndex, and each completed frame is passed to processSamples. While
 * listener.isStopping() holds, recorder.mainTask is scheduled again under recorder.lock.
 */
package com.mideto;

import android.media.AudioRecord;
import android.os.Process;

public final class AudioReadTask implements Runnable {

	 /**
	  * Picks the action in run: 0 shuts the AudioRecord down, any other value reads.
	  */
	 public final int mode;
	 public final AudioRecorder recorder;
	 
	 public AudioReadTask(AudioRecorder record, int type) {
		 mode = type;
		 recorder = record;
	 }
	 
	 @Override
	 public final void run() {
		 switch(mode) {
	      case 0:
	    	 AudioRecorder that0 = recorder;
	 	     that0.audioRecord.stop();
	    	 that0.audioRecord.release();
	    	 // Nulling the field after release drops the reference to the released AudioRecord.
	    	 that0.audioRecord = null;
	    	 break;
		 default:
	       AudioRecorder that1 = recorder;
	       if(that1.listener.isStopping()) {
	         Process.setThreadPriority(-20);
	         // Non-blocking, so a return of 0 means no data was ready, and a negative value is an
	         // error code.
	         final int packetSize = that1.audioRecord.read(that1.pcmBufferC, 0, that1.minBufferSize, AudioRecord.READ_NON_BLOCKING);
		     if (packetSize < 0) {
		    	 ErrorUtils.throwRuntimeMessage(Helpers.concatIntText(packetSize, ": "));
	         } else if (packetSize == 0 && that1.listener.isStopping()) {
	        	 synchronized (that1.lock) {
					 that1.taskQueue.schedule(that1.mainTask);
                 }
	         } else {
	          // fill one buffer; on overflow the rest starts the other buffer and the full one is handed on
	          if (that1.recordState == 1) {
	    		that1.sampleCounter = packetSize;
	            // Example with a frame size of 1024: readIndex 1000 and packetSize 100 copy 24
	            // values to finish this buffer, put 76 at the start of the other, and leave
	            // readIndex at 76. Because the test uses >=, an exact fill also hands the frame
	            // on, with nothing carried over.
	            if (that1.readIndex + packetSize >= AudioRecorder.frameSize) {
				  that1.sampleCounter = AudioRecorder.frameSize - that1.readIndex;
		          System.arraycopy(that1.pcmBufferC, 0, that1.pcmBufferA, that1.readIndex, that1.sampleCounter);
				  if (packetSize - that1.sampleCounter > 0) System.arraycopy(that1.pcmBufferC, that1.sampleCounter, that1.pcmBufferB, 0, packetSize - that1.sampleCounter);
	              that1.recordState = 2;
	              that1.readIndex = packetSize - that1.sampleCounter;
	              that1.processSamples(that1.pcmBufferA);
	            } else {
	              System.arraycopy(that1.pcmBufferC, 0, that1.pcmBufferA, that1.readIndex, packetSize);
                  that1.readIndex += packetSize;
                }  
              } else {
				  that1.sampleCounter = packetSize;
	              if (that1.readIndex + packetSize >= AudioRecorder.frameSize) {
	                that1.sampleCounter = AudioRecorder.frameSize - that1.readIndex;
			        System.arraycopy(that1.pcmBufferC, 0, that1.pcmBufferB, that1.readIndex, that1.sampleCounter);
	                if (packetSize - that1.sampleCounter > 0) System.arraycopy(that1.pcmBufferC, that1.sampleCounter, that1.pcmBufferA, 0, packetSize - that1.sampleCounter);

	                that1.readIndex = packetSize - that1.sampleCounter;
	                that1.recordState = 1;
                    that1.processSamples(that1.pcmBufferB);
	              } else {
			        System.arraycopy(that1.pcmBufferC, 0, that1.pcmBufferB, that1.readIndex, packetSize);
	                that1.readIndex += packetSize;
	              }
	          }
	          
	          if (that1.listener.isStopping()) {
	         		 synchronized (that1.lock) {
						 that1.taskQueue.schedule(that1.mainTask);
	                 }
	          }
	        }
			}
	       break;
		 }
	 }
	 
}
