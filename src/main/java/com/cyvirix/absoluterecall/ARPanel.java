/*
 * Runs a memory-sequence game on a SurfaceView. The computer grows a random sequence over four
 * colored buttons and replays it by highlighting one button per frame, and the player must touch
 * the buttons back in the same order. ARThread calls checkForWinners and then onDraw on each frame
 * while holding the SurfaceHolder lock, and onTouchEvent takes that same lock, so touches and
 * frame updates never interleave. The cursor and flags below are shared between the render thread
 * and touch handling: gameMoves, gameIndex, currentGameIndex, computerIsPickingColors and
 * gameOver. Layout happens lazily on the first drawn frame, a countdown then starts NewGame, and
 * every dialog is posted to the UI thread.
 */
package com.cyvirix.absoluterecall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class ARPanel extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Capacity of gameMoves; computerPickColor sets gameIndex back to 0 when it equals this value.
	 */
	private static final int MAX_MOVES = 1000;
	/**
	 * Reference design size is 480x320. getScaleWidth and getScaleHeight map design units to real
	 * pixels, so on a 1920-pixel-wide screen getScaleWidth(150) gives 150/480*1920 = 600.
	 */
	private static final float SCALE_HEIGHT = 320;
	private static final float SCALE_WIDTH = 480;

	private AbsoluteRecall gameView;
	private ARThread _thread; // Thread for repainting the view
	/**
	 * Set on touch-up when the player finishes the sequence; drawControls consumes it on the next
	 * frame to start the following round.
	 */
	private boolean newRound = false; // boolean used to determine if a new round should occur
	/**
	 * When true, colored-button touches are ignored and checkForWinners returns early.
	 * PromptToResumeGame sets it and PauseGame clears it.
	 */
	private boolean pausePhysics = false; // Used to pause gameplay physics without pausing screen rendering
	private boolean gameInitialized = false; // flag indicating the game has been initialized and the user can start playing

	public String message;

	/**
	 * PromptToResumeGame sets this on its first call and shows the resume dialog on a later call;
	 * resumeGame clears it.
	 */
	private boolean pauseGameThread = false;
	
	final long touchWaitTime = 500;
	
    /** Screen dimensions */
    private int screenWidth;
    private int screenHeight;
    
    /** Ad Display Time Vars */
    static int                adShowInterval = 30000;
    static int                adHideInterval = 10000;
    private long              nextAdTime = System.currentTimeMillis() + 10000;
    /**
     * ShowInterstitialAd calls hideAd only while this is true, then clears it, so the banner is
     * hidden at most once.
     */
    private boolean           adVisible = true;
    
    /**
     * checkForWinners acts on this only after the countdown has reached zero.
     */
    private boolean gameOver = false; //set when the player picks a wrong button
    /**
     * While true, onDraw replays the sequence and onTouchEvent ignores every touch.
     */
    private boolean computerIsPickingColors = false; //indicating computer is making their move
    
    /**
     * Alternates playback frames: one frame highlights a button, the next frame restores all four
     * buttons.
     */
    private boolean highlighted = false;
    public int highscore;
    public int score = 0;
    /**
     * Stays 0 unless set elsewhere; the high-score dialog is offered only when this is nonzero and
     * the score beats it.
     */
    public int lowestHighScore = 0;
    public boolean playSound = true;
    
    /** UI Elements */
    private Graphic[] buttons = new Graphic[4];
    private Bitmap[] bmpButtons = new Bitmap[4];
    private Bitmap[] bmpButtonsH = new Bitmap[4];
    /**
     * Each entry is a button index from 0 to 3 and is used for buttons, bmpButtonsH and snd alike.
     */
    private int[] gameMoves = new int[MAX_MOVES]; // intances at [i] are the random game moves the computer has made
    /**
     * Length of the current sequence; the player completes a round when currentGameIndex reaches
     * it.
     */
    private int gameIndex = 0; //index variable for the moves array, for moves made by computer
    /**
     * Shared cursor: it is the playback position in onDraw, and then the next expected touch in
     * onTouchEvent once playback resets it to 0.
     */
    private int currentGameIndex = 0; //index variable for current position in the moves array
    private Graphic btnSound;
    private Graphic btnExit;
    private Graphic btnTap;
    private Bitmap bmpUnMute;
    private Bitmap bmpSpeaker;
    
    private SoundPool _soundPool;
    /**
     * Sound IDs in button order, loaded in the constructor as blue, green, purple, red.
     */
    private int[] snd = new int[4];
    private int sndBuzzer = 0;
        
    /**
     * While above 0, onDraw shows it and counts it down; reaching 0 calls NewGame.
     */
    private int counter = 4;
    
	/** Countdown display timing. */
	static int counterSleepTime = 1000;
	private long counterDisplayTime;
	/**
	 * Leaves the sound pool, bitmap cache and render thread unset; only the two-argument
	 * constructor prepares a playable panel.
	 */
	public ARPanel(Context context){
		super(context);
	}
	
	/** VARIABLES FOR SCORE TEXT VIEW COORDINATES */
	float scoreTextHeight;
	float scoreX;
	float scoreY;
	float highScoreY;
    float cannonHitOffset;
	
	/**
	 * Keyed by drawable resource ID and holding unscaled images; SetUpImages scales its button and
	 * icon bitmaps from these entries.
	 */
	SparseArray<Bitmap> _bitmapCache = new SparseArray<Bitmap>(); //holds images in the background, so every pass through onDraw is more efficient while running
	
	/**
	 * Decodes each drawable once at construction. SetUpImages reads the entries back by the same
	 * IDs, so any new image it scales must be added here.
	 */
	private void fillBitmapCache() {
		_bitmapCache.put(R.drawable.btnblue, BitmapFactory.decodeResource(getResources(), R.drawable.btnblue));
		_bitmapCache.put(R.drawable.btnblueh, BitmapFactory.decodeResource(getResources(), R.drawable.btnblueh));
		_bitmapCache.put(R.drawable.btngreen, BitmapFactory.decodeResource(getResources(), R.drawable.btngreen));
		_bitmapCache.put(R.drawable.btngreenh, BitmapFactory.decodeResource(getResources(), R.drawable.btngreenh));
		_bitmapCache.put(R.drawable.btnpurple, BitmapFactory.decodeResource(getResources(), R.drawable.btnpurple));
		_bitmapCache.put(R.drawable.btnpurpleh, BitmapFactory.decodeResource(getResources(), R.drawable.btnpurpleh));
		_bitmapCache.put(R.drawable.btnred, BitmapFactory.decodeResource(getResources(), R.drawable.btnred));
		_bitmapCache.put(R.drawable.btnredh, BitmapFactory.decodeResource(getResources(), R.drawable.btnredh));
		
		_bitmapCache.put(R.drawable.exit, BitmapFactory.decodeResource(getResources(), R.drawable.exit));
		_bitmapCache.put(R.drawable.mute, BitmapFactory.decodeResource(getResources(), R.drawable.mute));
		_bitmapCache.put(R.drawable.unmute, BitmapFactory.decodeResource(getResources(), R.drawable.unmute));
		_bitmapCache.put(R.drawable.tap, BitmapFactory.decodeResource(getResources(), R.drawable.tap));
	}
	
	/**
	 * Loads the images and sounds and creates the render thread, but the thread only starts when
	 * surfaceCreated runs.
	 */
	public ARPanel(Context context, AbsoluteRecall game){
		super(context);
		
		fillBitmapCache();		
				
        requestFocus(); // so we can focus on our key and touch events.
        setFocusableInTouchMode(true);

        _soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 50);
        snd[0] = _soundPool.load(getContext(), R.raw.blue, 0);
        snd[1] = _soundPool.load(getContext(), R.raw.green, 0);
        snd[2] = _soundPool.load(getContext(), R.raw.purple, 0);
        snd[3] = _soundPool.load(getContext(), R.raw.red, 0);
        sndBuzzer = _soundPool.load(getContext(), R.raw.buzz, 0);
              
        // This registration is what makes surfaceCreated and surfaceDestroyed start and stop the
        // render thread.
        getHolder().addCallback(this); // Register for changes to the SurfaceHolder
		_thread = new ARThread(this);
		setFocusable(true); // So we can handle events 
		
        gameView = game;			
	}

	/**
	 * Every time an event occurs, such as when the screen is touched and it goes
	 * down/moves/released, the OS calls onTouchEvent(). 
	 * 
	 * @param event the motion event
	 * @return true if handled
	 */
	
	private int lastButtonTouched;
	
	/**
	 * Touch-down presses a control and touch-up judges a colored button against the expected move;
	 * lastButtonTouched carries the pressed index from down to up.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		
		// ARThread locks the same holder object around checkForWinners and onDraw, so a touch
		// cannot change game state partway through a frame.
		synchronized (getHolder()) { //lock to only allow one event at a time
			try {
				
				if(!gameInitialized || computerIsPickingColors) return false;
				
				int action = event.getAction();
				int x = (int)event.getX();
                int y = (int)event.getY();
				
		        switch (action) { //get what kind of action occurred. i.e. touch_down, touch_move, touch_up				
		                case MotionEvent.ACTION_DOWN: //touch_down
		                	// Reset so that a touch-up following a down that missed every button
		                	// is neither scored nor judged.
		                	lastButtonTouched = -1;
		                	// Exit is tested first, then the sound icon, then the colored buttons.
		                	if(PlayerTouchedGraphic(btnExit, x, y, 0, 0)) {
			                   	promptToExitGame();
			                   return true;
		                	}
		                	
		                	if(PlayerTouchedGraphic(btnSound, x, y, 0, 0)) {
			                   	ToggleSound(!playSound);
			                   	// Leaves the switch and reaches the final return true.
			                   	break;
		                	}
			                else if(!pausePhysics) {
				                for(int i=0; i < buttons.length; i++){
				                	if(PlayerTouchedGraphic(buttons[i], x, y, 0, 0)) {
				                		// Shows the highlighted image while the button is held;
				                		// touch-up restores the normal image.
				                		buttons[i].bitmap = bmpButtonsH[i];
				                		lastButtonTouched = i;
					                 	if(playSound) _soundPool.play(snd[i], 1, 1, 0, 0, 1);
					                 	return true;
				                	}
				                }
			                }
		                	return true;
		                case MotionEvent.ACTION_UP: // touch_up
		                	if(!pausePhysics) {
		                		if(lastButtonTouched != -1) {
		                			buttons[lastButtonTouched].bitmap =  bmpButtons[lastButtonTouched];
		                			// Example: sequence [2,0] with gameIndex 2. Releasing 2 and
		                			// then 0 brings currentGameIndex to 2, which equals gameIndex,
		                			// so score rises and newRound is set.
		                			if(lastButtonTouched == gameMoves[currentGameIndex]) {
		                				currentGameIndex++;
		                				if(currentGameIndex == gameIndex) {
		                					//add a point
		                					score++;
		                					
		                					newRound = true;
		                				}
		                			} else {
		                				//game is over
		                				if(playSound) _soundPool.play(sndBuzzer, 1, 1, 0, 0, 1);
		                				// checkForWinners picks this up on the next frame.
		                				gameOver = true;
		                			}
		                		}
		                	}
		                	return true;
		            }; //end switch statement
		            
			} catch(Exception e) {
				// An exception during handling is swallowed and the event is still reported as
				// handled.
				return true;
			}
			
			return true;
		
		}
    };
	
	/**
	 * Runs on the render thread before each onDraw. When a lost game is found, it pauses the
	 * thread and hands a dialog to the UI thread.
	 */
	public void checkForWinners() {
		if(!gameInitialized || pausePhysics) return;
		
		if(counter <= 0 && gameOver) {
			// Pausing stops ARThread from calling checkForWinners again, so the loss is handled
			// once until the game resumes.
			PauseGame(true);
			
			// Example: with lowestHighScore 12 and score 15, the high-score entry dialog opens;
			// with lowestHighScore 0, the game-over prompt opens at any score.
			if(score > lowestHighScore && lowestHighScore != 0) {
				final Context context = getContext();
	    		final ARPanel panel = this;
	    		
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						// Dialogs must be built on the UI thread, so the render thread posts this
						// work rather than running it.
						Dialog dialog = new EnterHighScore(context, panel);
						dialog.show();
				}});
			} else {PromptForNewGame(true);}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		// screenHeight stays 0 until layout has run, so the first drawn frame sizes everything and
		// sets gameInitialized.
		if(screenHeight == 0)
			SetUpImages();
		
        background.setColor(getResources().getColor(R.color.background));
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), background);
		
		if(computerIsPickingColors) {
			// On each playback pass, one frame clears the highlight and the next highlights the
			// following move, which gives every move an on frame and an off frame.
			if(highlighted) {
				
				for(int i=0; i < buttons.length; i++){
						buttons[i].bitmap = bmpButtons[i];
				}
				
				highlighted = false; //reset highlight flag
			} else if(currentGameIndex < gameIndex) {	 
				
				// Playback branch: it highlights the move at the cursor, then advances the cursor.
				buttons[gameMoves[currentGameIndex]].bitmap = bmpButtonsH[gameMoves[currentGameIndex]];
				
        		
        		// The cursor moves before the sound plays, which is why the sound uses
        		// currentGameIndex - 1.
        		currentGameIndex++;
        		highlighted = true;
        		if(playSound) _soundPool.play(snd[gameMoves[currentGameIndex - 1]], 1, 1, 0, 0, 1); //play the highlighted button's sound

	        } else {  //reset some vars
	        	// Once every move has been shown, the cursor returns to 0 so the player's touches
	        	// are compared from the first move.
	        	currentGameIndex = 0;
	        	computerIsPickingColors = false;
	        }
			// This sleep runs while the render thread holds the holder lock, so touch handling is
			// also delayed for its length.
			sleep(300);
		}
		
		drawControls(canvas);
		
    	// Countdown shown before each game, drawn over the controls.
    	if(counter > 0){
	    	Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
	        paint.setTextSize(450);
	        
	        canvas.drawText("" + counter, screenWidth / 2, screenHeight / 2, paint);
	        
	        
	    	// counterDisplayTime starts at 0, so the first frame drops the counter at once. As a
	    	// result, 4 shows for a single frame, then 3, 2 and 1 each show for about one second.
	    	if (System.currentTimeMillis() > counterDisplayTime) {
	    		  counter--;
	    		  counterDisplayTime = System.currentTimeMillis() + counterSleepTime;
	    	}
	    	if(counter == 0)
	    		NewGame();
    	}
	   
	}
	 
    //Draw the game controls and score
    Paint background = new Paint();
    /**
     * Draws all four colored buttons, the sound and exit icons, and both score lines; it also
     * starts the next round when one is pending.
     */
    private void drawControls(Canvas canvas) {
    	// Draw buttons
        for (int i=0; i<buttons.length; i++)
        	canvas.drawBitmap(buttons[i].bitmap, buttons[i].locationX , buttons[i].locationY , null);
    	
    	// Draw sound and exit buttons
    	 canvas.drawBitmap( btnSound.bitmap, btnSound.locationX ,btnSound.locationY, null);
    	 canvas.drawBitmap( btnExit.bitmap, btnExit.locationX ,btnExit.locationY, null);
         
         //draw the score text
         Paint paint = new Paint();
         paint.setTextSize(scoreTextHeight);
         paint.setColor(Color.WHITE);
         paint.setAntiAlias(true);       
         canvas.drawText("Score: " + score, scoreX, scoreY, paint);
         
         
         // The high score follows the live score once the score passes it.
         if (score > highscore) { highscore = score; }         
         canvas.drawText("High Score: " + highscore, scoreX, highScoreY, paint);
         
         // Pauses for one second, then computerPickColor appends a move and starts playback; the
         // flag is cleared afterward so the round starts only once.
         if(newRound) {
        	sleep(1000);
        	computerPickColor();
        	newRound = false;
         }

  	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{

		// A Thread can be started only once, so a new ARThread replaces one that has already
		// finished, for example after surfaceDestroyed.
		if (!_thread.isAlive())
			_thread = new ARThread(this);
		
		_thread.setRunning(true);
		_thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		boolean retry = true;
		_thread.setRunning(false);
		
		// join is retried after interruption until the thread has exited, so drawing has stopped
		// before the surface is released.
		while (retry)
        {
        	try
        	{
        		_thread.join();
        		retry = false;
        	}
        	catch (InterruptedException e){}
        }
		
		Log.i("thread", "Thread terminated...");
    }
	
	/** Stop/start the game thread */
	public void PauseGame(boolean pause) {
		// ARThread skips locking and drawing while paused. pausePhysics is cleared whether pausing
		// or resuming.
		_thread.Pause(pause);			
		pausePhysics = false;
	}
	
	/**
	 * Pauses the game before posting the exit confirmation to the UI thread.
	 */
	private void promptToExitGame() {
		PauseGame(true);			

		final Context context = getContext();
		final ARPanel panel = this;
		
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = new CustomPrompt(context, panel, context.getString(R.string.exit_game_text));
				dialog.show();
		}});
	}
	
	public void PromptForNewGame(final boolean displayGameOverMessage) {
		final Context context = getContext();
		final ARPanel panel = this;
		
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				String msg;
				// true selects the game-over text; false selects the score-submitted text.
				if(displayGameOverMessage)
					msg = context.getString(R.string.game_over_text);
				else
					msg = context.getString(R.string.game_over_score_submitted);
				Dialog dialog = new CustomPrompt(context, panel, msg);
				dialog.show();
		}});
	}

	/**
	 * Parses the string into a Uri and starts an ACTION_VIEW activity for it on the UI thread.
	 */
	public void redirectToPlayStore(final String URL) {
		final Context context = getContext();
		
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
	            Uri uri = Uri.parse(URL);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            ((Activity)context).startActivity(intent);
		}});
	}	
	
	public void EndOfGameUpSell() {
		PauseGame(true);			

		final Context context = getContext();
		final ARPanel panel = this;
		
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = new EndOfGameUpSell(context, panel, context.getString(R.string.end_of_game_upsell_text));
				dialog.show();
		}});
	}
	
	/**
	 * Releases the sound pool, drops the bitmap cache and clears gameInitialized so that touches
	 * and win checks stop, then finishes the activity.
	 */
	public void EndGame() {	
		
		if(_soundPool != null) {
			_soundPool.release();
			_soundPool = null;
		}
	    
		if(_bitmapCache != null)
			_bitmapCache = null;
		
		gameInitialized = false;
		((Activity) getContext()).finish();
	}
	
	/*We want a touch to each of the buttons.
	 * add a counter on the screen, randomly select a button, highlight the button for a sec
	 * then do it again for each click of the counter*/
	public void NewGame() {
		// Resets the score and sequence, resumes the render thread, and picks the first move, so
		// play opens with a one-button replay.
		score = 0;
		gameOver = false;
		PauseGame(false);
		
		gameIndex = 0;
		currentGameIndex = 0;
		computerPickColor();
		
	}

    private void sleep(int sleep_time){
        try {
            Thread.sleep(sleep_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    private float getScaleHeight(int factor)
    {
        // Division by the float constant keeps fractions: factor 75 on a 1080-pixel height gives
        // 75/320*1080 = 253.125.
        return (factor / SCALE_HEIGHT) * screenHeight;
    }
    
    private float getScaleWidth(int factor)
    {
        return (factor / SCALE_WIDTH) * screenWidth;
    }
    
    /**
     * Hit test against the bitmap's box, with strict edges and optional padding on each side; a
     * null graphic never matches.
     */
    private boolean PlayerTouchedGraphic(Graphic btn, float touchX, float touchY,int xBuffer, int yBuffer) {
		if(btn != null){
			float btnWidth = btn.bitmap.getWidth();
			float btnHeight = btn.bitmap.getHeight();				
			
			if(touchX > btn.locationX - xBuffer && touchX < btn.locationX + btnWidth + xBuffer
	                && touchY > btn.locationY - yBuffer && touchY < btn.locationY + btnHeight + yBuffer) { //check if touch within range of control
				return true;
	        }
		}
		
		return false;
    }

    /**
     * Appends one random move from 0 to 3 and grows the sequence by one; for example, gameIndex 2
     * writes gameMoves[2] and becomes 3. Playback then starts on the next frame.
     */
    public void computerPickColor() {  //select a color
        Random rand = new Random();        
        gameMoves[gameIndex] = rand.nextInt(buttons.length); //for each corner
        currentGameIndex = 0;
        
        if (gameIndex == MAX_MOVES) {
        	gameIndex = 0;
        }
        gameIndex++;
        computerIsPickingColors = true;
    }

    /**
     * btnSound shows bmpSpeaker while sound is on and bmpUnMute while it is off. btnSound is null
     * until SetUpImages has run.
     */
    public void ToggleSound(boolean newStatus) {
    	playSound = newStatus;
    	
		if(playSound) btnSound.bitmap = bmpSpeaker;
		else btnSound.bitmap = bmpUnMute;
    }
    
	public void resumeGame() {
		PauseGame(false);
		pauseGameThread = false;
		// Calling ToggleSound again reapplies the sound-on icon.
		if(playSound) ToggleSound(true);
	}
	
	public void PromptToResumeGame() {
		// Does nothing before setup. The first call pauses play and marks the thread; a later call
		// asks the player to resume.
		if(gameInitialized) {
			if(pauseGameThread) {
				final Context context = getContext();
				final ARPanel panel = this;
				
				((Activity)context).runOnUiThread(new Runnable() {
					public void run() {
						Dialog dialog = new CustomPrompt(context, panel, context.getString(R.string.resume_game_text));
						dialog.show();
				}});
			} else {
				pausePhysics = true;
				pauseGameThread = true;
			}
		}
	}
	
    /**
     * Runs once on the first frame and sizes every control from the real view dimensions.
     */
    private void SetUpImages() {    	
        /** Determine the screen dimensions */
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        
        /** Calculated primarily for text sizing purposes */
        scoreTextHeight = getScaleHeight(13);
        scoreX = getScaleWidth(10);
        scoreY = screenHeight - getScaleHeight(28);
        highScoreY = screenHeight - getScaleHeight(12);
        
        /* Scale game controls. Their locations have to be created dynamically because
         * the game could be running on different screen dimensions, depending
         * on the device the user plays the game on  */
        bmpButtons[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnblue), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtons[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btngreen), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtons[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnpurple), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtons[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnred), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtonsH[0] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnblueh), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtonsH[1] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btngreenh), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtonsH[2] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnpurpleh), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        bmpButtonsH[3] = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.btnredh), (int)getScaleWidth(150), (int)getScaleHeight(75), true);
        
        int btnWidth = bmpButtons[0].getWidth();
        int btnHeight = bmpButtons[0].getHeight();        
        
        buttons[0] = new Graphic(bmpButtons[0]);
        // Lays out a 2x2 grid around the center. On a 480x320 screen each button is 150x75, button
        // 0 sits at (90,75), button 1 at (250,75), button 2 at (90,150) and button 3 at (250,150).
        buttons[0].locationX = (screenWidth / 2) - btnWidth;
        buttons[0].locationY = (screenHeight / 2) - btnHeight - getScaleHeight(10);  
        
        buttons[1] = new Graphic(bmpButtons[1]);
        buttons[1].locationX = (screenWidth / 2) + getScaleWidth(10); 
        buttons[1].locationY = (screenHeight / 2) - btnHeight - getScaleHeight(10);
        
        buttons[2] = new Graphic(bmpButtons[2]);
        buttons[2].locationX = (screenWidth / 2) - btnWidth;
        buttons[2].locationY = (screenHeight / 2) - getScaleHeight(10);
        
        buttons[3] = new Graphic(bmpButtons[3]);
        buttons[3].locationX = (screenWidth / 2) + getScaleWidth(10);
        buttons[3].locationY = (screenHeight / 2) - getScaleHeight(10);
        
        bmpUnMute = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.unmute), (int)getScaleWidth(50), (int)getScaleHeight(25), true);
        bmpSpeaker = Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.mute), (int)getScaleWidth(50), (int)getScaleHeight(25), true);
        
        btnSound = new Graphic(bmpSpeaker);
        // The sound icon sits at the bottom right, and the exit icon sits 15 design units to its
        // left on the same row.
        btnSound.locationX = (screenWidth - btnSound.bitmap.getWidth() - getScaleWidth(15));
        btnSound.locationY = screenHeight - getScaleHeight(40);
        
        btnExit = new Graphic(Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.exit), (int)getScaleWidth(50), (int)getScaleHeight(25), true));
        btnExit.locationX = (btnSound.locationX - btnExit.bitmap.getWidth() - getScaleWidth(15));
        btnExit.locationY = btnSound.locationY;
        
        btnTap = new Graphic(Bitmap.createScaledBitmap(_bitmapCache.get(R.drawable.tap), (int)getScaleWidth(200), (int)getScaleHeight(50), true));
        btnTap.locationX = (screenWidth / 2) - (btnTap.bitmap.getWidth() / 2);
        btnTap.locationY = (screenHeight / 2) - btnTap.bitmap.getHeight() + getScaleHeight(12);
        
        // Applies the current sound setting to the new icon.
        ToggleSound(playSound);
        
        // Set last, so touches and win checks begin only after every Graphic exists.
        gameInitialized = true;
    }
    
	public void ShowInterstitialAd() {
		final Context context = this.getContext();
		(new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... params) {
				try {
					((Activity)context).runOnUiThread(new Runnable() {
						public void run() {
							if (adVisible) {
								gameView.hideAd();
								adVisible = false;
							}
							gameView.ShowGoogleInterstitialAd();
						}});
				} catch (Exception e) {
					Log.e("AbsoluteRecall", "Error! The following error occurred in the TDPanel.ShowInterstitialAd() method: " + e.toString());
				}
				
				return null;
			}
		}).execute();
	}	

    
}
