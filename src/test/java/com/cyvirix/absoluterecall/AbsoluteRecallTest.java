/*
 * launch builds the activity and an offscreen bitmap; frame draws one frame into it and records
 * the drawn text. touch and press send taps scaled from a 480x320 reference layout, and litButton
 * reads which button shows its lit colour. watchPlayback and gameOverAt build on these to follow
 * the computer's sequence, and the score tests run HighScoreServer on port 8080, which stopServer
 * stops after each test.
 */
package com.cyvirix.absoluterecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the game as a player would, in the activity as Robolectric launches it. Robolectric calls
 * no SurfaceHolder.Callback, so frame() does what ARThread.run does for each frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AbsoluteRecallTest
{
	/** Button centres on the 480x320 reference layout: blue, green, purple, red. */
	private static final float[][] BUTTONS = {{165, 112}, {325, 112}, {165, 187}, {325, 187}};
	/**
	 * The sound toggle and exit positions on the 480x320 reference layout.
	 */
	private static final float[] SOUND = {440, 292};
	private static final float[] EXIT = {375, 292};
	private static final int[] LIT = {R.drawable.btnblueh, R.drawable.btngreenh, R.drawable.btnpurpleh, R.drawable.btnredh};
	/**
	 * Indexed like BUTTONS, so TONES[i] is the sound of button i.
	 */
	private static final int[] TONES = {R.raw.blue, R.raw.green, R.raw.purple, R.raw.red};

	private ActivityController<AbsoluteRecall> controller;
	private AbsoluteRecall activity;
	private ARPanel panel;
	private Bitmap screen;
	private Canvas canvas;
	/**
	 * The centre pixel of each lit bitmap; a screen pixel equal to it means that button is drawn
	 * lit.
	 */
	private int[] litColours = new int[4];
	/**
	 * The strings drawn during the latest frame only, since frame clears the list first.
	 */
	private List<String> texts = new ArrayList<String>();
	private HttpServer server;

	private void launch(int countdownStep)
	{
		// Makes each AsyncTask run its background work on the calling thread at once.
		// onPostExecute still waits for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The field is static, so it is set before the activity exists. A step of 0 makes the
		// countdown pass without waiting.
		ARPanel.counterSleepTime = countdownStep;
		controller = Robolectric.buildActivity(AbsoluteRecall.class).setup();
		activity = controller.get();
		// Follows onCreate's layout: the content view's first child is the FrameLayout, whose
		// first child is the panel.
		panel = (ARPanel)((ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		screen = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		for(int i = 0; i < 4; i++) {
			Bitmap lit = BitmapFactory.decodeResource(activity.getResources(), LIT[i]);
			litColours[i] = lit.getPixel(lit.getWidth() / 2, lit.getHeight() / 2);
		}
		canvas = new Canvas(screen) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}

	private void frame()
	{
		texts.clear();
		panel.checkForWinners();
		panel.onDraw(canvas);
	}

	private int pixel(float[] at)
	{
		// Scales reference coordinates to the bitmap. For example, on a 960x640 screen the blue
		// button at (165, 112) is read at (330, 224).
		return screen.getPixel((int)(at[0] * screen.getWidth() / 480), (int)(at[1] * screen.getHeight() / 320));
	}

	private boolean touch(float[] at)
	{
		float x = at[0] * panel.getWidth() / 480, y = at[1] * panel.getHeight() / 320;
		// The result of the down event is returned, so a test can tell whether the panel took the
		// touch.
		boolean handled = panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return handled;
	}

	private void press(List<Integer> moves)
	{
		for(int move : moves) touch(BUTTONS[move]);
	}

	/** The button drawn lit in the last frame, or -1. */
	private int litButton()
	{
		for(int i = 0; i < 4; i++)
			if(pixel(BUTTONS[i]) == litColours[i]) return i;
		return -1;
	}

	/** Draws frames until the computer has played its sequence, and returns the buttons it lit. */
	private List<Integer> watchPlayback()
	{
		List<Integer> lit = new ArrayList<Integer>();
		// Each frame with a lit button adds it, and two dark frames in a row end the watch once
		// something has been lit. For example, dark, blue, dark, dark gives [0]. The watch is
		// capped at 100 frames.
		for(int frames = 0, dark = 0; frames < 100 && (lit.isEmpty() || dark < 2); frames++) {
			frame();
			int shown = litButton();
			if(shown < 0) dark++;
			else { lit.add(shown); dark = 0; }
		}
		return lit;
	}

	/** Plays until the score is reached, then presses a wrong button and draws the next frame. */
	private void gameOverAt(int score)
	{
		List<Integer> moves = watchPlayback();
		while(panel.score < score) {
			press(moves);
			moves = watchPlayback();
		}
		// The next button round differs from the sequence's first move. For example, moves [3]
		// leads to pressing button 0.
		touch(BUTTONS[(moves.get(0) + 1) % 4]);
		frame();
	}

	private SoundPool soundPool() throws Exception
	{
		// Read by reflection because the field is private; the exit test expects it to be null
		// after the game ends.
		Field pool = ARPanel.class.getDeclaredField("_soundPool");
		pool.setAccessible(true);
		return (SoundPool)pool.get(panel);
	}

	private boolean anySoundPlayed() throws Exception
	{
		for(int tone : TONES) if(shadowOf(soundPool()).wasResourcePlayed(tone)) return true;
		// True if any button tone or the buzz has been played since the last clearPlayed.
		return shadowOf(soundPool()).wasResourcePlayed(R.raw.buzz);
	}

	/** Checks that the latest dialog shows the message, and presses its button. */
	private void answer(int message, int button)
	{
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(message), ((TextView)prompt.findViewById(R.id.message)).getText().toString());
		prompt.findViewById(button).performClick();
		assertFalse(prompt.isShowing());
	}

	private String scores(String form) throws Exception
	{
		// A GET when form is null, otherwise a POST of the form; either way the reply is the
		// current list.
		HttpURLConnection connection = (HttpURLConnection)new URL("http://localhost:8080/scores").openConnection();
		if(form != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// The \A delimiter makes next() return the whole reply.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private void startServer(String... forms) throws Exception
	{
		// Loaded by reflection because a class in the default package cannot be imported from a
		// named package.
		server = (HttpServer)Class.forName("HighScoreServer").getMethod("start", int.class).invoke(null, 8080);
		for(String form : forms) scores(form);
	}

	@After
	public void stopServer()
	{
		if(server != null) server.stop(0);
	}

	@Test
	public void startPlacesTheButtonsCountsDownAndPlaysTheFirstMove() throws Exception
	{
		launch(1000);
		long start = System.currentTimeMillis();
		frame();
		// A pixel of 0 is fully transparent, so a non-zero pixel shows something was drawn there.
		for(int i = 0; i < 4; i++) assertTrue(pixel(BUTTONS[i]) != 0);
		
		String countdown = "";
		while(litButton() < 0 && System.currentTimeMillis() - start < 10000) {
			for(String text : texts)
				if(text.matches("\\d") && !countdown.endsWith(text)) countdown += text;
			frame();
		}
		assertTrue(countdown, countdown.endsWith("321"));
		// With a 1000 ms step, going from 3 to 1 takes at least two steps.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(TONES[litButton()]));
	}

	@Test
	public void repeatingTheSequenceScoresAndPlaysItOneLonger()
	{
		launch(0);
		List<Integer> first = watchPlayback();
		assertEquals(1, first.size());
		press(first);
		List<Integer> second = watchPlayback();
		assertEquals(2, second.size());
		assertEquals(first.get(0), second.get(0));
		// With no server, the high score starts at 0, so the first point also becomes the high
		// score.
		assertTrue(texts.toString(), texts.contains("Score: 1") && texts.contains("High Score: 1"));
	}

	@Test
	public void touchesOutsideTheButtonsDuringTheCountdownOrPlaybackDoNotCount() throws Exception
	{
		launch(0);
		frame();
		touch(BUTTONS[0]);
		touch(BUTTONS[1]);
		for(int frames = 0; frames < 10 && litButton() < 0; frames++) frame();
		int move = litButton();
		shadowOf(soundPool()).clearPlayed();
		// A touch during playback is not taken by the panel.
		assertFalse(touch(BUTTONS[(move + 1) % 4]));
		frame();
		frame();
		touch(new float[] {20, 20});
		// These touch a corner and the gap between the four buttons.
		touch(new float[] {245, 150});
		assertFalse(anySoundPlayed());
		touch(BUTTONS[move]);
		frame();
		// No dialog means the early and stray touches did not end the game.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(1, panel.score);
	}

	@Test
	public void aWrongButtonBuzzesEndsTheGameAndYesStartsANewOne() throws Exception
	{
		launch(0);
		gameOverAt(1);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.buzz));
		answer(R.string.game_over_text, R.id.yes);
		assertEquals(1, watchPlayback().size());
		assertTrue(texts.contains("Score: 0"));
	}

	@Test
	public void theSoundButtonSwapsItsImageAndMutesTheGame() throws Exception
	{
		launch(0);
		List<Integer> moves = watchPlayback();
		int speaker = pixel(SOUND);
		touch(SOUND);
		frame();
		assertTrue(pixel(SOUND) != speaker);
		
		shadowOf(soundPool()).clearPlayed();
		press(moves);
		moves = watchPlayback();
		touch(BUTTONS[(moves.get(0) + 1) % 4]);
		// Muted, even a wrong button plays no buzz.
		assertFalse(anySoundPlayed());
		
		touch(SOUND);
		frame();
		assertEquals(speaker, pixel(SOUND));
	}

	@Test
	public void exitAsksFirstThenEndsTheGameAndReleasesTheSounds() throws Exception
	{
		launch(0);
		List<Integer> moves = watchPlayback();
		touch(EXIT);
		answer(R.string.exit_game_text, R.id.no);
		press(moves);
		assertEquals(1, panel.score);
		
		touch(EXIT);
		answer(R.string.exit_game_text, R.id.yes);
		assertTrue(activity.isFinishing());
		assertNull(soundPool());
	}

	@Test
	public void comingBackAsksToResumeEveryTime()
	{
		launch(0);
		List<Integer> moves = watchPlayback();
		for(int i = 0; i < 2; i++) {
			int shown = ShadowDialog.getShownDialogs().size();
			controller.pause();
			// Pausing adds no dialog; resuming adds exactly one.
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
			controller.resume();
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			answer(R.string.resume_game_text, R.id.yes);
		}
		press(moves);
		assertEquals(1, panel.score);
	}

	@Test
	public void noToPlayingAgainShowsTheAdsAndTheUpsell()
	{
		// Runs the game twice, once for each answer to the upsell.
		for(int button : new int[] {R.id.yes, R.id.no}) {
			launch(0);
			gameOverAt(0);
			answer(R.string.game_over_text, R.id.no);
			View banner = ((ViewGroup)panel.getParent()).getChildAt(1);
			assertEquals(View.GONE, banner.getVisibility());
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// The interstitial is shown just before the upsell, so it is second to last.
			Dialog ad = shown.get(shown.size() - 2);
			assertTrue(ad.isShowing());
			assertEquals("Ad", ((TextView)((ViewGroup)ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
			
			answer(R.string.end_of_game_upsell_text, button);
			Intent store = shadowOf(activity).getNextStartedActivity();
			if(button == R.id.yes) {
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertEquals(activity.getString(R.string.play_store_url), store.getDataString());
			} else {
				assertNull(store);
			}
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void aScoreThatBeatsTheListIsSentWithAName() throws Exception
	{
		// The list becomes 7, 5, 3, so the lowest high score is 3.
		startServer("name=ann&score=7", "name=bob&score=5", "name=cy&score=3");
		launch(0);
		frame();
		assertTrue(texts.contains("High Score: 7"));
		// A score of 4 beats the lowest entry of 3, so the name entry dialog appears.
		gameOverAt(4);
		
		Dialog entry = ShadowDialog.getLatestDialog();
		EditText name = (EditText)entry.findViewById(R.id.name);
		entry.findViewById(R.id.submit).performClick();
		// An empty name leaves the dialog open with an error.
		assertTrue(entry.isShowing());
		assertNotNull(name.getError());
		
		name.setText("dee");
		entry.findViewById(R.id.submit).performClick();
		// Runs the onPostExecute that shows the game-over prompt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7\tann\n5\tbob\n4\tdee\n3\tcy\n", scores(null));
		answer(R.string.game_over_score_submitted, R.id.yes);
	}

	@Test
	public void aScoreThatIsNotListedOrCannotBeSentGetsThePlainPrompt() throws Exception
	{
		startServer("name=ann&score=7", "name=bob&score=5", "name=cy&score=3");
		launch(0);
		// A score of 2 is below the lowest entry of 3, so the plain prompt comes at once.
		gameOverAt(2);
		answer(R.string.game_over_text, R.id.yes);
		server.stop(0);
		
		startServer("name=ann&score=1");
		launch(0);
		gameOverAt(2);
		// With the server stopped, the submit fails, and the plain prompt follows instead of the
		// submitted one.
		server.stop(0);
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText)entry.findViewById(R.id.name)).setText("dee");
		entry.findViewById(R.id.submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(R.string.game_over_text, R.id.yes);
	}
}
