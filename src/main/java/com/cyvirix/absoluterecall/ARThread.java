package com.cyvirix.absoluterecall;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

class ARThread extends Thread 
{
	private ARPanel _panel;
	private volatile boolean _run = false;	
	public volatile boolean  _pause = false;
    private long loopStart = 0;
    private long loopEnd = 0;
    private long loopRunTime = 0;
    private static final int GAME_THREAD_FPS_SLEEP = 30;
    
    public ARThread(ARPanel panel)
    {
    	_panel = panel;
    }
    
    public void setRunning(boolean run)
    {
    	_run = run;
    }
    
    public boolean isRunning() {
    	return _run;
    }
    
    @SuppressLint("WrongCall")
	@Override
    public void run()
    {
    	Canvas c = null;
    	
    	// The loop exits after setRunning(false), and surfaceDestroyed then joins this thread.
    	while (_run){ //main loop
    		if(!_pause){
	    		// Errors in a frame are dropped so the loop keeps running.
	    		try
	        	{    			
	    			// lockCanvas can return null when the surface is not ready. The finally block
	    			// only posts a canvas that was locked.
	    			c = _panel.getHolder().lockCanvas(null);
	    			
	    			// This lock is shared with onTouchEvent, so input and a frame never overlap.
	    			synchronized (_panel.getHolder())
	    			{
	    				if(loopRunTime < GAME_THREAD_FPS_SLEEP) //check if refresh time spent is less than loop time
	    					sleepFor(GAME_THREAD_FPS_SLEEP - loopRunTime); //if so, nap for the rest of it
	    				
	    				loopStart = System.currentTimeMillis(); //get the time before drawing stuff
	    				_panel.checkForWinners();
	    				
	    				_panel.onDraw(c);
	    				 
	    				loopEnd = System.currentTimeMillis(); //get the time after drawing stuff
                        loopRunTime = loopEnd - loopStart;
	    			}
	        	}
	    		catch (Exception e){
				}
        		finally{
        			// do this in a finally so that if an exception is thrown
        			// during the above, we don't leave the Surface in an
        			// inconsistent state
        	        if (c != null) {
        	            _panel.getHolder().unlockCanvasAndPost(c);
        	        }
        		}
        	}
    	}
    }
    
    public void Pause(boolean pause) {
		_pause = pause;			
	}

	private void sleepFor(long sleep_time)
    {
        try
        {
            Thread.sleep(sleep_time);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
