/*
 * Plays one animation from the sprite sheet at GameCanvas.sheets[sheetIndex] and draws its current
 * keyframe. tick is called once per game tick: it counts ticks against the current keyframe's
 * duration, and when the keyframe advances it applies effects for that sheet and animation to
 * GameCanvas static state (displacement, triggerAction, onHit). After the last keyframe it calls
 * advanceState, which picks the next animation, loops, or stops the actor. setAnimation resets the
 * keyframe, timing and queue, and sets playing, which draw needs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor
{
    public int sheetIndex;
    public int animId;

    public int keyframe = 0;
    public int keyframeCount = 0;

    public int duration = 0;
    public int elapsed = 0;
    public boolean playing = false;
    /**
     * Animation to switch to after the current one ends; -1 means none, and every setAnimation
     * call resets it to -1.
     */
    public int queued;

    public Actor(int sheetIdx, int pad)
    {
        sheetIndex = sheetIdx;
    }

    public final void setAnimation(int anim)
    {
        animId = anim;
        SpriteSheet sheet = GameCanvas.sheets[sheetIndex];
        keyframeCount = sheet.getKeyframeCount(animId);
        keyframe = 0;
        duration = sheet.getFrameDuration(animId, keyframe);
        // On sheet 0 these animations hold their first keyframe for a fixed 4 ticks (duration 3),
        // whatever the sheet data says.
        if ((animId == 3 || animId == 6 || animId == 4 || animId == 7) && sheetIndex == 0) {
            duration = 3;
        }
        elapsed = 0;
        playing = true;
        queued = -1;
    }

    public final void tick()
    {
        // A keyframe stays up for duration + 1 ticks. For example, a duration of 2 gives elapsed 0
        // → 1 → 2, and the keyframe advances on the third tick.
        if (elapsed >= duration) {
            keyframe++;

            if (animId == 9 && sheetIndex == 0) {
                if (keyframe == 1) {
                    // Animation 9 moves the player by 2 and then by 4 units in the facing
                    // direction on its first two keyframe advances.
                    GameCanvas.displacement += 2 * GameCanvas.direction;
                }
                if (keyframe == 2) {
                    GameCanvas.displacement += 4 * GameCanvas.direction;
                }
            }
            else if (sheetIndex == 2 && keyframe == 4) {
                // nothing to do for sheet 2 on keyframe 4
            }
            else if (animId == 10 && sheetIndex == 0) {
                // stepsLeft starts at 7 when animation 10 begins and counts down, so the index
                // runs 0, 1, … 7 through stepSizes.
                GameCanvas.displacement += GameCanvas.stepSizes[7 - GameCanvas.stepsLeft] * GameCanvas.direction;
            }
            else if ((animId == 1 || animId == 2) && sheetIndex == 12) {
                if (keyframe == 4) {
                    GameCanvas.triggerAction();
                }

                // A hit counts only once per round, and only when the tossed object's position
                // (baseX + offsetX) is within 18 of targetX at keyframe 4.
                if (keyframe == 4 && !GameCanvas.hitResolved && Math.abs(GameCanvas.baseX + GameCanvas.offsetX - GameCanvas.targetX) < 18) {
                    GameCanvas.onHit();
                }
            }

            if (keyframe >= keyframeCount) {
                advanceState();
                return;
            }

            duration = GameCanvas.sheets[sheetIndex].getFrameDuration(animId, keyframe);
            elapsed = 0;
        }
        else {
            elapsed++;
        }
    }

    // Called once the current animation has played its last keyframe
    public final void advanceState()
    {
        // setAnimation clears queued, so each branch that keeps a queued animation saves it in
        // next and restores it after the switch.
        if (sheetIndex == 0) {
            if (animId == 5 || animId == 8) {
                setAnimation(0);
                GameCanvas.hitResolved = false;
                GameCanvas.targetX = GameCanvas.CENTER_X;
                GameCanvas.offsetX = 0;
                GameCanvas.chargeTime = 0;
                GameCanvas.timer = 0;
                GameCanvas.cooldown = 0;
                GameCanvas.actionQueued = false;
                GameCanvas.moving = false;
                return;
            }
            else if (animId == 9) {
                // Animation 9 leads into animation 10, which repeats while stepsLeft counts down,
                // then into 11, and then into 1 after triggering the action.
                setAnimation(10);
                GameCanvas.stepsLeft = 7;
                return;
            }
            else if (animId == 10) {
                if (GameCanvas.stepsLeft <= 0) {
                    setAnimation(11);
                    GameCanvas.moving = false;
                    return;
                }
                else {
                    GameCanvas.stepsLeft--;
                    setAnimation(10);
                    return;
                }
            }
            else if (animId == 11) {
                GameCanvas.triggerAction();
                setAnimation(1);
                GameCanvas.idleTicks = 0;
                return;
            }
            else if (animId == 6 || animId == 3) {
                if (queued != -1) {
                    int next = queued;
                    setAnimation(0);
                    queued = next;
                    return;
                }
                // Falls through to the final setAnimation, so animation 1 starts.
                animId = 1;
            }
            else if (animId == 4) {
                if (queued != -1) {
                    int next = queued;
                    setAnimation(3);
                    // A keyframeCount of 1 makes animation 3 end after its first keyframe, so the
                    // queued animation is taken up sooner. A keyframeCount of 0 makes it end as
                    // soon as that keyframe's duration runs out.
                    keyframeCount = 1;
                    queued = next;
                    return;
                }
                setAnimation(3);
                keyframeCount = 0;
                return;
            }
            else if (animId == 7) {
                if (queued != -1) {
                    int next = queued;
                    setAnimation(6);
                    keyframeCount = 1;
                    queued = next;
                    return;
                }
                setAnimation(6);
                keyframeCount = 0;
                return;
            }
            else if (animId == 0) {
                if (queued != -1) {
                    int next = queued;
                    // A queued 3 switches to animation 3. A queued 6 falls through and starts
                    // animation 6. Any other queued value returns without restarting anything.
                    if (next == 3) {
                        setAnimation(3);
                    }
                    if (next != 6) {
                        return;
                    }
                    animId = 6;
                }
            }
            else if (animId == 2) {
                animId = 1;
            }
        }
        else if (sheetIndex == 14) {
            // Resets to the first keyframe, then hides the actor until something sets playing
            // again.
            setAnimation(animId);
            playing = false;
            return;
        }
        else if (sheetIndex == 12) {
            if (animId == 3) {
                if (GameCanvas.spinCount >= 5) {
                    // After five repeats the animation switches at random to 1 or 2.
                    animId = Math.abs(GameCanvas.random.nextInt()) % 2 + 1;
                }
                else {
                    GameCanvas.spinCount++;
                    setAnimation(animId);
                    return;
                }
            }
            else if (animId == 0) {
                animId = 0;
            }
            else {
                GameCanvas.tossActive = false;
                playing = false;
                return;
            }
        }
        else if (sheetIndex == 2) {
            playing = false;
            return;
        }
        else if (sheetIndex == 15) {
            // Ends the round: resets the player and the shared throw state, like the end of
            // animation 5 or 8 on sheet 0, and also clears phase and finished.
            GameCanvas.player.setAnimation(0);
            GameCanvas.hitResolved = false;
            GameCanvas.targetX = GameCanvas.CENTER_X;
            GameCanvas.offsetX = 0;
            GameCanvas.chargeTime = 0;
            GameCanvas.timer = 0;
            GameCanvas.cooldown = 0;
            GameCanvas.actionQueued = false;
            GameCanvas.moving = false;
            GameCanvas.phase = 0;
            GameCanvas.finished = false;
            setAnimation(0);
            playing = false;
            return;
        }
        // Default: restart the animation now set in animId, which loops any case not handled
        // above.
        setAnimation(animId);
    }

    public final void draw(int x, int y, Graphics g)
    {
        if (!playing) return;
        // The sheet index also serves as the image slot in SpriteSheet.images.
        GameCanvas.sheets[sheetIndex].drawKeyframe(sheetIndex, animId, keyframe, x, y, g);
    }

    public final void drawImage(Image img, int x, int y, Graphics g)
    {
        if (!playing) return;
        GameCanvas.sheets[sheetIndex].drawKeyframeWithImage(img, animId, keyframe, x, y, g);
    }
}
