import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* A set of animation sequences, each made of several frames.
*/
public final class FrameAnimation {
	/** All displayable frames of each sequence. */
	private Frame frames[][];

	/** Total time needed to run the complete sequence once */
	private int durations[];

	/** The dimensions of the first frame of each sequence */
	private int originX[], originY[];

	/** Actual count of sequences in this object. */
	private int count;

	/**
	* Constructs a new animation with room for 'preallocate' sequences.
	*
	* @param preallocate The number of sequences to be expected.
	*/
	public FrameAnimation(int preallocate) {
		// Parallel arrays indexed by sequence number; count tracks how many slots are filled.
		this.durations = new int[preallocate];
		this.originX = new int[preallocate];
		this.originY = new int[preallocate];
		this.frames = new Frame[preallocate][];
	}

	/**
	* @param frames The frames of the sequence in order to display them
	* @param duration The time this sequence needs to run once in millis.
	*/
	public final void addSequence(Frame[] frames, int duration) {
		// Each overflow grows every parallel array by only one slot.
		final int pos = count++;

		if (pos >= this.frames.length) { // Out of bounds ?
			durations = GameUtil.expandIntArray(durations, 1);
			originX = GameUtil.expandIntArray(originX, 1);
			originY = GameUtil.expandIntArray(originY, 1);
			
			this.frames = GameUtil.expandFrameArray(this.frames, 1);
		}

		durations[pos] = duration;
			
		// frames must hold at least one frame; its size stands for the whole sequence.
		originX[pos] = frames[0].width; // assume size of all frames equals the first
		originY[pos] = frames[0].height;						
		
		this.frames[pos] = frames;
	}

	/**
	* @param sequence The number of the sequence
	*
	* @return The number of frames in the the given sequence.
	*/
	public final int getFrameCount(int sequence) {
		// A sequence index must be below count, since later slots hold no frames.
		return frames[sequence].length;
	}
	
	
	/**
	* @param sequence The number of the sequence
	*
	* @return The time this sequence needs to run ths sequence once in millis.
	*/
	public final int getDuration(int sequence) {
		return durations[sequence];				
	}
	
	/**
	 * Integer division drops the remainder: 1000 ms over 3 frames gives 333 ms each.
	 */
	public final int getFrameDuration(int sequence) {
		// The time each frame gets
		return durations[sequence] / frames[sequence].length;
	}
	
	
	/**
	* Draws the specified frame of the specified sequence
	* on the given point.<br>
	*
	* @param state The number of the specified sequence.
	* @param frame The number of the frame within the specified sequence.<br>
	* Starts with 0.
	*
	* @param x X-position where the frame should be drawn.
	* @param y Y-position where the frame should be drawn.
	*/
	public final void drawFrame(Graphics g, int state, int frame, int x, int y) {
		
		// These checks only log; drawing still proceeds with the same indices.
		if(state >= count)
		{
			System.out.println("oops, bad state "+state);
		}

		if(frame >= frames[state].length)
		{
			System.out.println("oops, bad frame "+frame+" in draw("+frame+", "+state+")");
		}
		frames[state][frame].draw(g, x, y);
	}

	
	/**
	* Loads the Frame at (offsetX|offsetY) within the masterfile
	* with max (width|height).
	*
	* @param name The masterfile.
	* @param offsetX X-offset within the file.
	* @param offsetY Y-offset within the file.
	* @param width Max width of the Frame.
	* @param height Max height of the Frame.
	*
	* @return The loaded Frame - or null in case of an error.
	*/
	public static final Frame loadFrame(String name, int offsetX, int offsetY, int width, int height) {
		try {
			// createImage throws IOException for a missing or unreadable resource, which is
			// reported as null.
			Image img = javax.microedition.lcdui.Image.createImage(name);
			Frame result = new Frame(img, offsetX, offsetY, width, height);
			return result;
		} catch (IOException e) {
			System.out.println("can't load file: " + name);
			return null;
		}
	}

	/**
	* Load a Image from the given location.
	*
	* @param name The name of the file containing the image
	* @param offsetX X-offset within the file.
	* @param offsetY Y-offset within the file.
	*/
	public static final Image loadImage(String name, int offsetX, int offsetY) {
		try {
			Image img = javax.microedition.lcdui.Image.createImage(name);

			// Any nonzero offset returns null even though the image was loaded.
			if ((offsetX != 0) || (offsetY != 0)) {
				// offsets are not supported
				return null;
			} else
				// Return complete image!
				return img;
		} catch (IOException e) {
			System.out.println("can't load file: " + name);
			return null;
		}
	}
	
	/**
	* Loads the Frames from a given Image.
	*
	* @param anim      The merged image of all frames of one animation
	* @param offsetX X-offset within the file.
	* @param offsetY Y-offset within the file.
	* @param framesX The number of frames horizontally at the image
	* @param framesY The number of frames vertically at the image
	* @param width   The width of each frame
	* @param height  The height of each frame
	* @return the loaded animation frame storage
	*/
	public static final Frame[] splitFrames(Image anim, int offsetX, int offsetY, int framesX, int framesY, int width, int height) {
		// Frames are numbered row by row: with framesX 3 and width 16, result[4] starts at offsetX
		// + 16, offsetY + height.
		Frame result[] = new Frame[framesX * framesY];
		int pos = 0;

		// copy the pieces into the single frames:
		for (int y = 0; y < framesY; y++) {
			for (int x = 0; x < framesX; x++) {
				result[pos++] = new Frame(anim, offsetX + x * width, offsetY + y * height, width, height);
			}
		}
		return result;
	}
}
