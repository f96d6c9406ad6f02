package com.fr.general.process;

import com.fr.general.FRLogger;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A inputStream Wrapper can wrap a inputStream and shield the inputStream,
 * make it can not block the main thread. After creating the wrapper, give the
 * stream to wrapper then invoke start to read stream, wait the thread dead then
 * invoke the getContent to fetch the content.
 *
 *  
 * e.g:
 *   StreamWrapperThread wrapper = new StreamWrapperThread(theProcess.getErrorStream());
 *   wrapper.start();
 *   wrapper.join();
 *   String content = wrapper.getContent();
 *
 */
public class StreamWrapperThread extends Thread {
    private InputStream inputStream;
    private StringBuilder buf;
    
    private volatile boolean isStopped = false;

    /**
     * Constructor
     * 
     * @param inputStream the inputStream which will be wrapped.
     */
    public StreamWrapperThread(InputStream inputStream) {
        this.inputStream = inputStream;
        buf = new StringBuilder();
        isStopped = false;
    }

    /**
     * Override the Thread's run.
     */
    @Override
    public void run() {
        try {
            String charSet = getCharSet();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charSet);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while((line = bufferedReader.readLine()) != null) {
                // Every line ends in "\n", including the last, whatever line separator the source
                // used.
                buf.append(line + "\n");
            }
        } catch (IOException e) {
            // A read error keeps the text gathered so far, which getContent still returns.
            FRLogger.getLogger().error(e.getMessage());
        } finally {
        	// The flag is set before notifying. A getContent call that locks afterwards sees true
        	// and never waits.
        	isStopped = true;
        	// notify needs this thread object's monitor, which is the same one getContent waits
        	// on.
        	synchronized (StreamWrapperThread.this) {
        		StreamWrapperThread.this.notify();
			}
        }
    }
    
    private String getCharSet(){
    	// Defaults to GBK unless an encode processor supplies a command-line encoding.
    	String charSet = "GBK";
    	ExtraClassManagerProvider manager = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
    	if(manager != null && manager.getEncodeProcessor() != null){
    		charSet = manager.getEncodeProcessor().getCommandLineEncode();
    	}
    	return charSet;
    }

    /**
     * Get the content.
     * 
     * @return Use stringBuffer.toString to get the content
     */
    public String getContent() {
    	synchronized (this) {
    		// Checked under the lock, so the notify in run cannot slip in between this test and
    		// wait.
    		if(!isStopped){
    			try {
    				wait();
    			} catch (InterruptedException e) {
				}
    		}
    	}
    	
        return this.buf.toString();
    }
}
