package com.miletec.framework.tnt.view.controller.sprite;

import android.graphics.PointF;

import com.miletec.framework.tnt.view.graphics.animation.Animatable;
import com.miletec.framework.tnt.view.graphics.render.sprite.AnimationSpeedControlProxy;
import com.miletec.framework.tnt.view.graphics.render.sprite.Sprite;
import com.miletec.framework.tnt.view.graphics.render.sprite.SpriteSetView;

/**
 * Class coordinates position of different animation's frames and their displaying on the screen.
 */
public final class SpriteController implements Animatable {

	/**
	 * These values select which listener method animate calls when an animation ends.
	 */
	private static final int ANIMATION_NONE = 0;
	private static final int ANIMATION_FRAMES = 1;
	private static final int ANIMATION_MOTION = 2;
	private static final int ANIMATION_ROTATION = 3;

	private static final int MAX_ANIMATIONS = 4;

	/**
	 * Defines constant, that show poorly that current animation on screen will go always.
	 */
	public static final int INFINITY_ANIMATION = -1;

	/**
	 * Pointer to valid object for frames sequence in animation.
	 */
	private final Sprite animations[] = new Sprite[MAX_ANIMATIONS];
	/**
	 * Holds the index of the last added animation, so -1 means none and the count is
	 * animationsCount + 1.
	 */
	private int animationsCount = -1;
	private Sprite currentAnimation = null;
	/**
	 * View id of the sprite currently shown; -1 until an animation is first selected.
	 */
	private int currentSpriteId = -1;

	private final SpriteSetView view;

	/**
	 * Remaining time in milliseconds; INFINITY_ANIMATION keeps frames running and 0 means idle.
	 */
	private long animationLength = 0;
	private long animationElapsed = 0;
	private AnimationEndListener listener; 

	private final PointF velocityToTransfer = new PointF();
	private final int cellSize;
	
	// variables, which store current state of animation
	
	/**
	 * Cell column, where current animation is placed.
	 */
	private int currentCellX = 0;
	
	/**
	 * Cell row, where current animation is placed.
	 */
	private int currentCellY = 0;
	
	// If move occurs, provides information about starting point of move
	private int sourceCellX = 0;
	private int sourceCellY = 0;
	
	/**
	 * Horizontal direction all animations currently face: 1 or -1.
	 */
	private int lastHorizontalDirection = 1;
	private boolean movingHorizontal = false;
	
	private int animationType = ANIMATION_NONE;
	
	/**
	 * Sprite angles per direction of motion: a move to +x uses 270.
	 */
	private static final int ANGLE_PLUS_X = 270;
	private static final int ANGLE_PLUS_Y = 0;
	private static final int ANGLE_MINUS_X = 90;
	private static final int ANGLE_MINUS_Y = 180;
	
	/**
	 * Mirrors all animations horizontally.
	 */
	private void mirrorAllAnimationsX() {
		// Starts at ANIMATION_NONE only because it equals 0; every added animation is mirrored,
		// not just the current one.
		for (int index = ANIMATION_NONE; index < animationsCount + 1; ++index)
			animations[index].mirrorImageX();
	}
	
	/**
	 * Tries to append new image on the tail of animations array. 
	 * In order to use any of contained animations, use its index, which is returned by this function.
	 * @param animation sprite, which will be appended
	 * @return index of appended animation
	 */
	public int addAnimation(final Sprite animation) {
		if (animation == null)
			throw new IllegalArgumentException("SpriteController.addAnimation: animation must be non-null reference");
		
		// Throws once MAX_ANIMATIONS animations are held.
		if (animationsCount + 1 == animations.length)
			throw new IllegalStateException("SpriteController.addAnimation: too much animations.");
		
		++animationsCount;
		animations[animationsCount] = animation;
		return animationsCount;
	}
	
	/**
	 * Shows current state of graphics objects after specified elapsed time (in milliseconds).
	 */
	public void animate(final long elapsedTime) {
		// Endless animations never reach the end branch below and so never notify the listener.
		if (INFINITY_ANIMATION == animationLength) {
			currentAnimation.animate(elapsedTime);
		}
		
		if (0 < animationLength) {
			// Only the time still left is played, so the last step never overshoots, e.g. 30 ms
			// left with 50 elapsed plays 30.
			final long lengthToRun = Math.min(animationLength, elapsedTime);
			currentAnimation.animate(lengthToRun);
			animationLength -= elapsedTime;
			animationElapsed += elapsedTime;
			
			// Snaps the sprite onto its target cell so rounding from the motion does not leave it
			// between cells.
			if (0 >= animationLength) {
				// Taken before stop(), which resets the type to none.
				final int finishedType = animationType;
				stop();
				place(currentCellX, currentCellY);
				// Reset before the listener runs, so a new animation started from inside a callback
				// keeps its length.
				animationLength = 0;
				
				if (null != listener) {
					switch(finishedType) {
					case ANIMATION_FRAMES:
						listener.animationFinished();
						break;
					case ANIMATION_MOTION:
						listener.motionAnimationFinished();
						break;
					case ANIMATION_ROTATION:
						listener.rotationAnimationFinished();
						break;	
					}
				}
			}
		}
	}
	
	/**
	 * Switches current animation to the frames sequence <code>index</code> and runs images auto-switching.
	 *  
	 * @param index
	 * 			index of the animation, which will be switched to
	 * @param imageAnimationLength
	 * 			length of animation, or <code>INFINITY_ANIMATION</code>
	 */
	public void animateImage(final int index, final long imageAnimationLength) {
		if (INFINITY_ANIMATION != imageAnimationLength && 0 >= imageAnimationLength)
			throw new IllegalArgumentException(
				"animationLength must be greater than zero or equals to INFINITY_ANIMATION");
	
		// Only the active animation is registered in the view; switching removes the old sprite
		// first.
		if (currentAnimation != animations[index]) {
			view.deleteSprite(currentSpriteId);
			currentAnimation = animations[index];
			currentSpriteId = view.addSprite(currentAnimation);
		}
		
		// Frame-only animation: any motion left over from performMotion is stopped.
		currentAnimation.stopMotion();
		
		animationLength = imageAnimationLength;
		animationElapsed = 0;
		currentAnimation.startImageAnimation();
	
		animationType = ANIMATION_FRAMES;
	}
	
	/**
	 * cellSize is the pixel size of one cell used for placement and velocity.
	 */
	public SpriteController(final SpriteSetView view, final int cellSize) {
		if (view == null)
			throw new IllegalArgumentException("SpriteController.SpriteController: view and motionAnimation must be non-null referencies");
	
		this.view = view;
		this.cellSize = cellSize;
	}
	   
	/**
	 * Removes the current sprite from the view; called by SpriteControllerFactory when
	 * unregistering.
	 */
	void dispose() {
		view.deleteSprite(currentSpriteId);
	}
	
	/**
	 * Returns <code>AnimationSpeedControlProxy</code>, which allows to edit speed of the given animation.
	 * 
	 * @return <code>AnimationSpeedControlProxy</code> of the animation with given index.
	 */
	public AnimationSpeedControlProxy getAnimationSpeedControl(final int animationIndex) {
		return animations[animationIndex].getAnimationEditor();
	}
	
	/**
	 * Returns horizontal coordinate of center of clip box of current animation.
	 * 
	 * @return x-coordinate of the animation.
	 */
	public int getCurrentAnimationX() {
		return currentAnimation.getClipBox().centerX();
	}
	
	/**
	 * Returns vertical coordinate of center of clip box of current animation.
	 * 
	 * @return y-coordinate of the animation.
	 */
	public int getCurrentAnimationY() {
		return currentAnimation.getClipBox().centerY();
	}
	
	/**
	 * Inverts current in/out motion state.
	 */
	public void invertMotion() {
		// Has effect only while a timed animation is running; the target becomes the source cell.
		if (0 < animationLength && currentAnimation != null) {
			// motion now ends in the cell it started from
			currentCellX = sourceCellX;
			currentCellY = sourceCellY;   
			
			currentAnimation.invertMotion();
			
			// going back takes as long as the motion has already lasted
			animationLength = animationElapsed;
			animationElapsed = 0;     

			if (movingHorizontal) {
				mirrorAllAnimationsX();
				 lastHorizontalDirection *= -1;
			}
		}
	}
	
	
	/**
	 * Performs linear animation between current position and new one.
	 * Passes motion to motion animation. Also, uses frames animation
	 * to make animation intermediary frames. Only horizontal or vertical
	 * motions are allowed.
	 * 
	 * @param animationIndex animation which will be used.
	 * 
	 * @param animationLength
	 *            animationIndex length (in milliseconds).
	 * @param newCellX
	 *            delta between final x coordinate and initial x coordinate.
	 *            Coordinate is measured in cells.
	 * @param newCellY
	 *            delta between final y coordinate and initial y coordinate.
	 *            Coordinate is measured in cells.
	 */
	public void performMotion(final int animationIndex, final long animationLength, final int newCellX, final int newCellY) {
		// Exactly one of the deltas must be non-zero; diagonal and zero moves are rejected.
		if (!(newCellX == 0 ^ newCellY == 0))
			throw new IllegalArgumentException(
					"only vertical or horizontal motion could be performed");
		if (0 >= animationLength)
			throw new IllegalArgumentException(
					"animationLength must be greater than zero");
	
		this.animationLength = animationLength;
		this.animationElapsed = 0;
		
		sourceCellX = currentCellX;
		sourceCellY = currentCellY;
		
		currentCellX += newCellX;
		currentCellY += newCellY;
				
		// Velocity in pixels per millisecond, e.g. 2 cells of 32 px over 400 ms gives 0.16.
		final float velX = (float)(newCellX * cellSize) / animationLength;
		final float velY = (float)(newCellY * cellSize) / animationLength;
		
		if (currentAnimation != animations[animationIndex]) {
			view.deleteSprite(currentSpriteId);
			currentAnimation = animations[animationIndex];
			currentSpriteId = view.addSprite(currentAnimation);
		}
		
		if (newCellX > 0) {
			currentAnimation.setAngle(ANGLE_PLUS_X);
			movingHorizontal = true;
		} else if (0 > newCellX) {
			currentAnimation.setAngle(ANGLE_MINUS_X);
			movingHorizontal = true;
		} else if (0 < newCellY) {
			currentAnimation.setAngle(ANGLE_PLUS_Y);
			movingHorizontal = false;
		} else {
            // 0 > newCellY
			currentAnimation.setAngle(ANGLE_MINUS_Y);
			movingHorizontal = false;
		}	
		
		// Mirrors only when the horizontal direction changes; vertical moves keep the current
		// facing.
		if ((0 > lastHorizontalDirection * newCellX)) {
			mirrorAllAnimationsX();
			lastHorizontalDirection *= -1;
		}
		 
		velocityToTransfer.set(velX, velY);
	
		currentAnimation.startMotion(velocityToTransfer);
		currentAnimation.startImageAnimation();

		animationType = ANIMATION_MOTION;
	}
	
	/**
	 * Places object on the screen to the <code>(cellX, cellY)</code>-th cells.
	 * This method does not change current animation.
	 */
	public void place(final int cellX, final int cellY) {
		// place immediatly
		currentCellX = cellX;
		currentCellY = cellY;
		// Requires a current animation; calling before any animation is selected throws
		// NullPointerException.
		currentAnimation.placeAt(cellX * cellSize, cellY
				* cellSize);
	}
	
	/**
	 * Combines method <code>place(int, int)</code> with animation switching.
	 * @param animationIndex
	 * 			index of animation where placing should be applied.
	 * @param cellX
	 * 			x coordinate of animation on the screen, measured in cells.
	 * @param cellY
	 * 			y coordinate of animation on the screen, measured in cells.
	 */
	public void place(final int animationIndex, final int cellX, final int cellY) {
		if (currentAnimation != animations[animationIndex]) {
			view.deleteSprite(currentSpriteId);
			currentAnimation = animations[animationIndex];
			currentSpriteId = view.addSprite(currentAnimation);
		}
	
		place(cellX, cellY);
	}

	public void setListener(final AnimationEndListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Stops motion and image animation of current animation.
	 */
	public void stop() {
		// Does not reset animationLength, so a running timed animation keeps counting down in
		// animate.
		currentAnimation.stopMotion();
		currentAnimation.stopImageAnimation();
		
		animationType = ANIMATION_NONE;
	}
}
